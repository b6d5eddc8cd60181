package com.lorlabex.tools.widget;

import android.view.View;

/**
 * A window of the SDK that KGWindowManager keeps: a view on the activity with a group and an id,
 * closed by the manager and asked first about the back key.
 *
 * A window view registers itself with KGWindowManager.add when it is attached (as
 * setIsAddToWindowManager allows), and with KGWindowManager.remove when it is detached or closed.
 */
public interface INativeWindow {

    /**
     * Whether KGWindowManager.cleanAllNativeWindow may close this window.
     */
    void setCanClear(boolean canClear);

    boolean isCanClear();

    /**
     * Whether the window puts itself in KGWindowManager when it is attached.
     */
    void setIsAddToWindowManager(boolean isAddWindowManager);

    /**
     * True once the window has been closed or its view taken off the activity.
     */
    boolean isDetached();

    void setWindowGroup(String windowGroup);

    void setWindowIdentifier(String windowIdentity);

    void setWindowGroupAndId(String windowGroup, String windowIdentity);

    /**
     * Takes the view off the activity and runs the on-close action.
     */
    void closeCurrentWindow();

    /**
     * The back key, handed on by KGWindowManager when the window is cancelable.
     */
    void onBackPressed();

    /**
     * Whether the back key also goes on to the activity after this window had it.
     */
    boolean isBackPressedThrough();

    void setBackPressedThrough(boolean isBackPressedThrough);

    View getRealView();

    String getWindowGroup();

    String getWindowIdentifier();

    void setCancelable(boolean cancelable);

    boolean isCancelable();

    void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow);
}
