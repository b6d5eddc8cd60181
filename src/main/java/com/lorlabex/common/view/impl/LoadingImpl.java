/*
 * A loading indicator that shows a fixed drawable and, while attached to a window, loops a
 * combined half-turn rotation and fade. onAttached starts the loop and onDetached cancels it.
 * Sizes scale from a factor computed once when the class loads.
 */
package com.lorlabex.common.view.impl;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.Loading;
import com.lorlabex.tools.UIUtil;

import kg.sdk.common.view.R;

public final class LoadingImpl extends Loading {

    /**
     * Shared by all instances. realSize multiplies by it and truncates toward zero, so
     * realSize(48) at a scale of 1.5 gives 72.
     */
    private static final float SCALE = UIUtil.calculateScale(new int[]{1136, 640});
    private RotateAnimation mRotateAnim;
    private AlphaAnimation mAlphaAnim;
    private AnimationSet mAnimSet;

    public LoadingImpl(Activity activity) {
        super(activity);
        setCancelable(false);
        setWindowIdentifier(LoadingImpl.class.getName());
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.ic_game_loading);
    }

    @Override
    public int realSize(float designSize) {
        return (int) (SCALE * designSize);
    }

    @Override
    public int defaultSize() {
        return realSize(48);
    }

    private void startAnimation() {
        if (!isAttachedToWindow()) return;
        // Example: with super.duration at 0, the default of 4000 ms is halved to 2000, so each
        // 180-degree turn and each fade between full and half opacity lasts 2 seconds.
        long duration = (super.duration <= 0) ? defaultAnimDuration() : super.duration;
        duration /= 2;

        // The animations are built once and reused across attach cycles; only their durations are
        // refreshed here.
        if (mRotateAnim == null) {
            mRotateAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnim.setRepeatCount(Animation.INFINITE);
            mRotateAnim.setRepeatMode(Animation.RESTART);
            mRotateAnim.setFillAfter(false);
        }
        mRotateAnim.setDuration(duration);

        if (mAlphaAnim == null) {
            mAlphaAnim = new AlphaAnimation(1f, 0.5f);
            mAlphaAnim.setRepeatCount(Animation.INFINITE);
            // REVERSE makes the fade climb back to full opacity on alternate repeats, while the
            // rotation restarts from 0 each time.
            mAlphaAnim.setRepeatMode(Animation.REVERSE);
            mAlphaAnim.setFillAfter(false);
        }
        mAlphaAnim.setDuration(duration);

        if (mAnimSet == null) {
            // Passing true makes the set's linear interpolator apply to both child animations.
            mAnimSet = new AnimationSet(true);
            mAnimSet.setInterpolator(new LinearInterpolator());
            mAnimSet.setDuration(duration);
            mAnimSet.setFillAfter(false);
            mAnimSet.addAnimation(mRotateAnim);
            mAnimSet.addAnimation(mAlphaAnim);
        }
        startAnimation(mAnimSet);
    }

    private void stopAnimation() {
        // Does nothing if the loop never started. Otherwise cancel, reset and clearAnimation
        // together stop the loop and return the view to its unanimated state.
        if (mAnimSet != null) {
            mAnimSet.cancel();
            mAnimSet.reset();
            clearAnimation();
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        startAnimation();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        stopAnimation();
    }

    @Override
    public long defaultAnimDuration() {
        return 4000;
    }
}
