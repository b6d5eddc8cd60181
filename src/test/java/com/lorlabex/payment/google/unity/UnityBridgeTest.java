/*
 * Tests the Google payment bridge: setUp starts it with two SKUs, and each test calls pay or
 * consumePurchase and checks the JSON answer sent to Unity. Answers are posted to the main looper,
 * so last idles it before reading. The codes checked are 0 for success, 1 for unpaid, 4 for an SKU
 * not in the list and 8 for not owned, as the test names read. A paid state only exists while
 * PaidBilling holds a private key, and tearDown clears it.
 */
package com.lorlabex.payment.google.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PaidBilling;
import com.lorlabex.tools.KGTools;

import java.security.KeyPairGenerator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private UnityMessages unity;

    @Before
    public void setUp() {
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        unity = new UnityMessages();
        UnityBridge.setGameObject("GpObject");
        // The SKU list is passed as a JSON array string. Its order is the order of the products
        // array in the init answer.
        UnityBridge.paymentInit("[\"gem_60\",\"gem_300\"]");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Clearing the key stops the paid state from leaking into the next test.
        PaidBilling.set(null);
        unity.close();
    }

    private JSONObject last(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = unity.texts(method);
        // Returns the newest answer for the method. It throws if there has been no answer at all.
        return new JSONObject(texts.get(texts.size() - 1));
    }

    @Test
    public void paymentInitAnswersTheProductList() throws Exception {
        JSONObject answer = last("nativeInitFinishCallback");
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("gem_60", products.getJSONObject(0).getString("productId"));
        assertEquals("gem_300", products.getJSONObject(1).getString("productId"));
    }

    @Test
    public void payOfBothFormsAnswersUnpaid() throws Exception {
        UnityBridge.pay("gem_60", "item-1");
        JSONObject answer = last("nativePayFinishCallback");
        assertEquals(1, answer.getInt("code"));
        assertEquals("gem_60", answer.getString("sku"));
        assertEquals("item-1", answer.getString("itemId"));
        // An unpaid answer carries no purchase object.
        assertFalse(answer.has("purchase"));

        // The three-argument form also passes an account id.
        UnityBridge.pay("gem_300", "item-2", "uid-5");
        answer = last("nativePayFinishCallback");
        assertEquals(1, answer.getInt("code"));
        assertEquals("gem_300", answer.getString("sku"));
        assertEquals("item-2", answer.getString("itemId"));
    }

    @Test
    public void payOfSkuNotInTheListAnswersUnavailable() throws Exception {
        UnityBridge.pay("gem_9999", "item-3");
        JSONObject answer = last("nativePayFinishCallback");
        assertEquals(4, answer.getInt("code"));
        assertEquals("gem_9999", answer.getString("sku"));
    }

    @Test
    public void consumePurchaseAnswersNotOwnedUnlessPaid() throws Exception {
        UnityBridge.consumePurchase("gem_60");
        // Consuming before any purchase answers 8.
        assertEquals(8, last("nativeConsumeFinishCallback").getInt("code"));

        PaidBilling.set(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        UnityBridge.pay("gem_60", "item-4", "uid-5");
        JSONObject paid = last("nativePayFinishCallback");
        assertEquals(0, paid.getInt("code"));
        JSONObject purchase = paid.getJSONObject("purchase");
        assertEquals("uid-5", purchase.getString("obfuscatedAccountId"));

        UnityBridge.consumePurchase("gem_60");
        JSONObject consumed = last("nativeConsumeFinishCallback");
        assertEquals(0, consumed.getInt("code"));
        // A consume uses the token of the purchase made for that SKU. A second consume answers 8
        // again, so each purchase can be consumed only once.
        assertEquals(purchase.getString("purchaseToken"), consumed.getString("purchaseToken"));

        UnityBridge.consumePurchase("gem_60");
        assertEquals(8, last("nativeConsumeFinishCallback").getInt("code"));
    }
}
