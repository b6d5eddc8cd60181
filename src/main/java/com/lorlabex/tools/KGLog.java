/*
 * Wraps android.util.Log behind one process-wide debug switch. The Throwable overloads hand the
 * exception to Log so its stack trace is printed.
 */
package com.lorlabex.tools;

import android.util.Log;

/**
 * SDK log: d and i print only while debug is on, w and e always. The plain forms append their
 * extra arguments to the message; the _F forms put argument n in place of each "{n}".
 */
public final class KGLog {

    /**
     * The flag is volatile so that setDebug on one thread is seen by log calls on other threads.
     */
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isLogD() {
        return sDebug;
    }

    public static void d(String tag, String msg, Object... args) {
        if (sDebug) {
            Log.d(tag, join(msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (sDebug) {
            Log.i(tag, join(msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, join(msg, args));
    }

    /**
     * w(tag, msg, e) with a Throwable resolves to this overload rather than the varargs one, so
     * the stack trace is logged instead of e's toString being appended.
     */
    public static void w(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, join(msg, args));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * StrUtil.formatStr runs only when debug is on, so a disabled d_F or i_F call costs only its
     * argument array.
     */
    public static void d_F(String tag, String format, Object... args) {
        if (sDebug) {
            Log.d(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void i_F(String tag, String format, Object... args) {
        if (sDebug) {
            Log.i(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void w_F(String tag, String format, Object... args) {
        Log.w(tag, StrUtil.formatStr(format, args));
    }

    public static void e_F(String tag, String format, Object... args) {
        Log.e(tag, StrUtil.formatStr(format, args));
    }

    /**
     * Arguments are appended with no separator: join("id=", 5, "ok") gives "id=5ok", and a null
     * msg or argument becomes "null".
     */
    private static String join(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }
}
