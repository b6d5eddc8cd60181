/*
 * Wraps the account SDK for one caller. initFPAccount stores a KGUserCenterCallback, installs a BI
 * hook and builds FPInfo from a JSON config. auth, bind, switchAccount and verifyAccount each
 * start an SDK flow; fpUserToJsonOb turns the user, or a failure, into a JSON string, which goes
 * to the matching callback method. BI events go through onInitResult with type "bi". The callback
 * field is set only by initFPAccount, and results produced before that are dropped by the null
 * checks in the forwarders.
 */
package com.lorlabex.obterex.usercenter;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;

public class KGUserCenterHelper {

    public static final String TAG = "sdk-log-KGUserCenterHelper";
    /**
     * Null until initFPAccount runs; the forwarders check it before each call.
     */
    private KGUserCenterCallback callback;

    /**
     * volatile lets get() use double-checked locking and still publish a fully built instance.
     */
    private volatile static KGUserCenterHelper INSTANCE;

    private KGUserCenterHelper() {
    }

    public static KGUserCenterHelper get() {
        if (INSTANCE == null) {
            synchronized (KGUserCenterHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KGUserCenterHelper();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Every step sits inside the try, so a bad config or an init failure is logged instead of
     * thrown. The callback is assigned first, so it stays set even when later parsing fails.
     */
    public void initFPAccount(String configJsonStr, KGUserCenterCallback callback) {
        try {
            this.callback = callback;
            // Installed before FPAccountSDK init, so the hook is in place from the start of
            // initialization.
            handleUserCenterBi();
            JSONObject jsonObject = JsonUtil.buildJSONObject(configJsonStr);
            FPInfo fpInfo = new FPInfo();
            // The IV string becomes bytes in the platform default charset, and any missing config
            // key becomes "" through optString.
            fpInfo.ApiIV = jsonObject.optString("apiIV").getBytes();
            fpInfo.AppId = jsonObject.optString("appId");
            fpInfo.ApiKey = jsonObject.optString("apiKey");
            fpInfo.AppSecret = jsonObject.optString("appSecret");
            fpInfo.ServerUrl = jsonObject.optString("baseUrl");
            fpInfo.lang = jsonObject.optString("lang");
            fpInfo.SmVAppid = jsonObject.optString("smVAppId");
            fpInfo.SmVOrganization = jsonObject.optString("smVOrganization");
            // gameArea 1 selects CN; 0, an absent key or any other value such as 2 selects GLOBAL.
            int gameArea = jsonObject.optInt("gameArea", 0);
            if (gameArea == 1) {
                fpInfo.gameArea = FPAccountAreaEnum.CN;
            } else {
                fpInfo.gameArea = FPAccountAreaEnum.GLOBAL;
            }
            FPAccountSDK.getInstance().init(fpInfo);
        } catch (Throwable e) {
            KGLog.e(TAG, "initFPAccount|error--", e);
        }
    }

    private void handleUserCenterBi() {
        // Each event becomes {"type":"bi","data":{"eventName":...,"detail":{...}}}, with params
        // parsed into a JSON object.
        FunSdk.setBiInterface(new BIInterface() {
            @Override
            public void onBiCallback(String eventName, String params) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "type", "bi");
                JSONObject data = new JSONObject();
                JsonUtil.put(data, "eventName", eventName);
                JsonUtil.put(data, "detail", JsonUtil.buildJSONObject(params));
                JsonUtil.put(jsonObject, "data", data);
                // BI events share the init channel, so the onInitResult receiver must check
                // "type".
                initAccountCallback(jsonObject.toString());
            }
        });
    }

    /**
     * Success and failure both reach onAuthResult; a failure is errorCode -1.
     */
    public void auth() {
        FPAccountSDK.getInstance().login(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                authResultCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int errorCode) {
                KGLog.w_F(TAG, "[auth.onFail] code: {0}", errorCode);
                // The SDK error code appears only in this log, and the caller sees -1.
                authResultCallback(fpUserToJsonOb(null));
            }
        });
    }

    /**
     * Success and failure both reach onBindResult; a failure is errorCode -1.
     */
    public void bind(String nickName, String avatar) {
        FPRole role = new FPRole();
        role.nickName = nickName;
        role.avatar = avatar;
        FPAccountSDK.getInstance().bind(role, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                bindAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int errorCode) {
                // Unlike auth, the SDK error code is not logged here.
                bindAccountCallback(fpUserToJsonOb(null));
            }
        });
    }


    /**
     * Success and failure both reach onSwitchResult; a failure is errorCode -1.
     */
    public void switchAccount() {
        FPAccountSDK.getInstance().switchAccount(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                switchAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int errorCode) {
                switchAccountCallback(fpUserToJsonOb(null));
            }
        });
    }

    /**
     * Both ids are parsed as decimal longs; a non-numeric value throws NumberFormatException,
     * which is caught and logged. No result callback is made.
     */
    public void openUserCenter(String fpUid, String fpid) {
        try {
            FPAccountSDK.getInstance().openUserCenter(Long.parseLong(fpUid), Long.parseLong(fpid));
        } catch (Throwable e) {
            KGLog.e(TAG, "openUserCenter error", e);
        }
    }


    public void verifyAccount(String fpUid) {
        // The result reaches onVerifyResult in the same success-or-minus-one shape as the other
        // flows.
        FPAccountSDK.getInstance().verifyAccount(Long.parseLong(fpUid), new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                verifyAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int errorCode) {
                verifyAccountCallback(fpUserToJsonOb(null));
            }
        });

    }


    public void cleanAllAccountUI() {
        // Closes the native windows tracked by KGWindowManager.
        KGWindowManager.cleanAllNativeWindow();
    }

    /**
     * A null user gives {"errorCode":-1,"errorMessage":"fail"}. A user gives errorCode 0 plus
     * socialToken, socialId and socialName, and socialEmail is always "".
     */
    private String fpUserToJsonOb(FPUser fpUser) {
        JSONObject jsonObject = new JSONObject();
        if (fpUser == null) {
            JsonUtil.put(jsonObject, "errorCode", -1);
            JsonUtil.put(jsonObject, "errorMessage", "fail");
        } else {
            JsonUtil.put(jsonObject, "errorCode", 0);
            JsonUtil.put(jsonObject, "errorMessage", "success");
            JsonUtil.put(jsonObject, "socialToken", fpUser.sessionKey);
            JsonUtil.put(jsonObject, "socialId", fpUser.fpUid);
            JsonUtil.put(jsonObject, "socialName", fpUser.userDisplayName);
            JsonUtil.put(jsonObject, "socialEmail", "");
        }
        return jsonObject.toString();
    }

    /**
     * The forwarders below all follow the same pattern: each one does nothing while no callback is
     * registered.
     */
    private void initAccountCallback(String result) {
        if (this.callback != null) {
            this.callback.onInitResult(result);
        }
    }

    private void bindAccountCallback(String result) {
        if (this.callback != null) {
            this.callback.onBindResult(result);
        }
    }

    private void switchAccountCallback(String result) {
        if (this.callback != null) {
            this.callback.onSwitchResult(result);
        }
    }


    private void verifyAccountCallback(String result) {
        if (this.callback != null) {
            this.callback.onVerifyResult(result);
        }
    }


    private void authResultCallback(String result) {
        if (this.callback != null) {
            this.callback.onAuthResult(result);
        }
    }


}
