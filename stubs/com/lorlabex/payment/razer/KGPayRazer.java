package com.lorlabex.payment.razer;

import com.lorlabex.payment.KGPay;
import com.lorlabex.payment.PaymentStandIn;

/**
 * Plain stand-in for the Razer payment service's client (not rebuilt here): it answers every pay
 * unpaid, as PaymentStandIn says.
 */
public class KGPayRazer extends PaymentStandIn {

    public KGPayRazer() {
        super(KGPay.TYPE_RAZER);
    }
}
