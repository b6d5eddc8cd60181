/*
 * Gets a device token from the SmAntiFraud library, trades it with a backend for a device ID, and
 * passes both values to the registered DeviceFingerCallbacks. initDeviceFinger reads the JSON
 * config and replays any token and ID cached in shared preferences. It then registers the token
 * listener, starts SmAntiFraud and fetches the OAID on a worker thread. A new token is cached,
 * broadcast and posted to fpHost/decdevicetoken, and a successful reply gives an ID that is cached
 * and broadcast the same way. mDeviceToken and mDeviceId keep the latest values, so a listener
 * added later through registerCallback receives them at once.
 */
package com.obterex.device.fingerprint;

import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

enum FPDeviceFingerInternal {
    INSTANCE;

    /**
     * Listeners are kept in registration order. Entries are only ever added and never removed, so
     * a callback registered twice is notified twice.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();
    //后台服务器地址
    private String fpHost;
    //数美申请的appId
    private String smAppId;
    /**
     * The latest token and ID. They stay null until preferences load them or a fresh value
     * arrives, so getFpDeviceId returns null before initDeviceFinger runs.
     */
    private String mDeviceToken;
    private String mDeviceId;

    public void initDeviceFinger(String conf, DeviceFingerCallback callback) {
        // The callback is added before the try block, so it stays registered even if config
        // parsing or SmAntiFraud setup throws.
        deviceFingerCallbackList.add(callback);
        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            JSONObject confJson = FunJson.toJObject(conf);
            // optString returns an empty string for a missing key, so an absent smPrivateHost
            // leaves SmAntiFraud on its default endpoints.
            String organization = confJson.optString("smOrganization");
            String appId = confJson.optString("smAppId");
            String publicKey = confJson.optString("smPublicKey");
            String privateHost = confJson.optString("smPrivateHost");

            // fpHost is also the base of the decdevicetoken request, so an empty smPrivateHost
            // there yields a relative "/decdevicetoken" URL.
            fpHost = privateHost;
            smAppId = appId;
            option.setOrganization(organization);
            option.setAppId(appId);
            option.setPublicKey(publicKey);
            //如果privateHost有值，则设置私有化配置
            if (!TextUtils.isEmpty(privateHost)){
                option.setUrl(privateHost+"/deviceprofile/v4");
                option.setConfUrl(privateHost+"/v3/cloudconf");
            }

            // Cached values are replayed before SmAntiFraud starts, so listeners get the previous
            // session's token and ID right away. A fresh token later overwrites them.
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(),"fp_device_id_sp");
            if (!TextUtils.isEmpty(mDeviceToken)){
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)){
                callbackDeviceId(mDeviceId);
            }

            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //deviceToken 为数美设备指纹生成的设备唯一标识
                    FunSPref.putStr(FunSdk.getAppContext(), "fp_device_token_sp", deviceToken);
                    // The token is broadcast before the backend exchange, so listeners receive it
                    // even if the decdevicetoken request fails.
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；"+deviceToken);
                }

                @Override
                public void onError(int code) {
                    // A failure is only logged. Any cached token stays in place, and no retry is
                    // made here.
                    FunLog.d("sm deviceToken 获取失败："+code);
                }
            });
            SmAntiFraud.create(FunSdk.getActivity(),option);
            // The OAID lookup starts after create, and its result goes only to FunDevice, never to
            // the callbacks.
            initOaid();
        }catch (Exception e){
            // Any exception skips the rest of setup. Fields already assigned and values already
            // replayed are kept.
            FunLog.d("initDeviceFingerConf error:"+e.toString());
        }
    }

    /**
     * Runs on a ThreadUtil worker. JLibrary.InitEntry is called before MdidSdkHelper.InitSdk.
     * Throwable is caught both here and inside the listener, so Errors as well as exceptions are
     * only logged.
     */
    public void initOaid(){
        ThreadUtil.exec(()->{
            try {
                JLibrary.InitEntry(FunSdk.getAppContext());
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        // A null supplier means no OAID is available, and nothing is stored.
                        if (supplier != null) {
                            try {
                                String oaid = supplier.getOAID();
                                FunLog.d("FPDeviceFinger--> oaid = "+oaid);
                                FunDevice.setOaid(oaid);
                            }catch (Throwable ex){
                                FunLog.e("Get OAID fail!",ex);
                            }
                        }
                    }
                });
            }catch (Throwable ex){
                FunLog.e("Get OAID fail!",ex);
            }
        });
    }

    /**
     * Adds the listener, then replays the known values with the ID first and the token second.
     * This is the reverse of the order initDeviceFinger uses for replay.
     */
    public void registerCallback(DeviceFingerCallback callback) {
        deviceFingerCallbackList.add(callback);
        if (!TextUtils.isEmpty(mDeviceId)){
            callback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)){
            callback.onDeviceToken(mDeviceToken);
        }
    }

    public String getFpDeviceId(){
        return mDeviceId;
    }

    /**
     * Posts app_id, the fixed "sm" type and the token to fpHost/decdevicetoken; results come back
     * on the main thread.
     */
    private void decDeviceToken(String smDeviceToken){
        JSONObject params = new JSONObject();
        FunJson.put(params,"app_id",smAppId);
        FunJson.put(params,"device_token_type","sm");
        FunJson.put(params,"fp_device_token",smDeviceToken);

        FunRequestBody requestBody = FunRequestBody.createJsonBody(params.toString());
        FunRequest funRequest = new FunRequest.Builder()
                .post(requestBody)
                .url(fpHost + "/decdevicetoken")
                .toUIThread()//切换到主线程回调
                .build();
        FunHttpHelper.send(funRequest,new FunCallback(){
            @Override
            public void onResponse(FunResponse funResponse) {
                JSONObject resJson = funResponse.bodyJson();
                FunLog.d("getDeviceId response: "+ resJson);
                try {
                    // A missing code reads as -1, so only an explicit 0 counts as success. An
                    // empty fp_device_id leaves the stored ID unchanged.
                    int code = resJson.optInt("code",-1);
                    if (code==0){
                        JSONObject data = resJson.optJSONObject("data");
                        String fpDeviceId = FunJson.optString(data, "fp_device_id", "");
                        if (!TextUtils.isEmpty(fpDeviceId)){
                            FunSPref.putStr(FunSdk.getAppContext(),"fp_device_id_sp", fpDeviceId);
                            callbackDeviceId(fpDeviceId);
                        }
                    }else {
                        //错误处理
                        FunLog.d("decDeviceToken fail:" + code);
                    }
                }catch (Exception e){
                    FunLog.d("decDeviceToken exception:" , e);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.d("decDeviceToken onFailure :"+e.toString());
            }
        });
    }

    /**
     * Stores the token, notifies every listener in list order, then hands the token to FunDevice
     * for other SDK code.
     */
    private void callbackDeviceToken(String deviceToken){
        mDeviceToken = deviceToken;
        for (DeviceFingerCallback callback : deviceFingerCallbackList) {
            callback.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(deviceToken);
    }

    /**
     * Follows the same order as callbackDeviceToken: store the ID, notify the listeners, then
     * publish it to FunDevice.
     */
    private void callbackDeviceId(String deviceId){
        mDeviceId = deviceId;
        for (DeviceFingerCallback callback : deviceFingerCallbackList) {
            callback.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(deviceId);
    }
}
