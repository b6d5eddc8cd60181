/*
 * Checks that the SDK started by KGLifecycleUnityPlayerActivity connects FunViewManager to the KG
 * window layer and the activity's lifecycle to FunSdk. Shown FunViewGroups are added to the
 * activity's content view and registered in KGWindowManager under their view id. Explicit close,
 * closeAllView and the back key all remove both the view and that entry; back closes only the top
 * view, and only if it is cancelable. The last test registers a lifecycle callback before building
 * the activity, then drives pause, an activity result and stop, and records which callbacks fire.
 */
package com.lorlabex.obterex.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunBaseAgentTest {

    /**
     * The view id is also the key that KGWindowManager.getNativeWindow looks it up by.
     */
    private static FunViewGroup<Object> view(Activity activity, String group, String id, boolean cancelable) {
        FunViewGroup<Object> view = new FunViewGroup<>(activity);
        view.setGroupAndViewId(group, id);
        view.setCancelable(cancelable);
        return view;
    }

    private static void back(Activity activity) {
        // Calls the activity's onKeyDown directly with a down event, with no key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The game's activity starts the SDK, which starts FunBaseAgent: views stand in KGWindowManager. */
    @Test
    public void viewsStandInTheWindowManagerAndTheBackKeyClosesThem() {
        Activity activity = Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        ViewGroup content = KGTools.getActivityContentView(activity);
        FunViewGroup<Object> login = view(activity, "fp-user-center", "fp-login", true);
        FunViewGroup<Object> dialog = view(activity, "fp-user-center", "fp-dialog2", false);

        FunViewManager.showView(login);
        assertSame(content, login.getParent());
        assertNotNull(KGWindowManager.getNativeWindow("fp-login"));
        // Shown after login, this non-cancelable dialog is now the top view.
        FunViewManager.showView(dialog);

        // The top view can't be cancelled: nothing closes.
        back(activity);
        assertSame(content, dialog.getParent());
        // An explicit close by group and id works even when the view can't be cancelled.
        FunViewManager.closeView("fp-user-center", "fp-dialog2");
        assertNull(dialog.getParent());
        assertNull(KGWindowManager.getNativeWindow("fp-dialog2"));

        // Now the login view is on top and the back key closes it.
        back(activity);
        assertNull(login.getParent());
        assertNull(KGWindowManager.getNativeWindow("fp-login"));
    }

    @Test
    public void closeAllViewClosesOnlyThatGroup() {
        Activity activity = Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        FunViewGroup<Object> a = view(activity, "fp-user-center", "a", true);
        FunViewGroup<Object> b = view(activity, "fp-user-center", "b", true);
        FunViewGroup<Object> other = view(activity, "other", "c", true);
        FunViewManager.showView(a);
        FunViewManager.showView(b);
        FunViewManager.showView(other);

        // Only views in the named group close; view c in "other" stays attached and registered.
        FunViewManager.closeAllView("fp-user-center");
        assertNull(a.getParent());
        assertNull(b.getParent());
        assertNotNull(other.getParent());
        assertNotNull(KGWindowManager.getNativeWindow("c"));
        // A view can also close itself, whatever its group.
        other.closeCurrentView();
        assertNull(other.getParent());
    }

    /** The activity's lifecycle reaches the callbacks registered on FunSdk. */
    @Test
    public void theActivityLifecycleReachesFunSdk() {
        List<String> heard = new ArrayList<>();
        // The callback is registered before the activity is built, so it hears the resume that
        // setup drives.
        FunSdk.registerLifecycleCallback("test", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onResumed() {
                heard.add("resumed");
            }

            @Override
            public void onPaused() {
                heard.add("paused");
            }

            @Override
            public void onStopped() {
                heard.add("stopped");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                heard.add("result " + requestCode + " " + resultCode);
            }
        });
        ActivityController<KGLifecycleUnityPlayerActivity> controller =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        controller.pause();
        // Request code 7 is answered by the shadow's receiveResult with RESULT_OK and an empty
        // intent.
        controller.get().startActivityForResult(new Intent("x"), 7);
        org.robolectric.Shadows.shadowOf(controller.get()).receiveResult(new Intent("x"), Activity.RESULT_OK, new Intent());
        controller.stop();
        // FunSdk is called statically, so the key is set to null before asserting, keeping this
        // callback away from other tests.
        FunSdk.registerLifecycleCallback("test", null);
        // Only the four overridden methods record anything, and "resumed" must come first.
        assertEquals("resumed", heard.get(0));
        assertTrue(heard.toString(), heard.contains("paused"));
        assertEquals("stopped", heard.get(heard.size() - 1));
        // The forwarded result must be heard exactly once, not repeated.
        assertEquals(heard.toString(), 1, heard.stream().filter(s -> s.equals("result 7 " + Activity.RESULT_OK)).count());
    }
}
