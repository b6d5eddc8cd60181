/*
 * Delegate contract with a guest-login hook and an FPUser account-state check, answered by a
 * callback carrying a success flag and a string map.
 */
package com.obterex.sdk.account.delegate;

import com.obterex.sdk.account.bean.FPUser;

import java.util.Map;

public interface FPXDelegate {
    public void guestLogin();
    public void checkAccountState(FPUser user, FPXDelegateCallback callback);

    public interface FPXDelegateCallback {
        // Result of an account state check
        public void onResult(boolean success, Map<String, String> param);
    }
}
