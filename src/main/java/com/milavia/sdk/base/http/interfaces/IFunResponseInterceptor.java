package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Rewrites a response before its callback sees it; it also sees the failed ones (http code -1
 * when no answer came).
 */
public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse response);
}
