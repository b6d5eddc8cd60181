/*
 * Pins the community page to landscape, either way up by sensor; KGH5View sets this on attach and
 * restores the old orientation on close.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** The community page in landscape (config orientation 0). */
public final class KGH5ViewImpl extends KGH5View {

    public KGH5ViewImpl(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    protected int screenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
