/*
 * Wraps Google Play billing for the game. googlePlayIAPInit connects a new billing client, asks it
 * for the in-app products and caches their details by product id. pay starts the purchase flow for
 * a cached product, and the billing client answers in onPurchasesUpdated because this object is
 * its listener; consumePurchase then consumes a bought purchase. The results of init, pay and
 * consume go to the PaymentHandler given at init as JSON strings built by result plus extra keys.
 * Init has to run first: pay and consumePurchase only log and return while billingClient is null,
 * and the product id and payload of a pay are held in fields until the purchase callback.
 */
package com.lorlabex.sdk.Payment;

import android.text.TextUtils;
import android.util.Base64;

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
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lorlabex.tools.JsonUtil.put;

/**
 * Google Play in-app billing behind com.lorlabex.sdk.UnityBridge: describes the game's products,
 * buys one, consumes it. Every answer reaches the PaymentHandler as a JSON string with the billing
 * response "code" (0 is success) and its "message". A purchase counts only when its signature
 * verifies against the config's googlePlayIAPBase64Key.
 */
public class KGGooglePlayIAP implements PurchasesUpdatedListener {
    private static final String LOG_TAG = "sdk-log-iap";
    /**
     * Shared instance, created by the first getInstance call.
     */
    private static KGGooglePlayIAP instance;

    private BillingClient billingClient;
    private KGSDK.PaymentHandler paymentHandler;
    /**
     * Filled by the init's product query and read by pay, so an id that the query did not return
     * is answered as an unavailable item.
     */
    private final Map<String, SkuDetails> products = new HashMap<>();
    // the pay in progress: the billing flow answers without them
    private String payingProductId;
    private String payingPayload;

    public static KGGooglePlayIAP getInstance() {
        if (instance == null) {
            instance = new KGGooglePlayIAP();
        }
        return instance;
    }

    /**
     * Connects to billing and asks it for the products; initFinish gets them under "products".
     */
    public void googlePlayIAPInit(JSONArray productIds, KGSDK.PaymentHandler handler) throws JSONException {
        // The ids are read before any state changes, so a JSONException from a bad array reaches
        // the caller with the old handler and client still in place.
        final List<String> skus = new ArrayList<>();
        for (int i = 0; i < productIds.length(); i++) {
            skus.add(productIds.getString(i));
        }
        paymentHandler = handler;
        // A second init ends the earlier client's connection before replacing it.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        final BillingClient client = BillingClient.newBuilder(KGSDK.getInstance().getContext())
                .setListener(this).enablePendingPurchases().build();
        // The callbacks below use the local client, so they query the client that made this
        // connection even if a later init replaces the field.
        billingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                // A failed setup reports only code and message, with no products key.
                if (setupResult.getResponseCode() != BillingResponseCode.OK) {
                    paymentHandler.initFinish(result(setupResult).toString());
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                client.querySkuDetailsAsync(params, (detailsResult, detailsList) -> {
                    JSONArray list = new JSONArray();
                    // On a failed query detailsList can be null; the products list then stays
                    // empty, while the code and message still carry the failure.
                    if (detailsList != null) {
                        for (SkuDetails details : detailsList) {
                            products.put(details.getSku(), details);
                            list.put(JsonUtil.buildJSONObject(details.getOriginalJson()));
                        }
                    }
                    JSONObject ret = result(detailsResult);
                    put(ret, "products", list);
                    paymentHandler.initFinish(ret.toString());
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                KGLog.w(LOG_TAG, "[KGGooglePlayIAP] billing service disconnected");
            }
        });
    }

    /**
     * Buys one product of those that init described; payFinish gets the purchase and the payload.
     */
    public void pay(String productId, String payload) {
        if (billingClient == null) {
            KGLog.w(LOG_TAG, "[KGGooglePlayIAP|pay] not initialized");
            return;
        }
        SkuDetails details = products.get(productId);
        if (details == null) {
            payFinish(result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product"), productId, payload);
            return;
        }
        // Kept for onPurchasesUpdated, which receives neither; a second pay before the first one
        // answers overwrites them.
        payingProductId = productId;
        payingPayload = payload;
        BillingResult launched = billingClient.launchBillingFlow(KGSDK.getInstance().getContext(),
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // When the flow cannot even launch, the failure is reported at once with the caller's own
        // id and payload.
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            payFinish(result(launched), productId, payload);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error or a null list gives a single payFinish that carries the id and
        // payload stored by the last pay.
        if (billingResult.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            payFinish(result(billingResult), payingProductId, payingPayload);
            return;
        }
        // Each purchase in the update gets its own payFinish: the product id comes from the
        // purchase, the payload from the last pay, so two purchases in one update give two answers
        // with the same payload.
        for (Purchase purchase : purchases) {
            JSONObject ret;
            if (verify(purchase)) {
                ret = result(billingResult);
                put(ret, "purchase", JsonUtil.buildJSONObject(purchase.getOriginalJson()));
                put(ret, "signature", purchase.getSignature());
            } else {
                // A purchase that fails verification is reported with the ERROR code and without
                // purchase data, so the game gets no token to consume.
                ret = result(BillingResponseCode.ERROR, "signature verification failed");
            }
            payFinish(ret, purchase.getSku(), payingPayload);
        }
    }

    /**
     * Consumes a purchase that payFinish gave, so that its product can be bought again.
     */
    public void consumePurchase(final JSONObject purchase) {
        if (billingClient == null) {
            KGLog.w(LOG_TAG, "[KGGooglePlayIAP|consumePurchase] not initialized");
            return;
        }
        // The token and product id come from the purchase JSON that payFinish handed out;
        // optString turns a missing key into an empty string.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.optString("purchaseToken")).build();
        billingClient.consumeAsync(params, (consumeResult, purchaseToken) -> {
            JSONObject ret = result(consumeResult);
            put(ret, "productId", purchase.optString("productId"));
            put(ret, "purchaseToken", purchaseToken);
            paymentHandler.consumePuchaseFinish(ret.toString());
        });
    }

    /**
     * Adds productId and payload to a result, whether it is a success or an error.
     */
    private void payFinish(JSONObject ret, String productId, String payload) {
        put(ret, "productId", productId);
        put(ret, "payload", payload);
        paymentHandler.payFinish(ret.toString());
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON, using
     * the config key decoded from Base64 as an X.509 RSA public key. A missing config, key or
     * signature, or any exception while decoding or verifying, counts as not verified.
     */
    private static boolean verify(Purchase purchase) {
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        String key = config == null ? null : config.getGooglePlayIAPBase64Key();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(purchase.getSignature())) {
            KGLog.w(LOG_TAG, "[KGGooglePlayIAP|verify] no key or no signature");
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGGooglePlayIAP|verify] failed", e);
            return false;
        }
    }

    private static JSONObject result(BillingResult billingResult) {
        return result(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    /**
     * The "code" is the billing response code, with 0 (OK) meaning success; the "message" is the
     * billing debug message or a text of this class.
     */
    private static JSONObject result(int code, String message) {
        return put(put(new JSONObject(), "code", code), "message", message);
    }
}
