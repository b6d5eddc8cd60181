package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.interfaces.IFunView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that are shown. Registered callbacks (FunBaseAgent) are told of each view shown
 * and closed, and put it on screen; with none registered, a view goes onto the activity's
 * content. A closed view is taken off the screen.
 */
public final class FunViewManager {
    private static final List<IFunView> sViews = new ArrayList<>();
    private static final List<ViewLifecycleCallback> sCallbacks = new ArrayList<>();

    private FunViewManager() {
    }

    public interface ViewLifecycleCallback {
        void addView(IFunView view);

        void removeView(IFunView view);
    }

    public static synchronized void registerViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void showView(IFunView view) {
        if (view == null) {
            return;
        }
        List<ViewLifecycleCallback> callbacks;
        synchronized (FunViewManager.class) {
            sViews.add(view);
            callbacks = new ArrayList<>(sCallbacks);
        }
        if (callbacks.isEmpty()) {
            Activity activity = FunSdk.getActivity();
            if (activity == null) {
                FunLog.e("[FunViewManager|showView] no activity for {0}", view.getViewId());
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view.viewImpl(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (ViewLifecycleCallback callback : callbacks) {
            callback.addView(view);
        }
    }

    public static void closeView(IFunView view) {
        if (view == null) {
            return;
        }
        List<ViewLifecycleCallback> callbacks;
        synchronized (FunViewManager.class) {
            sViews.remove(view);
            callbacks = new ArrayList<>(sCallbacks);
        }
        View real = view.viewImpl();
        ViewParent parent = real.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(real);
        }
        for (ViewLifecycleCallback callback : callbacks) {
            callback.removeView(view);
        }
    }

    /**
     * Closes the views shown under the group and id; each one's own closeCurrentView runs too.
     */
    public static void closeView(String groupId, String viewId) {
        for (IFunView view : find(groupId, viewId)) {
            close(view);
        }
    }

    /**
     * Closes every view shown under the group; each one's own closeCurrentView runs too.
     */
    public static void closeAllView(String groupId) {
        for (IFunView view : find(groupId, null)) {
            close(view);
        }
    }

    private static void close(IFunView view) {
        closeView(view);
        view.closeCurrentView();
    }

    /**
     * Views that left the screen by themselves (their own closeCurrentView) are forgotten here.
     */
    private static synchronized List<IFunView> find(String groupId, String viewId) {
        List<IFunView> found = new ArrayList<>();
        for (IFunView view : new ArrayList<>(sViews)) {
            if (view.viewImpl().getParent() == null) {
                sViews.remove(view);
                continue;
            }
            if (equals(groupId, view.getGroupId()) && (viewId == null || equals(viewId, view.getViewId()))) {
                found.add(view);
            }
        }
        return found;
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
