/*
 * Builds the 300 ms page animations. There are two horizontal translations measured in fractions
 * of the parent's width, and one alpha fade. Each call returns a new Animation, so callers can
 * start them on different views without sharing state.
 */
package com.obterex.sdk.account.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Page animations: slide in from and out to the end side, and a fade.
 */
public class AnimationUtils {
    private static final long DURATION = 300L;

    public static Animation inFromRightAnimation() {
        // An X value of 1.0 relative to the parent is one full parent width to the right, so the
        // view starts just past the right edge and ends at 0.0, its laid-out place. Y stays at 0
        // throughout.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation outToRightAnimation() {
        // This is the reverse of inFromRightAnimation, from 0.0 to 1.0 of the parent width. It
        // ends with the view just off the right edge.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation setAlphaAnimation(float fromAlpha, float toAlpha) {
        // Alpha values run from 0 (invisible) to 1 (opaque). For example, 0f to 1f fades a view in
        // over the same 300 ms.
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(DURATION);
        return animation;
    }
}
