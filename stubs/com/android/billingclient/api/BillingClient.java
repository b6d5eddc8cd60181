/*
 * Imitates the billing client in memory: a built client is connected, then asked for product
 * details, a billing flow or a consume, and each answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Plain stand-in for the store's billing service (billing is not rebuilt here). It connects, knows
 * each product only by the id and type it is asked for, and answers every purchase unpaid: the
 * buyer never pays. Only a test may make it answer paid, by setting paidWith from code among the
 * tests; it then signs each purchase with that key, as the store signs with the app's key.
 * Answers arrive on the main thread, as the service's do.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Null: every purchase is unpaid. Set only by tests. */
    static PrivateKey paidWith;

    /** Purchases that are paid and not consumed, by token: the store's record for this device. */
    private static final Map<String, Purchase> OWNED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This method does nothing here, and build checks only the listener; the library's build
         * throws unless enablePendingPurchases was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // The client becomes ready at once, before the setup callback runs; the library's client
        // is ready only after the service connects.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            handler.post(() -> detailsListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject json = new JSONObject();
            try {
                json.put("productId", sku);
                json.put("type", params.getSkuType());
            } catch (Exception ignore) {
            }
            details.add(new SkuDetails(json.toString()));
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details can't be null.");
        }
        if (paidWith == null) {
            handler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "not paid: billing stand-in"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "stand-in." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", params.getSkuDetails().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            String original = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(paidWith);
            signer.update(original.getBytes("UTF-8"));
            final Purchase purchase = new Purchase(original, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            OWNED.put(purchase.getPurchaseToken(), purchase);
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
            return new BillingResult(BillingResponseCode.OK, "");
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (OWNED.remove(token) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        handler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    private static BillingResult disconnected() {
        // This answers SERVICE_UNAVAILABLE (2) when not connected, where the library answers
        // SERVICE_DISCONNECTED (-1).
        return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Service disconnected.");
    }
}
