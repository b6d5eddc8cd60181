/*
 * Checks KGWindowManager as a stack of windows: windows are added to the activity content, found
 * by id or type, and closed by id, by object or by group. It also checks how the back key treats
 * the top window. Manager state outlives a single test, so setUp closes any window still
 * registered, and tearDown cleans them all. window() builds an SdkWebView, gives it a group and an
 * id, and adds it.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.webview.SdkWebView;
import com.lorlabex.tools.widget.INativeWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGWindowManagerTest {

    private ViewGroup content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        content = KGTools.getActivityContentView(activity);
        // windows that earlier tests left in the manager
        INativeWindow left;
        // The 100-round cap stops the loop even if closing a window does not remove it from the
        // manager.
        for (int i = 0; i < 100 && (left = KGWindowManager.getNativeWindow(INativeWindow.class)) != null; i++) {
            KGWindowManager.closeWindow(left);
        }
    }

    @After
    public void tearDown() {
        KGWindowManager.cleanAllNativeWindow();
    }

    private SdkWebView window(String group, String id) {
        // Option JSON with show_close 1; no third argument is passed.
        SdkWebView window = new SdkWebView("about:blank", "{\"show_close\":1}", null);
        window.setWindowGroupAndId(group, id);
        KGWindowManager.add(window);
        return window;
    }

    @Test
    public void windowsAreAddedFoundAndClosedByIdAndByGroup() {
        SdkWebView pay1 = window("pay", "pay-1");
        SdkWebView pay2 = window("pay", "pay-2");
        SdkWebView share = window("share", "share-1");

        assertSame(content, pay1.getParent());
        assertSame(pay2, KGWindowManager.getNativeWindow("pay-2"));
        // A lookup by class returns the most recently added match, here share rather than pay2.
        assertSame(share, KGWindowManager.getNativeWindow(SdkWebView.class));

        KGWindowManager.closeWindow("share-1");
        assertNull(share.getParent());
        assertNull(KGWindowManager.getNativeWindow("share-1"));
        // With share closed, the latest SdkWebView is pay2 again.
        assertSame(pay2, KGWindowManager.getNativeWindow(SdkWebView.class));

        KGWindowManager.closeWindowsByGroup("pay");
        assertNull(pay1.getParent());
        assertNull(pay2.getParent());
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.class));
    }

    @Test
    public void windowShownThroughShowKGViewIsKeptToo() {
        SdkWebView window = new SdkWebView("about:blank", "{}", null);
        window.setWindowIdentifier("discord");
        KGTools.showKGView(window);
        // showKGView also registers the window under its identifier.
        assertSame(window, KGWindowManager.getNativeWindow("discord"));

        KGWindowManager.closeWindow(window);
        assertNull(window.getParent());
        assertNull(KGWindowManager.getNativeWindow("discord"));
    }

    @Test
    public void backKeyClosesTheTopWindowThatAllowsIt() {
        // With no windows, the back key is not consumed.
        assertFalse(KGWindowManager.isConsumeBackPressed());

        SdkWebView bottom = window("g", "bottom");
        SdkWebView locked = window("g", "locked");
        locked.setCancelable(false);

        // the top window holds the key but stays
        assertTrue(KGWindowManager.isConsumeBackPressed());
        assertSame(content, locked.getParent());

        KGWindowManager.closeWindow(locked);
        // With locked gone, bottom is on top and closes on back because it was not made
        // non-cancelable.
        assertTrue(KGWindowManager.isConsumeBackPressed());
        assertNull(bottom.getParent());

        SdkWebView through = window("g", "through");
        through.setBackPressedThrough(true);
        // A window that lets the key through is closed, but false is returned so the key still
        // reaches the game.
        assertFalse(KGWindowManager.isConsumeBackPressed());
        assertNull(through.getParent());
        // The stack is empty again, so nothing consumes the key.
        assertFalse(KGWindowManager.isConsumeBackPressed());
    }
}
