package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase messaging (the push service can't be had here). The device's token is
 * made once, at random, and kept in the app's preferences until the app's data is cleared.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final Context mContext;

    private FirebaseMessaging(Context context) {
        mContext = context;
    }

    /** @throws IllegalStateException before FirebaseApp.initializeApp */
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) sInstance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        return sInstance;
    }

    public Task<String> getToken() {
        final SharedPreferences prefs = mContext.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            final byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            final StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            token = hex.toString();
            prefs.edit().putString("token", token).apply();
        }
        return Task.forResult(token);
    }
}
