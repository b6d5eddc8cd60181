package com.lorlabex.sharesdk;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.widget.INativeWindowView;

/**
 * Base of the share panel: a full-screen window on the activity. initView runs in onAttached, so
 * it can read what the subclass's constructor kept; sizes are design units turned into pixels by
 * realSize against calculateScale.
 */
public abstract class KGShareView extends RelativeLayout implements INativeWindowView, ICalRealScale {

    private static final View.OnClickListener IGNORE_CLICK = v -> { };

    private float mScale;
    private final State mWindowState = new State(null, getClass().getName(), true);

    public KGShareView(Activity activity) {
        super(activity);
    }

    protected abstract void initView();

    protected void onAttached() {
        windowAttached();
        initView();
    }

    protected void onDetached() {
        windowDetached();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    /**
     * A listener that takes a tap and does nothing, so it doesn't reach the views below.
     */
    protected View.OnClickListener getIgnoreClickListener() {
        return IGNORE_CLICK;
    }

    @Override
    public int realSize(float designSize) {
        return (int) realSizeF(designSize);
    }

    @Override
    public float realSizeF(float designSize) {
        if (mScale == 0) mScale = calculateScale();
        return mScale * designSize;
    }

    @Override
    public State windowState() {
        return mWindowState;
    }
}
