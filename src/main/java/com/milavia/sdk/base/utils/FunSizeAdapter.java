package com.milavia.sdk.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;

/**
 * Scales sizes given against a design size (for example 1332 by 750) to the screen: the long
 * side is matched to the design's long side and the short to the short, the smaller scale wins.
 */
public final class FunSizeAdapter {
    private final int scWidth;
    private final int scHeight;
    private final float scale;

    private FunSizeAdapter(int designWidth, int designHeight) {
        Context context = FunSdk.getActivity() != null ? FunSdk.getActivity() : FunSdk.getAppContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        scWidth = dm.widthPixels;
        scHeight = dm.heightPixels;
        float scaleLong = (float) Math.max(scWidth, scHeight) / Math.max(designWidth, designHeight);
        float scaleShort = (float) Math.min(scWidth, scHeight) / Math.min(designWidth, designHeight);
        scale = Math.min(scaleLong, scaleShort);
    }

    public static FunSizeAdapter obtain(int designWidth, int designHeight) {
        return new FunSizeAdapter(designWidth, designHeight);
    }

    public int realSize(float designSize) {
        return Math.round(designSize * scale);
    }

    public float realSizeF(float designSize) {
        return designSize * scale;
    }

    public int scWidth() {
        return scWidth;
    }

    public int scHeight() {
        return scHeight;
    }
}
