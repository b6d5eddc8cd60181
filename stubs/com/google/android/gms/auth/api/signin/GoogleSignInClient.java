package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google sign-in's client (a sign-in service, not rebuilt here). */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** Opens the stand-in's sign-in screen. */
    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class).putExtra("scopes", options.toString());
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
