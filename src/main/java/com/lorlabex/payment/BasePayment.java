package com.lorlabex.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Base for one pay channel. Subclasses are created reflectively by KGPaymentFactory, so each one
 * needs an accessible no-argument constructor.
 */
public abstract class BasePayment {

    /**
     * Channel key the instance was created for, such as "mycard".
     */
    protected final String mPayType;

    public BasePayment(final String payType) {
        mPayType = payType;
    }

    /**
     * 支付初始化
     *
     * @param activity 上下文
     * @param config   服务器传入的初始化参数
     */
    protected void init(final Activity activity, final JSONObject config) {
    }

    /**
     * 转发支付方法
     *
     * @param activity  originActivity
     * @param goodsInfo 游戏传入的商品信息
     */
    public abstract void pay(final Activity activity, final String goodsInfo, final String extraData);

    public abstract void sendMessageToPayment(JSONObject message);

}
