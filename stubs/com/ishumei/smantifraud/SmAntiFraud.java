// Stand-in for the SmAntiFraud device-fingerprint SDK, an outside service that can't be had. It
// sends this device's profile to the url set on its option (the private host that the
// fingerprint config names, answered by standin.DeviceFingerServer) and hands on the device token
// that comes back. Without a url there is no service to reach, and the callback hears an error.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SmAntiFraud {
    /** No url was set, so no service can be reached. */
    public static final int ERROR_NO_SERVICE = -1;
    /** The service could not be reached or gave no device id. */
    public static final int ERROR_REQUEST = -2;

    private static SmOption sOption;
    private static IServerSmidCallback sServerCallback;
    private static String sDeviceId;
    private static boolean sDone;
    private static final List<IDeviceIdCallback> sWaiting = new ArrayList<>();

    private SmAntiFraud() {
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private String url;
        private String confUrl;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int code);
    }

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    public static synchronized void registerServerIdCallback(IServerSmidCallback callback) {
        sServerCallback = callback;
    }

    /**
     * Collects the profile on the calling thread and sends it from a worker thread.
     */
    public static void create(Context context, final SmOption option) {
        final JSONObject profile = new JSONObject();
        try {
            profile.put("os", "android");
            profile.put("brand", Build.BRAND);
            profile.put("model", Build.MODEL);
            profile.put("sdk", Build.VERSION.SDK_INT);
            profile.put("package", context.getPackageName());
            profile.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception ignore) {
            // an incomplete profile is still sent
        }
        synchronized (SmAntiFraud.class) {
            sOption = option;
            sDeviceId = null;
            sDone = false;
        }
        new Thread(() -> {
            String deviceId = null;
            int error = ERROR_NO_SERVICE;
            if (option.url != null && !option.url.isEmpty()) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("organization", option.organization);
                    body.put("appId", option.appId);
                    body.put("data", profile);
                    JSONObject answer = post(option.url, body);
                    deviceId = answer.optInt("code", -1) == 0 ? answer.optString("deviceId", null) : null;
                } catch (Exception e) {
                    deviceId = null;
                }
                error = ERROR_REQUEST;
            }
            finish(deviceId, error);
        }, "sm-anti-fraud").start();
    }

    private static void finish(String deviceId, int error) {
        IServerSmidCallback callback;
        List<IDeviceIdCallback> waiting;
        synchronized (SmAntiFraud.class) {
            sDeviceId = deviceId;
            sDone = true;
            callback = sServerCallback;
            waiting = new ArrayList<>(sWaiting);
            sWaiting.clear();
        }
        for (IDeviceIdCallback c : waiting) {
            c.onResult(deviceId == null ? "" : deviceId);
        }
        if (callback != null) {
            if (deviceId != null && !deviceId.isEmpty()) {
                callback.onSuccess(deviceId);
            } else {
                callback.onError(error);
            }
        }
    }

    /**
     * Gives the device id at once when it is known, else when the profile request ends ("" when
     * it failed). Throws when create was never called.
     */
    public static void getDeviceId(IDeviceIdCallback callback) {
        String deviceId;
        synchronized (SmAntiFraud.class) {
            if (sOption == null) {
                throw new IllegalStateException("SmAntiFraud.create was not called");
            }
            if (!sDone) {
                sWaiting.add(callback);
                return;
            }
            deviceId = sDeviceId == null ? "" : sDeviceId;
        }
        callback.onResult(deviceId);
    }

    /**
     * Reports an event of the page viewId to the service, from a worker thread. Throws when
     * create was never called.
     */
    public static void track(String eventId, String viewId, Map<String, Object> extra) {
        final SmOption option;
        final String deviceId;
        synchronized (SmAntiFraud.class) {
            if (sOption == null) {
                throw new IllegalStateException("SmAntiFraud.create was not called");
            }
            option = sOption;
            deviceId = sDeviceId;
        }
        if (option.url == null || option.url.isEmpty()) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("organization", option.organization);
            body.put("appId", option.appId);
            body.put("deviceId", deviceId == null ? "" : deviceId);
            body.put("eventId", eventId);
            body.put("viewId", viewId);
            body.put("extra", extra == null ? new JSONObject() : new JSONObject(extra));
        } catch (Exception ignore) {
            // sent as far as it was built
        }
        new Thread(() -> {
            try {
                post(option.url.replace("/deviceprofile/v4", "/v3/track"), body);
            } catch (Exception ignore) {
                // a lost event is not reported
            }
        }, "sm-anti-fraud-track").start();
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
