package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * The game's listener for community results: init, entranceData. Each result holds code, type,
 * message and data (KGCommunity.buildCallbackJson).
 */
public interface OnKGCommunityCallback {
    void onCallback(JSONObject result);
}
