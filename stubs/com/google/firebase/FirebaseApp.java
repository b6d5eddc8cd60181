package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (the push service can't be had here): one app per process,
 * bound to the application context.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) sInstance = new FirebaseApp(context);
        return sInstance;
    }

    /** @throws IllegalStateException before initializeApp */
    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
