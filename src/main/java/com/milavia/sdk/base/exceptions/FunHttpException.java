/*
 * Carries a failed request to FunCallback.onFailure, together with the FunResponse that
 * FunHttpHelper attaches to it after building it.
 */
package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunResponse;

/**
 * A request that failed, with the response it got (http code -1 when no answer came).
 */
public class FunHttpException extends Exception {
    private FunResponse response;

    public FunHttpException(String message) {
        super(message);
    }

    public FunHttpException(Throwable cause) {
        super(cause);
    }

    public void setResponse(FunResponse response) {
        this.response = response;
    }

    public FunResponse response() {
        return response;
    }

    /**
     * With no response attached this answers -1, the same code the helper uses when no answer
     * came.
     */
    public int httpCode() {
        return response == null ? -1 : response.httpCode();
    }

    public String bodyString() {
        return response == null ? null : response.bodyString();
    }

    /**
     * The url prints as the text null when no response or request is attached, e.g. "httpCode: -1,
     * url: null, msg: ...".
     */
    public String httpInfo() {
        String url = response == null || response.request() == null ? null : response.request().url();
        return "httpCode: " + httpCode() + ", url: " + url + ", msg: " + getMessage();
    }
}
