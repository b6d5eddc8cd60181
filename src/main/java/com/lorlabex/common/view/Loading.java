package com.lorlabex.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.INativeWindowView;

/**
 * Base of the loading spinner: a square view of defaultSize() centred on the activity, standing
 * in a window of KGWindowManager. A subclass starts its animation in onAttached and stops it in
 * onDetached; duration is the length of one animation cycle (0 takes defaultAnimDuration()).
 */
public abstract class Loading extends View implements INativeWindowView, ICalRealScale {

    protected long duration;

    private final State mWindowState = new State(null, getClass().getName(), true);

    public Loading(Activity activity) {
        super(activity);
        int size = defaultSize();
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Side of the spinner in pixels.
     */
    public abstract int defaultSize();

    public abstract long defaultAnimDuration();

    public Loading setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    public int realSize(float designSize) {
        return (int) realSizeF(designSize);
    }

    @Override
    public float realSizeF(float designSize) {
        return calculateScale() * designSize;
    }

    protected void onAttached() {
        windowAttached();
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

    @Override
    public State windowState() {
        return mWindowState;
    }

    @Override
    public void closeCurrentWindow() {
        ThreadUtil.runOnUI(() -> {
            // a view that is still animating would stay on as a disappearing child
            clearAnimation();
            removeWindow();
        });
    }
}
