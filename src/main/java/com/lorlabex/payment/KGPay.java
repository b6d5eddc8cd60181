/*
 * Singleton entry point for payments. initWithConfig parses a JSON config, copies shared user
 * fields into each pay-channel entry and initialises the matching BasePayment from
 * KGPaymentFactory; pay then dispatches a purchase to the implementation for a type. Messages
 * passed to sendMessageToPayment before a successful init are queued in mMsgDelayed and replayed
 * once init succeeds. After that they are broadcast to every cached implementation. Failures reach
 * the OnPayCallback as JSON objects holding a code and a message.
 */
package com.lorlabex.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGPay {

    private static final String SDK_VERSION = "1.1.0";
    public static final String _TAG = "[sdk-log-Pay]";

    private static KGPay INSTANCE;

    private KGPaymentFactory mPayFactory = new KGPaymentFactory();

    private OnPayCallback mCallback;

    /**
     * Set true only after a config has parsed fully; it decides whether sendMessageToPayment
     * broadcasts or queues.
     */
    private boolean initialized;

    /**
     * Created when the first message is queued and set back to null after the replay, so when
     * non-null it holds at least one message.
     */
    private List<JSONObject> mMsgDelayed;

    private KGPay() {
        KGLog.i(_TAG, "[KGPay] ==> sdk_version=" + SDK_VERSION + " & build_code=" + "dev/MyCard:e6d8207300ea72f6f1b41410bcc04d43a94f790a");
    }

    public static KGPay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGPay();
        }
        return INSTANCE;
    }

    /**
     * 初始化支付方式
     *
     * @param activity   context
     * @param configJson 服务簿传入的支付初始化配置
     * @param callback   支付回调
     */
    public void initWithConfig(final Activity activity, final String configJson, final OnPayCallback callback) {
        KGLog.i(_TAG, "[KGPay | initWithConfig] ==> start");
        // Each call starts over: initialized is cleared and the factory's cached implementations
        // are dropped, so channels from an earlier config are not kept.
        initialized = false;
        mCallback = callback;
        mPayFactory.reset();
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject rootObj = new JSONObject(configJson);

                //解析userinfo
                JSONObject userObj = rootObj.getJSONObject("userInfo");
                String gameId;
                String gameServerId;
                String gameUid;
                String fingerPrintId;
                String lang;
                String appotaCheckIdSecretKey;
                String appotaGameId;
                String pkgChannel;

                // userInfo and these five keys are required, and getString throws JSONException
                // when one is missing, sending init into the failure path. The three optString
                // keys fall back to a default instead of throwing.
                gameId = userObj.getString("gameId");
                gameServerId = userObj.getString("paymentId");
                gameUid = userObj.getString("gameUid");
                fingerPrintId = userObj.getString("fpid");
                lang = userObj.getString("lang");
                appotaCheckIdSecretKey = userObj.optString("appotaCheckIdSecretKey");
                appotaGameId = userObj.optString("appotaGameId");
                pkgChannel = userObj.optString("pkgChannel");

                KGTools.init(activity);
                KGTools.setLang(lang);

                // A missing screenOffset gives 0.
                int screenOffset = rootObj.optInt("screenOffset");

                JSONArray arr = rootObj.optJSONArray("payChannelInfo");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Each channel entry is enriched in place with the shared user fields,
                        // with paymentId stored under appServId, so the implementation's init
                        // receives one flat object. payChannel is required and selects the
                        // implementation.
                        JSONObject obj = arr.getJSONObject(i);
                        obj.put("gameId", gameId);
                        obj.put("appServId", gameServerId);
                        obj.put("gameUid", gameUid);
                        obj.put("fpid", fingerPrintId);
                        obj.put("lang", lang);
                        obj.put("appotaCheckIdSecretKey", appotaCheckIdSecretKey);
                        obj.put("appotaGameId", appotaGameId);
                        obj.put("pkgChannel", pkgChannel);
                        obj.put("screenOffset", screenOffset);
                        String payType = obj.getString("payChannel");
                        BasePayment payment = mPayFactory.getPayImpl(payType);
                        payment.init(activity, obj);
                    }
                }
                // Reached only when parsing succeeded throughout. An exception in a later channel
                // leaves initialized false, but channels already initialised stay cached in the
                // factory.
                initialized = true;

                KGLog.i(_TAG, "[KGPay|initWithConfig]==> KGPayment init succeed");

                if (mMsgDelayed != null) {
                    KGLog.i(_TAG, "[KGPay|initWithConfig]==> task count: " + mMsgDelayed.size());
                    // The queue is drained from its end, so messages replay in reverse order: A,
                    // B, C queued are sent as C, B, A. Since initialized is already true, each
                    // replayed message is broadcast rather than queued again.
                    JSONObject message = mMsgDelayed.remove(mMsgDelayed.size() - 1);
                    while (message != null) {
                        sendMessageToPayment(message);
                        if (mMsgDelayed.isEmpty()) {
                            break;
                        }
                        message = mMsgDelayed.remove(mMsgDelayed.size() - 1);
                    }
                    mMsgDelayed = null;
                }
                return;
            } catch (JSONException e) {
                KGLog.w(_TAG, "[KGPay | initWithConfig] ==> parse config failed", e);
            }
        } else {
            KGLog.w(_TAG, "[KGPay | initWithConfig] ==> load init config is empty");
        }

        // Both an empty config and a JSON parse error end here and report INIT_FAILED to the
        // callback passed in, if any.
        initialized = false;
        if (callback != null) {
            JSONObject resObj = JsonUtil.put("code", INIT_FAILED);
            JsonUtil.put(resObj, "message", "init failed: config is empty");
            callback.onPayCallback(resObj);
        }
    }

    /**
     * The factory caches whatever it resolves, so a type not listed in the init config gets an
     * implementation created on its first pay. This method does not check initialized.
     */
    public void pay(final Activity activity, final String type, final String data, final String extraData) {
        BasePayment payment = mPayFactory.getPayImpl(type);
        if (payment != null) {
            payment.pay(activity, data, extraData);
        } else {
            KGLog.w(_TAG, "[KGPay|pay]==> not support pay type: " + type);
            if (mCallback != null) {
                JSONObject resJson = JsonUtil.put("code", NOT_SUPPORT_PAY_TYPE);
                JsonUtil.put(resJson, "message", "not support pay type");
                mCallback.onPayCallback(resJson);
            }
        }
    }

    public void sendMessageToPayment(final JSONObject msgObj) {
        if (initialized) {
            // The broadcast reaches every implementation cached in the factory, including
            // EmptyPayment placeholders, which only log it.
            Collection<BasePayment> payments = mPayFactory.getAllPayImpl().values();
            for (BasePayment payment : payments) {
                payment.sendMessageToPayment(msgObj);
            }
        } else {
            if (mMsgDelayed == null) {
                mMsgDelayed = new ArrayList<>();
            }
            mMsgDelayed.add(msgObj);
            KGLog.i(_TAG, "[KGPay|sendMessageToPayment]==> not initialized, task run delay");
        }
    }

    public OnPayCallback getCallback() {
        return mCallback;
    }

    /**
     * Pay-type key that KGPaymentFactory also registers.
     */
    public static final String TYPE_RAZER = "razer";

    /**
     * Result codes put in the callback JSON's code field; this class sends INIT_FAILED and
     * NOT_SUPPORT_PAY_TYPE.
     */
    public static final int INIT_FAILED = 1001;

    public static final int NOT_SUPPORT_PAY_TYPE = 1002;

    public static final int PARSE_CONFIG_FAILED = 1003;

}
