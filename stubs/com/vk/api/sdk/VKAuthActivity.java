package com.vk.api.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for VK's sign-in screen (a sign-in service, not rebuilt here): no account signs in on
 * this device, so it closes at once without a token.
 */
public class VKAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
