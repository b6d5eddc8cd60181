/*
 * Runs Google Sign-In for the current activity and reports the account as a SocialResult to the
 * listener given to auth. init must succeed first: it builds sign-in options that request an ID
 * token for the server client id, and it registers the lifecycle callback that routes the activity
 * result back here. auth either reports a still-valid cached account directly or launches the
 * sign-in intent; the result then flows through onActivityResult, handleSignInResult and
 * parseGoogleAuthResult. Every reported outcome ends in handleCallback, which clears the
 * in-progress flag, calls the listener and signs out.
 */
package com.obterex.sdk.account.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleHelper {
    /**
     * Created lazily on the first getInstance call.
     */
    private static GoogleHelper sHelper;
    private GoogleSignInClient mSignInClient;
    /**
     * Request code shared by startActivityForResult in auth and the switch in the lifecycle
     * callback; other request codes are ignored there.
     */
    private static final int RC_SIGN_IN =9001;
    private GoogleSignInOptions mGoogleSignInOptions;

    public static GoogleHelper getInstance() {
        if (sHelper == null) {
            sHelper = new GoogleHelper();
        }
        return sHelper;
    }

    private GoogleHelper() {

    }

    public void init(String serverClientId) {
        if ((serverClientId==null)||serverClientId.isEmpty()){
            FunLog.e("[FPGoogleHelper] serverClientId is empty");
            return;
        }
        FunLog.i("[FPGoogleHelper] serverClientId:[{0}]",serverClientId);
        // Options are built only once; a later call with a non-empty id takes the else branch and
        // only logs, so the first client id and the single lifecycle registration stay in effect.
        if (mGoogleSignInOptions == null && !TextUtils.isEmpty(serverClientId)) {
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .requestIdToken(serverClientId).build();
            registerLifecycleCallback();
            FunLog.i("[FPGoogleHelper|init] Google signIn init success");
        } else {
            FunLog.e("[FPGoogleHelper|init] Google signIn init failed: googleClientId is empty");
        }
    }

    private void registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FPAccountGoogle", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                FunLog.i("[FPGoogleHelper|init] onActivityResult: requestCode:" + requestCode + "   resultCode:" + resultCode);
                switch (requestCode) {
                    case RC_SIGN_IN:
                        // A cancelled activity result is reported as E_USER_CANCEL without reading
                        // the intent.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            SocialResult<SocialInfo> result = new SocialResult<SocialInfo>(E_USER_CANCEL,"Google: user cancel");
                            handleCallback(result);
                        } else {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            handleSignInResult(task);
                        }
                        break;
                }
            }
        });
    }

    private AuthResultListener mAuthListener;
    /**
     * Guards against overlapping sign-ins: auth sets it, and only handleCallback clears it.
     */
    private final AtomicBoolean mIsGoogleLoginProcess = new AtomicBoolean(false);

    public void auth(AuthResultListener listener) {
        // Stored before the busy check, so an auth call made while another is pending returns
        // early but takes over the listener that receives the pending result.
        mAuthListener = listener;
        if (mIsGoogleLoginProcess.get()) {
            FunLog.i("[FPGoogleHelper|auth] Google login in is processing, please try again later");
            return;
        }
        mIsGoogleLoginProcess.set(true);

        // Any cached account is signed out first; an unexpired one is still reported from the
        // object already in hand, which skips the sign-in screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FunSdk.getActivity());
        if (account != null) {
            logout();
        }
        if (account != null && !account.isExpired()) {
            parseGoogleAuthResult(account);
        } else {
            // Null options mean init never succeeded; reporting E_SIGN_IN_INIT_FAILED through
            // handleCallback also clears the busy flag.
            if (mGoogleSignInOptions != null) {
                mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions);
                Intent intent = mSignInClient.getSignInIntent();
                FunSdk.getActivity().startActivityForResult(intent, RC_SIGN_IN);
            }else {
                FunLog.w("[FPGoogleHelper|auth] Login by google failed:init failed");
                handleCallback(new SocialResult<SocialInfo>(E_SIGN_IN_INIT_FAILED, "Google SignIn init failed"));
            }
        }
    }

    public void logout() {
        try {
            // The client is created on demand when logout runs before auth has built one; any
            // failure here is only printed.
            if (mSignInClient == null) {
                mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions);
            }
            mSignInClient.signOut();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void parseGoogleAuthResult(GoogleSignInAccount account) {
        SocialResult<SocialInfo> result = new SocialResult<SocialInfo>(1, "Google: auth success !");
        SocialInfo info = new SocialInfo();
        info.setSocialId(account.getId());
        info.setSocialName(account.getDisplayName());
        info.setSocialEmail(account.getEmail());
        // getIdToken carries the token requested with the server client id in init.
        info.setSocialToken(account.getIdToken());
        handleCallback(result.setData(info));
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = null;
            if (completedTask != null) {
                // getResult rethrows a failed task as ApiException, which is handled below.
                account = completedTask.getResult(ApiException.class);
                parseGoogleAuthResult(account);
            } else {
                handleCallback(new SocialResult<SocialInfo>(E_NOT_OBTAIN_AUTH_RESULT, "Google: Authorization result not obtained"));
            }
        } catch (ApiException ex) {
            int code = ex.getStatusCode();
            FunLog.w("[FPGoogleHelper|handleSignInResult] Google SignIn failed, error code = {0}",
                    ex.getStatusCode(), ex);
            SocialResult<SocialInfo> result;
            // Status CANCELED is kept apart from other failures: it maps to E_SIGN_IN_CANCEL, and
            // everything else maps to E_SIGN_IN_RESULT_EXCEPTION.
            if (code == CommonStatusCodes.CANCELED) {
                result = new SocialResult<SocialInfo>(E_SIGN_IN_CANCEL,"Google: ApiException Google Sign in cancel.");
            } else {
               result= new SocialResult<SocialInfo>(E_SIGN_IN_RESULT_EXCEPTION,"Google Sign in Exception");
            }
            handleCallback(result);
        }
    }

    private static final int E_SIGN_IN_INIT_FAILED = 111401;
    public static final int E_USER_CANCEL = 111402;
    private static final int E_SIGN_IN_CANCEL = 111403;
    private static final int E_SIGN_IN_RESULT_EXCEPTION = 111404;
    private static final int E_NOT_OBTAIN_AUTH_RESULT = 111405;

    private void handleCallback(SocialResult<SocialInfo> result) {
        // The flag is cleared before the listener runs, so the listener may start a new auth;
        // signOut afterwards ends the Google session after each reported result.
        mIsGoogleLoginProcess.set(false);
        mAuthListener.onResult(result);
        logout();
    }
}
