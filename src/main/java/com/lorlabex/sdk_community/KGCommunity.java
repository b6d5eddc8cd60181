/*
 * Process-wide entry point that holds the parsed config and the app's result callback, starts the
 * init requests, and opens the community page on request. initWithConfig must run first, because
 * KGApi and sendMessageToSdk read the config and callback it sets. sendMessageToSdk handles only
 * the openCommunity method: it refreshes user fields in the config, builds the page URL, and opens
 * it either through a browser path or in an in-app H5 view chosen by orientation. Results reach
 * the app as JSON built by buildCallbackJson.
 */
package com.lorlabex.sdk_community;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * @describe Maintain entire interaction
 */
public final class KGCommunity {

    public static final String _TAG                   = "[sdk-log-community]";
    public static final String GROUP_VIEW_ID          = KGCommunity.class.getName();
    private static KGCommunity INSTANCE               = null;
    /**
     * Name of an optional boolean resource in the host package. When it is absent,
     * isUseSystemBrowser is false.
     */
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";

    static {
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.sdk_community,Version:local-build,commitId:4b03e98e95e2d817381d7590e30633e09d96da40,buildTime:2023.08.05-14:06:22");
    }

    /**
     * Creates the instance on the first call. The constructor reads resources from
     * KGTools.getActivity(), so an activity must be available by then.
     */
    public static KGCommunity Instance() {
        if (INSTANCE == null)
            INSTANCE = new KGCommunity();
        return INSTANCE;
    }

    private OnKGCommunityCallback mCallback;
    private KGConfig              mConfig;
    public final boolean isUseSystemBrowser;

    private KGCommunity() {
        final Resources resources = KGTools.getActivity().getResources();
        // getIdentifier returns 0 for a missing resource, so the id > 0 test skips the lookup and
        // the flag defaults to false.
        final int id = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser = id > 0 && resources.getBoolean(id);
    }

    /**
     * Each call replaces the callback and config. A config with no baseUrlV2 takes the v1-only
     * init. Otherwise the v2 init runs, and if the parsed flag is set, the entrance data request
     * also starts.
     */
    public void initWithConfig(String configJson, OnKGCommunityCallback callback) {
        mCallback = callback;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(configJson));

        if (TextUtils.isEmpty(mConfig.baseUrlV2)) {
            KGApi.initApi();
        } else {
            KGApi.initApiV2();
            if (mConfig.isRequestEntranceData) startRequestEntranceData();
        }
    }

    private void startRequestEntranceData() {
        KGApi.getCommunityEntranceData(new KGApi.RequestCallback() {
            @Override
            public void onSuccess(final JSONObject responseData) {
                final JSONObject result = buildCallbackJson(0, "entranceData", "ok", responseData);
                if (mCallback != null) mCallback.onCallback(result);
            }

            @Override
            public void onFail(int code, final String message) {

                // KGApi's -1 (unusable reply) becomes result code 1 and -2 (transport error)
                // becomes 2, with data set to null.
                final JSONObject result = buildCallbackJson(code == -1 ? 1 : 2, "entranceData", message, null);
                if (mCallback != null) mCallback.onCallback(result);
            }
        });
    }

    /**
     * A missing method reads as "", not null, so the switch cannot throw. Any name other than
     * openCommunity does nothing.
     */
    public void sendMessageToSdk(String jsonStr) {
        final JSONObject args = JsonUtil.buildJSONObject(jsonStr);
        final String method = args.optString("method");
        switch (method) {
            case "openCommunity":
                final JSONObject data = args.optJSONObject("parameters");
                String articleId = null;
                String articleType = null;
                String extend = null;
                // Without parameters, the article arguments stay null and getH5Url leaves them
                // out, while biTrackKey and the user fields keep their previous values.
                if (data != null) {
                    mConfig.biTrackKey = data.optString("biTrackKey");
                    updateUserInfo(data);

                    articleId = data.optString("articleId");
                    articleType = data.optString("articleType");
                    extend = data.optString("extend");
                }

                // In browser mode, the URL goes first to the web-game bridge; only if that call
                // fails is it opened with an ACTION_VIEW intent.
                if (isUseSystemBrowser) {
                    final String h5Url = mConfig.getH5Url(articleId, articleType, extend);
                    if (!sendWebGameMsg(h5Url)) {
                        openSystemBrowser(h5Url);
                    }
                } else if (KGWindowManager.getNativeWindow(KGH5View.class) == null) {
                    //判断是否显示Ｈ5
                    if (mConfig.orientation == 0) {
                        // A new view is created only when no KGH5View window is already showing.
                        // Orientation 0 uses KGH5ViewImpl and any other value uses
                        // KGH5ViewPortraitImpl.
                        final KGH5ViewImpl webView = new KGH5ViewImpl(KGTools.getActivity(), mConfig.getH5Url(articleId, articleType, extend));
                        KGTools.showKGView(webView);
                    } else {
                        final String url = mConfig.getH5Url(articleId, articleType, extend);
                        final KGH5ViewPortraitImpl webView = new KGH5ViewPortraitImpl(KGTools.getActivity(), url);
                        KGTools.showKGView(webView);
                    }
                }

                break;
        }
    }

    /**
     * Overwrites each field with the value from data, so absent keys become empty strings. The
     * exception is transLang, which changes only when a non-empty value is sent.
     */
    private void updateUserInfo(JSONObject data) {
        if (data == null || mConfig.userInfo == null) return;

        mConfig.userInfo.name = data.optString("name");
        mConfig.userInfo.avatar = data.optString("avatar");
        String transLang = data.optString("transLang");
        if (!TextUtils.isEmpty(transLang))
            mConfig.userInfo.transLang = transLang;
        mConfig.userInfo.portrait = data.optString("portrait");
        mConfig.userInfo.serverTime = data.optString("serverTime");
        mConfig.userInfo.cityLV = data.optString("cityLV");
        mConfig.userInfo.lordLV = data.optString("lordLV");
        mConfig.userInfo.vipLV = data.optString("vipLV");
    }

    public OnKGCommunityCallback getCallback() {
        return mCallback;
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    private void openSystemBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable t) {
            // Any failure, such as no activity able to handle the URL, is logged and swallowed.
            Log.e(_TAG, "[KGCommunity.openSystemBrowser] open browser fail", t);
        }
    }

    /**
     * @return is exist webgame sdk lib
     */
    private boolean sendWebGameMsg(final String url) {
        // Sends an open_in_browser command with the URL to the static fromUnityMsg method through
        // reflection. It returns false when the class or method is missing or the call throws,
        // which sends the caller to the system browser instead.
        final JSONObject webGameMsgJson = new JSONObject();
        JsonUtil.put(webGameMsgJson, "cmd", "open_in_browser");
        JsonUtil.put(webGameMsgJson, "url", url);
        final String webGameMsgJsonStr = webGameMsgJson.toString();
        try {
            Class<?> clazz = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method method = clazz.getMethod("fromUnityMsg", String.class);
            method.invoke(clazz, webGameMsgJsonStr);
            return true;
        } catch (IllegalArgumentException e) {
            KGLog.e("[KGCommunity.sendWebGameMsg IllegalArgumentException] v:[{1}]", webGameMsgJsonStr, e);
        } catch (Exception e) {
            KGLog.e("[KGCommunity.sendWebGameMsg Exception] v:[{1}]", webGameMsgJsonStr, e);
        }
        return false;
    }

    /**
     * Shared shape for results sent to the app. Success and init failure both use code 0, and data
     * may be null, as in entrance failures.
     */
    public static JSONObject buildCallbackJson(int code, String type, String message, JSONObject data) {
        final JSONObject callbackJsonObj = new JSONObject();
        JsonUtil.put(callbackJsonObj, "code", code);
        JsonUtil.put(callbackJsonObj, "type", type);
        JsonUtil.put(callbackJsonObj, "message", message);
        JsonUtil.put(callbackJsonObj, "data", data);
        return callbackJsonObj;
    }
}
