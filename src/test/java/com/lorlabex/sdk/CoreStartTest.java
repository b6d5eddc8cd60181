/*
 * Checks how the SDK starts inside the Unity player activity: parsing the native config and the
 * logging switch, replaying a deep link that came before its handler, passing activity events on
 * to KGSDK callbacks and to KGActivityLifecycle, and letting an SDK window take the back key.
 * Messages sent to Unity are captured by UnityMessages, which collects texts per callback method
 * while it is open; each test closes it with try-with-resources. The activity is built first in
 * each test, because the bridge calls below run against it.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.webview.SdkWebView;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

    @Test
    public void initNativeSDKKeepsTheConfigAndTellsTheLogHandler() {
        // The activity must exist before initNativeSDK, so KGSDK already has it as its context.
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.setGameObjectName("KGSDK");
            // The log handler is set before init, so both init's success text and its error text
            // below arrive as nativeSDKLogCallback messages.
            UnityBridge.setKGSDKLogHandler();
            // Each JSON key fills one config getter, checked in order on the next lines; logEnable
            // 1 turns logging on.
            UnityBridge.initNativeSDK("{\"logEnable\":1,\"googleClientId\":\"g-id\",\"vkAppId\":\"7\","
                    + "\"wechatAppId\":\"wx\",\"wechatAppSecret\":\"ws\",\"googlePlayIAPBase64Key\":\"k\",\"gcmSenderId\":\"9\"}");
            KGSDKConfig config = KGSDK.getInstance().getConfig();
            // Comparing the values as lists shows all six at once when one of them is wrong.
            assertEquals(Arrays.asList("g-id", "7", "wx", "ws", "k", "9"), Arrays.asList(config.getGoogleClientId(),
                    config.getVkAppId(), config.getWechatAppId(), config.getWechatAppSecret(),
                    config.getGooglePlayIAPBase64Key(), config.getGcmSenderId()));
            assertTrue(KGLogger.isLogEnable());

            // a config that is not JSON reports its error and leaves the config as it was
            UnityBridge.initNativeSDK("not json");
            // assertSame: the very same config object is kept, not a new one with equal values.
            assertSame(config, KGSDK.getInstance().getConfig());
            // Two entries: the success line from the first init, then the exception text from the
            // failed one.
            List<String> logs = unity.texts("nativeSDKLogCallback");
            assertEquals("native sdk init success.", logs.get(0));
            assertTrue(logs.get(1), logs.get(1).startsWith("org.json.JSONException"));

            // only logEnable 1 turns logging on
            UnityBridge.initNativeSDK("{\"logEnable\":2}");
            // A value of 2 turns logging off rather than leaving it as the earlier init set it.
            assertFalse(KGLogger.isLogEnable());
            // setLogEnable overrides what the config chose.
            UnityBridge.setLogEnable(true);
            assertTrue(KGLogger.isLogEnable());
        }
    }

    @Test
    public void aDeepLinkFromBeforeTheHandlerIsReplayedAndNewIntentsFollow() {
        // The launch intent carries item=1 before any deep-link handler exists, so the link must
        // be stored until one is set.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("kgsdk://open?item=1"));
        ActivityController<KGLifecycleUnityPlayerActivity> controller =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class, launch).setup();
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.setGameObjectName("KGSDK");
            // Setting the handler replays the stored item=1; item=2 then arrives through
            // onNewIntent and is sent at once.
            UnityBridge.setDeepLinkHandler();
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kgsdk://open?item=2")));
            controller.newIntent(new Intent(Intent.ACTION_MAIN));
            // an intent without data clears the stored link, so a new handler replays nothing
            UnityBridge.setDeepLinkHandler();
            // Exactly two messages, in arrival order: the second setDeepLinkHandler added none.
            assertEquals(Arrays.asList("kgsdk://open?item=1", "kgsdk://open?item=2"), unity.texts("receiveDeepLinkMessage"));
        }
    }

    @Test
    public void activityEventsReachKGSDKsCallbacksAndTheToolsLifecycle() {
        // Both callback sources write to one list, so the assertion checks how their events
        // interleave.
        final List<String> events = new ArrayList<>();
        IActivityCallback callback = new IActivityCallback() {
            @Override
            public void onCreate() {
                events.add("create");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onNewIntent(Intent intent) {
                events.add("intent " + intent.getAction());
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                events.add("permission " + requestCode + " " + permissions[0]);
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        };
        // Registered twice on purpose: the expected list holds each event once, so a repeated
        // registration of the same callback must not double its events.
        KGSDK.getInstance().setActivityCallback(callback);
        KGSDK.getInstance().setActivityCallback(callback);
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onStarted(Activity activity) {
                events.add("tools start");
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                events.add("tools result " + requestCode);
            }

            @Override
            public void onStopped(Activity activity) {
                events.add("tools stop");
            }

            @Override
            public void onDestroyed(Activity activity) {
                events.add("tools destroy");
            }
        });

        // setup runs create, start and resume, giving the first three entries.
        ActivityController<KGLifecycleUnityPlayerActivity> controller =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        KGLifecycleUnityPlayerActivity activity = controller.get();
        // The activity publishes itself both as UnityPlayer.currentActivity and as KGSDK's
        // context.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, KGSDK.getInstance().getContext());
        controller.newIntent(new Intent("open"));
        // Request code 7 with RESULT_OK, which is -1; the tools lifecycle sees the result before
        // KGSDK's callback does.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // Idling the main looper lets work queued during destroy run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Pause has no entry because neither callback records it; the tools destroy comes after
        // KGSDK's destroy.
        assertEquals(Arrays.asList("create", "tools start", "resume", "intent open", "tools result 7", "result 7 -1",
                "permission 3 android.permission.CAMERA", "tools stop", "destroy", "tools destroy"), events);
    }

    @Test
    public void theBackKeyStopsAtAnSdkWindowThatClaimsIt() {
        KGLifecycleUnityPlayerActivity activity =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        // A page window with an empty JSON argument and a null third argument.
        SdkWebView window = new SdkWebView("about:blank", "{}", null);
        KGWindowManager.add(window);
        // Main-thread work started by the add finishes before the key press.
        shadowOf(Looper.getMainLooper()).idle();

        // onKeyDown returns true when the window takes the key: the window detaches and the
        // activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isDetached());
        assertFalse(activity.isFinishing());
    }
}
