package com.lorlabex.payment.webpay;

import com.lorlabex.payment.PaymentStandIn;

/**
 * Plain stand-in for the web payment service's client (not rebuilt here): it answers every pay
 * unpaid, as PaymentStandIn says.
 */
public class KGWebPayImpl extends PaymentStandIn {

    public KGWebPayImpl() {
        super("web_pay");
    }
}
