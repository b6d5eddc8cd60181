/*
 * Robolectric tests that show the SDK's hint view and loading view through KGTools.showKGView.
 * They check that each view is placed in the current activity's content view and registered in
 * KGWindowManager under its class, and that both are removed on close. Before each test, setUp
 * gives KGTools a freshly resumed activity. Every assertion about the view tree is made after
 * posted work has run, with the main looper idled, except in the loading test, which checks
 * attachment directly.
 */
package com.lorlabex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorlabex.common.view.impl.KGHintViewImpl;
import com.lorlabex.common.view.impl.LoadingImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.ViewTree;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests assert that shown views land in this activity's content, so this must happen
        // before any showKGView call.
        KGTools.setCurrentActivity(activity);
        content = KGTools.getActivityContentView(activity);
    }

    @Test
    public void hintViewShowsTextsRunsButtonListenersAndCloses() {
        List<String> clicks = new ArrayList<>();
        KGHintView view = new KGHintViewImpl()
                .setTitleText("Notice")
                .setMessage("Server is down")
                .setTimeText("00:30")
                .setFirstBtnText("Retry")
                .setSecondBtnText("Quit")
                .setFirstBtnClickListener((v, target) -> clicks.add("first " + (v == target)))
                .setSecondBtnClickListener((v, target) -> clicks.add("second"));
        KGTools.showKGView(view);
        // Running the looper is what makes the hint's texts and parent visible to the assertions
        // that follow.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ViewTree.text(view, "Notice"));
        assertNotNull(ViewTree.text(view, "Server is down"));
        assertNotNull(ViewTree.text(view, "00:30"));
        assertSame(view, KGWindowManager.getNativeWindow(KGHintViewImpl.class));
        // both buttons sit in the button row
        assertSame(view.rl_btns, ViewTree.text(view, "Retry").getParent());
        assertSame(view.rl_btns, ViewTree.text(view, "Quit").getParent());

        ViewTree.text(view, "Retry").performClick();
        ViewTree.text(view, "Quit").performClick();
        // "first false" records that the listener's two arguments are different objects, and the
        // order matches the clicks.
        assertEquals(List.of("first false", "second"), clicks);
        // Buttons that have their own listeners leave the hint open.
        assertSame(content, view.getParent());

        // the close view has no listener: it closes the window
        view.iv_close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        // Closing also drops the KGWindowManager entry, so a lookup by class returns null.
        assertNull(KGWindowManager.getNativeWindow(KGHintViewImpl.class));
    }

    @Test
    public void singleButtonWithoutListenerClosesTheHint() {
        KGHintView view = new KGHintViewImpl().setTitleText("Done").setSecondBtnText("OK");
        KGTools.showKGView(view);
        shadowOf(Looper.getMainLooper()).idle();

        // With only the second button's text set, the button row holds a single child; clicking it
        // with no listener closes the hint.
        assertEquals(1, view.rl_btns.getChildCount());
        ViewTree.text(view, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
    }

    @Test
    public void loadingSpinsWhileAttachedAndStopsWhenDetached() {
        LoadingImpl loading = new LoadingImpl(activity);
        // The loading view has no animation until it is shown.
        assertNull(loading.getAnimation());

        // attached at once (the looper isn't run: the endless animation keeps posting frames)
        KGTools.showKGView(loading);
        assertNotNull(loading.getAnimation());
        assertTrue(loading.getAnimation().getDuration() > 0);
        assertNotNull(loading.getBackground());

        // This close is seen without idling: the parent, the animation and the detached state all
        // change synchronously.
        loading.closeCurrentWindow();
        assertNull(loading.getParent());
        assertNull(loading.getAnimation());
        assertTrue(loading.isDetached());
    }
}
