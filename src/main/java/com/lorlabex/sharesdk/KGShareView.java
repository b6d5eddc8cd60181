package com.lorlabex.sharesdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.widget.INativeWindow;

/**
 * Base of the share panel: a full-screen window on the activity. initView runs in onAttached, so
 * it can read what the subclass's constructor kept; sizes are design units turned into pixels by
 * realSize against calculateScale.
 */
public abstract class KGShareView extends RelativeLayout implements INativeWindow, ICalRealScale {

    private static final View.OnClickListener IGNORE_CLICK = v -> { };

    private float mScale;
    private String mWindowGroup;
    private String mWindowIdentifier;
    private boolean mCancelable = true;
    private boolean mCanClear = true;
    private boolean mAddToWindowManager = true;
    private boolean mBackPressedThrough;
    private boolean mDetached = true;
    private Runnable mOnCloseCurrentWindow;

    public KGShareView(Activity activity) {
        super(activity);
        mWindowIdentifier = getClass().getName();
    }

    protected abstract void initView();

    protected void onAttached() {
        mDetached = false;
        if (mAddToWindowManager) KGWindowManager.add(this);
        initView();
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

    //==== INativeWindow

    @Override
    public void closeCurrentWindow() {
        ThreadUtil.runOnUI(() -> {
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
