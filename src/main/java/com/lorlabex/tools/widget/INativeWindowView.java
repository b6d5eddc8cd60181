package com.lorlabex.tools.widget;

import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;

/**
 * The INativeWindow plumbing that the SDK's window views share, whatever view class they extend:
 * the view keeps one State, hands it out by windowState, and calls windowAttached and
 * windowDetached from onAttachedToWindow and onDetachedFromWindow. A view overrides what it does
 * differently (a fixed answer, another close).
 */
public interface INativeWindowView extends INativeWindow {

    /**
     * What the window keeps for KGWindowManager.
     */
    final class State {
        private String mWindowGroup;
        private String mWindowIdentifier;
        private boolean mCancelable = true;
        private boolean mCanClear = true;
        private boolean mAddToWindowManager = true;
        private boolean mBackPressedThrough;
        private boolean mDetached;
        private Runnable mOnCloseCurrentWindow;

        /**
         * @param detached what isDetached answers before the view is first attached
         */
        public State(String windowGroup, String windowIdentifier, boolean detached) {
            mWindowGroup = windowGroup;
            mWindowIdentifier = windowIdentifier;
            mDetached = detached;
        }

        /**
         * Runs the on-close action, if one is set.
         */
        public void runOnClose() {
            if (mOnCloseCurrentWindow != null) mOnCloseCurrentWindow.run();
        }
    }

    State windowState();

    /**
     * The view is on the activity: puts the window in KGWindowManager, as setIsAddToWindowManager allows.
     */
    default void windowAttached() {
        windowState().mDetached = false;
        if (windowState().mAddToWindowManager) KGWindowManager.add(this);
    }

    default void windowDetached() {
        windowState().mDetached = true;
        KGWindowManager.remove(this);
    }

    /**
     * Takes the view off its parent, forgets the window and runs the on-close action.
     */
    default void removeWindow() {
        View view = getRealView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        windowDetached();
        windowState().runOnClose();
    }

    @Override
    default void closeCurrentWindow() {
        ThreadUtil.runOnUI(this::removeWindow);
    }

    @Override
    default void onBackPressed() {
        closeCurrentWindow();
    }

    @Override
    default View getRealView() {
        return (View) this;
    }

    @Override
    default void setCanClear(boolean canClear) {
        windowState().mCanClear = canClear;
    }

    @Override
    default boolean isCanClear() {
        return windowState().mCanClear;
    }

    @Override
    default void setIsAddToWindowManager(boolean isAddWindowManager) {
        windowState().mAddToWindowManager = isAddWindowManager;
    }

    @Override
    default boolean isDetached() {
        return windowState().mDetached;
    }

    @Override
    default void setWindowGroup(String windowGroup) {
        windowState().mWindowGroup = windowGroup;
    }

    @Override
    default void setWindowIdentifier(String windowIdentity) {
        windowState().mWindowIdentifier = windowIdentity;
    }

    @Override
    default void setWindowGroupAndId(String windowGroup, String windowIdentity) {
        windowState().mWindowGroup = windowGroup;
        windowState().mWindowIdentifier = windowIdentity;
    }

    @Override
    default String getWindowGroup() {
        return windowState().mWindowGroup;
    }

    @Override
    default String getWindowIdentifier() {
        return windowState().mWindowIdentifier;
    }

    @Override
    default boolean isBackPressedThrough() {
        return windowState().mBackPressedThrough;
    }

    @Override
    default void setBackPressedThrough(boolean isBackPressedThrough) {
        windowState().mBackPressedThrough = isBackPressedThrough;
    }

    @Override
    default void setCancelable(boolean cancelable) {
        windowState().mCancelable = cancelable;
    }

    @Override
    default boolean isCancelable() {
        return windowState().mCancelable;
    }

    @Override
    default void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {
        windowState().mOnCloseCurrentWindow = onCloseCurrentWindow;
    }
}
