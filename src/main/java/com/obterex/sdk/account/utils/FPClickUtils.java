package com.obterex.sdk.account.utils;

import android.os.SystemClock;

/**
 * Guards against double taps: a call within MIN_DELAY of the last accepted one counts as fast.
 */
public class FPClickUtils {
    private static final long MIN_DELAY = 500L;
    private static long lastClickTime = -MIN_DELAY;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickTime;
        // a clock that went back (new boot) never counts as fast
        if (diff >= 0 && diff < MIN_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
