package com.android.billingclient.api;

/** Stand-in for the billing service (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
