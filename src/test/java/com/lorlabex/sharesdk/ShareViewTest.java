/*
 * Builds KGShareViewImpl panels from a JSON array of channel names and a fixed info map. Each
 * panel is shown on a plain Robolectric activity through KGTools.showKGView. The tests then check
 * the icons, the texts, the VK share intent, the toast and the reported result. Every result
 * string goes through the KGShareSDK callback into results, and tearDown sets that callback back
 * to null so later tests do not write into this list.
 */
package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.lorlabex.sharesdk.view.KGShareViewImpl;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.ViewTree;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    private Activity activity;
    /**
     * Each entry is one result as JSON text; the tests parse the first one.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        KGShareSDK.getInstance().setCallback(results::add);
    }

    @After
    public void tearDown() {
        KGShareSDK.getInstance().setCallback(null);
    }

    /**
     * Every panel gets click_close 1; content and link are the two parts of the shared text.
     */
    private KGShareViewImpl show(String channels) throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("intro", "Share and win");
        info.put("reward", "Gold x100");
        info.put("click_close", 1);
        info.put("content", "Come and play");
        info.put("link", "https://example.invalid/game");
        KGShareViewImpl view = new KGShareViewImpl(activity, new JSONArray(channels), info);
        KGTools.showKGView(view);
        // Runs posted main-thread work so the panel is complete before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void panelShowsOneIconPerChannelTheIntroAndTheRewardBadge() throws Exception {
        KGShareViewImpl view = show("[\"facebook\", \"instagram\", \"vk\"]");

        // Three channels give three icons, so four images in all.
        List<ImageView> images = ViewTree.all(view, ImageView.class);
        // three channel icons, then the reward badge
        assertEquals(4, images.size());
        for (ImageView image : images) {
            assertNotNull(image.getDrawable());
        }
        // The first and third icons share one parent, so all channel icons sit in a single
        // container.
        assertSame(images.get(0).getParent(), images.get(2).getParent());
        assertNotNull(ViewTree.text(view, "Share and win"));
        assertNotNull(ViewTree.text(view, "Gold x100"));
    }

    @Test
    public void vkSharesThroughTheSystemToTheVkApp() throws Exception {
        PackageInfo vk = new PackageInfo();
        vk.packageName = "com.vkontakte.android";
        // Registers a package with the VK app's name in the shadow package manager, so the panel
        // sees VK as installed.
        shadowOf(activity.getPackageManager()).installPackage(vk);
        KGShareViewImpl view = show("[\"facebook\", \"vk\"]");

        // Icons follow the channel order, so index 1 is vk and index 0 is facebook.
        ViewTree.all(view, ImageView.class).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.vkontakte.android", intent.getPackage());
        // The shared text is the content, a newline, then the link.
        assertEquals("Come and play\nhttps://example.invalid/game", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(KGShareSDK.CODE_SUCCESS, new JSONObject(results.get(0)).getInt("code"));
        // click_close 1: the panel closes after the tap
        assertNull(view.getParent());
    }

    @Test
    public void vkWithoutTheAppShowsTheTipAndReportsIt() throws Exception {
        KGShareViewImpl view = show("[\"vk\"]");

        ViewTree.all(view, ImageView.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No activity is started when the app is missing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("VK not installed!", ShadowToast.getTextOfLatestToast());
        JSONObject result = new JSONObject(results.get(0));
        // The result reports the not-installed code, with the same text as the toast.
        assertEquals(KGShareSDK.CODE_NOT_INSTALLED, result.getInt("code"));
        assertEquals("VK not installed!", result.getString("msg"));
    }
}
