/*
 * Checks that UnityBridge's device getters report what the system reports, with locale, time zone,
 * Android ID, storage, battery, network, Play Services and low-RAM state set beforehand through
 * JVM defaults and Robolectric shadows. Locale and time zone are JVM-wide, so the originals are
 * captured when the test object is built and put back after each test.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * JUnit builds a new test object per test, so these hold the defaults from before each test
     * changes them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void theBridgesGettersAnswerFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("de", "AT"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // 4096-byte blocks: 2 GB in all, 100 MB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 524288, 25600, 25600);
        // Level 40 of scale 200 is 20 percent, the level getBatteryInfo reports below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is given a Wi-Fi transport, so getNetworkInfo answers "wifi".
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        // An empty config is enough for the getters.
        UnityBridge.initNativeSDK("{}");

        assertEquals("de", UnityBridge.getDeviceLanguage());
        assertEquals("AT", UnityBridge.getCountryCode());
        assertEquals("Asia/Tokyo", UnityBridge.getCurrentTimeZone());
        assertEquals("a1b2c3", UnityBridge.getAndroidId());
        String deviceId = UnityBridge.getDeviceId();
        // The device ID is the name-based UUID of the Android ID's bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), deviceId);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // After the Android ID changes, the device ID stays the one computed first.
        assertEquals(deviceId, UnityBridge.getDeviceId());
        assertEquals("Android", UnityBridge.getOsName());
        assertEquals(Build.VERSION.RELEASE, UnityBridge.getOsVersion());
        assertEquals(Build.BRAND, UnityBridge.getProductName());
        assertEquals(Build.HARDWARE, UnityBridge.getHardWare());
        assertEquals("{\"level\":20,\"charging\":true}", UnityBridge.getBatteryInfo());
        assertEquals("wifi", UnityBridge.getNetworkInfo());
        assertEquals("2", UnityBridge.getRomGB());
        assertEquals(100, UnityBridge.getRemainingStorageMB());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, UnityBridge.getResolutionInfo());
        // Only a positive RAM figure is checked, since the test sets no memory size.
        assertTrue(Long.parseLong(UnityBridge.getRamMB()) > 0);
        // Android 10 and later keep the IMEI from apps
        assertEquals("", UnityBridge.getAndroidIMEI());
    }

    @Test
    public void playServicesAndTheDeviceLevelFollowTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        // With no Play Services package installed the check is false.
        assertFalse(UnityBridge.checkGooglePlayServices());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        // An enabled package under the Play Services name is enough to make the check true.
        shadowOf(app.getPackageManager()).installPackage(gms);
        assertTrue(UnityBridge.checkGooglePlayServices());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        // A low-RAM device gets level 0.
        assertEquals(0, UnityBridge.judgeDeviceLevel());
    }
}
