/*
 * Runs socialAuth for each sign-in type and checks the JSON that reaches Unity as
 * socialAuthCallback. Types that start a sign-in screen for result are completed by
 * runStartedActivity; Discord opens an SdkWebView on top of the activity's content, and its
 * redirects are fed to that page's WebViewClient. Twitter's result is awaited by polling, and
 * WeChat's not-installed case swaps its API object for a proxy and restores it afterwards.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;
import com.lorlabex.sdk.Social.KGWechatHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.webview.SdkWebView;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testutil.UnityMessages;

/**
 * socialAuth for each type. The tests play the system's part: they run the sign-in screen that a
 * helper starts and hand its result back to the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAuthTest {
    /**
     * Gives every helper an ID; Discord's redirect is the base of the URLs the Discord test sends
     * back.
     */
    private static final String CONFIG = "{\"googleClientId\":\"g-id\",\"vkAppId\":\"7\",\"wechatAppId\":\"wx\","
            + "\"wechatAppSecret\":\"ws\",\"discord\":{\"clientId\":\"d-id\",\"redirect\":\"http://localhost/discord\"}}";

    /**
     * The activity exists before init, and init then sets up the helpers from the config.
     */
    private KGLifecycleUnityPlayerActivity start(String config) {
        KGLifecycleUnityPlayerActivity activity =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        UnityBridge.setGameObjectName("KGSDK");
        UnityBridge.initNativeSDK(config);
        return activity;
    }

    /** Runs the activity that the game started, and hands its result back. */
    private static void runStartedActivity(Activity game) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        ActivityController<? extends Activity> screen;
        try {
            // The started intent's class is built with that same intent, so the screen sees what
            // the helper put in it.
            screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowActivity shadow = shadowOf(screen.get());
        // A negative request code means no result is expected, so nothing is handed back.
        if (started.requestCode >= 0) {
            shadowOf(game).callOnActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // Results posted to the main looper reach Unity before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googlePlayGamesAndVkReportThatNoAccountSignedIn() {
        KGLifecycleUnityPlayerActivity activity = start(CONFIG);
        try (UnityMessages unity = new UnityMessages()) {
            // Each type's screen runs in turn; no account is signed in, so the three answers come
            // in call order.
            UnityBridge.socialAuth("google");
            runStartedActivity(activity);
            UnityBridge.socialAuth("play_games");
            runStartedActivity(activity);
            UnityBridge.socialAuth("vk");
            runStartedActivity(activity);
            assertEquals(Arrays.asList(
                    "{\"errorCode\":41002,\"errorMessage\":\"Google: sign in failed | 4: SIGN_IN_REQUIRED\"}",
                    "{\"errorCode\":42002,\"errorMessage\":\"PlayGames: sign in failed | 4: SIGN_IN_REQUIRED\"}",
                    "{\"errorCode\":43002,\"errorMessage\":\"VK: user cancel\"}"), unity.texts("socialAuthCallback"));
        }
    }

    @Test
    public void withoutAClientIdGoogleReportsThatItIsNotInitialised() {
        // With an empty config Google answers 41001 at once, with no screen to run.
        start("{}");
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.socialAuth("google");
            assertEquals(41001, code(unity.texts("socialAuthCallback").get(0)));
        }
    }

    @Test
    public void wechatsAnswerComesBackThroughWXEntryActivity() {
        KGLifecycleUnityPlayerActivity activity = start(CONFIG);
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.socialAuth("wechat");
            runStartedActivity(activity);
            assertEquals(Collections.singletonList("{\"errorCode\":45001,\"errorMessage\":\"wechat connect error\"}"),
                    unity.texts("socialAuthCallback"));
        }
    }

    @Test
    public void wechatReportsThatItsAppIsNotInstalled() {
        KGLifecycleUnityPlayerActivity activity = start(CONFIG);
        KGWechatHelper wechat = KGWechatHelper.getInstance();
        wechat.wechatHelperInit(activity);
        // The real API is kept to delegate to and to restore.
        IWXAPI installed = wechat.wxAPI;
        // Only isWXAppInstalled answers false; every other call goes to the real object.
        wechat.wxAPI = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("isWXAppInstalled") ? false : method.invoke(installed, args));
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.socialAuth("wechat");
            // The answer comes without any screen being run.
            assertEquals(Collections.singletonList("{\"errorCode\":45001,\"errorMessage\":\"wechat not installed\"}"),
                    unity.texts("socialAuthCallback"));
        } finally {
            // Restored in finally because the helper is one shared instance that later tests use.
            wechat.wxAPI = installed;
        }
    }

    @Test
    public void discordTurnsTheRedirectsCodeOrErrorIntoTheResult() {
        KGLifecycleUnityPlayerActivity activity = start(CONFIG);
        try (UnityMessages unity = new UnityMessages()) {
            SdkWebView page = openDiscord(activity);
            // The state in the opened URL must come back unchanged for a redirect to count.
            Uri opened = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
            assertEquals("d-id", opened.getQueryParameter("client_id"));
            String state = opened.getQueryParameter("state");
            // A matching state gives errorCode 0, with the code as socialToken.
            redirect(page, "http://localhost/discord?code=c0de&state=" + state);

            page = openDiscord(activity);
            // A forged state gives 40102.
            redirect(page, "http://localhost/discord?code=c0de&state=forged");
            page = openDiscord(activity);
            state = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl()).getQueryParameter("state");
            // An error with the right state gives 40103.
            redirect(page, "http://localhost/discord?error=access_denied&state=" + state);

            java.util.List<String> results = unity.texts("socialAuthCallback");
            assertTrue(results.get(0), results.get(0).contains("\"errorCode\":0") && results.get(0).contains("\"socialToken\":\"c0de\""));
            assertEquals(40102, code(results.get(1)));
            assertEquals(40103, code(results.get(2)));
        }
    }

    @Test
    public void twitterReportsThatItsHostCantBeReached() throws InterruptedException {
        start(CONFIG);
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.socialAuth("twitter");
            // Polls up to 100 times 50 ms, five seconds in all, and stops at the first callback;
            // sleeping lets work off the main thread go on, and idling runs whatever it posts.
            for (int i = 0; i < 100 && unity.texts("socialAuthCallback").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The failure message names the host that could not be reached.
            assertTrue(unity.texts("socialAuthCallback").toString(),
                    unity.texts("socialAuthCallback").get(0).contains("api.twitter.com"));
        }
    }

    @Test
    public void anEmptyOrUnknownTypeReportsNothing() {
        start(CONFIG);
        try (UnityMessages unity = new UnityMessages()) {
            // Empty, null and unknown types each must produce no callback.
            UnityBridge.socialAuth("");
            UnityBridge.socialAuth(null);
            UnityBridge.socialAuth("myspace");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(unity.texts("socialAuthCallback").isEmpty());
        }
    }

    private static SdkWebView openDiscord(Activity activity) {
        // the helper ignores a second call within 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnityBridge.socialAuth("discord");
        shadowOf(Looper.getMainLooper()).idle();
        // The page is the last child added to the content view.
        ViewGroup content = KGTools.getActivityContentView(activity);
        View top = content.getChildAt(content.getChildCount() - 1);
        return (SdkWebView) top;
    }

    private static void redirect(SdkWebView page, String url) {
        WebView web = page.getWebView();
        // true means the page takes the redirect instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A text that is not JSON or lacks errorCode fails the test and shows the text.
     */
    private static int code(String json) {
        try {
            return new org.json.JSONObject(json).getInt("errorCode");
        } catch (org.json.JSONException e) {
            throw new AssertionError(json);
        }
    }
}
