package com.lorlabex.payment.google;

import org.json.JSONObject;

/**
 * Answers of KGGooglePayment. Each JSON holds the billing response "code" (0 is success) and its
 * "message".
 */
public interface KGGooglePayCallback {
    /** The products that billing described, under "products". */
    void onGetProductList(JSONObject jsonObject);

    /** The result of a pay, with its "sku" and "itemId", and the "purchase" when it was paid. */
    void onPayResult(JSONObject jsonObject);

    /** The result of consuming the purchase of a "sku". */
    void onConsumeResult(JSONObject jsonObject);
}
