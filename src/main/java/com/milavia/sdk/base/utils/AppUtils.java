/*
 * Reads the app's own icon from the package manager. getIconBitMap builds on getIcon and yields a
 * bitmap only when the drawable is a BitmapDrawable.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.log.FunLog;

public final class AppUtils {
    private AppUtils() {
    }

    public static Drawable getIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            FunLog.w("[AppUtils|getIcon] failed", e);
            return null;
        }
    }

    /**
     * The app icon as a bitmap, or null when the icon is not a bitmap.
     */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        // instanceof is false for null, so a failed lookup also gives null here.
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
    }
}
