/*
 * Tests the privacy pop-ups: each test builds a view with texts and click listeners, shows it on
 * the current activity, and clicks views found by their text. Every listener records its name in
 * clicks, so a test can compare the order of the buttons pressed. Listeners whose names start with
 * "close" also close the window, which lets tests check that the view leaves its parent. Showing
 * and ticking run the main looper for 100 ms, and closing idles it, before any assert.
 */
package com.lorlabex.privacy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KR_ExitAppPopView;
import com.lorlabex.privacy.impl.view.KR_PrivacyAdapter;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.tools.KGTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.ViewTree;

@RunWith(RobolectricTestRunner.class)
public class PrivacyViewsTest {

    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Names starting with "close" also close the window, so a test can assert the view has left
     * its parent after the looper idles.
     */
    private OnKGClickListener<KGHintView> listener(String name) {
        return (view, target) -> {
            clicks.add(name);
            if (name.startsWith("close")) view.closeCurrentWindow();
        };
    }

    /**
     * Adds the view to the current activity and runs 100 ms of the main looper, so posted layout
     * and show work finish before any lookup.
     */
    private static void show(View view) {
        KGTools.showKGView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fails with the text as its message when no view shows that text.
     */
    private static TextView click(View root, String text) {
        TextView tv = ViewTree.text(root, text);
        assertNotNull(text, tv);
        tv.performClick();
        return tv;
    }

    @Test
    public void japanesePopUpShowsTextsLinksAndButtons() {
        JP_PrivacyPopViewImpl view = new JP_PrivacyPopViewImpl();
        view.setTitleText("Privacy");
        view.setMessage("We keep your data.");
        view.setUseTerms("Terms of use", "https://example.invalid/terms");
        view.setPrivacyPolicy("Privacy policy", "https://example.invalid/policy");
        view.setFirstBtnClickListener(listener("disagree"));
        view.setSecondBtnClickListener(listener("agree"));
        view.setCloseBtnClickListener(listener("close"));
        List<Object> links = new ArrayList<>();
        view.setClickLinkListener((v, link) -> links.add(link));
        show(view);

        assertNotNull(ViewTree.text(view, "Privacy"));
        assertNotNull(ViewTree.text(view, "We keep your data."));
        // The button labels are not set here, so "Disagree" and "Agree" are the view's own
        // defaults.
        click(view, "Disagree");
        click(view, "Agree");
        click(view, "Privacy policy");
        assertEquals(List.of("disagree", "agree"), clicks);
        // A link click passes a Map.Entry whose key is the link URL. Clicking the link adds
        // nothing to clicks.
        assertEquals("https://example.invalid/policy", ((Map.Entry<?, ?>) links.get(0)).getKey());

        closeThroughCloseView(view);
    }

    @Test
    public void koreanPopUpEnablesAgreeOnlyOnceEveryItemIsTicked() throws Exception {
        KGHintView view = new KR_PrivacyPopView()
                .setPrivacyList(new JSONArray("[\"Terms of service\", \"Collection of data\"]"))
                .setTitleText("Consent")
                .setMessage("Please agree to all")
                .setFirstBtnText("Agree all")
                .setSecondBtnText("Later")
                .setFirstBtnClickListener(listener("agree"))
                .setSecondBtnClickListener(listener("later"))
                .setCloseBtnClickListener(listener("close"));
        show(view);

        assertNotNull(ViewTree.text(view, "Consent"));
        assertNotNull(ViewTree.text(view, "Please agree to all"));
        assertNotNull(ViewTree.text(view, "Terms of service"));
        RecyclerView list = ViewTree.all(view, RecyclerView.class).get(0);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView agree = ViewTree.text(view, "Agree all");
        // Agree all stays disabled until every item is ticked. Ticking an item again unticks it:
        // after ticks on 0, 1 and 0, only item 1 is ticked, and a fourth tick on 0 enables the
        // button again.
        assertFalse(agree.isEnabled());

        tick(list, 0);
        assertFalse(agree.isEnabled());
        tick(list, 1);
        assertTrue(agree.isEnabled());
        tick(list, 0);
        assertFalse(agree.isEnabled());
        tick(list, 0);
        assertTrue(agree.isEnabled());

        agree.performClick();
        click(view, "Later");
        assertEquals(List.of("agree", "later"), clicks);
        closeThroughCloseView(view);
    }

    @Test
    public void localPopUpSwapsItsMainButtonByWindowType() {
        KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
        view.setWindowType(1)
                .setTitleText("Privacy notice")
                .setMessage("Read before you play")
                .setFirstBtnText("Accept")
                .setSecondBtnText("Decline")
                .setFirstBtnClickListener(listener("accept"))
                .setSecondBtnClickListener(listener("close decline"));
        show(view);

        assertNotNull(ViewTree.text(view, "Privacy notice"));
        assertNotNull(ViewTree.text(view, "Read before you play"));
        // type 1: the first button is the main one, above the second
        TextView accept = ViewTree.text(view, "Accept");
        TextView decline = ViewTree.text(view, "Decline");
        // With window type 1 only the first button has a background, and it sits above the second.
        assertTrue(accept.getBackground() != null && decline.getBackground() == null);
        assertTrue(accept.getBottom() <= decline.getTop());

        accept.performClick();
        decline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accept", "close decline"), clicks);
        // The "close decline" listener closes the window, and once the looper idles the view has
        // no parent.
        assertNull(view.getParent());
    }

    @Test
    public void exitPopUpShowsTextsAndRunsBothButtons() {
        KGHintView view = new KR_ExitAppPopView()
                .setTitleText("Exit")
                .setMessage("Quit the game?")
                .setFirstBtnText("Stay")
                .setSecondBtnText("Quit")
                .setFirstBtnClickListener(listener("close stay"))
                .setSecondBtnClickListener(listener("quit"));
        show(view);

        assertNotNull(ViewTree.text(view, "Exit"));
        assertNotNull(ViewTree.text(view, "Quit the game?"));
        click(view, "Quit");
        // Quit's listener does not close the window, so the view stays in the activity's content
        // view until Stay closes it.
        assertSame(KGTools.getActivityContentView(KGTools.getActivity()), view.getParent());
        click(view, "Stay");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("quit", "close stay"), clicks);
        assertNull(view.getParent());
    }

    private void closeThroughCloseView(View view) {
        // the close view is the second image, after the frame
        ViewTree.all(view, ImageView.class).get(1).performClick();
        // Closing happens on the looper, so it is idled before the view is checked for a parent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", clicks.get(clicks.size() - 1));
        assertNull(view.getParent());
    }

    private static void tick(RecyclerView list, int position) {
        // The holder is looked up by adapter position, which relies on show having laid the list
        // out. Ticking means clicking its check background.
        KR_PrivacyAdapter.ItemHolder holder = (KR_PrivacyAdapter.ItemHolder) list.findViewHolderForAdapterPosition(position);
        holder.ivCheckBg.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
