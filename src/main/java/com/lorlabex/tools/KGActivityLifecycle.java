/*
 * Nothing is dispatched unless the host forwards its events into the on* methods of the single
 * instance. Each of those methods walks the registered callbacks and passes the same arguments to
 * each one. Callbacks can't be removed once registered, so they receive events for as long as the
 * process lives.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host activity's lifecycle events to every registered LifecycleCallback, in the order
 * they were registered.
 */
public final class KGActivityLifecycle {

    private static final KGActivityLifecycle INSTANCE = new KGActivityLifecycle();

    /**
     * Each loop iterates a snapshot, so a callback that registers another one during a dispatch
     * causes no ConcurrentModificationException; the new one gets events starting with the next
     * dispatch.
     */
    private final List<LifecycleCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public static KGActivityLifecycle instance() {
        return INSTANCE;
    }

    private KGActivityLifecycle() {
    }

    public void registerLifecycle(LifecycleCallback callback) {
        // contains uses equals, so registering the same callback twice keeps one entry and it
        // hears each event once; null is ignored.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void onStarted(Activity activity) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onStarted(activity);
        }
    }

    public void onResumed(Activity activity) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onResumed(activity);
        }
    }

    public void onPaused(Activity activity) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onPaused(activity);
        }
    }

    public void onStopped(Activity activity) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onStopped(activity);
        }
    }

    public void onDestroyed(Activity activity) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onDestroyed(activity);
        }
    }

    /**
     * Every callback gets every result, whatever the requestCode, so a callback that starts
     * activities has to filter by its own codes.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LifecycleCallback callback : mCallbacks) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Override the events you need; each does nothing by default.
     */
    public abstract static class LifecycleCallback {

        public void onStarted(Activity activity) {
        }

        public void onResumed(Activity activity) {
        }

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }

        public void onDestroyed(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        }
    }
}
