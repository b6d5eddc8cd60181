/*
 * Immutable description of a request that FunHttpHelper sends: url, method, headers, an optional
 * body, a timeout, the callback thread and a response interceptor. A Builder collects the values,
 * and build copies them into a FunRequest. newBuilder goes the other way, so an existing request
 * can be changed into a new one while the old one stays as it was. The body object is shared
 * between the two, not copied.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for FunHttpHelper: GET unless a body is posted, 15 s timeout unless set.
 */
public final class FunRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final FunRequestBody body;
    private final int timeout;
    private final boolean toUIThread;
    private final IFunResponseInterceptor responseInterceptor;

    private FunRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        // Copies the builder's headers, so headers added to the builder after build do not reach
        // this request.
        headers = new LinkedHashMap<>(builder.headers);
        body = builder.body;
        timeout = builder.timeout;
        toUIThread = builder.toUIThread;
        responseInterceptor = builder.responseInterceptor;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * Returns this request's own map, so changes made through it alter the request.
     */
    public Map<String, String> headers() {
        return headers;
    }

    public FunRequestBody body() {
        return body;
    }

    public int timeout() {
        return timeout;
    }

    public boolean isToUIThread() {
        return toUIThread;
    }

    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String url;
        /**
         * Defaults are GET, no body and 15000 ms (15 * 1000).
         */
        private String method = GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private FunRequestBody body;
        private int timeout = 15 * 1000;
        private boolean toUIThread;
        private IFunResponseInterceptor responseInterceptor;

        public Builder() {
        }

        private Builder(FunRequest request) {
            url = request.url;
            method = request.method;
            headers.putAll(request.headers);
            body = request.body;
            timeout = request.timeout;
            toUIThread = request.toUIThread;
            responseInterceptor = request.responseInterceptor;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Drops any body set earlier by post, because FunHttpHelper writes a body whenever one is
         * present, whatever the method.
         */
        public Builder get() {
            method = GET;
            body = null;
            return this;
        }

        /**
         * A null body leaves the method as POST, but FunHttpHelper then writes nothing.
         */
        public Builder post(FunRequestBody body) {
            method = POST;
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // A null name or value is skipped without notice, and a repeated name replaces the
            // earlier value.
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        /**
         * Connect and read timeout in milliseconds.
         */
        public Builder timeout(int timeout) {
            // Not checked here: HttpURLConnection rejects a negative value and treats 0 as no
            // timeout.
            this.timeout = timeout;
            return this;
        }

        /**
         * The callback runs on the UI thread.
         */
        public Builder toUIThread() {
            // Nothing turns this back off, including on a builder made by newBuilder.
            toUIThread = true;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor interceptor) {
            responseInterceptor = interceptor;
            return this;
        }

        /**
         * No field is checked. A missing url fails when FunHttpHelper.execute builds the URL, and
         * that failure reaches onFailure.
         */
        public FunRequest build() {
            return new FunRequest(this);
        }
    }
}
