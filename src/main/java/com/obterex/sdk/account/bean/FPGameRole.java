/*
 * Parses the role list API's JSON array into FPGameRole objects. Each one gets the object's app
 * id, numeric role id, role and server names, and level.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A role of the account in one game, from the role list API.
 */
public class FPGameRole {
    public String app_id;
    public long role_id;
    public String role_name;
    public String server_name;
    public int level;

    public static List<FPGameRole> parseJsonArray(JSONArray array) {
        List<FPGameRole> list = new ArrayList<>();
        // A null array gives an empty list.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Elements that aren't JSON objects are skipped.
            if (jo == null) {
                continue;
            }
            FPGameRole role = new FPGameRole();
            role.app_id = jo.optString("app_id");
            // optLong gives 0 for a missing id. It also accepts a numeric string, so "1024" gives
            // 1024.
            role.role_id = jo.optLong("role_id");
            role.role_name = jo.optString("role_name");
            role.server_name = jo.optString("server_name");
            role.level = jo.optInt("level");
            list.add(role);
        }
        return list;
    }
}
