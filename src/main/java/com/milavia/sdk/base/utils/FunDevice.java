/*
 * Supplies device and player identifiers. Three of them are random UUID-based values created on
 * first read and persisted synchronously in FunSPref, so they survive restarts until a reset
 * method overwrites them. The OAID is kept both in memory and in preferences. The remaining ids
 * live only in static fields set by other code; their setters ignore empty input and their getters
 * return "" rather than null.
 */
package com.milavia.sdk.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

import org.json.JSONObject;

public final class FunDevice {

    /**
     * Preference keys; renaming one orphans the stored value, and a fresh id is generated on the
     * next read.
     */
    private final static String KEY_DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    private final static String KEY_DEVICE_ID = "FP_SDK__DEVICE_ID";
    private final static String KEY_DEVICE_OAID = "KEY_DEVICE_OAID";
    private final static String KEY_PLAYER_UUID = "FP_SDK__PLAYER_UUID";

    /**
     * Held in memory only, so it is empty again after a process restart until it is set again.
     */
    private static String sFpDeviceId;
    private static String sOaid;
    private static String sFpDeviceToken;
    private static String sAppsflyerId;
    private static String sAppInstanceId;
    private static String sAdPackageLabel;
    @Deprecated
    public static String getDeviceId() {
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(),KEY_DEVICE_ID);
        if(TextUtils.isEmpty(deviceId)){
            // The first call hashes a random UUID with FunEncrypt.md5 and stores it; later calls
            // return the stored value.
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static String getDeviceUUID() {
        //初始化 device_uuid
        String uuid = FunSPref.getStr(FunSdk.getAppContext(),KEY_DEVICE_UUID);
        // Created once and stable until resetDeviceUUID replaces it.
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    //重置设备UUID
    public static void resetDeviceUUID() {
        // The new value is written synchronously, so the next getDeviceUUID returns it.
        String uuid = UUID.randomUUID().toString();
        FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
    }

    public static String getPlayerUUID() {
        String uuid = FunSPref.getStr(FunSdk.getAppContext(),KEY_PLAYER_UUID);
        // Same lazy create-and-persist pattern as the device UUID, under its own key and reset by
        // resetPlayerUUID.
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, uuid);
        }
        return uuid;
    }

    public static void resetPlayerUUID(){
        FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, UUID.randomUUID().toString());
    }

    public static String obtainApiDeviceInfo() {
        // Always produces {"os":"android"}.
        JSONObject jo = new JSONObject();
        FunJson.put(jo, "os", "android");
        return jo.toString();
    }

    public static String getFpDeviceId() {
        return TextUtils.isEmpty(sFpDeviceId)? "":sFpDeviceId;
    }

    public static void setFpDeviceId(String deviceId){
        // Empty input is ignored, so a previously set id is never cleared.
        if(!TextUtils.isEmpty(deviceId)){
            sFpDeviceId = deviceId;
        }
    }

    public static String getOaid() {
        // Reloads from preferences whenever the in-memory copy is null or empty.
        if(sOaid ==null || TextUtils.isEmpty(sOaid)){
            sOaid = FunSPref.getStr(FunSdk.getAppContext(),KEY_DEVICE_OAID,"");
        }
        return TextUtils.isEmpty(sOaid)?"":sOaid;
    }
    public static void setOaid(String oaid){
        if(!TextUtils.isEmpty(oaid)){
            sOaid = oaid;
            // Persisted so that getOaid recovers it after a restart.
            FunSPref.putSync(FunSdk.getAppContext(),KEY_DEVICE_OAID,sOaid);
        }
    }

    public static String getFpDeviceToken() {
        return TextUtils.isEmpty(sFpDeviceToken)? "":sFpDeviceToken;
    }

    public static void setFpDeviceToken(String deviceToken){
        if(!TextUtils.isEmpty(deviceToken)){
            sFpDeviceToken = deviceToken;
        }
    }

    public static String getDeviceType(){
        return Build.MODEL;
    }

    public static void setAppsflyerId(String appsflyerId){
        if(!TextUtils.isEmpty(appsflyerId)){
            sAppsflyerId = appsflyerId;
        }
    }

    public static String getAppsflyerId (){
        // setAppsflyerId rejects empty strings, so only the unset null case needs mapping to "".
        return sAppsflyerId==null?"":sAppsflyerId;
    }
    public static String getAppInstanceId() {
        return sAppInstanceId==null?"":sAppInstanceId;
    }

    public static void setAppInstanceId(String appInstanceId) {
        if(!TextUtils.isEmpty(appInstanceId)){
            sAppInstanceId = appInstanceId;
        }
    }

    public static void setAdPackageLabel(String packageLabel){
        if(!TextUtils.isEmpty(packageLabel)){
            sAdPackageLabel = packageLabel;
        }
    }

    public static String getAdPackageLabel() {
        return sAdPackageLabel==null?"":sAdPackageLabel;
    }
}
