package com.lorlabex.sdk;

import org.json.JSONObject;

/**
 * What KGSDK copies from the config JSON that Unity hands to initNativeSDK; the whole JSON is kept
 * for the helpers that read their own keys.
 */
public class KGSDKConfig {
    private JSONObject configJson = new JSONObject();
    private String gcmSenderId;
    private String googleClientId;
    private String googlePlayIAPBase64Key;
    private String vkAppId;
    private String wechatAppId;
    private String wechatAppSecret;

    public JSONObject getConfigJson() {
        return configJson;
    }

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    /** The object under the key, or null when the config has none. */
    public JSONObject optObject(String key) {
        return configJson.optJSONObject(key);
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getGooglePlayIAPBase64Key() {
        return googlePlayIAPBase64Key;
    }

    public void setGooglePlayIAPBase64Key(String googlePlayIAPBase64Key) {
        this.googlePlayIAPBase64Key = googlePlayIAPBase64Key;
    }

    public String getVkAppId() {
        return vkAppId;
    }

    public void setVkAppId(String vkAppId) {
        this.vkAppId = vkAppId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWechatAppSecret() {
        return wechatAppSecret;
    }

    public void setWechatAppSecret(String wechatAppSecret) {
        this.wechatAppSecret = wechatAppSecret;
    }

    @Override
    public String toString() {
        return configJson.toString();
    }
}
