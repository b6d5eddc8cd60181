package com.lorlabex.tools;

import android.view.View;

/**
 * View helpers.
 */
public final class VTools {

    /**
     * A view id that no other generated id and no aapt id uses.
     */
    public static int getId() {
        return View.generateViewId();
    }
}
