/*
 * Checks that FunPermissionsUtil.checkPermission reports NEED_REQUEST for the camera until
 * Robolectric grants the permission, and HAS afterwards, including when the type is found by the
 * name "camera". openAppSetting must start the app-details settings screen for this package.
 * Notifications must follow the NotificationManager's enabled switch instead of a runtime
 * permission.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunPermissionsUtilTest {

    @Test
    public void checksAPermissionAndOpensTheAppSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // A fresh Robolectric application holds no runtime permissions, so the camera starts out
        // as needing a request.
        assertEquals(FunPermissionsUtil.PERMISSION_STATE_NEED_REQUEST,
                FunPermissionsUtil.checkPermission(FunPermissionsUtil.PermissionType.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(FunPermissionsUtil.PERMISSION_STATE_HAS,
                FunPermissionsUtil.checkPermission(FunPermissionsUtil.PermissionType.get("camera")));

        FunPermissionsUtil.openAppSetting();
        // The shadow keeps the intents an activity started, so this reads the one openAppSetting
        // started from the activity given to FunSdk.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI must be "package:" followed by this app's package name, which points the
        // settings screen at this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    /** Notifications count as granted while the app may post them, whatever the permission. */
    @Test
    public void notificationsFollowTheNotificationSwitch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        android.app.NotificationManager nm = activity.getSystemService(android.app.NotificationManager.class);
        // Only the switch changes between the two checks, so it alone decides the answer.
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals(FunPermissionsUtil.PERMISSION_STATE_HAS,
                FunPermissionsUtil.checkPermission(FunPermissionsUtil.PermissionType.NOTIFICATION));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(FunPermissionsUtil.PERMISSION_STATE_NEED_REQUEST,
                FunPermissionsUtil.checkPermission(FunPermissionsUtil.PermissionType.NOTIFICATION));
    }
}
