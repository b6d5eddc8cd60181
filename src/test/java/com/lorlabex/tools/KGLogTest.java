/*
 * Checks small helpers: StrUtil.formatStr placeholders, KGLog's debug switch (read back through
 * ShadowLog), KGHttp.encode, JsonUtil's fallbacks for bad input and UIUtil.calculateScale. The
 * KGLog debug switch keeps its value from one test to the next, so tearDown turns it off again.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lorlabex.tools.http.KGHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGLogTest {

    @After
    public void tearDown() {
        KGLog.setDebug(false);
    }

    @Test
    public void formatPutsEachArgumentInItsPlaceAndLeavesOtherBraces() {
        // {0} appears twice and both places get the first argument.
        assertEquals("itemId:a, payload:b, again:a", StrUtil.formatStr("itemId:{0}, payload:{1}, again:{0}", "a", "b"));
        // KGDiscordHelper's "{0]" and an index past the arguments stay as they are
        assertEquals("missing params | {0] & id {2}", StrUtil.formatStr("missing params | {0] & {1} {2}", "x", "id"));
        // "{}" has no index and stays as it is; a null argument prints as "null".
        assertEquals("{} null", StrUtil.formatStr("{} {0}", (Object) null));
    }

    @Test
    public void debugAndInfoPrintOnlyWhileDebugIsOn() {
        // Before setDebug, the i_F line is dropped and only the warning is printed, which is why
        // three logs are expected, not four.
        KGLog.i_F("kg-test", "pay: {0} & {1}", "sku", 2);
        KGLog.w_F("kg-test", "code: {0}", 7);
        KGLog.setDebug(true);
        // i joins its arguments with no separator: "response: " then 200 then "ok".
        KGLog.i("kg-test", "response: ", 200, "ok");
        KGLog.i_F("kg-test", "pay: {0} & {1}", "sku", 2);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("kg-test");
        assertEquals(3, logs.size());
        assertEquals("code: 7", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("response: 200ok", logs.get(1).msg);
        assertEquals("pay: sku & 2", logs.get(2).msg);
        assertTrue(KGLog.isLogD());
    }

    @Test
    public void encodeIsRfc3986PercentEncoding() {
        // Space becomes %20, plus becomes %2B and star becomes %2A, while ~ - . _ stay as they
        // are; the last character becomes its UTF-8 bytes.
        assertEquals("a%20b%2Bc%2A~-._%26%3D%E4%BD%A0", KGHttp.encode("a b+c*~-._&=你"));
        assertEquals("", KGHttp.encode(null));
    }

    @Test
    public void jsonTextThatDoesNotParseGivesAnEmptyObjectOrArray() {
        // Text that does not parse, and null, give an empty object or array instead of an
        // exception.
        assertEquals(0, JsonUtil.buildJSONObject("not json").length());
        assertEquals(0, JsonUtil.buildJSONArray(null).length());
        JSONObject json = JsonUtil.put("code", 1);
        // The two-argument put starts a new object; the three-argument one adds to the given
        // object, and the key order is kept in the output.
        assertEquals("{\"code\":1,\"data\":\"x\"}", JsonUtil.put(json, "data", "x").toString());
        assertEquals(2, JsonUtil.toList(JsonUtil.buildJSONArray("[\"a\",1]")).size());
    }

    @Test
    public void scaleMatchesLongSideWithLongSide() {
        // Robolectric's default screen is 320x470 px
        float portrait = UIUtil.calculateScale(new int[]{640, 1136});
        float landscape = UIUtil.calculateScale(new int[]{1136, 640});
        // Worked: min(470/1136, 320/640) = min(0.4137, 0.5) = 0.4137; the landscape call must give
        // the same value, so the design's long side is matched with the screen's long side.
        assertEquals(Math.min(470F / 1136, 320F / 640), portrait, 0.0001F);
        assertEquals(portrait, landscape, 0.0001F);
    }
}
