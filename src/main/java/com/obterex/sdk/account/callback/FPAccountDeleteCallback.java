package com.obterex.sdk.account.callback;

/**
 * Called when the user taps the delete-account entry of the user center.
 */
public interface FPAccountDeleteCallback {
    void onClick();
}
