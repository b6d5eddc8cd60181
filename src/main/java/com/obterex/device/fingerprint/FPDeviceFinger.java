/*
 * Static entry points for device fingerprinting. Each call is forwarded to the single
 * FPDeviceFingerInternal instance, which holds every listener, token and ID.
 */
package com.obterex.device.fingerprint;

public class FPDeviceFinger {
    //初始化设备指纹
    public static void initDeviceFinger(String conf, DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(conf, callback);
    }

    //注册DeviceFingerCallback
    public static void registerCallback(DeviceFingerCallback callback) {
        FPDeviceFingerInternal.INSTANCE.registerCallback(callback);
    }

    public static String getFpDeviceId(){
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }
}
