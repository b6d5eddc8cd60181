package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** The community page in portrait (the v2 page, config orientation other than 0). */
public final class KGH5ViewPortraitImpl extends KGH5View {

    public KGH5ViewPortraitImpl(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    protected int screenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
}
