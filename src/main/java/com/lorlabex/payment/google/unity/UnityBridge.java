/*
 * Forwards Google Play payment requests from Unity to KGGooglePayment and sends its results back
 * to Unity as JSON text. Unity is expected to call setGameObject first and then paymentInit, which
 * registers one callback whose three methods each message the stored GameObject. The pay and
 * consumePurchase methods only hand their requests to ThreadUtil.runOnUI and return nothing.
 */
package com.lorlabex.payment.google.unity;

import com.lorlabex.payment.google.KGGooglePayCallback;
import com.lorlabex.payment.google.KGGooglePayment;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {

    private static String GAME_OBJECT_NAME; //接收回调的Unity GameObject名称

    /**
     * Only stores the name. The callbacks read this static field at the moment they fire, so
     * calling this again sends any results still pending to the new GameObject.
     */
    public static void setGameObject(String gameObjectName) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|setGameObject]==> gameObject: ", gameObjectName);
        UnityBridge.GAME_OBJECT_NAME = gameObjectName;
    }

    public static void paymentInit(String itemIdsJsonString) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|paymentInit]==> itemIdsJsonString: ", itemIdsJsonString);
        // Results never come back as a return value; they reach Unity only through this callback,
        // which is handed to initProductList inside the work passed to ThreadUtil.runOnUI.
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().initProductList(itemIdsJsonString, new KGGooglePayCallback() {
            @Override
            public void onGetProductList(JSONObject jsonObject) {
                String ret = jsonObject.toString();
                KGLog.i("[sdk-log-gp-pay]", "[to-unity|onGetProductList]==> ", ret);
                // UnitySendMessage invokes the named method on the GameObject with the JSON text
                // as its single string argument. If setGameObject was never called, the name
                // passed is null.
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeInitFinishCallback", ret);
            }

            @Override
            public void onPayResult(JSONObject jsonObject) {
                String ret = jsonObject.toString();
                KGLog.i("[sdk-log-gp-pay]", "[to-unity|onPayResult]==> ", ret);
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativePayFinishCallback", ret);
            }

            @Override
            public void onConsumeResult(JSONObject jsonObject) {
                String ret = jsonObject.toString();
                KGLog.i("[sdk-log-gp-pay]", "[to-unity|onConsumeResult]==> ", ret);
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeConsumeFinishCallback", ret);
            }
        }));
    }

    /**
     * The two overloads differ only in forwarding uid to the matching KGGooglePayment.pay
     * overload. No purchase outcome is returned from here.
     */
    public static void pay(String sku, String itemId) {
        KGLog.i_F("[sdk-log-gp-pay]", "[from-unity|pay]==> itemId:{0}, payload:{1}", sku, itemId);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().pay(sku, itemId));
    }

    public static void pay(String sku, String itemId, String uid) {
        KGLog.i_F("[sdk-log-gp-pay]", "[from-unity|pay]==> itemId:{0}, payload:{1}, uid:{2}", sku, itemId, uid);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().pay(sku, itemId, uid));
    }

    /**
     * Only the sku is passed along. As with pay, the call is queued through ThreadUtil.runOnUI.
     */
    public static void consumePurchase(String sku) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|consumePurchase]==> ", sku);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().consumePurchase(sku));
    }
}
