package com.lorlabex.sdk_community;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.KGTools;

public final class Util {

    /**
     * @return the widest side of the current activity's display cutout (notch) in pixels; 0 when
     * there is none or it can't be read yet
     */
    public static int getMaxNotchWidth() {
        final Activity activity = KGTools.getActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0;
        final WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        final DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) return 0;
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }
}
