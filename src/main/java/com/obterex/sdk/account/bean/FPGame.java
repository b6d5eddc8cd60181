/*
 * Turns the game list API's JSON array into FPGame objects, one for each object element.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game the account has played, from the game list API.
 */
public class FPGame {
    public String appId;
    public String name;
    public String icon;
    public int role_count;

    public static List<FPGame> parseJsonArray(JSONArray array) {
        List<FPGame> list = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Elements that aren't JSON objects are skipped, so the list can be shorter than the
            // array.
            if (jo == null) {
                continue;
            }
            FPGame game = new FPGame();
            // Missing keys give an empty string from optString and 0 from optInt.
            game.appId = jo.optString("app_id");
            game.name = jo.optString("name");
            game.icon = jo.optString("icon");
            game.role_count = jo.optInt("role_count");
            list.add(game);
        }
        return list;
    }
}
