package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * What a KGRequest got back: the http status (-1 when no answer came), its message and the body
 * text.
 */
public class KGResponse {

    private final int code;
    private final String message;
    private final String body;

    public KGResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body == null ? "" : body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    /**
     * The body as text ("" when there was none).
     */
    public String string() {
        return body;
    }

    /**
     * The body as a JSON object, empty when it is not one.
     */
    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(body);
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
    }
}
