package com.lorlabex.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the SDK's windows in the order they were added (the last is the top one): adds their
 * views onto the current activity, finds them by id or class, closes them by id, by group or all
 * at once, and hands the back key to the top one.
 */
public final class KGWindowManager {

    private static final List<INativeWindow> sWindows = new CopyOnWriteArrayList<>();

    /**
     * Keeps the window, and puts its view on the current activity's content unless the view
     * already has a parent. Adding a kept window again moves it to the top.
     */
    public static void add(INativeWindow window) {
        if (window == null) {
            return;
        }
        sWindows.remove(window);
        sWindows.add(window);
        final View view = window.getRealView();
        if (view != null && view.getParent() == null) {
            ThreadUtil.runOnUI(() -> {
                Activity activity = KGTools.getActivity();
                if (activity != null && view.getParent() == null) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    KGTools.getActivityContentView(activity).addView(view, lp);
                }
            });
        }
    }

    /**
     * Forgets the window; its view stays where it is.
     */
    public static void remove(INativeWindow window) {
        if (window != null) {
            sWindows.remove(window);
        }
    }

    /**
     * The top kept window with that identifier, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getNativeWindow(String windowIdentifier) {
        for (int i = sWindows.size() - 1; i >= 0; i--) {
            INativeWindow window = sWindows.get(i);
            if (!window.isDetached() && TextUtils.equals(windowIdentifier, window.getWindowIdentifier())) {
                return (T) window;
            }
        }
        return null;
    }

    /**
     * The top kept window of that class (or a subclass of it), or null.
     */
    public static <T> T getNativeWindow(Class<T> windowClass) {
        for (int i = sWindows.size() - 1; i >= 0; i--) {
            INativeWindow window = sWindows.get(i);
            if (!window.isDetached() && windowClass.isInstance(window)) {
                return windowClass.cast(window);
            }
        }
        return null;
    }

    public static void closeWindow(INativeWindow window) {
        if (window == null) {
            return;
        }
        remove(window);
        ThreadUtil.runOnUI(window::closeCurrentWindow);
    }

    /**
     * Closes every kept window with that identifier.
     */
    public static void closeWindow(String windowIdentifier) {
        for (INativeWindow window : new ArrayList<>(sWindows)) {
            if (TextUtils.equals(windowIdentifier, window.getWindowIdentifier())) {
                closeWindow(window);
            }
        }
    }

    public static void closeWindowsByGroup(String windowGroup) {
        for (INativeWindow window : new ArrayList<>(sWindows)) {
            if (TextUtils.equals(windowGroup, window.getWindowGroup())) {
                closeWindow(window);
            }
        }
    }

    /**
     * Closes every kept window that allows it (isCanClear), top first; one that already left the
     * screen is only forgotten.
     */
    public static void cleanAllNativeWindow() {
        List<INativeWindow> windows = new ArrayList<>(sWindows);
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isDetached()) {
                remove(windows.get(i));
            } else if (windows.get(i).isCanClear()) {
                closeWindow(windows.get(i));
            }
        }
    }

    /**
     * Hands the back key to the top window: a cancelable one gets onBackPressed (and so closes).
     * Returns true when the key stops here, that is when there is a top window and it does not
     * let the key through.
     */
    public static boolean isConsumeBackPressed() {
        INativeWindow top = null;
        for (int i = sWindows.size() - 1; i >= 0 && top == null; i--) {
            INativeWindow window = sWindows.get(i);
            if (window.isDetached()) {
                remove(window);
            } else {
                top = window;
            }
        }
        if (top == null) {
            return false;
        }
        if (top.isCancelable()) {
            top.onBackPressed();
        }
        return !top.isBackPressedThrough();
    }
}
