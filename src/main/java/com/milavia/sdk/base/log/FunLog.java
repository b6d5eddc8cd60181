package com.milavia.sdk.base.log;

import android.util.Log;

import com.milavia.sdk.base.FunSdk;

import java.text.MessageFormat;

/**
 * Log of the base layer. A message with {0}-style places is formatted with the arguments; other
 * arguments are appended. A Throwable as the last argument is logged with its stack trace. Debug
 * and info lines show only while FunSdk's log switch is on.
 */
public final class FunLog {
    private static final String TAG = "FunSdk";

    private FunLog() {
    }

    public static void d(String msg, Object... args) {
        if (FunSdk.isLogEnable()) {
            log(Log.DEBUG, msg, args);
        }
    }

    public static void i(String msg, Object... args) {
        if (FunSdk.isLogEnable()) {
            log(Log.INFO, msg, args);
        }
    }

    public static void w(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private static void log(int priority, String msg, Object... args) {
        Throwable tr = null;
        int count = args == null ? 0 : args.length;
        if (count > 0 && args[count - 1] instanceof Throwable) {
            tr = (Throwable) args[count - 1];
            count--;
        }
        String text = String.valueOf(msg);
        if (count > 0) {
            Object[] values = new Object[count];
            System.arraycopy(args, 0, values, 0, count);
            if (text.contains("{0")) {
                try {
                    text = MessageFormat.format(text, values);
                } catch (IllegalArgumentException ignore) {
                    // keeps the plain message
                }
            } else {
                StringBuilder sb = new StringBuilder(text);
                for (Object value : values) {
                    sb.append(' ').append(value);
                }
                text = sb.toString();
            }
        }
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, TAG, text);
    }
}
