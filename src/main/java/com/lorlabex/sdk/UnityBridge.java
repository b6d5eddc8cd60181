/*
 * Static entry points that the Unity side calls on the Android SDK, and the route results take
 * back to Unity. The getters forward to KGDevice or KGUtils, using the Activity held by KGSDK.
 * Deep links, SDK logs, social auth and payments each register a handler that passes result
 * strings to UnityPlayer.UnitySendMessage. Each send targets the object named through
 * setGameObjectName under a fixed method name. That name must be set before any callback fires,
 * since every handler reads the shared static field at call time.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lorlabex.sdk.Payment.KGGooglePlayIAP;
import com.lorlabex.sdk.Social.KGDiscordHelper;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Social.KGWechatHelper;
import com.lorlabex.sdk.Social.twitter.KGTwitterSDK;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.KGUtils;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge {
    private static final String LOG_TAG = "sdk-log-core";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
     */
    private static String gameObject;
    /**
     * Holds the dialog most recently built by showMessageBox.
     */
    private static MaterialDialog materialDialog;

    public static void setGameObjectName(String objName) {
        gameObject = objName;
    }

    public static String getDeviceId() {
        return KGDevice.getDeviceUUID(KGSDK.getInstance().getContext());
    }

    public static String getDeviceType() {
        return KGDevice.getDeviceType();
    }

    public static String getDeviceName() {
        return KGDevice.getDeviceName();
    }

    public static String getOsName() {
        return KGDevice.getOsName();
    }

    public static String getOsVersion() {
        return KGDevice.getOsVersion();
    }

    public static String getDeviceLanguage() {
        return KGDevice.getLanguage(Locale.getDefault());
    }

    public static String getCountryCode() {
        return KGDevice.getCountryCode(Locale.getDefault());
    }

    public static String getHardWare() {
        return KGDevice.getHardWare();
    }

    public static String getAndroidId() {
        return KGDevice.getAndroidId(KGSDK.getInstance().getContext());
    }

    public static String getAndroidIMEI() {
        return KGDevice.getAndroidIMEI(KGSDK.getInstance().getContext());
    }

    public static String getMacAddress() {
        return KGDevice.getMacAddress(KGSDK.getInstance().getContext());
    }

    public static String getAndroidGAID() {
        return KGDevice.getGooglePlayAdId(KGSDK.getInstance().getContext());
    }

    public static String getCurrentTimeZone() {
        return KGDevice.getCurrentTimeZone();
    }

    public static String getAndroidKeyStoreMD5() {
        return KGDevice.getAndroidKeyStoreMD5();
    }

    public static int judgeDeviceLevel() {
        return KGDevice.judgeDeviceLevel();
    }

    public static String getBatteryInfo() {
        // Returns a stored static value from KGDevice rather than querying the device on each
        // call, as do the three getters below.
        return KGDevice.BATTERY_INFO;
    }

    public static String getNetworkInfo() {
        return KGDevice.NETWORK_INFO;
    }

    public static String getResolutionInfo() {
        return KGDevice.RESOLUTION_INFO;
    }

    public static String getDisplaySize() {
        return KGDevice.DISPLAY_SIZE;
    }

    public static String getRomGB() {
        // The int field is returned as a decimal string, as are the CPU frequency and RAM figures
        // below.
        return Integer.toString(KGDevice.ROM_GB);
    }

    public static String getCPUMaxFreqKHz() {
        return Integer.toString(KGDevice.getCPUMaxFreqKHz());
    }

    public static String getRamMB() {
        // Two integer divisions by 1024 truncate, e.g. 3,221,225,472 becomes 3,145,728 and then
        // 3072.
        return Long.toString((KGDevice.getTotalMemory() / 1024) / 1024);
    }

    public static long getRemainingStorageMB() {
        return KGDevice.getRemainingStorageMB();
    }

    public static String getCpuType() {
        return KGDevice.getCpuType();
    }

    public static String getGpuType() {
        return KGDevice.getGPUType();
    }

    public static String getProductName() { return KGDevice.getBrand(); }

    public static String getClientIp() {
        return KGDevice.CLIENT_IP;
    }

    public static void showMessageBox(final String title, final String message, final String okButtonTitle,
            final String cancelButtonTitle) {
        // Captured once so the UI-thread runnable builds the dialog on the same Activity it was
        // posted to.
        final Activity activity = KGSDK.getInstance().getContext();
        // Posts the work to the UI thread and returns at once; nothing reports the button press
        // back to Unity.
        KGSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each dialog's OK button dismisses that dialog; the static field keeps the latest.
                final MaterialDialog dialog = new MaterialDialog(activity);
                materialDialog = dialog
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okButtonTitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                materialDialog.show();
            }
        });

    }

    public static boolean isNotificationEnable() {
        return KGUtils.isNotificationEnable(KGSDK.getInstance().getContext());
    }

    public static void openNotificationSetting() {
        KGUtils.goToSetting(KGSDK.getInstance().getContext());
    }

    public static String getAssetsJsonConfig(String fileName) {
        // A null name returns null without touching the asset loader.
        if (fileName != null) {
            return KGUtils.getAssetsJsonConfig(fileName);
        }

        return null;
    }

    public static boolean isMiuiPreinstallApp() {
        return KGUtils.isMiuiPreinstallApp(KGSDK.getInstance().getContext().getPackageName());
    }

    public static void initNativeSDK(String json) {
        KGSDK.getInstance().initWithConfig(json);
    }

    public static void setLogEnable(boolean enable) {
        KGSDK.getInstance().setLogEnable(enable);
    }

    public static void setDeepLinkHandler() {
        KGLog.i(LOG_TAG, "[from-unity] setDeepLinkHandler");
        // Each deep-link message is sent to the Unity method receiveDeepLinkMessage unchanged.
        KGSDK.getInstance().setDeepLinkHandler(new KGSDK.DeepLinkHandler() {
            @Override
            public void receiveDeepLinkMessage(String deepLinkMessage) {
                KGLog.i(LOG_TAG, "[to-unity] receiveDeepLinkMessage deepLinkMessage = " + deepLinkMessage);
                UnityPlayer.UnitySendMessage(gameObject, "receiveDeepLinkMessage", deepLinkMessage);
            }
        });
    }

    public static void setKGSDKLogHandler() {
        KGLog.i(LOG_TAG, "[from-unity] setKGSDKLogHandler");
        // Each SDK log message is sent to the Unity method nativeSDKLogCallback.
        KGSDK.getInstance().setKGSDKLogHandler(new KGSDK.KGSDKLogHandler() {
            @Override
            public void sdkLogCallback(String sdkLogMessage) {
                KGLog.i(LOG_TAG, "[to-unity] sdkLogCallback sdKLogMessage = " + sdkLogMessage);
                UnityPlayer.UnitySendMessage(gameObject, "nativeSDKLogCallback", sdkLogMessage);
            }
        });
    }

    public static void socialAuth(String type) {
        KGLog.i(LOG_TAG, "[from-unity] socialAuth: ", type);

        // Shared by every provider below; each result string goes to the Unity method
        // socialAuthCallback.
        final KGSDK.SocialAuthHandler socialAuthHandler = new KGSDK.SocialAuthHandler() {
            @Override
            public void socialAuthFinish(String authResult) {
                KGLog.i(LOG_TAG, "[to-unity] socialAuthResult: ", authResult);
                UnityPlayer.UnitySendMessage(gameObject, "socialAuthCallback", authResult);
            }
        };

        // A null or empty type returns silently, so Unity receives no callback.
        if (type == null || type.isEmpty()) {
            return;
        }

        // Types not listed here, such as "facebook", fall through with no call and no callback to
        // Unity.
        switch (type) {
            case "google":
                KGGooglePlusHelper.getInstance().googleLogin(socialAuthHandler);
                break;

            case "twitter":
                KGTwitterSDK.getInstance().auth(socialAuthHandler);
                break;

            case "wechat":
                KGWechatHelper.getInstance().wechatLogin(socialAuthHandler);
                break;

            case "vk":
                KGVKHelper.getInstance().vkLogin(socialAuthHandler);
                break;

            case "apple":
                // Only logs; no socialAuthCallback is sent for "apple".
                Log.e(LOG_TAG, "[from-unity] not apple impl");
                break;

            case "discord":
                // Discord repeat calls within 800 ms are ignored inside the helper and produce no
                // callback.
                KGDiscordHelper.get().auth(socialAuthHandler);
                break;

            case "play_games":
                KGPlayGamesHelper.getInstance().playGamesLogin(socialAuthHandler);
                break;
        }
    }

    public static void paymentInit(String googleProductListJson) {
        KGLog.i(LOG_TAG, "[from-unity] paymentInit: ", googleProductListJson);

        // With no product list, initialization is skipped and paymentInitFinishCallback is never
        // sent.
        if (googleProductListJson == null || googleProductListJson.isEmpty()) {
            return;
        }


        // Maps the three payment results to the Unity methods paymentInitFinishCallback,
        // payFinishCallback and consumePuchaseFinishCallback.
        final KGSDK.PaymentHandler paymentHandler = new KGSDK.PaymentHandler() {
            @Override
            public void initFinish(String initFinishResult) {
                KGLog.i(LOG_TAG, "[to-unity] payment initFinish: ", initFinishResult);
                UnityPlayer.UnitySendMessage(gameObject, "paymentInitFinishCallback", initFinishResult);
            }

            @Override
            public void payFinish(String payFinishResult) {
                KGLog.i(LOG_TAG, "[to-unity] payment payFinish: ", payFinishResult);
                UnityPlayer.UnitySendMessage(gameObject, "payFinishCallback", payFinishResult);
            }

            @Override
            public void consumePuchaseFinish(String consumePurchaseResult) {
                KGLog.i(LOG_TAG, "[to-unity] payment consumePuchaseFinish: ", consumePurchaseResult);
                UnityPlayer.UnitySendMessage(gameObject, "consumePuchaseFinishCallback", consumePurchaseResult);
            }
        };

        // A product list that is not a JSON array throws here and is only printed, so init is not
        // started.
        try {
            JSONArray googleProductsList = new JSONArray(googleProductListJson);
            KGGooglePlayIAP.getInstance().googlePlayIAPInit(googleProductsList, paymentHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void pay(String googleProductId, String payload) {
        KGLog.i_F(LOG_TAG, "[from-unity] pay: {0} & {1}", googleProductId, payload);
        // The id and payload are passed through unchecked; no handler is supplied with this call.
        KGGooglePlayIAP.getInstance().pay(googleProductId, payload);

    }

    public static void consumePurchase(String purchaseJson) {
        KGLog.i(LOG_TAG, "[from-unity] consumePurchase: ", purchaseJson);
        // Malformed purchase JSON is caught and printed, and consumePurchase is not called.
        try {
            JSONObject purchase = new JSONObject(purchaseJson);
            KGGooglePlayIAP.getInstance().consumePurchase(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotchScreen() {
        // The result is logged and then returned unchanged to Unity, as in getNotchWidth.
        boolean isNotchScreen = KGUtils.isNotchScreen(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] isNotchScreen: ", isNotchScreen);
        return isNotchScreen;
    }

    public static int getNotchWidth() {
        int width = KGUtils.getNotchWidth(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] getNotchWidth: ", width);
        return width;
    }

    public static int getAndroidVersion() {
        KGLog.i(LOG_TAG, "[from-unity] getAndroidVersion: ", Build.VERSION.SDK_INT);
        // Returns the platform API level, e.g. 29 on Android 10, not the release name.
        return Build.VERSION.SDK_INT;
    }

    public static boolean checkGooglePlayServices() {


        // The check needs the current Activity from KGSDK; the result is logged before it is
        // returned.
        boolean result = KGDevice.checkPlayServices(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] checkGooglePlayServices: ", result);
        return result;

    }
}
