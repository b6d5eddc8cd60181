package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

/**
 * A view that FunViewManager shows: its group and id, whether the back key may close it, and
 * whether it has left the window.
 */
public interface IFunView {
    View viewImpl();

    String getGroupId();

    String getViewId();

    boolean isCancelable();

    boolean isDetached();

    void closeCurrentView();
}
