package com.lorlabex.payment.mycard;

import com.lorlabex.payment.PaymentStandIn;

/**
 * Plain stand-in for the MyCard payment service's client (not rebuilt here): it answers every pay
 * unpaid, as PaymentStandIn says.
 */
public class KGMyCardPayImpl extends PaymentStandIn {

    public KGMyCardPayImpl() {
        super("mycard");
    }
}
