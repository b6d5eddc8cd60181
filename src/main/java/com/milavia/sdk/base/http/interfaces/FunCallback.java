package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * Result of FunHttpHelper.send: onResponse for a 2xx answer, onFailure for any other answer or
 * when no answer came.
 */
public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException exception);
}
