/*
 * Callback that receives the outcome of one social sign-in attempt.
 */
package com.obterex.sdk.account.social;

public interface AuthResultListener {
    void onResult(SocialResult<SocialInfo> result);
}
