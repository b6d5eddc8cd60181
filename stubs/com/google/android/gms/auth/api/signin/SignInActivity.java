package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for Google's sign-in screen (a sign-in service, not rebuilt here): no account signs in
 * on this device, so it returns SIGN_IN_REQUIRED at once.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, CommonStatusCodes.SIGN_IN_REQUIRED));
        finish();
    }
}
