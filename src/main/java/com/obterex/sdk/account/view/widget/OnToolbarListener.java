package com.obterex.sdk.account.view.widget;

/**
 * Listener of a page whose toolbar has a close button.
 */
public interface OnToolbarListener {
    void onToolbarClosed();
}
