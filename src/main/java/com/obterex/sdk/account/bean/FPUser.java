/*
 * Models a signed-in user parsed from a response body's JSON data, including the accounts bound to
 * it. parseFromResponseBodyData fills the session and display fields and builds BindInfo entries
 * from bind_infos, which getBindInfo then searches by bind type. BindInfo.toJObject writes the
 * same keys that parsing reads, so a serialized entry has the shape the parser expects.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FPUser {
    public int loginType;
    public long fpUid;
    public String sessionKey;
    public long sessionKeyTimeout;
    public boolean isNewUser;
    public long fpidCreateTs;
    public String displayName;
    public String accountDisplayName;
    public String userDisplayName;
    /**
     * Neither fpRole nor formAction is set by parseFromResponseBodyData; they keep their defaults
     * unless other code assigns them.
     */
    public FPRole fpRole;
    /**
     * Null when the response had no bind_infos array, an empty list when the array was empty.
     */
    public List<BindInfo> bindInfo;
    public int formAction = 0;

    /**
     * Linear scan that returns the first entry whose bindType matches; returns null when none
     * match or the list is null or empty.
     */
    public BindInfo getBindInfo(int bindType) {
        if (bindInfo == null || bindInfo.isEmpty()) {
            return null;
        }

        for (int i = 0; i < bindInfo.size(); i++) {
            BindInfo bi = bindInfo.get(i);
            if (bi.bindType == bindType) {
                return bi;
            }
        }

        return null;
    }

    public FPUser parseFromResponseBodyData(JSONObject bodyDataJson) {
        fpUid = bodyDataJson.optLong("fp_uid");
        sessionKey = bodyDataJson.optString("session_key");
        sessionKeyTimeout = bodyDataJson.optLong("session_key_timeout");
        isNewUser = bodyDataJson.optBoolean("is_new");
        fpidCreateTs = bodyDataJson.optLong("ctime");
        displayName = bodyDataJson.optString("bind_display_name");
        // Defaults to -1 rather than 0 when bind_type is missing, so an absent login type can be
        // told apart from type 0.
        loginType = bodyDataJson.optInt("bind_type", -1);
        accountDisplayName = bodyDataJson.optString("bind_display_name");
        // displayName prefers bind_display_name and falls back to user_display_name only when the
        // first is empty; optString returns "" for a missing key, so displayName is never null at
        // this check.
        if (displayName.isEmpty()) {
            displayName = bodyDataJson.optString("user_display_name");
        }
        userDisplayName = bodyDataJson.optString("user_display_name");

        // optJSONArray returns null when the key is missing or not an array, which leaves bindInfo
        // null rather than empty.
        JSONArray bindInfoJArray = bodyDataJson.optJSONArray("bind_infos");
        if (bindInfoJArray != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfoJArray.length(); i++) {
                JSONObject bJObject = bindInfoJArray.optJSONObject(i);
                // Elements that are not objects or have no bind_info object are skipped, so the
                // list can be shorter than the array.
                if (bJObject != null) {
                    JSONObject bindInfoJObj = FunJson.optJObject(bJObject, "bind_info");
                    if (bindInfoJObj != null) {
                        BindInfo ub = new BindInfo();
                        ub.bindType = FunJson.optInt(bJObject, "bind_type");
                        ub.displayName = FunJson.optString(bJObject, "bind_display_name");
                        ub.info = new BindInfo.Info();
                        ub.info.id = FunJson.optString(bindInfoJObj, "id");
                        ub.info.name = FunJson.optString(bindInfoJObj, "name");
                        ub.info.email = FunJson.optString(bindInfoJObj, "email");
                        bindInfo.add(ub);
                    }
                }
            }
        }

        return this;
    }


    /**
     * Leaves out accountDisplayName, userDisplayName, fpRole and formAction; bindInfo prints
     * through List.toString, and BindInfo has no toString of its own.
     */
    @Override
    public String toString() {
        return "FPUser{" +
                "loginType=" + loginType +
                ", fpUid=" + fpUid +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionKeyTimeout=" + sessionKeyTimeout +
                ", isNewUser=" + isNewUser +
                ", fpidCreateTs=" + fpidCreateTs +
                ", displayName='" + displayName + '\'' +
                ", bindInfo=" + bindInfo +
                '}';
    }

    public static class BindInfo {
        public int bindType;
        public String displayName;
        public Info info;

        /**
         * Requires info to be non-null, because info.toJObject() is called without a check;
         * entries built by parsing always have it set.
         */
        public JSONObject toJObject() {
            JSONObject jo = new JSONObject();
            FunJson.put(jo, "bind_type", bindType);
            FunJson.put(jo, "bind_display_name", displayName);
            FunJson.put(jo, "bind_info", info.toJObject());
            return jo;
        }

        public static class Info {
            public String id;
            public String name;
            public String email;

            public JSONObject toJObject() {
                JSONObject jo = new JSONObject();
                FunJson.put(jo, "id", id);
                FunJson.put(jo, "name", name);
                FunJson.put(jo, "email", email);
                return jo;
            }
        }
    }
}
