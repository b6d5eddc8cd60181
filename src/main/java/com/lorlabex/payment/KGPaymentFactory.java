/*
 * Maps pay-type strings to implementation class names and creates each implementation by
 * reflection on first request. One BasePayment per type is cached in mPayMap until reset. Unknown
 * types and failed reflection fall back to EmptyPayment, which only logs, so a returning call
 * never yields null.
 */
package com.lorlabex.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class KGPaymentFactory {

    /**
     * Five keys name three classes; the three web-pay keys share one class, but each key gets its
     * own cached instance.
     */
    private final Map<String, String> mPayTypeClasses;

    private Map<String, BasePayment> mPayMap;

    KGPaymentFactory() {
        mPayTypeClasses = new HashMap<>();
        mPayTypeClasses.put("web_pay", "com.lorlabex.payment.webpay.KGWebPayImpl");
        mPayTypeClasses.put("webpay", "com.lorlabex.payment.webpay.KGWebPayImpl");
        mPayTypeClasses.put("web_pay_vn", "com.lorlabex.payment.webpay.KGWebPayImpl");
        mPayTypeClasses.put(KGPay.TYPE_RAZER, "com.lorlabex.payment.razer.KGPayRazer");
        mPayTypeClasses.put("mycard", "com.lorlabex.payment.mycard.KGMyCardPayImpl");

        mPayMap = new HashMap<>();
    }

    BasePayment getPayImpl(final String payType) {
        KGLog.d(KGPay._TAG, "[KGPayImpl | getPayImpl] ==> get pay impl type: " + payType);
        String className = mPayTypeClasses.get(payType);
        BasePayment impl = mPayMap.get(payType);
        if (impl == null && !TextUtils.isEmpty(className)) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. The exceptions
                // caught below are only printed, which leaves impl null for the fallback.
                impl = (BasePayment) Class.forName(className).newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (impl == null) {
            impl = new EmptyPayment(payType);
        }
        // Stored even when already cached or a fallback, so an unknown type is not resolved again
        // on later calls.
        mPayMap.put(payType, impl);
        return impl;
    }

    /**
     * Clears only the instance cache; the type-to-class table is fixed at construction.
     */
    void reset() {
        if (mPayMap != null) {
            mPayMap.clear();
        }
    }

    Map<String, BasePayment> getAllPayImpl() {
        if (mPayMap == null) {
            mPayMap = new HashMap<>();
        }
        return mPayMap;
    }

    /**
     * Placeholder for unresolvable types. Construction logs an error once per type until the next
     * reset, and pay and messages only log.
     */
    private static class EmptyPayment extends BasePayment {

        private EmptyPayment(final String payType) {
            super(payType);
            KGLog.e(KGPay._TAG, "[EmptyPayment]" + "未找到相应支付渠道" + "==> " + payType);
        }

        @Override
        public void pay(Activity activity, String goodsInfo, String extraData) {
            KGLog.e(KGPay._TAG, "[EmptyPayment|pay]" + "未找到相应支付渠" + "==> " + mPayType);
        }

        @Override
        public void sendMessageToPayment(JSONObject message) {
            KGLog.e("[sdk-log]", "[EmptyPayment|sendMessageToPayment]" + "未找到相应支付渠道" + "==> " + mPayType);
        }
    }
}
