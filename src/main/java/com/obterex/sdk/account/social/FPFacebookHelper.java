/*
 * Runs a Facebook login from the current activity and reports the outcome as a SocialResult to an
 * AuthResultListener. init must be called once so that activity results reach the CallbackManager
 * that auth creates; without it the Facebook SDK never delivers the login outcome. On success, a
 * second asynchronous Graph request fetches the name and email, and only its callback reports
 * success with code 1. Cancellation, SDK errors and any throwable raised while starting the login
 * are reported with the class's error codes.
 */
package com.obterex.sdk.account.social;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;

import java.util.Arrays;

public class FPFacebookHelper {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final FPFacebookHelper sHelper = new FPFacebookHelper();
    /**
     * Replaced on every auth call and read by the lifecycle callback, so activity results feed the
     * manager of the latest login; it stays null until the first auth.
     */
    private CallbackManager mCallbackManager;

    public static FPFacebookHelper getInstance() {
        return sHelper;
    }

    private FPFacebookHelper() {
        FunLog.i("********** FPFacebookHelper **********");
    }

    public void init() {
        registerLifecycleCallback();
    }

    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FPAccountFacebook", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                FunLog.i("[FPFacebookHelper] onActivityResult");
                // Results that arrive before any auth call are dropped here.
                if (mCallbackManager == null) {
                    return;
                }
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void auth(final AuthResultListener listener) {
        mCallbackManager = CallbackManager.Factory.create();
        try {
            // drop any still-valid session so the user authorizes again
            AccessToken token = AccessToken.getCurrentAccessToken();
            boolean valid = token != null && !token.isExpired();
            if (valid) {
                LoginManager.getInstance().logOut();
            }

            // Registered before logInWithReadPermissions so the callback is in place when the
            // login activity returns.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    // The listener is not called until this Graph request returns, so the success
                    // result already carries the name and email; the parameters below limit the
                    // fields to those two.
                    GraphRequest request = GraphRequest.newMeRequest(
                            accessToken, (object, response) -> {
                                FunLog.i("********* facebook auth success *********");
                                SocialInfo info=new SocialInfo();
                                info.setSocialId(accessToken.getUserId());
                                info.setSocialToken(accessToken.getToken());
                                info.setSocialName(FunJson.optString(object,"name"));
                                info.setSocialEmail(FunJson.optString(object,"email"));
                                listener.onResult(new SocialResult<SocialInfo>(1,"ok").setData(info));
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    FunLog.i("********* facebook auth cancel *********");
                    listener.onResult(new SocialResult<SocialInfo>(E_USER_CANCEL_AUTH, "Facebook authorize canceled"));
                }

                @Override
                public void onError(FacebookException exception) {
                    FunLog.e("********* facebook auth error *********", exception);
                    String msg = "Facebook authorize failed: " + exception.getLocalizedMessage();
                    listener.onResult(new SocialResult<SocialInfo>(E_AUTH_FAILED, msg));
                }
            });
            // Requests public_profile and email, the permissions behind the id and the email read
            // in onSuccess.
            LoginManager.getInstance().logInWithReadPermissions(FunSdk.getActivity(), Arrays.asList("public_profile", "email"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            listener.onResult(new SocialResult<SocialInfo>(E_AUTH_FAILED, "Facebook authorize failed: " + throwable.getLocalizedMessage()));
        }
    }

    public void logout() {
        // Does nothing until auth has run once, even if a Facebook session exists.
        if (mCallbackManager == null) {
            return;
        }
        LoginManager.getInstance().logOut();
    }

    /**
     * Error codes placed in SocialResult.code; only the cancel code is public.
     */
    private static final int E_AUTH_FAILED = 111101;
    public static final int E_USER_CANCEL_AUTH = 111102;
}
