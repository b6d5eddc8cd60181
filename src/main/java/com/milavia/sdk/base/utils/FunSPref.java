/*
 * Thin wrappers over one private SharedPreferences file named by NAME, opened through the given
 * context on each call. Getters fall back to an empty string, zero or the given default. putStr,
 * putInt and putLong queue the write with apply. putSync writes with commit and reports whether
 * the write reached storage.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The base layer's shared preferences. put* writes in the background, putSync at once.
 */
public final class FunSPref {
    private static final String NAME = "fun_sdk_pref";

    private FunSPref() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(Context context, String key) {
        return getStr(context, key, "");
    }

    public static String getStr(Context context, String key, String defVal) {
        return sp(context).getString(key, defVal);
    }

    public static void putStr(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean putSync(Context context, String key, String value) {
        // commit blocks the caller until the file is written and returns false if the write
        // failed. apply returns at once and gives no result.
        return sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defVal) {
        return sp(context).getLong(key, defVal);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
