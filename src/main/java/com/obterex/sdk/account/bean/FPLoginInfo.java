package com.obterex.sdk.account.bean;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login methods of one fpUid (get_login_info): the bound types with their masked display names,
 * and the type shown first.
 */
public class FPLoginInfo {
    public long fpUid;
    public String displayName;
    public int defaultBindType;
    /**
     * bind type (101 phone, 102 email, 114 password) to its display name, in server order.
     */
    public Map<Integer, String> bindTypes = new LinkedHashMap<>();

    public FPLoginInfo parseFromResponseBodyData(JSONObject bodyDataJson) {
        if (bodyDataJson == null) {
            return this;
        }
        fpUid = bodyDataJson.optLong("fp_uid");
        displayName = bodyDataJson.optString("user_display_name");
        defaultBindType = bodyDataJson.optInt("default_bind_type");
        JSONArray array = bodyDataJson.optJSONArray("bind_infos");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo != null) {
                    bindTypes.put(jo.optInt("bind_type"), jo.optString("bind_display_name"));
                }
            }
        }
        return this;
    }
}
