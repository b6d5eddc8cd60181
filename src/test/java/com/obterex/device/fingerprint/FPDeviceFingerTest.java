/*
 * Checks FPDeviceFinger against a local DeviceFingerServer: one init must deliver one token and
 * one id, store them in FunSPref and make them readable through the getters. A callback registered
 * afterwards, and a second init, must get the stored pair replayed at once. With no smPrivateHost
 * in the config, no token arrives and the stored token is the empty string.
 */
package com.obterex.device.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunSPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFingerServer;

@RunWith(RobolectricTestRunner.class)
public class FPDeviceFingerTest {

    /**
     * The lists are copy-on-write because callbacks may come from another thread while the test
     * reads them; errors are ignored.
     */
    static class Heard implements DeviceFingerCallback {
        final List<String> tokens = new CopyOnWriteArrayList<>();
        final List<String> ids = new CopyOnWriteArrayList<>();

        @Override
        public void onDeviceId(String deviceId) {
            ids.add(deviceId);
        }

        @Override
        public void onDeviceToken(String token) {
            tokens.add(token);
        }

        @Override
        public void onError(String message) {
        }
    }

    @Test
    public void deliversStoresAndReplaysTheTokenAndTheId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // Port 0 gives a free port, and the server's url() goes into the config.
        DeviceFingerServer server = DeviceFingerServer.start(0);
        try {
            // smPrivateHost points the SDK at the local server; the other keys are fixed values
            // for the test.
            String conf = new JSONObject().put("smOrganization", "org1").put("smAppId", "game1")
                    .put("smPublicKey", "pk").put("smPrivateHost", server.url()).toString();
            Heard first = new Heard();
            FPDeviceFinger.initDeviceFinger(conf, first);
            // The wait ends on the id alone, so the token must already have been delivered when
            // the id arrives.
            for (int i = 0; i < 500 && first.ids.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, first.tokens.size());
            assertEquals(1, first.ids.size());
            String token = first.tokens.get(0);
            String id = first.ids.get(0);
            // A token must begin with "SM", and the id must be 32 characters long.
            assertTrue(token, token.startsWith("SM"));
            assertEquals(32, id.length());

            // The pair must be stored under these two preference keys and come back from both
            // getters.
            assertEquals(token, FunSPref.getStr(activity, "fp_device_token_sp"));
            assertEquals(id, FunSPref.getStr(activity, "fp_device_id_sp"));
            assertEquals(token, FunDevice.getFpDeviceToken());
            assertEquals(id, FPDeviceFinger.getFpDeviceId());

            Heard later = new Heard();
            // No looper is idled after registering, so the replay must happen within
            // registerCallback itself.
            FPDeviceFinger.registerCallback(later);
            assertEquals(List.of(token), later.tokens);
            assertEquals(List.of(id), later.ids);

            // Another start replays the stored pair at once, before the service answers again.
            Heard again = new Heard();
            FPDeviceFinger.initDeviceFinger(conf, again);
            // These reads come before any idling, so the stored pair must be delivered inside
            // initDeviceFinger.
            assertEquals(token, again.tokens.get(0));
            assertEquals(id, again.ids.get(0));
        } finally {
            server.stop();
        }
    }

    /** Without a private host there is no service: no token, no id, nothing stored. */
    @Test
    public void withoutAHostNothingArrives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        Heard heard = new Heard();
        FPDeviceFinger.initDeviceFinger("{\"smOrganization\":\"org1\",\"smAppId\":\"game1\"}", heard);
        // Nothing should arrive, so a fixed 300 ms pause and one idle give any background work its
        // chance to show up.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.tokens.toString(), heard.tokens.isEmpty());
        // A key that was never stored must read as the empty string, not null.
        assertNotNull(FunSPref.getStr(activity, "fp_device_token_sp"));
        assertEquals("", FunSPref.getStr(activity, "fp_device_token_sp"));
    }
}
