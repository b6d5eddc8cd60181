package com.android.billingclient.api;

import java.security.PrivateKey;

/** Test code only: makes the billing stand-in answer paid, signing with the key (null: unpaid). */
public final class PaidBilling {
    public static void set(PrivateKey key) {
        BillingClient.paidWith = key;
    }
}
