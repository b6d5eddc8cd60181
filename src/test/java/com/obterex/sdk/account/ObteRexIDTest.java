package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

public class ObteRexIDTest extends AccountTestBase {

    /** Keeps what the SDK answered: "ok UID" or "fail CODE". */
    private static class Results implements FPAccountVerifyCallback {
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
        waitFor("config", () -> ConfigManager.getInstance().getConfig() != null
                && !ConfigManager.getInstance().getConfig().loginSupportTypeList.isEmpty());
        return info;
    }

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

        Results again = new Results();
        pause();
        ObteRexID.getInstance().login(again);
        waitFor("session login", () -> !again.got.isEmpty());
        assertEquals(first, again.got.get(0));
        assertTrue(pages().isEmpty());

        Results ui = new Results();
        pause();
        ObteRexID.getInstance().loginUI(ui);
        waitFor("quick login", () -> shows("Quick login"));
        ObteRexID.getInstance().closeAllView();
        assertTrue(pages().isEmpty());
        assertEquals("[fail -1]", ui.got.toString());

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
        long uid = Long.parseLong(loginWithCode("ann@example.com").substring(3));
        AtomicInteger deletes = new AtomicInteger();
        ObteRexID.getInstance().attachDeleteAccountCallback(deletes::incrementAndGet);
        pause();
        ObteRexID.getInstance().openUserCenter(uid, 0);
        waitFor("user center", () -> shows("My account"));
        tapIcon(0);
        waitFor("settings", () -> shows("Delete account"));
        tap("Delete account");
        assertEquals(1, deletes.get());

        // another uid than the one logged in: log in first
        ObteRexID.getInstance().closeAllView();
        pause();
        ObteRexID.getInstance().openUserCenter(uid + 1, 0);
        waitFor("login", () -> shows("Enter your email"));
    }

    @Test
    public void socialSignInThatCantBeHadFailsWithTheProvidersMessage() {
        init();
        Results facebook = new Results();
        ObteRexID.getInstance().socialLoginWithType(10, facebook);
        waitFor("facebook", () -> !facebook.got.isEmpty());
        assertTrue(shows("Facebook authorize failed: Facebook login is not available on this device"));

        Results google = new Results();
        pause();
        ObteRexID.getInstance().socialOnlyBindWithType(13, google);
        waitFor("google", () -> !google.got.isEmpty());
        assertTrue(shows("Google SignIn init failed"));

        Results other = new Results();
        pause();
        ObteRexID.getInstance().socialLoginWithType(16, other);
        assertEquals("[fail -1]", other.got.toString());
    }

    @Test
    public void aServerThatRefusesTheAppLeavesLoginUninitialised() {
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
        assertTrue(config.loginSupportTypeList.isEmpty() && config.bindSupportTypeList.isEmpty());
    }
}
