/*
 * Gives a context's package name, or an empty string instead of an exception when the context is
 * null.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
