package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lorlabex.sdk.KGSDK;

/**
 * Play Games sign-in for Unity's socialAuth("play_games"): the Google sign-in flow with the games
 * scope, reporting the server auth code as the token when a client id is configured.
 */
public class KGPlayGamesHelper extends KGGooglePlusHelper {

    /** 未初始化 */
    public static final int ERR_PLAY_GAMES_INIT_FAILED = 42001;

    private static final int RC_PLAY_GAMES_SIGN_IN = 9102;

    private static KGPlayGamesHelper instance = null;

    public static KGPlayGamesHelper getInstance() {
        if (instance == null) {
            instance = new KGPlayGamesHelper();
        }
        return instance;
    }

    private KGPlayGamesHelper() {
    }

    public void playGamesInit(Activity activity) {
        googlePlusHelperInit(activity);
    }

    public void playGamesLogin(KGSDK.SocialAuthHandler handler) {
        login(handler);
    }

    /** Games sign-in needs no client id; with one, a server auth code is asked for too. */
    @Override
    protected GoogleSignInOptions buildOptions(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        }
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(clientId).build();
    }

    @Override
    protected String token(GoogleSignInAccount account) {
        return account.getServerAuthCode();
    }

    @Override
    protected int requestCode() {
        return RC_PLAY_GAMES_SIGN_IN;
    }

    @Override
    protected int errorBase() {
        return ERR_PLAY_GAMES_INIT_FAILED;
    }

    @Override
    protected String name() {
        return "PlayGames";
    }
}
