package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

/**
 * Result of login, bind, switch and verify: the current user on success, an error code otherwise.
 */
public interface FPAccountVerifyCallback {
    void onSuccess(FPUser fpUser);

    void onFail(int code);
}
