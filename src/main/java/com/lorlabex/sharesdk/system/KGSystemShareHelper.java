/*
 * Subclasses supply only the target package and its not-installed message. share checks that
 * package with the package manager, builds a plain-text send intent limited to it, and reports
 * through the callback with a KGShareSDK CODE_ value.
 */
package com.lorlabex.sharesdk.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Map;

/**
 * Shares through the system: a text intent (ACTION_SEND) with the share info's "title" as the
 * subject and its "content" and "link" as the text, aimed at the app of getShareTypePackageName().
 * When that app is not installed, notInstallTip() is shown and the share fails.
 */
public abstract class KGSystemShareHelper implements KGShareSDK.ISocialShare {

    private static final String TAG = "[sdk-log-shareSdk]";

    /**
     * Package of the app the share goes to.
     */
    protected abstract String getShareTypePackageName();

    protected abstract String notInstallTip();

    @Override
    public void share(Map<String, Object> shareInfo, KGShareSDK.ShareCallback callback) {
        Activity activity = KGTools.getActivity();
        String pkg = getShareTypePackageName();
        // Checking first lets a missing app end as CODE_NOT_INSTALLED with a toast, instead of
        // failing later at startActivity.
        if (!isInstalled(activity, pkg)) {
            Toast.makeText(activity, notInstallTip(), Toast.LENGTH_SHORT).show();
            callback.onShareResult(notInstallTip(), KGShareSDK.CODE_NOT_INSTALLED);
            return;
        }

        // Content comes first and the link second, one per line, and null or empty parts are
        // skipped: content "Join us" with no link gives just "Join us".
        String text = join(shareInfo.get("content"), shareInfo.get("link"));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Setting the package means only that app's activities can take the intent.
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (shareInfo.get("title") != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(shareInfo.get("title")));
        }
        try {
            activity.startActivity(intent);
            // CODE_SUCCESS here means only that the target app was started; this code cannot see
            // whether the post is actually made.
            callback.onShareResult(getSocialType() + " share started", KGShareSDK.CODE_SUCCESS);
        } catch (ActivityNotFoundException e) {
            KGLog.w(TAG, "[KGSystemShareHelper|share]==> no activity takes the share in " + pkg, e);
            callback.onShareResult(e.getMessage(), KGShareSDK.CODE_FAILED);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package can't be found, which is read
     * as not installed; flags 0 ask for no extra detail.
     */
    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // String.valueOf lets non-String values such as numbers count. The newline is added
            // only between kept parts, so the text never starts or ends with one.
            if (part == null || TextUtils.isEmpty(String.valueOf(part))) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(part);
        }
        return sb.toString();
    }
}
