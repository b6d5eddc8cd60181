package com.lorlabex.sharesdk;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the share module: finds the share helper of a channel (made once, by class name, as
 * each channel's helper sits in a module of its own) and hands every share result, as JSON, to
 * the callback that the game set.
 */
public final class KGShareSDK {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_NOT_INSTALLED = -2;

    private static final String TAG = "[sdk-log-shareSdk]";
    private static final KGShareSDK INSTANCE = new KGShareSDK();

    /**
     * The helper class of each channel that has one.
     */
    private static final Map<String, String> SOCIAL_CLASSES = new HashMap<>();

    static {
        SOCIAL_CLASSES.put("vk", "com.lorlabex.sharesdk.vk.KGVKHelper");
    }

    private final Map<String, ISocialShare> mSocials = new HashMap<>();
    private OnShareSDKCallback mCallback;

    /**
     * A channel's share helper.
     */
    public interface ISocialShare {

        String getSocialType();

        void share(Map<String, Object> shareInfo, ShareCallback callback);
    }

    /**
     * The outcome of one share: a message and a CODE_ value.
     */
    public interface ShareCallback {

        void onShareResult(String msg, int code);
    }

    public interface OnShareSDKCallback {

        void onShareSDKCallback(String result);
    }

    private KGShareSDK() {
    }

    public static KGShareSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The helper of the channel (case ignored), or null when the channel has none.
     */
    public synchronized ISocialShare getSocialInstance(String socialType) {
        String type = socialType == null ? "" : socialType.toLowerCase();
        ISocialShare social = mSocials.get(type);
        if (social == null && SOCIAL_CLASSES.containsKey(type)) {
            social = (ISocialShare) KGTools.create(SOCIAL_CLASSES.get(type));
            if (social != null) mSocials.put(type, social);
        }
        return social;
    }

    public void setCallback(OnShareSDKCallback callback) {
        mCallback = callback;
    }

    /**
     * The game's callback; until one is set, results are only logged.
     */
    public OnShareSDKCallback getCallback() {
        OnShareSDKCallback callback = mCallback;
        return callback != null ? callback : result -> KGLog.i(TAG, "[KGShareSDK|getCallback]==> no callback, result: " + result);
    }

    /**
     * {"code": code, "msg": msg}
     */
    public static String buildShareResultJson(String msg, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            KGLog.w(TAG, "[KGShareSDK|buildShareResultJson]==> build failed", e);
        }
        return json.toString();
    }
}
