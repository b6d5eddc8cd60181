/*
 * Runs KGCommunity's init, entrance data, page open and close, and image upload against a local
 * CommunityServer. Every init result reaches the test through the results queue. next(type) hands
 * them out by type and parks the others in aside, so their arrival order does not matter. Pages
 * are KGH5View children of the activity's content view. tearDown clears them through
 * KGWindowManager and idles the looper, then stops the server.
 */
package com.lorlabex.sdk_community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import standin.CommunityServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The community jobs against the community server stand-in. The network-error test runs last:
 * its failed v2 init is tried again a minute later and then reaches only its own callback.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KGCommunityTest {

    /**
     * Filled by the init callback; the blocking queue lets next wait up to a minute for each
     * result.
     */
    private final LinkedBlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    /**
     * Results pulled off the queue while another type was wanted; they are only read and changed
     * by the test thread.
     */
    private final List<JSONObject> aside = new ArrayList<>();
    private CommunityServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Game 1001 is registered as shown and 1002 as not shown, which the fallback test relies
        // on; key1 with secret1 is the only app pair, used by the upload test.
        server = new CommunityServer(0).addGame("1001", "Kingdom", true).addGame("1002", "Old Town", false)
                .addApp("key1", "secret1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pages are added to the current activity, which is why shownPage searches this activity's
        // content view.
        KGTools.setCurrentActivity(activity);
    }

    @After
    public void tearDown() {
        // Idling after the cleanup runs any posted removals before the next test builds a new
        // activity.
        KGWindowManager.cleanAllNativeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private void init(String gameId, String baseUrl, String baseUrlV2) throws Exception {
        final JSONObject config = new JSONObject().put("gameId", gameId).put("serverId", "s1").put("gameUid", "u1")
                .put("gameToken", "tok").put("fpid", "f1").put("lang", "en").put("pkgChannel", "gp").put("name", "Ann")
                .put("baseUrl", baseUrl).put("baseUrlV2", baseUrlV2).put("isRequestEntranceData", true);
        // Every result, of any type, is added to the queue; isRequestEntranceData asks for an
        // entranceData result as well as the init result.
        KGCommunity.Instance().initWithConfig(config.toString(), results::add);
    }

    /** The next result of that type; results of other types wait for their own call. */
    private JSONObject next(String type) throws InterruptedException {
        // Removing from the list inside the for-each is allowed only because the method returns at
        // once; another iteration would throw ConcurrentModificationException.
        for (JSONObject result : aside) {
            if (type.equals(result.optString("type")) && aside.remove(result)) return result;
        }
        // The update clause parks each result of another type; a poll that times out returns null,
        // which ends the loop and fails.
        for (JSONObject result; (result = results.poll(60, TimeUnit.SECONDS)) != null; aside.add(result)) {
            if (type.equals(result.optString("type"))) return result;
        }
        throw new AssertionError("no " + type + " result");
    }

    private KGH5View shownPage() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        KGH5View page = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof KGH5View) {
                // Fails if two pages are open at once, which is how the repeated openCommunity is
                // checked.
                assertNull("one page only", page);
                page = (KGH5View) content.getChildAt(i);
            }
        }
        return page;
    }

    @Test
    public void legacyInitAnswersThenOpensLandscapePageOnce() throws Exception {
        // An empty baseUrlV2 makes this a legacy-only init with no v2 request.
        init("1001", server.baseUrl(), "");
        final JSONObject init = next("init");
        assertEquals(0, init.getInt("code"));
        assertEquals("ok", init.getString("message"));
        assertEquals(1, init.getJSONObject("data").getInt("show"));
        assertEquals("Kingdom", init.getJSONObject("data").getString("name"));
        // The legacy path is built from the game id: "community/" followed by 1001.
        assertEquals("community/1001", KGCommunity.Instance().getConfig().path);

        final String open = "{\"method\":\"openCommunity\",\"parameters\":{\"articleId\":\"7\",\"extend\":\"from bag\","
                + "\"biTrackKey\":\"bt\",\"name\":\"Bob\",\"vipLV\":\"3\"}}";
        KGCommunity.Instance().sendMessageToSdk(open);
        final KGH5View page = shownPage();
        assertTrue(page instanceof KGH5ViewImpl);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        final String url = shadowOf(page.mWebView).getLastLoadedUrl();
        // The query starts with gameid, sid, fpid and uid taken from the init config in that
        // order.
        assertTrue(url, url.startsWith(server.baseUrl() + "/community/1001?gameid=1001&sid=s1&fpid=f1&uid=u1&"));
        // Message parameters are renamed in the URL, for example biTrackKey becomes track_key and
        // vipLV becomes vip_lv, and the name Bob from the message is used instead of Ann from the
        // config.
        assertTrue(url, url.contains("&track_key=bt&name=Bob&") && url.contains("&vip_lv=3&"));
        // articleId becomes article_id, and the space in "from bag" is percent-encoded as %20.
        assertTrue(url, url.endsWith("&article_id=7&extend=from%20bag"));

        KGCommunity.Instance().sendMessageToSdk(open);
        KGCommunity.Instance().sendMessageToSdk("{\"method\":\"closeCommunity\"}");
        // Neither the second openCommunity nor closeCommunity may change which page is shown.
        assertEquals(page, shownPage());

        // the back key closes the page and gives the game its orientation back
        assertTrue(KGWindowManager.isConsumeBackPressed());
        assertNull(shownPage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void v2InitAndEntranceDataThenPortraitPageClosedByItsButton() throws Exception {
        // The v2 base differs from the legacy base only in its host name, so the loaded URL shows
        // which base built it.
        init("1001", server.baseUrl(), server.baseUrl().replace("127.0.0.1", "localhost"));
        final JSONObject init = next("init");
        assertEquals("ok", init.getString("message"));
        assertEquals(1, init.getJSONObject("data").getInt("show"));
        final JSONObject entrance = next("entranceData");
        assertEquals(0, entrance.getInt("code"));
        assertEquals("community/v2/1001", entrance.getJSONObject("data").getString("path"));
        // Orientation 1 comes from the v2 entrance data and leads to the portrait page below.
        assertEquals(1, KGCommunity.Instance().getConfig().orientation);

        KGCommunity.Instance().sendMessageToSdk("{\"method\":\"openCommunity\"}");
        final KGH5View page = shownPage();
        assertTrue(page instanceof KGH5ViewPortraitImpl);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        final String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:" + server.baseUrl().split(":")[2] + "/community/v2/1001?"));

        page.getCloseButton().performClick();
        assertNull(shownPage());
        // The close button also removes the page from KGWindowManager, not just from the view
        // tree.
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
    }

    @Test
    public void v2NotShownFallsBackToLegacyInit() throws Exception {
        // Game 1002 is registered as not shown, so the v2 answer leads to the legacy init:
        // orientation stays 0 and the path is the legacy one.
        init("1002", server.baseUrl(), server.baseUrl());
        final JSONObject init = next("init");
        assertEquals("Old Town", init.getJSONObject("data").getString("name"));
        assertEquals(0, KGCommunity.Instance().getConfig().orientation);
        assertEquals("community/1002", KGCommunity.Instance().getConfig().path);
    }

    @Test
    public void serverErrorHidesEntranceAndMapsToCode1() throws Exception {
        // Game 404 is not registered; the server's message is passed through unchanged to both
        // results.
        init("404", server.baseUrl(), server.baseUrl());
        final JSONObject init = next("init");
        assertEquals("no community for game 404", init.getString("message"));
        assertEquals(0, init.getJSONObject("data").getInt("show"));
        final JSONObject entrance = next("entranceData");
        assertEquals(1, entrance.getInt("code"));
        assertEquals("no community for game 404", entrance.getString("message"));
    }

    @Test
    public void uploadImageSignsAndSendsFiles() throws Exception {
        init("1001", server.baseUrl(), "");
        next("init");
        // The list below mixes this File with a String, and only the file is expected to be
        // uploaded, giving one URL.
        final File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // LinkedBlockingQueue rejects null, so a null answer is queued as the text "null".
        final KGApi.UploadCallback callback = data -> answers.add(data == null ? "null" : data);

        KGApi.uploadImage("key1", "secret1", Arrays.asList(image, "not a file"), callback);
        final JSONArray urls = (JSONArray) answers.poll(60, TimeUnit.SECONDS);
        assertEquals(1, urls.length());
        // Reads the uploaded file back through its returned URL to check that the four bytes
        // survived.
        try (InputStream in = new URL(urls.getString(0)).openStream()) {
            assertTrue(Arrays.equals(new byte[]{1, 2, 3, 4}, in.readAllBytes()));
        }

        // a wrong secret makes a sign the server refuses
        KGApi.uploadImage("key1", "other", Arrays.asList(image), callback);
        assertEquals("null", answers.poll(60, TimeUnit.SECONDS));
    }

    @Test
    public void zNetworkErrorMapsToCode2() throws Exception {
        final int closedPort;
        // Binding port 0 and closing the socket gives a port that nothing listens on, at least for
        // the moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        init("1001", server.baseUrl(), "http://127.0.0.1:" + closedPort);
        final JSONObject entrance = next("entranceData");
        assertEquals(2, entrance.getInt("code"));
        // A request that cannot connect maps to code 2, and the message carries the response code
        // -1.
        assertTrue(entrance.getString("message"), entrance.getString("message").contains("code=-1"));
    }
}
