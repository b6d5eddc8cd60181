/*
 * Sends the community SDK's init, entrance-data and image-upload requests and turns each reply
 * into JSON for the callback held by KGCommunity. Every request reads the shared KGConfig from the
 * KGCommunity singleton, so initWithConfig must have set the config and callback before any of
 * these methods run. initApiV2 tries the v2 init address first and falls back to initApiOld on the
 * v1 address when the server's show value is not 1. A successful init writes path or pathV2 and
 * orientation back into the config, which getH5Url reads later. uploadImage signs a sorted set of
 * user fields with HMAC-SHA256 and sends the files with those fields as headers.
 */
package com.lorlabex.sdk_community;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGApi {
    ///////////////////////////////
    ////    error code
    ///////////////////////////////
    private static final int ERROR_INIT = 1001;

    //@formatter:off
    public static void initApi() {
        // Reads the config from the singleton, so this throws NullPointerException if
        // initWithConfig has not yet set mConfig; config.userInfo must also be non-null.
        final KGConfig config = KGCommunity.Instance().getConfig();
        // The same seventeen query fields go out with every init and entrance request; orientation
        // is sent as vertical_plate in decimal text, for example 0 becomes "0".
        final KGRequestBody body = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // Orientation 0 selects the v1 init address and any other value selects the v2 one. The
        // shown caller reaches this method only when baseUrlV2 is empty, so the parsed orientation
        // alone decides the address.
        final String url = config.orientation == 0 ? config.getInitApi() : config.getInitApiV2();
        //@formatter:on

        //noinspection KotlinInternalInJava
        new KGRequest().url(url)
                .body(body)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> response: ", response.string());
                        final JSONObject json = response.toJSONObject();

                        try {
                            // 200 for success;
                            final int code = json.optInt("code", -1);
                            // A missing or non-numeric code reads as -1, so it takes the failure
                            // branch like any other code that is not 200.
                            if (code == 200) {
                                // getJSONObject throws when data is missing or is not an object.
                                // The catch below turns that into a failure callback carrying the
                                // exception message.
                                final JSONObject responseData = json.getJSONObject("data");
                                final int show = responseData.optInt("show");
                                final int notice = responseData.optInt("notice");
                                final String name = responseData.optString("name");
                                final String img = responseData.optString("img");
                                // Stores the v1 page path in the shared config. getH5Url joins it
                                // to baseUrl when orientation is 0, so opening the page depends on
                                // this init having succeeded.
                                KGCommunity.Instance().getConfig().path = responseData.optString("path");

                                // Repackages the reply and renames img to imgUrl. Absent keys read
                                // as 0 or as an empty string, so a reply data of {"show":1}
                                // reports notice 0 and an empty name and imgUrl.
                                final JSONObject data = new JSONObject();
                                JsonUtil.put(data, "show", show);
                                JsonUtil.put(data, "notice", notice);
                                JsonUtil.put(data, "name", name);
                                JsonUtil.put(data, "imgUrl", img);

                                // Success also uses code 0, the same code that callbackFailed
                                // sends. Receivers tell the two apart by message "ok" and by the
                                // extra name and imgUrl fields.
                                KGCommunity.Instance().getCallback()
                                        .onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", data));
                            }
                            else {
                                // The server's msg text, or an empty string if it is absent,
                                // becomes the failure message.
                                final String message = json.optString("msg");
                                callbackFailed(message);
                            }
                        }
                        catch (Exception e) {
                            KGLog.w(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> parse data failed", e);
                            callbackFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onError]==> ", response);
                        // On a transport error, the response's string form becomes the failure
                        // message.
                        callbackFailed(response.toString());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Request shared by both init versions. It sends the same query as the public initApi, but the
     * URL comes from the caller. The parsed data object or an error message goes to the given
     * InitCallback rather than to the app callback.
     */
    private static void initApi(String url, InitCallback callback) {
        final KGConfig config = KGCommunity.Instance().getConfig();
        //@formatter:off
        final KGRequestBody body = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));
        //@formatter:on

        //noinspection KotlinInternalInJava
        new KGRequest().url(url)
                .body(body)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> response: ", response.string());
                        final JSONObject json = response.toJSONObject();

                        try {
                            // 200 for success;
                            final int code = json.optInt("code", -1);
                            if (code == 200) {
                                final JSONObject responseData = json.getJSONObject("data");
                                // This call is inside the try, so any exception thrown by
                                // callback.onSuccess is also caught below and reported through
                                // onFail.
                                callback.onSuccess(responseData);
                            }
                            else {
                                final String message = json.optString("msg");
                                callback.onFail(message);
                            }
                        }
                        catch (Exception e) {
                            KGLog.w(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> parse data failed", e);
                            callback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onError]==> ", response);
                        callback.onFail(response.toString());
                    }
                })
                .backOnThread()
                .retryCount(1)
                .retryInterval(60000)
                .start();
    }

    /**
     * Only show equal to 1 accepts v2. In that case the method stores pathV2 and sets orientation
     * to 1, so getH5Url later builds from baseUrlV2. Any other show value, including a missing one
     * read as 0, falls back to the v1 init. A failed v2 request is reported directly, without
     * trying v1.
     */
    public static void initApiV2() {
        initApi(KGCommunity.Instance().getConfig().getInitApiV2(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                final int show = responseData.optInt("show");
                if (show == 1) {
                    final int notice = responseData.optInt("notice");
                    final String name = responseData.optString("name");
                    final String img = responseData.optString("img");
                    KGCommunity.Instance().getConfig().pathV2 = responseData.optString("path");
                    KGCommunity.Instance().getConfig().orientation = 1;//use v2 that means orientation is 1

                    final JSONObject data = new JSONObject();
                    JsonUtil.put(data, "show", show);
                    JsonUtil.put(data, "notice", notice);
                    JsonUtil.put(data, "name", name);
                    JsonUtil.put(data, "imgUrl", img);

                    KGCommunity.Instance().getCallback()
                            .onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", data));
                }
                else {
                    //如果v2的接口无效，进入旧版的流程
                    initApiOld();
                }
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    /**
     * Fallback to the v1 init. Unlike the v2 branch, it accepts any show value and sets
     * orientation to 0, so later page URLs use baseUrl and path.
     */
    private static void initApiOld() {
        final KGConfig config = KGCommunity.Instance().getConfig();
        // TextUtils.isEmpty treats both null and "" as missing. Either way, a failure is reported
        // without sending a request.
        if (TextUtils.isEmpty(config.baseUrl)) {
            callbackFailed("baseurl is empty!");
            return;
        }

        initApi(config.getInitApi(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                final int show = responseData.optInt("show");
                final int notice = responseData.optInt("notice");
                final String name = responseData.optString("name");
                final String img = responseData.optString("img");
                KGCommunity.Instance().getConfig().path = responseData.optString("path");
                KGCommunity.Instance().getConfig().orientation = 0;//use v1 that means orientation is 0

                final JSONObject data = new JSONObject();
                JsonUtil.put(data, "show", show);
                JsonUtil.put(data, "notice", notice);
                JsonUtil.put(data, "name", name);
                JsonUtil.put(data, "imgUrl", img);

                KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", data));
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    /**
     * Fetches entrance data with the same query as init and hands the raw data object to the
     * caller. It does not change the config.
     */
    public static void getCommunityEntranceData(RequestCallback requestCallback) {
        final KGConfig config = KGCommunity.Instance().getConfig();
        //@formatter:off
        final KGRequestBody body = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // The address is built from baseUrlV2 directly rather than through getInitApiV2.
        // KGCommunity calls this only after checking that baseUrlV2 is not empty.
        final String url = config.baseUrlV2 + "/api/v2/init";
        //@formatter:on

        //noinspection KotlinInternalInJava
        new KGRequest().url(url)
                .body(body)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onResponse]==> response: ", response.string());
                        final JSONObject json = response.toJSONObject();

                        try {
                            // 200 for success;
                            final int code = json.optInt("code", -1);
                            if (code == 200) {
                                final JSONObject responseData = json.getJSONObject("data");

                                requestCallback.onSuccess(responseData);
                            }
                            else {
                                final String message = json.optString("msg");
                                // -1 marks a reply that arrived but was unusable (a code other
                                // than 200, or a parse error); onError below uses -2. KGCommunity
                                // maps these to result codes 1 and 2.
                                requestCallback.onFail(-1, message);
                            }
                        }
                        catch (Exception e) {
                            KGLog.w(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onResponse]==> parse data failed", e);
                            requestCallback.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onError]==> ", response);
                        requestCallback.onFail(-2, response.toString());
                    }
                })
                .backOnThread()
                .retryCount(5)
                .retryInterval(100)
                .start();
    }

    /**
     * Builds the init failure result in the same shape as buildCallbackJson, with code 0 just as
     * on success. Its data holds only show 0 and notice 0.
     */
    private static void callbackFailed(String errorMessage) {
        final JSONObject data = new JSONObject();
        JsonUtil.put(data, "notice", 0);
        JsonUtil.put(data, "show", 0);

        final JSONObject resultJson = new JSONObject();
        JsonUtil.put(resultJson, "code", 0);
        JsonUtil.put(resultJson, "type", "init");
        JsonUtil.put(resultJson, "message", errorMessage);
        JsonUtil.put(resultJson, "data", data);

        KGCommunity.Instance().getCallback().onCallback(resultJson);
    }

    /**
     * Reports the server's data array, or null on any failure. One millisecond timestamp is used
     * for both the ts header and the signed ts entry, so the header values and the signed map stay
     * identical.
     */
    public static void uploadImage(String api_key, String secretKey, List<Object> files, UploadCallback callback) {
        final KGConfig config = KGCommunity.Instance().getConfig();
        final String timestamp = Long.toString(System.currentTimeMillis());

        // TreeMap keeps keys sorted, and signature concatenates them in that order. These entries
        // must match the headers below, apart from api_key and sign, which are not signed.
        final TreeMap<String, String> signMap = new TreeMap<>();
        signMap.put("channel", config.userInfo.pkgChannel);
        signMap.put("fpid", config.userInfo.fpid);
        signMap.put("game_token", config.userInfo.gameToken);
        signMap.put("gameid", config.userInfo.gameId);
        signMap.put("lang", config.userInfo.lang);
        signMap.put("os", config.os);
        signMap.put("sdk_version", config.sdkVersion());
        signMap.put("sid", config.userInfo.serverId);
        signMap.put("ts", timestamp);
        signMap.put("uid", config.userInfo.gameUid);

        final KGRequestBody body = new KGRequestBody();
        // Only File and Uri entries are added, both under the field name files[]. Any other object
        // in the list is skipped.
        for (Object object : files) {
            if (object instanceof File) {
                body.addFile("files[]", (File) object);
            }
            else if (object instanceof Uri) {
                body.addUri("files[]", (Uri) object);
            }
        }

        //noinspection KotlinInternalInJava
        new KGRequest().url(config.getUploadApi())
                .post()
                .body(body)

                .addHeader("api_key", api_key)
                .addHeader("channel", config.userInfo.pkgChannel)
                .addHeader("fpid", config.userInfo.fpid)
                .addHeader("game_token", config.userInfo.gameToken)
                .addHeader("gameid", config.userInfo.gameId)
                .addHeader("lang", config.userInfo.lang)
                .addHeader("os", config.os)
                .addHeader("sdk_version", config.sdkVersion())
                .addHeader("sid", config.userInfo.serverId)
                .addHeader("ts", timestamp)
                .addHeader("uid", config.userInfo.gameUid)
                .addHeader("sign", signature(secretKey, signMap))

                .url(config.getUploadApi())
                .body(body)
                .post()
                .timeout(180000)
                .backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|uploadImage] response: ", response);
                        final JSONObject json = response.toJSONObject();

                        // A missing code reads as 0, so it counts as failure. On success, data is
                        // taken in its string form and passed to JsonUtil.buildJSONArray.
                        if (json.optInt("code") == 200) {
                            final JSONArray data = JsonUtil.buildJSONArray(json.optString("data"));
                            callback.onComplete(data);
                        }
                        else {
                            // Replies with a code other than 200 and transport errors both lead to
                            // onComplete(null), so callers cannot tell the two apart.
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|uploadImage] error: ", response);
                        callback.onComplete(null);
                    }
                })
                .start();
    }

    /**
     * Concatenates each key and value in sorted key order with no separators, then computes an
     * HMAC of that string with secretKey. For example, {a=1, b=2} signs "a1b2", and a null value
     * is appended as the text null.
     */
    private static String signature(String secretKey, TreeMap<String, String> signMap) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        // SecretKey + (Key+Value) 拼接 => 然后 hs256 加密;
        return KGEncrypt.hmacSHA256Encrypt(secretKey, builder.toString());
    }

    /**
     * Receives the uploaded data array, or null on any failure.
     */
    interface UploadCallback {
        void onComplete(JSONArray data);
    }

    /**
     * The code passed to onFail is -1 for an unusable reply and -2 for a transport error.
     */
    public interface RequestCallback {
        void onSuccess(JSONObject responseData);

        void onFail(int code, String message);
    }

    public interface InitCallback {
        void onSuccess(JSONObject responseData);

        void onFail(String message);
    }
}
