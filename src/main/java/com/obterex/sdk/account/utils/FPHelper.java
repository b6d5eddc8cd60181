/*
 * Opens links from the account config in an external viewer. openPrivacyAgreement and
 * openUserAgreement read the current config from ConfigManager and pass the matching URL to
 * openBrowser. openBrowser sends an ACTION_VIEW intent and logs, but does not throw, when the link
 * is missing or cannot be opened.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.impl.ConfigManager;

/**
 * Opens the config's links (privacy agreement, user agreement, tips) in the browser.
 */
public class FPHelper {

    public static void openBrowser(Context context, String url) {
        // A null context or an empty URL only logs a warning. This also covers a missing config,
        // which the callers below turn into a null URL.
        if (context == null || TextUtils.isEmpty(url)) {
            FunLog.w("[FPHelper|openBrowser] url is empty");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, so the flag lets any Context be passed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            FunLog.e("[FPHelper|openBrowser] failed: " + url, e);
        }
    }

    public static void openPrivacyAgreement(Context context) {
        FPConfig config = ConfigManager.getInstance().getConfig();
        openBrowser(context, config == null ? null : config.privacyAgreement);
    }

    public static void openUserAgreement(Context context) {
        FPConfig config = ConfigManager.getInstance().getConfig();
        openBrowser(context, config == null ? null : config.userAgreement);
    }
}
