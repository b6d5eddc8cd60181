/*
 * Reports device identifiers and human-verification results to one registered callback as JSON
 * objects with "code", "message" and "type", plus "data" or "validate" where there is a value.
 * initWithConfig stores the callback and starts device fingerprint initialization, whose three
 * callbacks forward an id, a token or an error. sendMessageToSdk reads a JSON command's "method"
 * and "parameters" and does one of three things: it shows a captcha on the UI thread, looks up the
 * anti-fraud device id, or tracks an event. showVerificationCode turns captcha outcomes into
 * module codes. The device-id paths call the callback with no null check, so initWithConfig must
 * run before them.
 */
package com.lorlabex.guard;

import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

/**
 * 人机验证与设备标识功能
 */
public final class KGGuard {
    /**
     * Prefix shared by every log line this class writes.
     */
    public static final String _TAG = "[sdk-log-guard]";
    /**
     * Created on the first Instance() call and reused after that.
     */
    private static KGGuard INSTANCE;
    /**
     * Shared by every result path and replaced on each initWithConfig call, so only the most
     * recently registered callback gets results.
     */
    private OnGuardCallback mCallback;//过程监控

    // 获取返回示例
    // {
    //   "data": "string",
    //   "message": "string",
    //   "code": 0,
    //   "type": "verification_success", //verification_success | verification_error
    //   "validate": "string"  //返回有效才有
    // }
    public static final int ERROR_UNKNOWN = 1000;//未知错误
    /**
     * These values go into the "code" field of callback JSON, and 0 there means success; captcha
     * errors with no mapping use ERROR_UNKNOWN.
     */
    public static final int ERROR_INIT_FAILED = 1001;//初始化失败
    public static final int ERROR_TIMEOUT = 1002;//网络错误（超时）
    public static final int ERROR_NO_NETWORK = 1003;//无网络
    public static final int ERROR_REQUEST_GET = 1004;//GET请求失败
    public static final int ERROR_VALIDATE = 1005;//validate 无效
    public static final int ERROR_SM_GET_VALUE = 1006;//获取风控值失败

    static {
        // Runs once when the class is loaded, so the build line is logged before the first
        // Instance() call returns.
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.guard,Version:local-build,commitId:bec16530ca4e388a4eff8e8ba585d6d700fa4769,buildTime:2024.01.03-15:36:37");
    }


    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static KGGuard Instance() {
        if (INSTANCE == null) {
            synchronized (KGGuard.class) {
                if (INSTANCE == null)
                    INSTANCE = new KGGuard();
            }
        }
        return INSTANCE;
    }

    /**
     * pwdKeyJson goes to initDeviceFinger as it is, and results arrive later through the
     * DeviceFingerCallback methods.
     */
    public void initWithConfig(String pwdKeyJson, OnGuardCallback callback) {
        KGLog.i(_TAG, "[KGGuard|initWithConfig]==> config: ", pwdKeyJson);
        // Assigned before initDeviceFinger starts, so its callbacks find the callback already set.
        this.mCallback = callback;
        FunSdk.setActivity(KGTools.getActivity());
        FPDeviceFinger.initDeviceFinger(pwdKeyJson, new DeviceFingerCallback() {

            @Override
            public void onDeviceId(String deviceId) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code", 0);
                JsonUtil.put(jsonObject, "message", "ok");
                JsonUtil.put(jsonObject, "data", deviceId);
                JsonUtil.put(jsonObject, "type", "fp_deviceId");
                // Success example: {"code":0,"message":"ok","data":"<id>","type":"fp_deviceId"}.
                mCallback.onCallback(jsonObject);
            }

            @Override
            public void onDeviceToken(String token) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code", 0);
                JsonUtil.put(jsonObject, "message", "ok");
                JsonUtil.put(jsonObject, "data", token);
                // Uses the same type as the getSmDeviceId path in sendMessageToSdk, so a receiver
                // cannot tell the two sources apart by type.
                JsonUtil.put(jsonObject, "type", "sm_device_id");
                mCallback.onCallback(jsonObject);
            }

            @Override
            public void onError(String message) {
                KGLog.d(_TAG, "FPDeviceFinger " + "onError:" + message);
                JSONObject jsonObject = new JSONObject();
                // A failure keeps type fp_deviceId but has code 1001 and no "data", so receivers
                // must look at the code to tell it from success.
                JsonUtil.put(jsonObject, "code", ERROR_INIT_FAILED);
                JsonUtil.put(jsonObject, "message", message);
                JsonUtil.put(jsonObject, "type", "fp_deviceId");
                mCallback.onCallback(jsonObject);
            }
        });
    }

    /**
     * Expects input such as
     * {"method":"displayCaptcha","parameters":{"captchaId":"x","lang":"ja"}}. An unknown method
     * does nothing, and a missing "method" key throws JSONException, which the outer catch logs
     * and swallows.
     */
    public void sendMessageToSdk(String jsonStr) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(jsonStr);
        try {
            String method = jsonObject.getString("method");
            if ("displayCaptcha".equals(method)) {
                JSONObject parameters = jsonObject.getJSONObject("parameters");
                final String captchaId = parameters.optString("captchaId", "");
                // The close button stays hidden unless the parameters set isHideCloseButton to
                // false, and captchaId defaults to an empty string.
                final boolean isHideCloseButton = parameters.optBoolean("isHideCloseButton", true);
                // The language is resolved on the calling thread, and any tag not listed maps to
                // English.
                final CaptchaConfiguration.LangType lanType = getLangTypeFromGameLang(parameters.optString("lang", "en"));
                // The values above are final so the Runnable can capture them for the later
                // UI-thread run.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        //UI 相关逻辑的处理，必须在主线程中执行
                        showVerificationCode(captchaId, isHideCloseButton, lanType);
                    }
                });
            } else if ("getSmDeviceId".equals(method)) {
                // Catching Throwable covers Errors as well as exceptions thrown synchronously by
                // getDeviceId, and both become a code 1006 callback of type sm_device_id.
                try {
                    SmAntiFraud.getDeviceId(new SmAntiFraud.IDeviceIdCallback() {
                        @Override
                        public void onResult(String smDeviceId) {
                            // This local shadows the outer command object.
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code", 0);
                            JsonUtil.put(jsonObject, "message", "ok");
                            JsonUtil.put(jsonObject, "data", smDeviceId);
                            JsonUtil.put(jsonObject, "type", "sm_device_id");
                            mCallback.onCallback(jsonObject);
                        }
                    });
                } catch (Throwable e) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|getSmDeviceId]==> getSmDeviceId failed", e);
                    JSONObject errorObject = new JSONObject();
                    JsonUtil.put(errorObject, "code", ERROR_SM_GET_VALUE);
                    // The value can be null when the throwable has no message.
                    JsonUtil.put(errorObject, "message", e.getMessage());
                    JsonUtil.put(errorObject, "type", "sm_device_id");
                    mCallback.onCallback(errorObject);
                }
            } else if ("smTrack".equals(method)) {
                try {
                    // A missing "parameters" object throws here and is caught locally, so a bad
                    // smTrack only logs a warning; absent eventId or viewId become "" through
                    // optString.
                    JSONObject parameters = jsonObject.getJSONObject("parameters");
                    SmAntiFraud.track(parameters.optString("eventId"), parameters.optString("viewId"), null);
                } catch (Throwable e) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|smTrack]==> smTrack failed", e);
                }
            }
        } catch (Exception e) {
            // This catch also handles displayCaptcha parsing failures such as missing
            // "parameters", because that branch has no try of its own.
            KGLog.e(_TAG, "[KGGuard|sendMessageToSdk]==> parse message failed", e);
        }
    }

    /**
     * Tapping outside does not dismiss the challenge and the default fallback is turned off.
     * sendMessageToSdk calls this on the UI thread, and results come back only through the
     * listener below.
     */
    public void showVerificationCode(String captchaId, boolean isHideCloseButton, CaptchaConfiguration.LangType lanType) {
        CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .languageType(lanType)
                .hideCloseButton(isHideCloseButton)
                .touchOutsideDisappear(false)
                .useDefaultFallback(false)
                .listener(new CaptchaListener() {
                    public void onReady() {
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String message) {
                        KGLog.i_F(_TAG, "[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}", result, validate, message);
                        // When no callback is registered, validate results are dropped.
                        if (mCallback == null) return;
                        // The result is compared case-insensitively, so "TRUE" or "True" count as
                        // success; any other value, such as "false", becomes code 1005 with no
                        // "validate" field.
                        if ("true".equals(result.toLowerCase())) {
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code", 0);
                            JsonUtil.put(jsonObject, "message", message);
                            JsonUtil.put(jsonObject, "validate", validate);
                            JsonUtil.put(jsonObject, "type", "verification_success");
                            mCallback.onCallback(jsonObject);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code", ERROR_VALIDATE);
                            JsonUtil.put(jsonObject, "message", message);
                            JsonUtil.put(jsonObject, "type", "verification_error");
                            mCallback.onCallback(jsonObject);
                        }
                    }

                    @Override
                    public void onError(int sdkCode, String sdkMsg) {
                        KGLog.e_F(_TAG, "[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", sdkCode, sdkMsg);
                        if (mCallback != null) {
                            // Mapping examples: sdkCode 503 gives 1002, 2001 gives 1003, and an
                            // unlisted code such as 404 stays 1000.
                            int errorCode = ERROR_UNKNOWN;
                            // 验证码 SDK 错误码映射为本模块错误码
                            switch (sdkCode) {
                                case 1004:
                                    errorCode = ERROR_INIT_FAILED;
                                    break;
                                case 502:
                                case 503:
                                    errorCode = ERROR_TIMEOUT;
                                    break;
                                case 501:
                                    errorCode = ERROR_REQUEST_GET;
                                    break;
                                case 2001:
                                    errorCode = ERROR_NO_NETWORK;
                                    break;
                            }
                            JSONObject jsonObject = new JSONObject();
                            JsonUtil.put(jsonObject, "code", errorCode);
                            JsonUtil.put(jsonObject, "message", sdkMsg);
                            JsonUtil.put(jsonObject, "type", "verification_error");
                            mCallback.onCallback(jsonObject);
                        }
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // Closing is only logged, so the callback gets nothing when the user
                        // closes the challenge without finishing it.
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }
                })
                .build(KGTools.getActivity());
        // The configuration is passed to init before validate is called on the same instance.
        Captcha.getInstance().init(captchaConfiguration).validate();
    }


    private CaptchaConfiguration.LangType getLangTypeFromGameLang(String gameLang) {
        // Matching is exact and case-sensitive, so "zh-cn" or "en-US" falls through to the English
        // default.
        switch (gameLang) {
            case "zh-CN":
                return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "en":
                return CaptchaConfiguration.LangType.LANG_EN;
            case "zh-TW":
                return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "ru":
                return CaptchaConfiguration.LangType.LANG_RU;
            case "ja":
                return CaptchaConfiguration.LangType.LANG_JA;
            case "ko":
                return CaptchaConfiguration.LangType.LANG_KO;
            case "fr":
                return CaptchaConfiguration.LangType.LANG_FR;
            case "es":
                return CaptchaConfiguration.LangType.LANG_ES;
            case "ar":
                return CaptchaConfiguration.LangType.LANG_AR;
            case "de":
                return CaptchaConfiguration.LangType.LANG_DE;
            case "tr":
                return CaptchaConfiguration.LangType.LANG_TR;
            case "vi":
                return CaptchaConfiguration.LangType.LANG_VI;
            case "id":
                return CaptchaConfiguration.LangType.LANG_ID;
            case "th":
                return CaptchaConfiguration.LangType.LANG_TH;
            case "it":
                return CaptchaConfiguration.LangType.LANG_IT;
            case "pl":
                return CaptchaConfiguration.LangType.LANG_PL;
            case "pt":
                return CaptchaConfiguration.LangType.LANG_PT;
        }
        return CaptchaConfiguration.LangType.LANG_EN;
    }

}
