/*
 * Keeps the base layer's shared state in static fields: the current activity, the application
 * context, the log switch that FunLog reads, and the BI interface that FunBiUtils reads. Lifecycle
 * callbacks are registered under string keys. Each on* method takes a snapshot of them and calls
 * every one in turn. A callback that throws is logged and skipped, so the rest still get the
 * event. setActivity also sets the app context, and getAppContext falls back to the activity's
 * when none is stored.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the current activity, the app context, the log switch and the BI interface of the base
 * layer, and feeds the activity's lifecycle to the callbacks registered under a key.
 */
public final class FunSdk {
    private static Activity sActivity;
    private static Context sAppContext;
    private static boolean sLogEnable;
    private static BIInterface sBiInterface;
    /**
     * LinkedHashMap keeps the order in which keys were first put, so callbacks run in that order,
     * and replacing a key's callback keeps its old place in the order.
     */
    private static final Map<String, FunLifecycle.ILifecycleCallback> sLifecycleCallbacks = new LinkedHashMap<>();

    private FunSdk() {
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * A null activity is ignored, so the last non-null one stays current, and each call overwrites
     * the app context with that activity's.
     */
    public static void setActivity(Activity activity) {
        if (activity != null) {
            sActivity = activity;
            sAppContext = activity.getApplicationContext();
        }
    }

    public static Context getAppContext() {
        // Fills the context from the current activity only when none has been stored yet.
        if (sAppContext == null && sActivity != null) {
            sAppContext = sActivity.getApplicationContext();
        }
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            // Stores the context's application context when it has one, else the given context as
            // it is.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static BIInterface getBiInterface() {
        return sBiInterface;
    }

    public static void setBiInterface(BIInterface biInterface) {
        sBiInterface = biInterface;
    }

    /**
     * A callback registered again under the same key replaces the earlier one.
     */
    public static void registerLifecycleCallback(String key, FunLifecycle.ILifecycleCallback callback) {
        // A null callback unregisters the key, and removing a key that is absent changes nothing.
        synchronized (sLifecycleCallbacks) {
            if (callback == null) {
                sLifecycleCallbacks.remove(key);
            } else {
                sLifecycleCallbacks.put(key, callback);
            }
        }
    }

    /**
     * Copies the values under the lock, so callbacks can register or unregister while a dispatch
     * walks the list; such changes take effect from the next dispatch.
     */
    private static List<FunLifecycle.ILifecycleCallback> callbacks() {
        synchronized (sLifecycleCallbacks) {
            return new ArrayList<>(sLifecycleCallbacks.values());
        }
    }

    public static void onStarted() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            // Each call has its own try, so one callback that throws is logged and the ones after
            // it still run.
            try {
                callback.onStarted();
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onStarted] callback failed", e);
            }
        }
    }

    public static void onResumed() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            try {
                callback.onResumed();
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onResumed] callback failed", e);
            }
        }
    }

    public static void onPaused() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            try {
                callback.onPaused();
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onPaused] callback failed", e);
            }
        }
    }

    public static void onStopped() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            try {
                callback.onStopped();
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onStopped] callback failed", e);
            }
        }
    }

    public static void onDestroyed() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            try {
                callback.onDestroyed();
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onDestroyed] callback failed", e);
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            try {
                // Passes the activity's result arguments on unchanged to every callback.
                callback.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                FunLog.e("[FunSdk|onActivityResult] callback failed", e);
            }
        }
    }
}
