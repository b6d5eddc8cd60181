/*
 * Body for FunRequest.Builder.post: the text encoded as UTF-8 bytes, plus the Content-Type that
 * FunHttpHelper sets from it.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.utils.FunIOUtil;

public final class FunRequestBody {
    private final String contentType;
    private final byte[] content;

    private FunRequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static FunRequestBody createJsonBody(String json) {
        // Null text becomes an empty body, so the request still sends this Content-Type with zero
        // bytes.
        return new FunRequestBody("application/json; charset=utf-8", json == null ? new byte[0] : json.getBytes(FunIOUtil.UTF8_CHARSET));
    }

    public static FunRequestBody createTextBody(String text) {
        return new FunRequestBody("text/plain; charset=utf-8", text == null ? new byte[0] : text.getBytes(FunIOUtil.UTF8_CHARSET));
    }

    public String contentType() {
        return contentType;
    }

    /**
     * Hands out the array itself rather than a copy, and FunHttpHelper writes that array as it is.
     */
    public byte[] bytes() {
        return content;
    }
}
