/*
 * Sends payment init, pay and consume through UnityBridge with no paid billing set, and checks
 * what reaches Unity: bad input gets no callback, init reports its products and pay fails but
 * still returns the payload.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class PaymentBridgeTest {

    @Test
    public void initAndPayReachUnityWithWhatTheIapComputed() throws Exception {
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        UnityBridge.setGameObjectName("KGSDK");
        try (UnityMessages unity = new UnityMessages()) {
            // an empty list and a purchase that is not JSON are dropped without a callback
            UnityBridge.paymentInit("");
            UnityBridge.consumePurchase("not json");
            // Only this call produces the single init callback counted below.
            UnityBridge.paymentInit("[\"coins_100\"]");
            // Callbacks arrive through the main looper, so it is idled after init and again after
            // pay.
            shadowOf(Looper.getMainLooper()).idle();
            UnityBridge.pay("coins_100", "order-1");
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, unity.texts("paymentInitFinishCallback").size());
            JSONObject init = new JSONObject(unity.texts("paymentInitFinishCallback").get(0));
            assertEquals("coins_100", init.getJSONArray("products").getJSONObject(0).getString("productId"));
            JSONObject pay = new JSONObject(unity.texts("payFinishCallback").get(0));
            // With nothing set up to pay, pay answers with a nonzero code yet keeps the order's
            // payload.
            assertNotEquals(0, pay.getInt("code"));
            assertEquals("order-1", pay.getString("payload"));
            // The consume of text that is not JSON produced no callback at all.
            assertTrue(unity.texts("consumePuchaseFinishCallback").isEmpty());
        }
    }
}
