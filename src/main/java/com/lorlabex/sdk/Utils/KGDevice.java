/*
 * Collects hardware, system, network and identity facts for the SDK as plain strings and numbers.
 * initDeviceInfo fills the public static fields on each call, so they hold "" or 0 until it has
 * run; the getters query the system each time they are called. The advertising id differs:
 * initializeGooglePlayAdId fetches it on a background thread into a volatile field, and
 * getGooglePlayAdId returns "" until that has finished. Files under /proc and /sys are read
 * through readLine, and many failures end in "", null or -1 with a log line instead of an
 * exception.
 */
package com.lorlabex.sdk.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Reads the device's facts for Unity: Build, Locale, TimeZone, ActivityManager, StatFs, /proc,
 * Settings.Secure, network and battery state. initDeviceInfo fills the static fields that the
 * bridge reads; the getters read on each call.
 */
public final class KGDevice {
    private static final String LOG_TAG = "sdk-log-device";

    /**
     * JSON from readBattery; this and the fields below stay "" or 0 until initDeviceInfo runs.
     */
    public static String BATTERY_INFO = "";
    /**
     * One of the names readNetwork returns.
     */
    public static String NETWORK_INFO = "";
    /**
     * Width x height in pixels, e.g. "1080x2400".
     */
    public static String RESOLUTION_INFO = "";
    /**
     * Screen diagonal in inches, one decimal.
     */
    public static String DISPLAY_SIZE = "";
    /**
     * Total size of the data partition, rounded up to whole GB of 2^30 bytes.
     */
    public static int ROM_GB = 0;
    /**
     * First IPv4 address from readClientIp; "" when there is none.
     */
    public static String CLIENT_IP = "";

    /**
     * volatile because a background thread writes it and other threads read it.
     */
    private static volatile String googlePlayAdId = "";

    private KGDevice() {
    }

    private static Context context() {
        return KGSDK.getInstance().getContext();
    }

    /** Fills the static fields from the running activity. */
    public static void initDeviceInfo() {
        // Needs KGSDK's context to be set before this runs.
        Context context = context();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        RESOLUTION_INFO = metrics.widthPixels + "x" + metrics.heightPixels;
        // Pixels over dpi per axis, then the diagonal: 1080/400 = 2.7 and 2400/400 = 6.0 give
        // about 6.58, stored as "6.6".
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        // Locale.US keeps '.' as the decimal sign whatever the user's locale.
        DISPLAY_SIZE = String.format(Locale.US, "%.1f", inches);
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // E.g. 120,000,000,000 bytes / 1,073,741,824 = 111.76, rounded up to 112.
        ROM_GB = (int) Math.ceil(statFs.getTotalBytes() / (1024.0 * 1024 * 1024));
        BATTERY_INFO = readBattery(context);
        NETWORK_INFO = readNetwork(context);
        CLIENT_IP = readClientIp();
    }

    /** {"level":percent,"charging":true|false}, from the sticky battery broadcast. */
    private static String readBattery(Context context) {
        JSONObject battery = new JSONObject();
        try {
            // A null receiver returns the last sticky battery broadcast without registering
            // anything.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Without a sticky broadcast the result is "{}".
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Integer percent: level 45 of scale 50 gives 90; a missing level or a scale of 0
                // or less gives -1. Full counts as charging.
                battery.put("level", level < 0 || scale <= 0 ? -1 : level * 100 / scale);
                battery.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
            }
        } catch (Exception e) {
            KGLogger.w(LOG_TAG, "read battery failed", e);
        }
        return battery.toString();
    }

    /** "wifi", "mobile", "ethernet", "other" or "none". */
    private static String readNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network leaves caps null, which gives "none".
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) return "none";
        // Checked in this order, so a network with both Wi-Fi and cellular transports reports
        // "wifi".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "mobile";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    private static String readClientIp() {
        try {
            // Interfaces that are down or loopback are skipped; the first IPv4 address in
            // enumeration order wins and IPv6 addresses are passed over.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            KGLogger.w(LOG_TAG, "read client ip failed", e);
        }
        return "";
    }

    /** Asks for the advertising id off the main thread; getGooglePlayAdId answers it later. */
    public static void initializeGooglePlayAdId(final Activity activity) {
        // With no activity nothing is fetched and the id stays as it was.
        if (activity == null) return;
        // The thread keeps the application context, not the activity.
        final Context app = activity.getApplicationContext();
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                // A null id is stored as ""; on failure the earlier value stays.
                googlePlayAdId = info.getId() == null ? "" : info.getId();
            } catch (Exception e) {
                KGLogger.i(LOG_TAG, "advertising id unavailable: " + e);
            }
        }, "kg-ad-id").start();
    }

    /**
     * Returns whatever the background fetch stored: "" before it ends or when it failed.
     */
    public static String getGooglePlayAdId(Context context) {
        return googlePlayAdId;
    }

    /** A UUID kept in the app's preferences: from the Android id when there is one, else random. */
    public static String getDeviceUUID(Context context) {
        // The first call stores the UUID; later calls return it even if the Android id changes.
        SharedPreferences prefs = context.getSharedPreferences("kg_sdk_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_uuid", null);
        if (uuid == null) {
            String androidId = getAndroidId(context);
            // nameUUIDFromBytes makes the same Android id give the same UUID; with no Android id a
            // random one is kept instead.
            uuid = (androidId.isEmpty() ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes())).toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    public static String getHardWare() {
        return Build.HARDWARE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * A null from Settings becomes "" so callers can test isEmpty.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Only below Android 10, and with READ_PHONE_STATE; later systems keep the IMEI from apps. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getAndroidIMEI(Context context) {
        // The version test comes first; either failing check returns "" without touching
        // TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || context.checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm == null ? null : tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    /** The wlan0 hardware address, when the system shows it. */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder out = new StringBuilder();
            // Each byte becomes two upper-case hex digits joined by ':', e.g. bytes 0x0A, 0xFF
            // give "0A:FF".
            for (byte b : mac) out.append(out.length() > 0 ? ":" : "").append(String.format("%02X", b));
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** MD5 of the app's signing certificate, as upper-case hex pairs joined by ':'. */
    @SuppressWarnings("deprecation")
    public static String getAndroidKeyStoreMD5() {
        try {
            Context context = context();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder out = new StringBuilder();
            // 16 digest bytes give 16 hex pairs and 15 colons, 47 characters.
            for (byte b : digest) out.append(out.length() > 0 ? ":" : "").append(String.format("%02X", b));
            return out.toString();
        } catch (Exception e) {
            KGLogger.w(LOG_TAG, "read signature failed", e);
            return "";
        }
    }

    /** 0 low, 1 middle, 2 high: by the system's low-RAM flag, memory, cores and CPU speed. */
    public static int judgeDeviceLevel() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // Whole GB, truncated: 5.7 GB counts as 5.
        long ramGB = getTotalMemory() / (1024L * 1024 * 1024);
        int cores = Runtime.getRuntime().availableProcessors();
        int freqMHz = getCPUMaxFreqKHz() / 1000;
        // Any one weak sign makes the device low; high needs all three strong ones, e.g. 8 GB, 8
        // cores, 3000 MHz gives 2, but 2000 MHz gives 1. An unknown frequency of -1 becomes 0 MHz
        // and so never reaches high.
        if ((am != null && am.isLowRamDevice()) || ramGB < 3 || cores < 4) return 0;
        if (ramGB >= 6 && cores >= 8 && freqMHz >= 2400) return 2;
        return 1;
    }

    /** The highest cpuinfo_max_freq of the cores; else the "cpu MHz" of /proc/cpuinfo; else -1. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // Each core's file holds kHz on its first line; cores whose file cannot be read are
        // skipped.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            String freq = readLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq", null);
            if (freq != null) max = Math.max(max, Integer.parseInt(freq.trim()));
        }
        if (max < 0) {
            String mhz = readLine("/proc/cpuinfo", "cpu MHz");
            // MHz times 1000 gives kHz, e.g. "2400.000" becomes 2400000.
            if (mhz != null) max = (int) (Double.parseDouble(mhz) * 1000);
        }
        return max;
    }

    /** Bytes of memory: MemTotal of /proc/meminfo, else ActivityManager's total. */
    public static long getTotalMemory() {
        String kb = readLine("/proc/meminfo", "MemTotal");
        // readLine returns e.g. "8000000 kB"; non-digits are dropped and kB times 1024 gives
        // bytes.
        if (kb != null) return Long.parseLong(kb.replaceAll("\\D", "")) * 1024;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    public static long getRemainingStorageMB() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Space the app can use, in MB of 2^20 bytes.
        return statFs.getAvailableBytes() / (1024 * 1024);
    }

    /** The chip's name from /proc/cpuinfo ("Hardware" or "model name"), else Build's SoC or board. */
    public static String getCpuType() {
        // "Hardware" is tried first, then "model name"; each try reads the file again.
        String name = readLine("/proc/cpuinfo", "Hardware");
        if (name == null) name = readLine("/proc/cpuinfo", "model name");
        if (name != null) return name;
        // SOC_MODEL exists only from Android 12 (S); older systems give the board name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.BOARD;
    }

    /** The GPU driver that the system names (ro.hardware.egl, else ro.hardware.vulkan). */
    public static String getGPUType() {
        String egl = ReflectionUtils.getSystemProperty("ro.hardware.egl");
        // When both properties are unreadable or empty the result is "".
        return egl.isEmpty() ? ReflectionUtils.getSystemProperty("ro.hardware.vulkan") : egl;
    }

    /** Whether Google Play services is installed and enabled. */
    public static boolean checkPlayServices(Context context) {
        try {
            // An installed but disabled package also gives false.
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first line of a file; with a key, the value after ':' on the first line that starts with
     * it. Null when the file or key is absent.
     */
    private static String readLine(String path, String key) {
        File file = new File(path);
        // An unreadable or missing file gives null without an exception.
        if (!file.canRead()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Without a key the first line is returned, even when it is empty.
                if (key == null) return line;
                // The key matches as a prefix, the line needs a ':' after its first character, and
                // the trimmed text after the first ':' is returned.
                if (line.startsWith(key) && line.indexOf(':') > 0) return line.substring(line.indexOf(':') + 1).trim();
            }
        } catch (Exception e) {
            // Read errors are logged and end in null, as if the file or key were absent.
            KGLogger.w(LOG_TAG, "read " + path + " failed", e);
        }
        return null;
    }
}
