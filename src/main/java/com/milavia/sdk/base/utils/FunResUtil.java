/*
 * Looks up resources by name at run time through getIdentifier in the context's package. Strings
 * use the language context when FunLanguageUtils returns one; drawables always use the app
 * context.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.FunSdk;

/**
 * Resources by name. Strings come from the context of the language FunLanguageUtils set, when
 * there is one.
 */
public final class FunResUtil {
    private FunResUtil() {
    }

    private static Context context() {
        Context context = FunLanguageUtils.getContext();
        return context != null ? context : FunSdk.getAppContext();
    }

    public static String getString(String name) {
        Context context = context();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and the name itself is then returned as the
        // text. So a missing string shows its key instead of throwing.
        return id == 0 ? name : context.getString(id);
    }

    public static int getDrawable(String name) {
        Context context = FunSdk.getAppContext();
        // Returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
