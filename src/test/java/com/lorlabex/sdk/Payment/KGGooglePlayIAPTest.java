/*
 * Drives paid Google Play purchases through UnityBridge while PaidBilling signs them with a
 * private key the test chooses, and checks what reaches Unity in payFinishCallback and
 * consumePuchaseFinishCallback. A purchase counts as paid only when its signature verifies against
 * the public key in the config's googlePlayIAPBase64Key. Each test starts from a fresh config,
 * with payment already initialised for two products.
 */
package com.lorlabex.sdk.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.PaidBilling;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.sdk.UnityBridge;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.UnityMessages;

/** Paid purchases through com.lorlabex.sdk.UnityBridge (PaymentBridgeTest has the unpaid ones). */
@RunWith(RobolectricTestRunner.class)
public class KGGooglePlayIAPTest {
    /**
     * unity collects the callbacks; config is the object KGSDK holds, so a test can set the key
     * after setUp has run.
     */
    private UnityMessages unity;
    private KGSDKConfig config;

    @Before
    public void setUp() {
        KGSDK.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
        config = new KGSDKConfig();
        KGSDK.getInstance().setConfig(config);
        unity = new UnityMessages();
        UnityBridge.setGameObjectName("KGSDK");
        // Both products are initialised; idling the looper lets init finish before any test pays.
        UnityBridge.paymentInit("[\"coins_100\",\"coins_500\"]");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // PaidBilling holds its key statically, so it is cleared so that no key carries into the
        // next test.
        PaidBilling.set(null);
        unity.close();
    }

    /**
     * Callbacks arrive through the main looper, so it is idled first; the latest text for the
     * method is parsed.
     */
    private JSONObject last(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = unity.texts(method);
        return new JSONObject(texts.get(texts.size() - 1));
    }

    private static KeyPair keys() throws Exception {
        // Each call makes a new RSA key pair, so two calls give keys that do not match.
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Test
    public void paidPurchaseSignedWithTheConfigKeyIsConsumed() throws Exception {
        KeyPair keys = keys();
        // The public key, X.509-encoded and in Base64 without line breaks, matches the private key
        // that signs the purchase.
        config.setGooglePlayIAPBase64Key(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        PaidBilling.set(keys.getPrivate());
        // A verified purchase gives code 0, echoes the payload and carries the purchase object.
        UnityBridge.pay("coins_500", "order-2");
        JSONObject pay = last("payFinishCallback");
        assertEquals(0, pay.getInt("code"));
        assertEquals("order-2", pay.getString("payload"));
        JSONObject purchase = pay.getJSONObject("purchase");
        assertEquals("coins_500", purchase.getString("productId"));

        // The purchase JSON from pay is consumed as it came; the callback echoes its
        // purchaseToken.
        UnityBridge.consumePurchase(purchase.toString());
        JSONObject consume = last("consumePuchaseFinishCallback");
        assertEquals(0, consume.getInt("code"));
        assertEquals(purchase.getString("purchaseToken"), consume.getString("purchaseToken"));

        UnityBridge.consumePurchase(purchase.toString());
        // Consuming the same purchase a second time answers with code 8.
        assertEquals(8, last("consumePuchaseFinishCallback").getInt("code"));
    }

    @Test
    public void purchaseThatFailsVerificationIsNotPaid() throws Exception {
        PaidBilling.set(keys().getPrivate());
        UnityBridge.pay("coins_100", "order-3");
        JSONObject noKey = last("payFinishCallback");
        // With no key configured the purchase cannot be verified: code 6 and no purchase field.
        assertEquals(6, noKey.getInt("code"));
        assertFalse(noKey.has("purchase"));

        // A key from another pair fails verification the same way, while the payload is still
        // returned.
        config.setGooglePlayIAPBase64Key(Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP));
        UnityBridge.pay("coins_100", "order-4");
        JSONObject otherKey = last("payFinishCallback");
        assertEquals(6, otherKey.getInt("code"));
        assertEquals("order-4", otherKey.getString("payload"));
        assertFalse(otherKey.has("purchase"));
    }
}
