/*
 * Wraps the billing client in one shared object. initProductList opens a connection, queries the
 * given skus as in-app products and keeps their details. pay launches the purchase flow for a
 * known sku, and consumePurchase consumes a purchase kept from an earlier flow. Answers go to the
 * callback given to initProductList, so it must come first; until then pay and consumePurchase
 * only log and return. Every answer starts from result's code and message.
 */
package com.lorlabex.payment.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lorlabex.tools.JsonUtil.put;

/**
 * Google Play billing for the Google payment bridge: describes the game's products, buys one by
 * its sku and consumes the purchase of a sku. Run it on the UI thread.
 */
public final class KGGooglePayment implements PurchasesUpdatedListener {
    private static final String _TAG = "[sdk-log-gp-pay]";
    /**
     * Created by the first Instance call and kept for the process. It holds the client, the
     * products and the purchases.
     */
    private static KGGooglePayment INSTANCE;

    private BillingClient mBillingClient;
    private KGGooglePayCallback mCallback;
    /**
     * Details by sku from the queries; pay can only buy a sku found here. Entries are added but
     * never cleared, so skus from an earlier init stay.
     */
    private final Map<String, SkuDetails> mProducts = new HashMap<>();
    // paid purchases by sku, until they are consumed
    private final Map<String, Purchase> mPurchases = new HashMap<>();
    // the pay in progress: the billing flow answers without them
    private String mPayingSku;
    private String mPayingItemId;

    private KGGooglePayment() {
        Version.print();
    }

    public static KGGooglePayment Instance() {
        if (INSTANCE == null) {
            INSTANCE = new KGGooglePayment();
        }
        return INSTANCE;
    }

    /**
     * @param itemIdsJsonString the skus, as a JSON array of strings
     */
    public void initProductList(String itemIdsJsonString, KGGooglePayCallback callback) {
        // Later answers, including those of pay and consume, go to this callback.
        mCallback = callback;
        final List<String> skus = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(itemIdsJsonString);
            for (int i = 0; i < arr.length(); i++) {
                skus.add(arr.getString(i));
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGooglePayment|initProductList]==> parse item ids failed", e);
            // Malformed JSON answers at once with DEVELOPER_ERROR and leaves any existing
            // connection as it was.
            callback.onGetProductList(result(BillingResponseCode.DEVELOPER_ERROR, "item ids are not a JSON array"));
            return;
        }
        // A repeated init closes the previous connection first, so only one client is live.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        // The billing library refuses to build a client unless pending purchases are enabled.
        final BillingClient client = BillingClient.newBuilder(KGTools.getActivity())
                .setListener(this).enablePendingPurchases().build();
        mBillingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                // A failed setup answers with the setup's code and no products key.
                if (setupResult.getResponseCode() != BillingResponseCode.OK) {
                    mCallback.onGetProductList(result(setupResult));
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                // The query runs asynchronously. Its answer carries the query's code and the
                // products that came back, which may be fewer than were asked for.
                client.querySkuDetailsAsync(params, (detailsResult, detailsList) -> {
                    JSONArray list = new JSONArray();
                    if (detailsList != null) {
                        for (SkuDetails details : detailsList) {
                            mProducts.put(details.getSku(), details);
                            list.put(JsonUtil.buildJSONObject(details.getOriginalJson()));
                        }
                    }
                    JSONObject ret = result(detailsResult);
                    put(ret, "products", list);
                    mCallback.onGetProductList(ret);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; a new connection is made only by calling
                // initProductList again.
                KGLog.w(_TAG, "[KGGooglePayment]==> billing service disconnected");
            }
        });
    }

    public void pay(String sku, String itemId) {
        pay(sku, itemId, null);
    }

    /**
     * @param uid the buyer's account id that billing keeps with the purchase, or null
     */
    public void pay(String sku, String itemId, String uid) {
        if (mBillingClient == null) {
            KGLog.w(_TAG, "[KGGooglePayment|pay]==> not initialized");
            return;
        }
        SkuDetails details = mProducts.get(sku);
        // A sku missing from the queried details answers ITEM_UNAVAILABLE without launching
        // anything.
        if (details == null) {
            payResult(result(BillingResponseCode.ITEM_UNAVAILABLE, "product not in the list: " + sku), sku, itemId);
            return;
        }
        // Stored before the launch, because onPurchasesUpdated needs them for its answer.
        mPayingSku = sku;
        mPayingItemId = itemId;
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
        // An empty uid is treated like null, and no account id is set.
        if (uid != null && !uid.isEmpty()) {
            params.setObfuscatedAccountId(uid);
        }
        BillingResult launched = mBillingClient.launchBillingFlow(KGTools.getActivity(), params.build());
        // A launch failure answers at once. On OK, the answer comes later through
        // onPurchasesUpdated.
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            payResult(result(launched), sku, itemId);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, a failure or a missing list answers once, with the sku and item id of the pay
        // in progress.
        if (billingResult.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            payResult(result(billingResult), mPayingSku, mPayingItemId);
            return;
        }
        // Each purchase answers separately, with its own sku but the item id of the pay in
        // progress. It is kept for consumePurchase, and a later purchase of the same sku replaces
        // it.
        for (Purchase purchase : purchases) {
            mPurchases.put(purchase.getSku(), purchase);
            JSONObject ret = result(billingResult);
            put(ret, "purchase", JsonUtil.buildJSONObject(purchase.getOriginalJson()));
            put(ret, "signature", purchase.getSignature());
            payResult(ret, purchase.getSku(), mPayingItemId);
        }
    }

    public void consumePurchase(final String sku) {
        if (mBillingClient == null) {
            KGLog.w(_TAG, "[KGGooglePayment|consumePurchase]==> not initialized");
            return;
        }
        // Only purchases kept from this process's flows can be consumed. An unknown sku answers
        // ITEM_NOT_OWNED.
        Purchase purchase = mPurchases.get(sku);
        if (purchase == null) {
            JSONObject ret = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase of " + sku);
            put(ret, "sku", sku);
            mCallback.onConsumeResult(ret);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, (consumeResult, purchaseToken) -> {
            // The purchase is dropped only on success, so a failed consume can be retried with the
            // same sku.
            if (consumeResult.getResponseCode() == BillingResponseCode.OK) {
                mPurchases.remove(sku);
            }
            JSONObject ret = result(consumeResult);
            put(ret, "sku", sku);
            put(ret, "purchaseToken", purchaseToken);
            mCallback.onConsumeResult(ret);
        });
    }

    private void payResult(JSONObject ret, String sku, String itemId) {
        put(ret, "sku", sku);
        put(ret, "itemId", itemId);
        mCallback.onPayResult(ret);
    }

    /**
     * The billing response code and its debug message become the answer's code and message.
     */
    private static JSONObject result(BillingResult billingResult) {
        return result(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    private static JSONObject result(int code, String message) {
        return put(put(new JSONObject(), "code", code), "message", message);
    }
}
