package com.lorlabex.guard;

import org.json.JSONObject;

/**
 * Hears every KGGuard result as JSON: "code" (0 for success), "message", "type" and, by type,
 * "data" or "validate".
 */
public interface OnGuardCallback {
    void onCallback(JSONObject result);
}
