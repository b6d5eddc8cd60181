package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * Stand-in for VK's sign-in SDK (a sign-in service, not rebuilt here). login opens the stand-in's
 * sign-in screen (VKAuthActivity), where no account signs in; onActivityResult reads its answer.
 */
public final class VK {
    public static final int AUTH_REQUEST_CODE = 282;
    static final String EXTRA_USER_ID = "vk_user_id";
    static final String EXTRA_TOKEN = "vk_access_token";
    static final String EXTRA_EMAIL = "vk_email";

    private static int appId;

    private VK() {
    }

    public static void initialize(Context context, int vkAppId) {
        appId = vkAppId;
    }

    public static boolean isInitialized() {
        return appId != 0;
    }

    public static void login(Activity activity, Collection<String> scopes) {
        if (!isInitialized()) throw new IllegalStateException("VK is not initialized");
        Intent intent = new Intent(activity, VKAuthActivity.class)
                .putExtra("app_id", appId)
                .putExtra("scope", String.join(",", scopes));
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    /** False for another request's result; else tells the callback how the sign-in ended. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            callback.onLogin(new VKAccessToken(data.getIntExtra(EXTRA_USER_ID, 0),
                    data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_EMAIL)));
        } else {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
        }
        return true;
    }
}
