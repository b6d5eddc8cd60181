/*
 * Connects Unity to the KGPay payment module. initWithConfig registers one callback that forwards
 * every KGPay message to the stored GameObject. The pay, sendMessageToPayment and
 * cleanAllKGPaymentWindow methods pass Unity requests straight through on the calling thread.
 */
package com.lorlabex.payment.unity;

import com.lorlabex.payment.KGPay;
import com.lorlabex.payment.OnPayCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {

    /**
     * The callback reads this field each time it fires, so setGameObject must run before results
     * arrive, or UnitySendMessage gets a null name.
     */
    private static String gameObject;

    public static void setGameObject(String game) {
        gameObject = game;
    }

    public static void initWithConfig(String jsonObjectStr) {

        KGPay.getInstance().initWithConfig(KGTools.getActivity(), jsonObjectStr, new OnPayCallback() {
            @Override
            public void onPayCallback(JSONObject message) {
                String result = message.toString();

                KGLog.i("[sdk-log-Pay]", "[UnityBridge|to unity]==> " + result);

                // Every KGPay message goes to the same Unity method, nativeSoutheastAsiaCallback,
                // as JSON text.
                UnityPlayer.UnitySendMessage(gameObject, "nativeSoutheastAsiaCallback", result);
            }
        });
    }

    public static void pay(String type, String name, String customInfo) {
        KGLog.i("[sdk-log-Pay]", "[UnityBridge|pay|from unity]==> [type=" + type + " & info=" + name + " & throughCargo=" + customInfo +"]");
        KGPay.getInstance().pay(KGTools.getActivity(), type, name, customInfo);
    }

    public static void sendMessageToPayment(String jsonStr) {
        KGLog.i("[sdk-log-Pay]", "[UnityBridge|sendMessageToPayment|from unity]==> " + jsonStr);
        // Unity's string is parsed by JsonUtil.buildJSONObject before it is handed to KGPay.
        KGPay.getInstance().sendMessageToPayment(JsonUtil.buildJSONObject(jsonStr));
    }

    /**
     * Closes the KGWindowManager windows grouped under KGPay's fully qualified class name.
     */
    public static void cleanAllKGPaymentWindow() {
        KGWindowManager.closeWindowsByGroup(KGPay.class.getName());
    }
}
