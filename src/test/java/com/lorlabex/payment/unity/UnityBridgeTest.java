/*
 * Tests the regional payment bridge: initWithConfig takes one JSON string holding userInfo,
 * screenOffset and one entry per pay channel, and pay then answers through CALLBACK. The config
 * helper builds that string, and each test opens its own UnityMessages so only its own answers are
 * counted. The tests cover user fields merged into each channel's config, failed inits, queued
 * messages, unknown channel types, secrets kept out of logs, and closing payment windows by group.
 */
package com.lorlabex.payment.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.lorlabex.payment.KGPay;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private static final String CALLBACK = "nativeSoutheastAsiaCallback";
    /**
     * The user fields merged into every channel's config. paymentId comes back as appServId.
     */
    private static final String USER = "\"userInfo\":{\"gameId\":\"g1\",\"paymentId\":\"s7\",\"gameUid\":\"u9\","
            + "\"fpid\":\"f3\",\"lang\":\"en\",\"pkgChannel\":\"gp\"}";

    @Before
    public void setUp() {
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        UnityBridge.setGameObject("PayObject");
    }

    /**
     * Builds the init JSON string. For example, config("razer") gives
     * {USER,"screenOffset":12,"payChannelInfo":[{"payChannel":"razer","key":"k-razer"}]}. A comma
     * goes before every entry except the first, because arr is still empty then.
     */
    private static String config(String... channels) {
        StringBuilder arr = new StringBuilder();
        for (String c : channels) {
            arr.append(arr.length() == 0 ? "" : ",").append("{\"payChannel\":\"").append(c).append("\",\"key\":\"k-").append(c).append("\"}");
        }
        return "{" + USER + ",\"screenOffset\":12,\"payChannelInfo\":[" + arr + "]}";
    }

    private static JSONObject last(UnityMessages unity) throws Exception {
        List<String> texts = unity.texts(CALLBACK);
        return new JSONObject(texts.get(texts.size() - 1));
    }

    @Test
    public void eachChannelIsInitedWithUserFieldsAndAnswersItsPay() throws Exception {
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.initWithConfig(config("web_pay_vn", "razer", "mycard"));
            for (String type : new String[]{"web_pay_vn", "razer", "mycard"}) {
                UnityBridge.pay(type, "gem_60", "cargo-" + type);
                JSONObject answer = last(unity);
                // Each of the three channels answers its own pay with code -1. The channel's
                // config in the answer holds the user fields, the channel key and screenOffset 12.
                assertEquals(-1, answer.getInt("code"));
                assertEquals("gem_60", answer.getString("goodsInfo"));
                assertEquals("cargo-" + type, answer.getString("extraData"));
                JSONObject cfg = answer.getJSONObject("config");
                assertEquals(type, cfg.getString("payChannel"));
                assertEquals("k-" + type, cfg.getString("key"));
                assertEquals("g1", cfg.getString("gameId"));
                assertEquals("s7", cfg.getString("appServId"));
                assertEquals("u9", cfg.getString("gameUid"));
                assertEquals("f3", cfg.getString("fpid"));
                assertEquals("gp", cfg.getString("pkgChannel"));
                // appotaGameId is absent from the input but comes back as an empty string.
                assertEquals("", cfg.getString("appotaGameId"));
                assertEquals(12, cfg.getInt("screenOffset"));
            }
            // One answer per pay, and init itself sends none.
            assertEquals(3, unity.texts(CALLBACK).size());
        }
    }

    @Test
    public void emptyConfigOrMissingUserFieldAnswersInitFailed() throws Exception {
        try (UnityMessages unity = new UnityMessages()) {
            // These three cases are an empty string, a userInfo that lacks paymentId and other
            // fields, and no userInfo at all. Each one answers INIT_FAILED once.
            UnityBridge.initWithConfig("");
            UnityBridge.initWithConfig("{\"userInfo\":{\"gameId\":\"g1\",\"gameUid\":\"u9\"},\"payChannelInfo\":[]}");
            UnityBridge.initWithConfig("{\"payChannelInfo\":[]}");
            List<String> texts = unity.texts(CALLBACK);
            assertEquals(3, texts.size());
            for (String text : texts) {
                assertEquals(KGPay.INIT_FAILED, new JSONObject(text).getInt("code"));
            }
        }
    }

    @Test
    public void initLogsNoSecretOfTheConfig() {
        KGLog.setDebug(true);
        try {
            ShadowLog.clear();
            // The secret key is added inside userInfo, just before pkgChannel. With debug logging
            // on, no log line may contain its value.
            UnityBridge.initWithConfig(config("razer").replace("\"pkgChannel\"", "\"appotaCheckIdSecretKey\":\"s3cret\",\"pkgChannel\""));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("s3cret"));
            }
        } finally {
            // Debug logging is switched off again even if an assert fails, so other tests see the
            // default.
            KGLog.setDebug(false);
        }
    }

    @Test
    public void unknownTypeGoesToEmptyPayment() {
        try (UnityMessages unity = new UnityMessages()) {
            UnityBridge.initWithConfig(config("razer"));
            // Logs are cleared after init, so only logs from pay are checked.
            ShadowLog.clear();
            UnityBridge.pay("alipay", "gem_60", "cargo");
            assertTrue(unity.texts(CALLBACK).isEmpty());
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KGPay._TAG)) {
                // An unknown type sends nothing to Unity. Instead it logs an error under KGPay's
                // tag that names EmptyPayment and the type.
                logged |= item.type == Log.ERROR && item.msg.contains("[EmptyPayment|pay]") && item.msg.contains("alipay");
            }
            assertTrue(logged);
        }
    }

    @Test
    public void messagesBeforeInitAreDeliveredAfterItNewestFirst() throws Exception {
        try (UnityMessages unity = new UnityMessages()) {
            // The first init fails, so A, B and C arrive before any successful init.
            UnityBridge.initWithConfig("");
            UnityBridge.sendMessageToPayment("{\"n\":\"A\"}");
            UnityBridge.sendMessageToPayment("{\"n\":\"B\"}");
            UnityBridge.sendMessageToPayment("{\"n\":\"C\"}");
            UnityBridge.initWithConfig(config("webpay"));
            UnityBridge.sendMessageToPayment("{\"n\":\"D\"}");
            UnityBridge.pay("webpay", "gem_60", "cargo");
            JSONArray messages = last(unity).getJSONArray("messages");
            StringBuilder order = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) {
                order.append(messages.getJSONObject(i).getString("n"));
            }
            // Messages queued before init come back newest first (C, B, A), and D, sent after
            // init, follows them, so the order is "CBAD".
            assertEquals("CBAD", order.toString());
        }
    }

    @Test
    public void cleanAllKGPaymentWindowClosesKGPayGroupOnly() {
        AtomicInteger payClosed = new AtomicInteger();
        AtomicInteger otherClosed = new AtomicInteger();
        KGWindowManager.add(window(KGPay.class.getName(), payClosed));
        KGWindowManager.add(window(KGPay.class.getName(), payClosed));
        KGWindowManager.add(window("other", otherClosed));
        UnityBridge.cleanAllKGPaymentWindow();
        // Only the two windows in KGPay's group are closed, once each.
        assertEquals(2, payClosed.get());
        assertEquals(0, otherClosed.get());
    }

    /**
     * Builds a window as a dynamic proxy. It reports the given group and counts closeCurrentWindow
     * calls. equals and hashCode go by identity, so two windows with the same group stay distinct.
     * Any other method returns false when it returns boolean, and null otherwise.
     */
    private static INativeWindow window(String group, AtomicInteger closed) {
        return (INativeWindow) Proxy.newProxyInstance(INativeWindow.class.getClassLoader(),
                new Class<?>[]{INativeWindow.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWindowGroup":
                            return group;
                        case "closeCurrentWindow":
                            closed.incrementAndGet();
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }
}
