package com.lorlabex.payment;

import org.json.JSONObject;

/**
 * The answer of KGPay and of its channels: init failures and every pay result, as JSON.
 */
public interface OnPayCallback {
    void onPayCallback(JSONObject message);
}
