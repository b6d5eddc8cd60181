package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here). It answers as a device where
 * no account signs in: there is no last account, and the sign-in screen (SignInActivity) returns
 * SIGN_IN_REQUIRED.
 */
public final class GoogleSignIn {
    static final String EXTRA_STATUS = "status";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the result that the sign-in screen returned. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? CommonStatusCodes.INTERNAL_ERROR
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Task.forException(new ApiException(status));
    }
}
