package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.core.app.NotificationManagerCompat;

import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONTokener;

/**
 * Small services of the bridge: notification switch and settings, JSON files from the assets,
 * MIUI pre-install and the screen's notch.
 */
public final class KGUtils {
    private static final String LOG_TAG = "sdk-log-utils";

    private KGUtils() {
    }

    public static boolean isNotificationEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the app's notification settings (Android 8 and up), else its details page. */
    public static void goToSetting(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The text of a JSON file in the assets; null when it is missing or not JSON. */
    public static String getAssetsJsonConfig(String fileName) {
        try (InputStream in = KGSDK.getInstance().getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            String json = out.toString("UTF-8");
            new JSONTokener(json).nextValue();
            return json;
        } catch (Exception e) {
            KGLogger.w(LOG_TAG, "read assets json " + fileName + " failed", e);
            return null;
        }
    }

    /** Asks MIUI's own MiuiInit; false on other systems. */
    public static boolean isMiuiPreinstallApp(String packageName) {
        try {
            Object result = ReflectionUtils.invokeStaticMethod("miui.os.MiuiInit", "isPreinstalledPackage",
                    new Class[]{String.class}, packageName);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotchScreen(Context context) {
        return getCutout(context) != null;
    }

    /** The widest cut-out's width in pixels; 0 without a notch. */
    public static int getNotchWidth(Context context) {
        DisplayCutout cutout = getCutout(context);
        int width = 0;
        if (cutout != null) {
            for (android.graphics.Rect rect : cutout.getBoundingRects()) width = Math.max(width, rect.width());
        }
        return width;
    }

    private static DisplayCutout getCutout(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) return null;
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
