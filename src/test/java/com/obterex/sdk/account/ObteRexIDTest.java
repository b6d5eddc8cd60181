/*
 * Drives the account SDK's public entry point, ObteRexID, against the server whose url the base
 * class gives, and checks what reaches the verify callbacks and the screen. Each test first calls
 * init, which fills the app id, keys and server url. The no-argument init also waits until a
 * config with login types has arrived, so any test that logs in calls it first. A Results object
 * records each callback as "ok UID" or "fail CODE", so outcomes compare as plain strings and the
 * uid can be cut back out with substring(3). The last tests call managers and beans directly,
 * without any screen.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ObteRexIDTest extends AccountTestBase {

    /** Keeps what the SDK answered: "ok UID" or "fail CODE". */
    private static class Results implements FPAccountVerifyCallback {
        /**
         * Callbacks in the order they arrive; tests wait until it is non-empty and then read only
         * the first entry.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(FPUser fpUser) {
            got.add("ok " + fpUser.fpUid);
        }

        @Override
        public void onFail(int code) {
            got.add("fail " + code);
        }
    }

    /**
     * Every FPInfo field is set before the SDK sees it; the secret is a parameter so that one test
     * can pass a secret the server refuses.
     */
    private FPInfo init(String appSecret) {
        FPInfo info = new FPInfo();
        info.AppId = "10001";
        info.AppSecret = appSecret;
        info.ApiKey = "0123456789abcdef";
        info.ApiIV = "fedcba9876543210".getBytes();
        info.ServerUrl = server.url();
        info.lang = "en";
        info.isDeleteAccountEnable = true;
        ObteRexID.getInstance().init(info);
        return info;
    }

    private FPInfo init() {
        FPInfo info = init("app-secret");
        // The config arrives asynchronously; this returns only once it holds at least one login
        // type, so later login calls find it loaded.
        waitFor("config", () -> ConfigManager.getInstance().getConfig() != null
                && !ConfigManager.getInstance().getConfig().loginSupportTypeList.isEmpty());
        return info;
    }

    /**
     * Starts a login, waits for the email screen, signs in with that address and returns the first
     * answer, e.g. "ok 42".
     */
    private String loginWithCode(String email) {
        Results results = new Results();
        ObteRexID.getInstance().login(results);
        waitFor("email login", () -> shows("Enter your email"));
        emailLogin(email);
        waitFor("login", () -> !results.got.isEmpty());
        return results.got.get(0);
    }

    @Test
    public void loginUsesTheSessionLoginUIAlwaysShowsTheScreenAndLogoutForgetsTheSession() {
        assertTrue(init().isFromFPXSDK);
        String first = loginWithCode("ann@example.com");
        assertTrue(first.startsWith("ok "));

        // A second login right after the first must give the same answer and open no page, because
        // the stored session is used.
        Results again = new Results();
        pause();
        ObteRexID.getInstance().login(again);
        waitFor("session login", () -> !again.got.isEmpty());
        assertEquals(first, again.got.get(0));
        assertTrue(pages().isEmpty());

        // loginUI shows the quick login screen even with a session; closing all views ends it with
        // "fail -1" on its callback.
        Results ui = new Results();
        pause();
        ObteRexID.getInstance().loginUI(ui);
        waitFor("quick login", () -> shows("Quick login"));
        ObteRexID.getInstance().closeAllView();
        assertTrue(pages().isEmpty());
        assertEquals("[fail -1]", ui.got.toString());

        // After logout, login shows quick login instead of answering at once; tapping the
        // remembered email must give back the first login's uid.
        ObteRexID.getInstance().logout();
        Results afterLogout = new Results();
        pause();
        ObteRexID.getInstance().login(afterLogout);
        waitFor("quick login", () -> shows("Quick login"));
        tap("ann@example.com");
        waitFor("login", () -> !afterLogout.got.isEmpty());
        assertEquals(first, afterLogout.got.get(0));
    }

    @Test
    public void switchAccountReportsToTheAttachedCallback() {
        init();
        String ann = loginWithCode("ann@example.com");
        // The switch outcome is read from the attached callback, not from a callback passed to
        // switchAccount; the second email must yield a different "ok" answer.
        Results switched = new Results();
        ObteRexID.getInstance().attachSwitchCallback(switched);
        ObteRexID.getInstance().switchAccount();
        waitFor("quick login", () -> shows("Use another account"));
        tap("Use another account");
        waitFor("email login", () -> shows("Enter your email"));
        emailLogin("cat@example.com");
        waitFor("switch", () -> !switched.got.isEmpty());
        assertTrue(switched.got.get(0).startsWith("ok "));
        assertNotEquals(ann, switched.got.get(0));
    }

    @Test
    public void userCenterOpensForTheLoggedInUserAndItsDeleteEntryCallsBack() {
        init();
        // Strips the "ok " prefix: "ok 42" gives uid 42.
        long uid = Long.parseLong(loginWithCode("ann@example.com").substring(3));
        AtomicInteger deletes = new AtomicInteger();
        ObteRexID.getInstance().attachDeleteAccountCallback(deletes::incrementAndGet);
        pause();
        ObteRexID.getInstance().openUserCenter(uid, 0);
        waitFor("user center", () -> shows("My account"));
        tapIcon(0);
        waitFor("settings", () -> shows("Delete account"));
        tap("Delete account");
        // Checked right after the tap with no wait, so the delete callback must have run during
        // the tap, exactly once.
        assertEquals(1, deletes.get());

        // another uid than the one logged in: log in first
        ObteRexID.getInstance().closeAllView();
        pause();
        // uid + 1 is not the logged-in user, so the user center is not shown and the email login
        // screen appears.
        ObteRexID.getInstance().openUserCenter(uid + 1, 0);
        waitFor("login", () -> shows("Enter your email"));
    }

    @Test
    public void socialSignInThatCantBeHadFailsWithTheProvidersMessage() {
        init();
        Results facebook = new Results();
        ObteRexID.getInstance().socialLoginWithType(10, facebook);
        waitFor("facebook", () -> !facebook.got.isEmpty());
        // The message after the prefix is the one LoginManager passes to onError.
        assertTrue(shows("Facebook authorize failed: Facebook login is not available on this device"));

        Results google = new Results();
        pause();
        CallbackManager.getInstance().setSocialBindSuccess(); // as an earlier social bind left it
        ObteRexID.getInstance().socialOnlyBindWithType(13, google);
        waitFor("google", () -> !google.got.isEmpty());
        assertTrue(shows("Google SignIn init failed"));
        assertEquals("[fail -1]", google.got.toString());

        Results other = new Results();
        pause();
        ObteRexID.getInstance().socialLoginWithType(16, other);
        // Checked with no wait, so this type must fail before socialLoginWithType returns.
        assertEquals("[fail -1]", other.got.toString());
    }

    @Test
    public void aServerThatRefusesTheAppLeavesLoginUninitialised() {
        // No wait for a config here, since the server refuses this secret; login must still
        // answer, with -10000, and open no page.
        init("another-secret");
        Results results = new Results();
        ObteRexID.getInstance().login(results);
        waitFor("login", () -> !results.got.isEmpty());
        assertEquals("[fail -10000]", results.got.toString());
        assertTrue(pages().isEmpty());
    }

    @Test
    public void aConfigWithoutTypeListsGivesEmptyLists() {
        FPConfig config = new FPConfig().parseFromResponseBodyData(new JSONObject());
        // A null list would throw here, so both lists must be non-null and empty after parsing an
        // empty object.
        assertTrue(config.loginSupportTypeList.isEmpty() && config.bindSupportTypeList.isEmpty());
    }

    @Test
    public void aSecondInitWithoutAnAreaKeepsTheCnAreasPrivacyDefault() {
        // Each entry point is initialised twice; the second call has a null gameArea and must not
        // change isDefaultPrivacyAgree from the false that the CN init left.
        FPInfo cn = new FPInfo();
        cn.gameArea = FPAccountAreaEnum.CN;
        FPInfo noArea = new FPInfo();
        noArea.gameArea = null;
        ObteRexID.getInstance().init(cn);
        ObteRexID.getInstance().init(noArea);
        assertFalse(ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree);
        FPAccountSDK.getInstance().init(cn);
        FPAccountSDK.getInstance().init(noArea);
        assertFalse(ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree);
    }

    @Test
    public void aBindThatSavesHistoryKeepsTheOtherAccounts() {
        FPUser ann = new FPUser(), bob = new FPUser();
        ann.fpUid = 1;
        bob.fpUid = 2;
        // Two distinct users are logged in, so the history holds two entries; binding ann with
        // true must not drop bob from it.
        ann.loginType = bob.loginType = 102;
        ann.accountDisplayName = ann.sessionKey = "ann";
        bob.accountDisplayName = bob.sessionKey = "bob";
        AccountManager.getInstance().loginSuccess(null, ann);
        AccountManager.getInstance().loginSuccess(null, bob);
        AccountManager.getInstance().bindActionSuccess(ann, true);
        assertEquals(2, AccountManager.getInstance().getLoginHistory().size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theTopToastsTextHasTheScaledPixelSize() {
        FPToast.showTop("On top");
        pause();
        // The expected size is what FunSizeAdapter.obtain(1332, 750).realSize(30) gives under the
        // xhdpi qualifier, compared within half a pixel.
        assertEquals(FunSizeAdapter.obtain(1332, 750).realSize(30), text("On top").getTextSize(), 0.5f);
    }

    @Test
    public void theBuiltInCountryListGivesEachCountryItsCallingCode() {
        StringBuilder codes = new StringBuilder();
        // Entries are joined as "csc name," so that a search string such as "1809 Dominican
        // Republic," matches one whole entry; the trailing comma keeps a longer name from
        // matching.
        for (FPConfig.CscCountry country : new FPConfig().getCscList()) codes.append(country.csc).append(' ').append(country.name).append(',');
        assertTrue(codes.indexOf("1809 Dominican Republic,") >= 0 && codes.indexOf("1684 American Samoa,") >= 0);
    }
}
