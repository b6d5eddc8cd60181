/*
 * Base full-screen view that FunViewManager shows and closes. It carries the group and view ids
 * the manager matches on, a cancelable flag, and a detached flag kept in step with window attach
 * and detach. Sizes scale from a FunSizeAdapter, which is created lazily with the 1332 by 750
 * design size unless setAxureSize was called first. Its closeCurrentView hands the view back to
 * FunViewManager.closeView.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * Base of the full-screen views shown through FunViewManager, laid out against a design size.
 */
public class FunViewGroup<T> extends RelativeLayout implements IFunView {
    /**
     * Design size used when getSizeAdapter runs before any setAxureSize call.
     */
    private static final int DEFAULT_AXURE_WIDTH = 1332;
    private static final int DEFAULT_AXURE_HEIGHT = 750;

    private FunSizeAdapter mSizeAdapter;
    private String mGroupId;
    private String mViewId;
    private boolean mCancelable;
    private boolean mDetached;

    public FunViewGroup(Context context) {
        super(context);
        // Touches stop here and don't reach the game below.
        setClickable(true);
    }

    /**
     * Sets the design size the realSize calls scale from.
     */
    public void setAxureSize(int width, int height) {
        // The adapter reads the display metrics only here, when it is created. Later changes to
        // the screen size are not seen until this is called again.
        mSizeAdapter = FunSizeAdapter.obtain(width, height);
    }

    public FunSizeAdapter getSizeAdapter() {
        if (mSizeAdapter == null) {
            setAxureSize(DEFAULT_AXURE_WIDTH, DEFAULT_AXURE_HEIGHT);
        }
        return mSizeAdapter;
    }

    public void setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public View viewImpl() {
        return this;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public String getViewId() {
        return mViewId;
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public boolean isDetached() {
        return mDetached;
    }

    @Override
    public void closeCurrentView() {
        // Subclasses that override this, as FPBindAccountView does, skip the manager's list update
        // and callbacks unless they call it themselves.
        FunViewManager.closeView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on reattach, so a view that is shown again reports itself as attached.
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
    }
}
