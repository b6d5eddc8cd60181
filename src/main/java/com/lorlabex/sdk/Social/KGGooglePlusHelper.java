/*
 * Signs the user in with Google for the game. googlePlusHelperInit builds sign-in options from the
 * config's googleClientId and registers this object with KGSDK for activity callbacks only when
 * the options exist. googleLogin stores the handler, then either answers at once with a cached
 * account that has not expired or starts Google's sign-in activity. onActivityResult takes that
 * activity's answer and turns it into a success or one of the error codes counted from errorBase.
 * Each answer reaches the stored SocialAuthHandler as a JSON string whose errorCode is 0 on
 * success. The protected hooks for options, token, request code, error base and name are the
 * points a subclass can override to reuse this flow.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGLogger;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Google sign-in for Unity's socialAuth("google"): opens Google's sign-in screen and reports the
 * account's id token, or an error, as JSON to the social auth handler.
 */
public class KGGooglePlusHelper implements IActivityCallback {

    private static final String LOG_TAG = "sdk-log-google";

    /** 未初始化: no googleClientId in the config */
    public static final int ERR_GOOGLE_INIT_FAILED = 41001;

    /** 登录失败 */
    public static final int ERR_GOOGLE_AUTH_FAILED = 41002;

    /** 用户取消登录 */
    public static final int ERR_GOOGLE_USER_CANCEL = 41003;

    /**
     * Passed to startActivityForResult; results that carry any other request code are ignored by
     * onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9101;

    private static KGGooglePlusHelper instance = null;

    /**
     * Null until an init that has a client id; login reports the init error while it is null.
     */
    protected GoogleSignInOptions signInOptions = null;
    private KGSDK.SocialAuthHandler socialAuthHandler = null;

    public static KGGooglePlusHelper getInstance() {
        if (instance == null) {
            instance = new KGGooglePlusHelper();
        }
        return instance;
    }

    /**
     * Protected, so outside code obtains the shared object through getInstance or builds a
     * subclass.
     */
    protected KGGooglePlusHelper() {
    }

    /** Reads googleClientId from the config; without it the helper stays uninitialised. */
    public void googlePlusHelperInit(Activity activity) {
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        signInOptions = buildOptions(config == null ? null : config.getGoogleClientId());
        if (signInOptions != null) {
            // Without a client id the helper is not registered for activity results, so the
            // sign-in screen is never opened from here.
            KGSDK.getInstance().setActivityCallback(this);
        }
        KGLogger.i(LOG_TAG, name() + " sign-in init: " + (signInOptions != null));
    }

    public void googleLogin(KGSDK.SocialAuthHandler handler) {
        login(handler);
    }

    /** The options to sign in with, or null when the client id is missing. */
    protected GoogleSignInOptions buildOptions(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        // The id token requested for the client id is what token returns and what the success
        // result sends as socialToken.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(clientId).build();
    }

    /** The token that the game's server checks. */
    protected String token(GoogleSignInAccount account) {
        return account.getIdToken();
    }

    protected int requestCode() {
        return RC_GOOGLE_SIGN_IN;
    }

    /** The first of this helper's three error codes (init failed, auth failed, user cancel). */
    protected int errorBase() {
        return ERR_GOOGLE_INIT_FAILED;
    }

    protected String name() {
        return "Google";
    }

    /** A signed-in account that has not expired answers at once; else the sign-in screen opens. */
    protected void login(KGSDK.SocialAuthHandler handler) {
        // The handler is stored before the checks, so the "not initialised" error also reaches it.
        this.socialAuthHandler = handler;
        Activity activity = KGSDK.getInstance().getContext();
        if (signInOptions == null) {
            socialAuthCallback(errorBase(), name() + ": sign-in not initialised");
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Only an account that is absent or expired leads to the sign-in screen.
        if (account != null && !account.isExpired()) {
            socialAuthSuccess(account);
            return;
        }
        Intent intent = GoogleSignIn.getClient(activity, signInOptions).getSignInIntent();
        activity.startActivityForResult(intent, requestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != requestCode()) {
            return;
        }
        // A cancelled activity gives errorBase() + 2, for Google 41001 + 2 = 41003, the
        // user-cancel code.
        if (resultCode == Activity.RESULT_CANCELED) {
            socialAuthCallback(errorBase() + 2, name() + ": user cancel");
            return;
        }
        // getResult throws ApiException when sign-in fails; a CANCELED status also counts as a
        // user cancel, and any other status gives errorBase() + 1, for Google 41002.
        try {
            socialAuthSuccess(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
        } catch (ApiException e) {
            if (e.getStatusCode() == CommonStatusCodes.CANCELED) {
                socialAuthCallback(errorBase() + 2, name() + ": user cancel");
            } else {
                socialAuthCallback(errorBase() + 1, name() + ": sign in failed | " + e.getMessage());
            }
        }
    }

    /**
     * A success has errorCode 0 together with the account's id, display name, email and token.
     */
    private void socialAuthSuccess(GoogleSignInAccount account) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", 0);
        JsonUtil.put(result, "socialId", account.getId());
        JsonUtil.put(result, "socialName", account.getDisplayName());
        JsonUtil.put(result, "socialEmail", account.getEmail());
        JsonUtil.put(result, "socialToken", token(account));
        finish(result);
    }

    private void socialAuthCallback(int errorCode, String errorMessage) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", errorCode);
        JsonUtil.put(result, "errorMessage", errorMessage);
        finish(result);
    }

    private void finish(JSONObject result) {
        // A result is dropped while no handler has been stored.
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result.toString());
        }
    }
}
