/*
 * Null-tolerant wrappers over org.json. The parse methods turn empty or malformed text into a new
 * empty container and log a warning. put swallows JSONException, and the opt getters fall back to
 * a default when the object is null. optJArray always returns a non-null array, while optJObject
 * and opt may return null.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers: parsing gives an empty object or array instead of throwing.
 */
public final class FunJson {
    private FunJson() {
    }

    public static JSONObject toJObject(String text) {
        // Null or empty text skips parsing and goes straight to the empty object.
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                FunLog.w("[FunJson|toJObject] not a json object: {0}", text);
            }
        }
        return new JSONObject();
    }

    public static JSONArray toJArray(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                FunLog.w("[FunJson|toJArray] not a json array: {0}", text);
            }
        }
        return new JSONArray();
    }

    public static void put(JSONObject jo, String key, Object value) {
        // A null object or key makes the call a no-op. JSONObject.put throws for a non-finite
        // number; that exception is logged and the value dropped.
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            FunLog.w("[FunJson|put] key: {0}", key, e);
        }
    }

    public static Object opt(JSONArray array, int index) {
        return array == null ? null : array.opt(index);
    }

    public static String optString(JSONObject jo, String key) {
        return optString(jo, key, "");
    }

    public static String optString(JSONObject jo, String key, String defVal) {
        // A JSON null counts as absent here. The caller gets defVal instead of the text "null"
        // that JSONObject.optString would return.
        if (jo == null || !jo.has(key) || jo.isNull(key)) {
            return defVal;
        }
        return jo.optString(key, defVal);
    }

    public static int optInt(JSONObject jo, String key) {
        return optInt(jo, key, 0);
    }

    public static int optInt(JSONObject jo, String key, int defVal) {
        // JSONObject.optInt also converts numeric strings and truncates fractions, so "7" and 7.9
        // both give 7.
        return jo == null ? defVal : jo.optInt(key, defVal);
    }

    public static long optLong(JSONObject jo, String key) {
        return optLong(jo, key, 0L);
    }

    public static long optLong(JSONObject jo, String key, long defVal) {
        return jo == null ? defVal : jo.optLong(key, defVal);
    }

    public static JSONObject optJObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    /**
     * An empty array when the key is absent (FPConfig reads the lists without a null check).
     */
    public static JSONArray optJArray(JSONObject jo, String key) {
        JSONArray array = jo == null ? null : jo.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
