package com.lorlabex.payment;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for a payment service's client (payment services are not rebuilt here), the base
 * of the channels that KGPaymentFactory creates by name. It keeps the config that init gives it and
 * each message sent to it, and answers every pay unpaid through KGPay's callback, with all that it
 * was given: code UNPAID, "config", "messages" (in the order they came), "goodsInfo", "extraData".
 */
public abstract class PaymentStandIn extends BasePayment {

    public static final int UNPAID = -1;

    private JSONObject mConfig;
    private final JSONArray mMessages = new JSONArray();

    protected PaymentStandIn(final String payType) {
        super(payType);
    }

    @Override
    protected void init(final Activity activity, final JSONObject config) {
        mConfig = config;
    }

    @Override
    public void pay(final Activity activity, final String goodsInfo, final String extraData) {
        JSONObject res = new JSONObject();
        try {
            res.put("code", UNPAID);
            res.put("message", "unpaid: " + getClass().getSimpleName() + " is a stand-in of the payment service");
            res.put("payType", mPayType);
            res.put("config", mConfig);
            res.put("messages", mMessages);
            res.put("goodsInfo", goodsInfo);
            res.put("extraData", extraData);
        } catch (JSONException ignore) {
        }
        OnPayCallback callback = KGPay.getInstance().getCallback();
        if (callback != null) {
            callback.onPayCallback(res);
        }
    }

    @Override
    public void sendMessageToPayment(final JSONObject message) {
        mMessages.put(message);
    }
}
