package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * The community config, parsed from the JSON that the game hands to KGCommunity.initWithConfig.
 * The init calls fill path and pathV2 from the server's answer; orientation 0 selects baseUrl and
 * path, any other value baseUrlV2 and pathV2.
 */
public abstract class KGConfig {

    public String os = "android";
    public String baseUrl;
    public String baseUrlV2;
    public String path;
    public String pathV2;
    public int orientation;
    public boolean isRequestEntranceData;
    public String biTrackKey;
    public UserInfo userInfo;

    /**
     * Keys are the field names, as flat keys of the config object (the same names that
     * openCommunity's parameters use).
     */
    public void parseConfig(JSONObject json) {
        baseUrl = json.optString("baseUrl");
        baseUrlV2 = json.optString("baseUrlV2");
        orientation = json.optInt("orientation");
        isRequestEntranceData = json.optBoolean("isRequestEntranceData");
        biTrackKey = json.optString("biTrackKey");

        userInfo = new UserInfo();
        userInfo.gameId = json.optString("gameId");
        userInfo.serverId = json.optString("serverId");
        userInfo.fpid = json.optString("fpid");
        userInfo.gameUid = json.optString("gameUid");
        userInfo.pkgChannel = json.optString("pkgChannel");
        userInfo.lang = json.optString("lang");
        userInfo.gameToken = json.optString("gameToken");
        userInfo.name = json.optString("name");
        userInfo.avatar = json.optString("avatar");
        userInfo.transLang = json.optString("transLang");
        userInfo.portrait = json.optString("portrait");
        userInfo.serverTime = json.optString("serverTime");
        userInfo.cityLV = json.optString("cityLV");
        userInfo.lordLV = json.optString("lordLV");
        userInfo.vipLV = json.optString("vipLV");
    }

    public String getInitApi() {
        return baseUrl + "/api/init";
    }

    public String getInitApiV2() {
        return baseUrlV2 + "/api/v2/init";
    }

    public String getUploadApi() {
        return (orientation == 0 ? baseUrl : baseUrlV2) + "/api/upload";
    }

    /** The page that openCommunity shows, with the player's info and the article to open. */
    public abstract String getH5Url(String articleId, String articleType, String extend);

    public abstract String sdkVersion();

    public static final class UserInfo {
        public String gameId;
        public String serverId;
        public String fpid;
        public String gameUid;
        public String pkgChannel;
        public String lang;
        public String gameToken;
        public String name;
        public String avatar;
        public String transLang;
        public String portrait;
        public String serverTime;
        public String cityLV;
        public String lordLV;
        public String vipLV;
    }
}
