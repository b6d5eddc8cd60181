package com.lorlabex.tools;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * org.json helpers that never throw: text that does not parse gives an empty object or array.
 */
public final class JsonUtil {

    public static JSONObject buildJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                KGLog.w(KGTools._TAG, "[JsonUtil|buildJSONObject]==> not a json object: " + json);
            }
        }
        return new JSONObject();
    }

    public static JSONArray buildJSONArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                KGLog.w(KGTools._TAG, "[JsonUtil|buildJSONArray]==> not a json array: " + json);
            }
        }
        return new JSONArray();
    }

    /**
     * Puts the pair and returns the same object; a null key is skipped.
     */
    public static JSONObject put(JSONObject json, String key, Object value) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            KGLog.w(KGTools._TAG, "[JsonUtil|put]==> put failed: " + key, e);
        }
        return json;
    }

    /**
     * A new object holding the one pair.
     */
    public static JSONObject put(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    /**
     * The array's elements in order (nested objects and arrays stay org.json types).
     */
    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.opt(i));
            }
        }
        return list;
    }
}
