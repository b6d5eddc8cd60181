/*
 * Exercises KGGuard end to end against DeviceFingerServer, a local server on a free port that the
 * config names as the private host. start sets up an activity, starts the server and initialises
 * KGGuard with that config and a callback that appends every result JSON to results. The tests
 * then send JSON commands, each with a method and optional parameters, through sendMessageToSdk.
 * They match the replies by their "type" field through await, which alternates idling the main
 * looper with scanning results. Each test clears results before a command, so earlier replies
 * can't satisfy the next wait.
 */
package com.lorlabex.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.DeviceFingerServer;

@RunWith(RobolectricTestRunner.class)
public class KGGuardTest {
    private DeviceFingerServer server;
    /**
     * A CopyOnWriteArrayList lets await iterate while results are still being appended by
     * callbacks.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        // Port 0 lets the system pick a free port; url() then carries it into the config.
        server = DeviceFingerServer.start(0);
        String conf = new JSONObject().put("smOrganization", "org1").put("smAppId", "game1")
                .put("smPrivateHost", server.url()).toString();
        KGGuard.Instance().initWithConfig(conf, results::add);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Up to 500 rounds of idle, scan and a 10 ms sleep, so about five seconds of sleeping in
     * total. It returns the first match in arrival order, or fails listing everything received.
     */
    private JSONObject await(Predicate<JSONObject> which) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject r : results) {
                if (which.test(r)) {
                    return r;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result among " + results);
    }

    private static Predicate<JSONObject> type(String type) {
        // optString yields an empty string when "type" is missing, so untyped results never match
        // a non-empty type.
        return r -> type.equals(r.optString("type"));
    }

    /** The token and the fp device id come back as the JSON KGGuard builds; getSmDeviceId and smTrack use them. */
    @Test
    public void initHandsOnTheIdAndTokenAndTheSmMethodsUseThem() throws Exception {
        // Init produces both results; since await scans the whole list, they may arrive in either
        // order.
        JSONObject token = await(type("sm_device_id"));
        JSONObject id = await(type("fp_deviceId"));
        assertEquals(0, token.getInt("code"));
        assertEquals("ok", token.getString("message"));
        assertTrue(token.getString("data").startsWith("SM"));
        assertEquals(0, id.getInt("code"));
        // The token starts with "SM" and the fp device id is 32 characters long.
        assertEquals(32, id.getString("data").length());

        results.clear();
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
        // The token returned on request equals the one delivered at init.
        assertEquals(token.getString("data"), await(type("sm_device_id")).getString("data"));

        KGGuard.Instance().sendMessageToSdk("{\"method\":\"smTrack\",\"parameters\":{\"eventId\":\"login\",\"viewId\":\"main\"}}");
        // Events reach the server off the main looper, so this loop only sleeps, for up to 500
        // rounds of 10 ms.
        for (int i = 0; i < 500 && server.events().isEmpty(); i++) {
            Thread.sleep(10);
        }
        JSONObject event = server.events().get(0);
        assertEquals("login", event.getString("eventId"));
        assertEquals("main", event.getString("viewId"));
        // The tracked event carries the token as its deviceId.
        assertEquals(token.getString("data"), event.getString("deviceId"));
    }

    /** A captcha can't be solved here: "Verify" fails (1005); no captcha id is an init failure (SDK 1004 -> 1001). */
    @Test
    public void displayCaptchaReportsTheCheckAndMapsErrorCodes() throws Exception {
        // Waiting for init to finish keeps its results out of the captcha assertions.
        await(type("fp_deviceId"));
        results.clear();
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"lang\":\"ja\"}}");
        JSONObject error = await(type("verification_error"));
        assertEquals(KGGuard.ERROR_INIT_FAILED, error.getInt("code"));

        results.clear();
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"c1\"}}");
        // Idling lets the captcha dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup panel = (ViewGroup) dialog.findViewById(android.R.id.content);
        Button verify = find(panel, "Verify");
        assertEquals("the close button is hidden by default", null, find(panel, "Close"));
        verify.performClick();
        JSONObject failed = await(type("verification_error"));
        assertEquals(KGGuard.ERROR_VALIDATE, failed.getInt("code"));
        // A failed verification also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    /** Closing the captcha only logs; a message without a method is logged and ignored. */
    @Test
    public void closingAndMessagesWithoutAMethodGiveNoResult() throws Exception {
        await(type("fp_deviceId"));
        results.clear();
        // Setting isHideCloseButton to false is what makes the Close button exist.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"c1\",\"isHideCloseButton\":false}}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find((ViewGroup) dialog.findViewById(android.R.id.content), "Close").performClick();
        KGGuard.Instance().sendMessageToSdk("{\"parameters\":{\"captchaId\":\"c1\"}}");
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"unknown\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // None of the close, the message without a method or the unknown method adds a result.
        assertEquals(0, results.size());
    }

    /**
     * Depth-first search returning the first Button whose text equals the given string, or null;
     * contentEquals compares against the CharSequence without converting it.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
