/*
 * Process-wide publish and subscribe for account events. Listeners live in one static list guarded
 * by its own lock, and an event object carries only a tag. post delivers that same object to a
 * snapshot of the listeners on the UI thread.
 */
package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process events of the account SDK: an event is built with a tag, posted, and delivered on the
 * UI thread to every registered listener.
 */
public class EventHandler {

    public interface OnEventListener {
        void onEvent(EventHandler event);
    }

    private static final List<OnEventListener> listeners = new ArrayList<>();

    /**
     * Starts empty, so tag() is non-null unless setTag(null) was called.
     */
    private String tag = "";

    public static EventHandler buildEvent() {
        return new EventHandler();
    }

    /**
     * The same listener can be added twice, and it is then called twice for each event.
     */
    public static void register(OnEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void unregister(OnEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public EventHandler setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String tag() {
        return tag;
    }

    public void post() {
        final List<OnEventListener> copy;
        synchronized (listeners) {
            // Copying under the lock lets listeners register or unregister during delivery without
            // a ConcurrentModificationException. Those changes take effect from the next post.
            copy = new ArrayList<>(listeners);
        }
        // When post is called on the UI thread, this runs at once and all listeners finish before
        // post returns. From any other thread they run later.
        ThreadUtil.runOnUI(() -> {
            for (OnEventListener listener : copy) {
                try {
                    listener.onEvent(this);
                } catch (Throwable e) {
                    // A listener that throws is logged, and the rest still receive the event.
                    FunLog.e("[EventHandler|post] listener failed: " + tag, e);
                }
            }
        });
    }
}
