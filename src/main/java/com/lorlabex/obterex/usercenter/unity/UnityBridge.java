/*
 * Gives Unity static entry points that forward to the KGUserCenterHelper singleton. Most of them
 * post their work to the UI thread. Results go back through UnitySendMessage to the game object
 * named by setGameObjectName, and each callback kind has its own fixed Unity method name.
 * setGameObjectName should be called before any result arrives, and initFPAccount before the other
 * calls so that a callback is registered.
 */
package com.lorlabex.obterex.usercenter.unity;

import static com.lorlabex.obterex.usercenter.KGUserCenterHelper.TAG;

import com.lorlabex.obterex.usercenter.KGUserCenterCallback;
import com.lorlabex.obterex.usercenter.KGUserCenterHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {

    /**
     * The target object for UnitySendMessage; it is null until setGameObjectName runs.
     */
    private static String gameObject;

    public static void setGameObjectName(String gameObject) {
        KGLog.i(TAG, "[setGameObject|from-unity]==> gameObject: ", gameObject);
        UnityBridge.gameObject = gameObject;
    }

    /**
     * Unlike the other entry points, this one runs on the caller's thread.
     */
    public static void initFPAccount(String configJsonStr) {
        // the config carries app keys and secrets, so it is not logged
        KGLog.i(TAG, "[initFPAccount|from-unity]");
        KGUserCenterHelper.get().initFPAccount(configJsonStr, new KGUserCenterCallback() {
            @Override
            public void onInitResult(String result) {
                // Both init results and BI events arrive through this method.
                sendToUnity("nativeFPInitAccountCallback", result);
            }

            @Override
            public void onBindResult(String result) {
                sendToUnity("nativeFPBindAccountCallback", result);
            }

            @Override
            public void onSwitchResult(String result) {
                sendToUnity("nativeFPSwitchAccountCallback", result);
            }

            @Override
            public void onVerifyResult(String result) {
                sendToUnity("nativeFPVerifyAccountCallback", result);
            }

            @Override
            public void onAuthResult(String result) {
                sendToUnity("nativeFPAccountAuthCallback", result);
            }
        });
    }

    public static void auth() {
        KGLog.i(TAG, "[auth|from-unity]==> auth");
        // Posted so the account flow starts on the UI thread.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGUserCenterHelper.get().auth();
            }
        });

    }

    public static void bindAccount(String nickName, String avatar) {
        // The nickname and avatar are logged exactly as received.
        KGLog.i(TAG, "[bind|from-unity]==> nikeName= " + nickName + "\tavatar=" + avatar);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The Runnable captures the effectively final parameters.
                KGUserCenterHelper.get().bind(nickName, avatar);
            }
        });
    }

    public static void switchAccount() {
        KGLog.i(TAG, "[switchAccount|from-unity]");
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGUserCenterHelper.get().switchAccount();
            }
        });
    }

    public static void openUserCenter(String fpUid, String fpid) {
        KGLog.i(TAG, "[openUserCenter|from-unity] fpUid =" + fpUid + "\tfpid" + fpid);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGUserCenterHelper.get().openUserCenter(fpUid, fpid);
            }
        });

    }

    public static void verifyAccount(String fpUid) {
        KGLog.i(TAG, "[verifyAccount|from-unity] fpUid =" + fpUid);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGUserCenterHelper.get().verifyAccount(fpUid);
            }
        });

    }

    /**
     * This entry point is the only one that writes no log line.
     */
    public static void cleanAllAccountUI() {
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGUserCenterHelper.get().cleanAllAccountUI();
            }
        });
    }


    public static void sendToUnity(String method, String paramJson) {
        // paramJson may carry the session token, so only the method is logged
        KGLog.i(TAG, "[sendToUnity|to-unity] method" + method);
        // gameObject is read at send time, so calling setGameObjectName again sends later results
        // to the new object.
        UnityPlayer.UnitySendMessage(gameObject, method, paramJson);
    }


}
