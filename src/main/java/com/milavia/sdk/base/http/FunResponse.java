/*
 * Immutable result that FunHttpHelper builds for each request. It passes through the request's
 * interceptor and then goes to the callback, or travels inside a FunHttpException. The Builder
 * fills in the request, code, message and body. The byte-array body wraps bytes that were already
 * read in full, so its accessors can be called repeatedly. When there is no body, as after a
 * failed connection, the body accessors answer null, an empty array or 0 instead.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * An answer to a FunRequest: http code (-1 when none came), message and body.
 */
public final class FunResponse {
    private final FunRequest request;
    private final int httpCode;
    private final String msg;
    private final IFunResponseBody body;

    private FunResponse(Builder builder) {
        request = builder.request;
        httpCode = builder.httpCode;
        msg = builder.msg;
        body = builder.body;
    }

    public FunRequest request() {
        return request;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public IFunResponseBody body() {
        return body;
    }

    /**
     * The body as text, or null when there is no body.
     */
    public String bodyString() {
        return body == null ? null : body.string();
    }

    public byte[] bodyBytes() {
        // Gives an empty array rather than null when there is no body, unlike bodyString.
        return body == null ? new byte[0] : body.bytes();
    }

    public JSONObject bodyJson() {
        // Parses bodyString afresh on each call; nothing is cached.
        return FunJson.toJObject(bodyString());
    }

    public long bodyContentLength() {
        return body == null ? 0 : body.contentLength();
    }

    public String bodyContentType() {
        return body == null ? null : body.contentType();
    }

    public static final class Builder {
        private FunRequest request;
        /**
         * Stays 0 unless httpCode is called; FunHttpHelper always sets it, to the status code or
         * to -1.
         */
        private int httpCode;
        private String msg;
        private IFunResponseBody body;

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        /**
         * A body that holds the bytes read from the connection.
         */
        public Builder body(final byte[] bytes, final String contentType) {
            // Holds the array by reference. string always decodes it as UTF-8, whatever charset
            // contentType names, and byteStream opens a new stream over it on each call.
            this.body = new IFunResponseBody() {
                @Override
                public long contentLength() {
                    return bytes.length;
                }

                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public String string() {
                    return new String(bytes, FunIOUtil.UTF8_CHARSET);
                }

                // Nothing to release, since the bytes are already in memory.
                @Override
                public void close() {
                }

                @Override
                public byte[] bytes() {
                    return bytes;
                }

                @Override
                public InputStream byteStream() {
                    return new ByteArrayInputStream(bytes);
                }
            };
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }
    }
}
