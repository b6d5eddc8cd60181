/*
 * Drives the static UnityBridge calls under Robolectric and checks what each call leaves behind:
 * the alert dialog's texts and buttons, the system notification state and settings intent, and
 * JSON text read from the assets. Each test first builds and sets up a
 * KGLifecycleUnityPlayerActivity. After a call that shows something, the main looper is idled so
 * the dialog can be found and inspected.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void showMessageBoxShowsTheTextsAndOkClosesIt() {
        // Every test here sets up this activity before its first UnityBridge call.
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        UnityBridge.showMessageBox("Notice", "Update ready", "OK", "Cancel");
        // Runs whatever the call posted to the main thread, so getLatestAlertDialog finds the new
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<TextView> texts = new ArrayList<>();
        // Walks the whole decor view because the title, the message and the buttons sit in
        // different parts of the platform dialog layout.
        collect(dialog.getWindow().getDecorView(), texts);
        List<String> shown = new ArrayList<>();
        Button ok = null;
        for (TextView text : texts) {
            // A Button is also a TextView, so labels are collected along with title and message;
            // OK is matched ignoring case so a label drawn in capitals still matches.
            if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) shown.add(text.getText().toString());
            if (text instanceof Button && "OK".equalsIgnoreCase(text.getText().toString())) ok = (Button) text;
        }
        // The collected list is the failure message, so a failing run shows what was on screen.
        assertTrue(shown.toString(), shown.contains("Notice") && shown.contains("Update ready"));
        // a second box opens before the first is closed; OK on the first closes the first
        UnityBridge.showMessageBox("Notice", "Second", "OK", "Cancel");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // ok still refers to the first dialog's button; if no OK label was found, this line throws
        // NullPointerException.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void notificationsFollowTheSystemAndTheSettingOpensForThisApp() {
        KGLifecycleUnityPlayerActivity activity =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(UnityBridge.isNotificationEnable());

        UnityBridge.openNotificationSetting();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent must open the app-level notification screen, with this package named in the
        // extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void getAssetsJsonConfigReadsAJsonFileFromTheAssets() throws Exception {
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        // KGTwitterConfig.json has to be present in the assets; the returned text is parsed here
        // to prove it is a JSON object.
        JSONObject config = new JSONObject(UnityBridge.getAssetsJsonConfig("KGTwitterConfig.json"));
        assertTrue(config.has("oauth_consumer_key"));
        // Both a missing file and a null name give null rather than an exception.
        assertNull(UnityBridge.getAssetsJsonConfig("missing.json"));
        assertNull(UnityBridge.getAssetsJsonConfig(null));
        assertFalse(UnityBridge.isMiuiPreinstallApp());
    }

    /**
     * Depth-first, parent before children, so TextViews are appended in layout order.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
