package com.vk.api.sdk;

/** Stand-in for VK's sign-in callback (a sign-in service, not rebuilt here). */
public interface VKAuthCallback {
    int AUTH_CANCELED = 1;

    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
