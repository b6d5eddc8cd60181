/*
 * Signs the user in through VK and hands the outcome to the social auth handler as a JSON string.
 * vkHelperInit has to run first: it starts VK with the config's numeric app id and registers this
 * object for activity results. vkLogin then stores the handler and opens VK's sign-in, and
 * onActivityResult turns VK's answer into the success JSON or an error JSON. One shared instance
 * holds one handler, so a result reaches whichever handler the latest vkLogin stored.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.JsonUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKAccessToken;
import com.vk.api.sdk.VKAuthCallback;

import java.util.Collections;

import org.json.JSONObject;

/**
 * VK sign-in for Unity's socialAuth("vk"): opens VK's sign-in and reports the user id and access
 * token, or an error, as JSON to the social auth handler.
 */
public class KGVKHelper implements IActivityCallback {

    private static final String LOG_TAG = "sdk-log-vk";

    /** 未初始化: no numeric vkAppId in the config */
    public static final int ERR_VK_INIT_FAILED = 43001;

    /** 用户取消或登录失败 */
    public static final int ERR_VK_AUTH_FAILED = 43002;

    private static KGVKHelper instance = null;

    /**
     * Set by each vkLogin; results and errors go only to this handler, and are dropped while it is
     * null.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;

    public static KGVKHelper getInstance() {
        if (instance == null) {
            instance = new KGVKHelper();
        }
        return instance;
    }

    private KGVKHelper() {
    }

    public void vkHelperInit(Activity activity) {
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        // A missing config gives a null id, which parseInt also rejects with
        // NumberFormatException, so it ends in the same log line as a non-numeric id.
        String appId = config == null ? null : config.getVkAppId();
        try {
            VK.initialize(activity, Integer.parseInt(appId));
            // Registered only after VK started, so a failed init leaves this object out of the
            // activity-result path.
            KGSDK.getInstance().setActivityCallback(this);
        } catch (NumberFormatException e) {
            KGLogger.i(LOG_TAG, "VK init: no numeric vkAppId in the config: " + appId);
        }
    }

    public void vkLogin(KGSDK.SocialAuthHandler handler) {
        // Stored before the check, so the init error below also reaches this caller.
        this.socialAuthHandler = handler;
        if (!VK.isInitialized()) {
            socialAuthCallback(ERR_VK_INIT_FAILED, "VK: sign-in not initialised");
            return;
        }
        // Only the email scope is asked for; the answer comes back through onActivityResult.
        VK.login(KGSDK.getInstance().getContext(), Collections.singletonList("email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result is passed to VK, whose callback builds the JSON for the handler.
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "errorCode", 0);
                // String.valueOf makes socialId a string, whatever type getUserId returns.
                JsonUtil.put(result, "socialId", String.valueOf(token.getUserId()));
                JsonUtil.put(result, "socialEmail", token.getEmail());
                JsonUtil.put(result, "socialToken", token.getAccessToken());
                if (socialAuthHandler != null) {
                    socialAuthHandler.socialAuthFinish(result.toString());
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {
                // A cancel gets its own message; any other code n gives "VK: auth failed | n".
                // Both use ERR_VK_AUTH_FAILED.
                socialAuthCallback(ERR_VK_AUTH_FAILED, errorCode == VKAuthCallback.AUTH_CANCELED
                        ? "VK: user cancel" : "VK: auth failed | " + errorCode);
            }
        });
    }

    /**
     * Error JSON carries only errorCode and errorMessage; the success JSON in onLogin carries
     * errorCode 0 and the social fields instead.
     */
    private void socialAuthCallback(int errorCode, String errorMessage) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", errorCode);
        JsonUtil.put(result, "errorMessage", errorMessage);
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result.toString());
        }
    }
}
