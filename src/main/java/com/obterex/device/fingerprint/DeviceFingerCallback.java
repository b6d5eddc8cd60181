package com.obterex.device.fingerprint;

/**
 * Hears the device token from the anti-fraud SDK and the fp device id that the fingerprint
 * server gives for it.
 */
public interface DeviceFingerCallback {
    void onDeviceId(String deviceId);

    void onDeviceToken(String token);

    void onError(String message);
}
