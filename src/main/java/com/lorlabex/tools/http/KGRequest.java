package com.lorlabex.tools.http;

import com.lorlabex.tools.ThreadUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One http request, built by chaining and sent by start() on a background thread. The callback
 * runs on the UI thread unless backOnThread() asks for the background thread. A request that
 * ends in onError is tried again retryCount times, retryInterval ms apart.
 */
public class KGRequest {

    String url;
    String method = "GET";
    KGRequestBody body;
    boolean encode;
    final Map<String, String> headers = new LinkedHashMap<>();
    int timeout = 15000;
    private Callback callback;
    private boolean backOnThread;
    private int retryCount;
    private long retryInterval;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest get() {
        this.method = "GET";
        return this;
    }

    public KGRequest post() {
        this.method = "POST";
        return this;
    }

    /**
     * Parameters: the query of a GET, the form (or multipart, with files) of a POST.
     */
    public KGRequest body(KGRequestBody body) {
        this.body = body;
        return this;
    }

    /**
     * Percent-encodes the body's keys and values (KGHttp.encode); without it they go as given.
     */
    public KGRequest encode() {
        this.encode = true;
        return this;
    }

    public KGRequest addHeader(String name, String value) {
        if (name != null) {
            headers.put(name, value == null ? "" : value);
        }
        return this;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public KGRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KGRequest backOnThread() {
        this.backOnThread = true;
        return this;
    }

    public KGRequest retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public KGRequest retryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public void start() {
        ThreadUtil.exec(() -> {
            KGResponse response = KGHttp.execute(this);
            for (int i = 0; i < retryCount && !response.isSuccessful(); i++) {
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    break;
                }
                response = KGHttp.execute(this);
            }
            deliver(response);
        });
    }

    private void deliver(final KGResponse response) {
        final Callback cb = callback;
        if (cb == null) {
            return;
        }
        Runnable task = () -> {
            if (response.isSuccessful()) {
                cb.onResponse(response);
            } else {
                cb.onError(response);
            }
        };
        if (backOnThread) {
            task.run();
        } else {
            ThreadUtil.runOnUI(task);
        }
    }
}
