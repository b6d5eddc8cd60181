package com.lorlabex.sdk;

import android.util.Log;

/**
 * The core module's log switch: KGSDK.setLogEnable turns it on and off, and the core's helpers
 * log through it.
 */
public final class KGLogger {
    private static volatile boolean logEnable = false;

    private KGLogger() {
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void d(String tag, String message) {
        if (logEnable) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (logEnable) Log.i(tag, message);
    }

    /** Warnings are always logged. */
    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
