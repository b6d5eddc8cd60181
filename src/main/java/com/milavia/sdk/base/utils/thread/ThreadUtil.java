package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the UI thread or on the base layer's worker threads.
 */
public final class ThreadUtil {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "fun-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtil() {
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    public static void exec(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
