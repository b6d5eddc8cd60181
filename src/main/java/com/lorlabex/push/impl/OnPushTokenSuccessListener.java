package com.lorlabex.push.impl;

/**
 * Receives the device's push token: the first one fetched and each rotated one after it.
 */
public interface OnPushTokenSuccessListener {
    void onToken(String token);
}
