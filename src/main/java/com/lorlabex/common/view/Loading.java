package com.lorlabex.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.INativeWindow;

/**
 * Base of the loading spinner: a square view of defaultSize() centred on the activity, standing
 * in a window of KGWindowManager. A subclass starts its animation in onAttached and stops it in
 * onDetached; duration is the length of one animation cycle (0 takes defaultAnimDuration()).
 */
public abstract class Loading extends View implements INativeWindow, ICalRealScale {

    protected long duration;

    private String mWindowGroup;
    private String mWindowIdentifier;
    private boolean mCancelable = true;
    private boolean mCanClear = true;
    private boolean mAddToWindowManager = true;
    private boolean mBackPressedThrough;
    private boolean mDetached = true;
    private Runnable mOnCloseCurrentWindow;

    public Loading(Activity activity) {
        super(activity);
        mWindowIdentifier = getClass().getName();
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
        mDetached = false;
        if (mAddToWindowManager) KGWindowManager.add(this);
    }

    protected void onDetached() {
        mDetached = true;
        KGWindowManager.remove(this);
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

    //==== INativeWindow

    @Override
    public void closeCurrentWindow() {
        ThreadUtil.runOnUI(() -> {
            // a view that is still animating would stay on as a disappearing child
            clearAnimation();
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
            mDetached = true;
            KGWindowManager.remove(this);
            if (mOnCloseCurrentWindow != null) mOnCloseCurrentWindow.run();
        });
    }

    @Override
    public void onBackPressed() {
        closeCurrentWindow();
    }

    @Override
    public View getRealView() {
        return this;
    }

    @Override
    public void setCanClear(boolean canClear) {
        mCanClear = canClear;
    }

    @Override
    public boolean isCanClear() {
        return mCanClear;
    }

    @Override
    public void setIsAddToWindowManager(boolean isAddWindowManager) {
        mAddToWindowManager = isAddWindowManager;
    }

    @Override
    public boolean isDetached() {
        return mDetached;
    }

    @Override
    public void setWindowGroup(String windowGroup) {
        mWindowGroup = windowGroup;
    }

    @Override
    public void setWindowIdentifier(String windowIdentity) {
        mWindowIdentifier = windowIdentity;
    }

    @Override
    public void setWindowGroupAndId(String windowGroup, String windowIdentity) {
        mWindowGroup = windowGroup;
        mWindowIdentifier = windowIdentity;
    }

    @Override
    public String getWindowGroup() {
        return mWindowGroup;
    }

    @Override
    public String getWindowIdentifier() {
        return mWindowIdentifier;
    }

    @Override
    public boolean isBackPressedThrough() {
        return mBackPressedThrough;
    }

    @Override
    public void setBackPressedThrough(boolean isBackPressedThrough) {
        mBackPressedThrough = isBackPressedThrough;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {
        mOnCloseCurrentWindow = onCloseCurrentWindow;
    }
}
