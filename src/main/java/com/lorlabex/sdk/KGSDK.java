/*
 * Holds the SDK's process-wide state behind a lazily created singleton: the current Activity, the
 * parsed configuration, a deep-link handler, a log handler and a list of activity callbacks. The
 * host activity forwards its lifecycle events here, and most of them store that activity as the
 * current context before notifying every registered callback in registration order. initWithConfig
 * parses a JSON string into a KGSDKConfig and starts the Google Plus, Play Games, VK and Twitter
 * helpers with whatever context is current. Deep-link data from the launching or a new intent goes
 * to the handler, and is replayed when a handler is set later.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.kg.sdk.core.Version;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Social.twitter.KGTwitterSDK;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KGSDK {
    public static final String SDK_VERSION = "2.0";
    private static final String LOG_TAG = KGSDK.class.getSimpleName();
    /**
     * Last activity given to setContext or a lifecycle method; null until one arrives.
     */
    private Activity context = null;

    private KGSDKConfig config = null;
    private DeepLinkHandler deepLinkHandler = null;
    private KGSDKLogHandler kgsdkLogHandler = null;
    /**
     * Data string of the latest intent seen by onCreate or onNewIntent, possibly null; kept so a
     * later setDeepLinkHandler can replay it.
     */
    private String currentIntentDataString = null;
    private static KGSDK instance = null;

    private List<IActivityCallback> activityCallbacks;

    private KGSDK() {
        Version.print();
        activityCallbacks = new ArrayList<>(1);
        // Any exception from this reflective call is swallowed, so construction still completes.
        try {
            ReflectionUtils.invokeStaticMethod("com.lorlabex.obterex.funbase.FunBaseAgent", "getInstance", null);
        } catch (Exception ignore) {

        }
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static KGSDK getInstance()
    {
        if (instance == null)
        {
            instance = new KGSDK();
        }
        return instance;
    }

    public void initWithConfig(final String configString)
    {
        // A failure below, such as a string that is not valid JSON, skips to the outer catch.
        // This.config then stays as it was, and the log handler receives e.toString() instead of
        // the success message.
        try {
            try {
                // A device-info failure is only logged; parsing still goes on.
                KGDevice.initDeviceInfo();
            } catch (Throwable e) {
                Log.w(LOG_TAG, "init device Info fail", e);
            }
            KGSDKConfig config = new KGSDKConfig();
            JSONObject configJson  = new JSONObject(configString);
            config.setConfigJson(configJson);

            // Each optional key is copied only when present; a missing key leaves its setter
            // uncalled on the new config.
            if (configJson.has("gcmSenderId"))
            {
                config.setGcmSenderId (configJson.getString("gcmSenderId") );
            }
            if (configJson.has("googleClientId"))
            {
                config.setGoogleClientId (configJson.getString("googleClientId") );
            }
            if (configJson.has("googlePlayIAPBase64Key"))
            {
                config.setGooglePlayIAPBase64Key (configJson.getString("googlePlayIAPBase64Key") );
            }
            if (configJson.has("vkAppId"))
            {
                config.setVkAppId (configJson.getString("vkAppId") );
            }
            if (configJson.has("wechatAppId"))
            {
                config.setWechatAppId (configJson.getString("wechatAppId") );
            }
            if (configJson.has("wechatAppSecret"))
            {
                config.setWechatAppSecret (configJson.getString("wechatAppSecret") );
            }

            try {
                // Only an integer 1 turns logging on: "logEnable":1 enables it, while 0 or 2
                // disables it. A value getInt cannot read throws here and is logged without
                // stopping initialization.
                if (configJson.has("logEnable")) {
                    setLogEnable(configJson.getInt("logEnable") == 1);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "[initWithConfig]==> set log enable failed", e);
            }

            // The new config is published only after every key has been read, so a failure above
            // never leaves a half-filled config here.
            this.config = config;

            // Each helper starts in its own try, so a Throwable from one is logged and the next is
            // still tried. All of them receive this.context, which is null if no activity has been
            // set yet.
            try
            {
                KGGooglePlusHelper.getInstance().googlePlusHelperInit (context);
            }catch (Throwable e)
            {
                Log.e(LOG_TAG, "GooglePlus init fail", e);
            }

            try{
                KGPlayGamesHelper.getInstance().playGamesInit (context);
            }catch (Throwable e)
            {
                Log.e(LOG_TAG, "PlayGames init fail", e);
            }


            try{
                KGVKHelper.getInstance().vkHelperInit (context);
            }catch (Throwable e)
            {
                Log.e(LOG_TAG, "VK init fail", e);
            }

            try{
                KGTwitterSDK.getInstance().initWithConfig (null);
            }catch (Throwable e)
            {
                Log.e(LOG_TAG, "Twitter init fail", e);
            }

            KGLog.i(LOG_TAG, "[KGSDK] initWithConfig this.config: ", this.config);

            // Success is reported only if a log handler was set before this call.
            if (this.kgsdkLogHandler != null) {
                this.kgsdkLogHandler.sdkLogCallback("native sdk init success.");
            }
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGSDK|initWithConfig] parse failed", e);
            if (this.kgsdkLogHandler != null)
            {
                this.kgsdkLogHandler.sdkLogCallback(e.toString());
            }
        }
    }

    /**
     * Switches both SDK loggers, then forwards the flag by reflection; a failure there is only
     * logged.
     */
    public void setLogEnable(boolean enable) {
        KGLogger.setLogEnable(enable);
        KGLog.setDebug(enable);
        try {
            ReflectionUtils.invokeStaticMethod("com.milavia.sdk.base.FunSdk", "setLogEnable", new Class[]{boolean.class}, enable);
        }catch (Throwable e) {
            Log.e("sdk-log", "setLogEnable failed", e);
        }
    }

    private Runnable delayedTask = null;

    /**
     * Stores the activity and, if a task is pending, runs it once on that activity's UI thread and
     * clears it.
     */
    public void setContext(Activity activity)
    {
        this.context = activity;
        if (delayedTask != null) {
            this.context.runOnUiThread(delayedTask);
            delayedTask = null;
        }
    }

    public Activity getContext()
    {
        return this.context;
    }

    /**
     * Ignores null and any callback already in the list, so each callback hears each event once,
     * in the order callbacks were added.
     */
    public void setActivityCallback(IActivityCallback callback) {
        if (!this.activityCallbacks.contains(callback) && callback != null) {
            this.activityCallbacks.add(callback);
        }
    }

    /**
     * Replaces the config directly, without initWithConfig's parsing or helper setup.
     */
    public void setConfig(KGSDKConfig config) {
        this.config = config;
    }

    public KGSDKConfig getConfig()
    {
        return this.config;
    }

    /**
     * A new handler at once receives the last recorded intent data, so a handler set after
     * onCreate still gets the launching deep link.
     */
    public void setDeepLinkHandler(DeepLinkHandler handler)
    {
        this.deepLinkHandler = handler;
        if (this.deepLinkHandler != null && this.currentIntentDataString != null)
        {
            this.deepLinkHandler.receiveDeepLinkMessage(this.currentIntentDataString);
        }
    }

    public DeepLinkHandler getDeepLinkHandler()
    {
        return this.deepLinkHandler;
    }

    public void setKGSDKLogHandler (KGSDKLogHandler handler)
    {
        this.kgsdkLogHandler = handler;
    }
    public KGSDKLogHandler getKGSDKLogHandler()
    {
        return this.kgsdkLogHandler;
    }

    /**
     * Passes the result unchanged to every registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    /**
     * setContext runs first so ad-id initialization uses this activity; the deep link reaches the
     * handler before callbacks see onCreate.
     */
    public void onCreate(final Activity context) {
        setContext(context);
        KGDevice.initializeGooglePlayAdId(this.context);

        String intentSchemeData = context.getIntent().getDataString();
        // Overwritten even when the intent carries no data, so a stale link is never replayed to a
        // handler set later.
        this.currentIntentDataString = intentSchemeData;
        if (this.deepLinkHandler != null && intentSchemeData != null)
        {
            this.deepLinkHandler.receiveDeepLinkMessage(intentSchemeData);
        }

        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onCreate();
            }
        }
    }

    public void onStart(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onStart();
            }
        }

        // Callbacks are notified before the intent action is read and logged.
        String intentAction = context.getIntent().getAction();
        KGLog.i(LOG_TAG, "onStart activity intentAction: ", intentAction);
    }

    public void onPause(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onPause();
            }
        }
    }

    public void onResume(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onResume();
            }
        }
    }

    /**
     * Unlike the other lifecycle methods, this one does not update the context, so ad-id
     * initialization uses the activity set last. The deep link again reaches the handler before
     * the callbacks.
     */
    public void onNewIntent(final Intent intent) {
        KGDevice.initializeGooglePlayAdId(this.context);

        String intentSchemeData = intent.getDataString();
        this.currentIntentDataString = intentSchemeData;
        if (deepLinkHandler != null && intentSchemeData != null)
        {
            this.deepLinkHandler.receiveDeepLinkMessage(intentSchemeData);
        }
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onNewIntent (intent);
            }
        }
    }

    public void onStop(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    /**
     * The activity being destroyed still becomes the context, so getContext returns it after this
     * call.
     */
    public void onDestroy(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
    }

    public void onRestart(final Activity context) {
        setContext(context);
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onRestart();
            }
        }
    }

    /**
     * Forwards the change without touching the stored context.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * The arrays reach each callback as received, without copying.
     */
    public void onRequestPermissionResult(final int requestCode, String permissions[], int[] grantResults) {
        if(this.activityCallbacks != null) {
            for (IActivityCallback activityCallback : this.activityCallbacks) {
                activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    public interface PaymentHandler {
        void consumePuchaseFinish(String message);
        void initFinish(String message);
        void payFinish(String message);
    }

    public interface SocialAuthHandler {
        void socialAuthFinish(String message);
    }

    /**
     * Gets the raw intent data string; every call made from this class passes a non-null value.
     */
    public interface DeepLinkHandler {
        void receiveDeepLinkMessage(String message);
    }

    /**
     * Gets status text from initWithConfig: the success message, or the caught exception's
     * toString.
     */
    public interface KGSDKLogHandler {
        void sdkLogCallback(String message);
    }
}
