/*
 * Tests the account bridge end to end under Robolectric: each test calls init, opens a login,
 * verify or user-center screen through a UnityBridge call, types into fields and taps views found
 * by their text, then reads the JSON that the bridge sends to the named Unity game object.
 * waitFor, shows, tap, type, tapIcon, pages, lastMessage, unity and server are inherited from
 * AccountTestBase. server holds accounts, roles and the last verification code sent to each
 * address, so a test can type the real code. Tests that chain flows call pause between a finished
 * flow and the next bridge call.
 */
package com.lorlabex.obterex.usercenter.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterex.sdk.account.AccountTestBase;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import testutil.ViewTree;

public class UnityBridgeTest extends AccountTestBase {
    /**
     * Unity method that receives auth results. The phone, password and quick-login tests all
     * expect their result under this name.
     */
    private static final String AUTH = "nativeFPAccountAuthCallback";

    /**
     * Every test calls this before its first other bridge call. It names the receiving game
     * object, starts the SDK with the test server's config, and then blocks until ConfigManager
     * holds a config whose login type list is not empty.
     */
    private void init() {
        UnityBridge.setGameObjectName("AccountObject");
        UnityBridge.initFPAccount(server.sdkConfig());
        waitFor("config", () -> ConfigManager.getInstance().getConfig() != null
                && !ConfigManager.getInstance().getConfig().loginSupportTypeList.isEmpty());
    }

    /** Opens the login screen and goes to its password page. */
    private void authToPasswordPage() {
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        // On the email page the second icon opens the password page. The phone test taps the first
        // icon instead.
        tapIcon(1);
        waitFor("password login", () -> shows("Password"));
    }

    /**
     * The count grows by one with each callback of the same method that a test expects: the first
     * auth uses 1, and a later auth in the same test uses 2.
     */
    private JSONObject emailLoginAnd(String email, String method, int count) throws Exception {
        emailLogin(email);
        return lastMessage(method, count);
    }

    private JSONObject passwordLoginAnd(String account, String password, String method, int count) throws Exception {
        passwordLogin(account, password);
        return lastMessage(method, count);
    }

    @Test
    public void authWithEmailCodeSendsTokenUidAndName() throws Exception {
        init();
        // These values come from the server's config: app id "10001" and a privacy URL under the
        // server's own address.
        assertEquals("10001", ConfigManager.getInstance().getBuildInfo().AppId);
        assertEquals(server.url() + "/page/privacy", ConfigManager.getInstance().getConfig().privacyAgreement);
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        // Showing the login screen also reports a "bi" event through the init callback, with
        // eventName fp_login_show and way "mail" for the email page.
        JSONObject bi = lastMessage("nativeFPInitAccountCallback", 1);
        assertEquals("bi", bi.getString("type"));
        assertEquals("fp_login_show", bi.getJSONObject("data").getString("eventName"));
        assertEquals("mail", bi.getJSONObject("data").getJSONObject("detail").getString("way"));

        JSONObject auth = emailLoginAnd("ann@example.com", AUTH, 1);
        assertEquals(0, auth.getInt("errorCode"));
        // The token must be exactly 32 lowercase hex characters. A new account's default name is
        // "Player" followed by its uid, for example "Player42".
        assertTrue(auth.getString("socialToken").matches("[0-9a-f]{32}"));
        assertEquals("Player" + auth.getLong("socialId"), auth.getString("socialName"));
        // A successful login closes every login page.
        assertTrue(pages().isEmpty());

        // a second auth logs in with the saved session, without a screen
        pause();
        UnityBridge.auth();
        // The second auth is the second message on AUTH, so 2 is passed. It must carry the same
        // uid as the first.
        JSONObject again = lastMessage(AUTH, 2);
        assertEquals(auth.getLong("socialId"), again.getLong("socialId"));
        assertTrue(pages().isEmpty());
    }

    @Test
    public void phoneLoginShowsTheServersMessageForAWrongCodeThenLogsIn() throws Exception {
        init();
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        tapIcon(0);
        waitFor("phone login", () -> shows("+1"));
        type("Enter your phone number", "5550001111");
        tap("Get code");
        waitFor("code page", () -> shows("Verification code"));
        String code = server.lastCode("1 5550001111");
        // Whatever the real code is, the typed code differs from it: if the real code is 000000
        // the test types 111111, otherwise 000000.
        type("Verification code", code.equals("000000") ? "111111" : "000000");
        tap("Log in");
        waitFor("server message", () -> shows("wrong or expired verification code"));
        // A rejected code sends nothing to Unity. The page stays open, so the right code can be
        // typed into the same field.
        assertTrue(unity.texts(AUTH).isEmpty());
        type("Verification code", code);
        tap("Log in");
        JSONObject auth = lastMessage(AUTH, 1);
        assertEquals(0, auth.getInt("errorCode"));
        // The phone is stored under bind type 101 with its prefix, as "+1 5550001111".
        assertEquals("+1 5550001111", AccountManager.getInstance().getFpUser().getBindInfo(101).displayName);
    }

    @Test
    public void passwordLoginThenQuickLoginFromTheHistory() throws Exception {
        long uid = server.createAccount("bob@example.com", "pw-123");
        init();
        authToPasswordPage();
        type("Phone or email", "bob@example.com");
        type("Password", "wrong");
        tap("Log in");
        waitFor("server message", () -> shows("wrong account or password"));
        // The wrong password is tried first, on the same page, before the right one logs in.
        assertEquals(uid, passwordLoginAnd("bob@example.com", "pw-123", AUTH, 1).getLong("socialId"));

        // After logout the saved history remains, so the next auth shows the quick-login list with
        // bob instead of the email page. Tapping his entry logs in without a password.
        AccountManager.getInstance().logout();
        pause();
        UnityBridge.auth();
        waitFor("quick login", () -> shows("Quick login"));
        tap("bob@example.com");
        assertEquals(uid, lastMessage(AUTH, 2).getLong("socialId"));
        assertTrue(pages().isEmpty());
    }

    @Test
    public void bindAccountLogsInAndBindsTheRole() throws Exception {
        long uid = server.createAccount("eve@example.com", "pw-1");
        init();
        authToPasswordPage();
        passwordLoginAnd("eve@example.com", "pw-1", AUTH, 1);
        pause();
        // bindAccount takes a role name and an image. The user picks an account from the list and
        // confirms the role page; only then does the bind callback arrive, and the role nickname
        // is set.
        UnityBridge.bindAccount("Hero", "hero.png");
        waitFor("quick login", () -> shows("eve@example.com"));
        tap("eve@example.com");
        waitFor("bind role", () -> shows("Hero"));
        tap("OK");
        JSONObject bind = lastMessage("nativeFPBindAccountCallback", 1);
        assertEquals(uid, bind.getLong("socialId"));
        assertEquals("Hero", AccountManager.getInstance().getFpUser().fpRole.nickName);
        assertTrue(pages().isEmpty());
    }

    @Test
    public void switchAccountLogsInAnotherAccount() throws Exception {
        init();
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        long first = emailLoginAnd("ann@example.com", AUTH, 1).getLong("socialId");
        pause();
        UnityBridge.switchAccount();
        waitFor("quick login", () -> shows("Use another account"));
        tap("Use another account");
        waitFor("email login", () -> shows("Enter your email"));
        JSONObject switched = emailLoginAnd("cat@example.com", "nativeFPSwitchAccountCallback", 1);
        assertNotEquals(first, switched.getLong("socialId"));
        // The history ends with two entries, ann and cat, so size minus one equals 1.
        assertEquals(1, AccountManager.getInstance().getLoginHistory().size() - 1);
    }

    /** Logs bob in with his password and opens his user center. */
    private long openBobsUserCenter(String roleId) throws Exception {
        long uid = server.createAccount("bob@example.com", "pw-123");
        init();
        authToPasswordPage();
        passwordLoginAnd("bob@example.com", "pw-123", AUTH, 1);
        pause();
        // The uid goes to the bridge as a decimal string, together with the role id.
        UnityBridge.openUserCenter(String.valueOf(uid), roleId);
        waitFor("user center", () -> shows("My account"));
        return uid;
    }

    @Test
    public void userCenterPagesFillFromTheServer() throws Exception {
        // One role is added in each of two games. Opening Star Game must show only its own role.
        server.addRole(20000001, "10001", "Star Game", 7, "Hero", "S1", 30);
        server.addRole(20000001, "20002", "Moon Game", 9, "Mage", "M2", 12);
        openBobsUserCenter("7");
        assertTrue(shows("bob@example.com"));
        assertTrue(shows("Not linked"));
        tap("My games");
        waitFor("games", () -> shows("Star Game") && shows("Moon Game"));
        tap("Star Game");
        waitFor("roles", () -> shows("Hero"));
        // Identical parents mean the role name and its status line sit in the same row.
        assertTrue(text("Hero").getParent() == text("Playing  S1  Lv.30").getParent());
        assertFalse(shows("Mage"));

        // The first icon on the user center opens settings. Its two links start activities whose
        // data is the URL from the config.
        tapIcon(0);
        waitFor("settings", () -> shows("Privacy Policy"));
        tap("Privacy Policy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "/page/privacy", privacy.getDataString());
        tap("User Agreement");
        assertEquals(server.url() + "/page/agreement", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shows("Delete account"));
    }

    @Test
    public void userCenterBindsAPhoneAndChangesTheEmail() throws Exception {
        openBobsUserCenter("0");
        tap("Phone");
        waitFor("bind phone", () -> shows("Enter your phone number"));
        type("Enter your phone number", "5550002222");
        tap("Get code");
        // The code is read from the server once it has been sent, then typed into the page.
        waitFor("code", () -> server.lastCode("1 5550002222") != null);
        type("Verification code", server.lastCode("1 5550002222"));
        tap("OK");
        waitFor("phone row", () -> shows("+1 5550002222"));

        tap("Email");
        // Changing the email takes two steps: first a code sent to the current address, then a
        // code sent to the new one.
        waitFor("change email", () -> shows("Next"));
        tap("Get code");
        waitFor("code", () -> server.lastCode("bob@example.com") != null);
        type("Verification code", server.lastCode("bob@example.com"));
        tap("Next");
        waitFor("new email", () -> shows("Enter your email"));
        type("Enter your email", "bobby@example.com");
        tap("Get code");
        waitFor("code", () -> server.lastCode("bobby@example.com") != null);
        type("Verification code", server.lastCode("bobby@example.com"));
        tap("OK");
        // The email is bind type 102. Its stored name changes before the row on screen does, so
        // the test waits for each separately.
        waitFor("email changed", () -> "bobby@example.com".equals(AccountManager.getInstance().getFpUser().getBindInfo(102).displayName));
        waitFor("email row", () -> !shows("Verification code") && shows("bobby@example.com"));
    }

    @Test
    public void userCenterUnlinksASocialAccount() throws Exception {
        server.createAccount("bob@example.com", "pw-123");
        init();
        authToPasswordPage();
        passwordLoginAnd("bob@example.com", "pw-123", AUTH, 1);
        SocialInfo facebook = new SocialInfo();
        facebook.setSocialId("fb-1");
        facebook.setSocialToken("fb-token");
        facebook.setSocialName("Bob FB");
        // The Facebook link is made through the API directly, not the UI. The callback passes the
        // result data to AccountManager so the user holds bind type 10, which the user center
        // shows as Facebook.
        FPAccountAPI.socialBind(10, facebook, r -> AccountManager.getInstance().bindActionSuccess(r.data, false));
        waitFor("facebook linked", () -> AccountManager.getInstance().getFpUser().getBindInfo(10) != null);
        pause();
        UnityBridge.openUserCenter(String.valueOf(AccountManager.getInstance().getFpUser().fpUid), "0");
        waitFor("user center", () -> shows("Bob FB"));
        tap("facebook");
        waitFor("confirm", () -> shows("Unlink your Facebook account?"));
        tap("Unlink");
        waitFor("unlinked", () -> !shows("Bob FB"));
        assertNull(AccountManager.getInstance().getFpUser().getBindInfo(10));
    }

    @Test
    public void openUserCenterForAnUnsavedUidLogsInByCodeFirst() {
        long uid = server.createAccount("dan@example.com", "pw-2");
        init();
        // This device has no saved session for this uid, so the user center first asks for a code
        // login and shows the account's email masked.
        UnityBridge.openUserCenter(String.valueOf(uid), "0");
        waitFor("session login", () -> shows("d***@example.com"));
        tap("Get code");
        waitFor("code", () -> server.lastCode("dan@example.com") != null);
        type("Verification code", server.lastCode("dan@example.com"));
        tap("Log in");
        waitFor("user center", () -> shows("My account"));
        // The default name "Player" plus uid shows the user center opened for that account.
        assertTrue(shows("Player" + uid));
    }

    @Test
    public void verifyAccountChecksThePasswordAndAnUnknownUidShowsTheServersMessage() throws Exception {
        long uid = server.createAccount("fay@example.com", "pw-9");
        init();
        UnityBridge.verifyAccount(String.valueOf(uid));
        waitFor("verify page", () -> shows("Verify account"));
        tap("Password login");
        waitFor("password", () -> shows("Password"));
        type("Password", "pw-9");
        tap("OK");
        assertEquals(uid, lastMessage("nativeFPVerifyAccountCallback", 1).getLong("socialId"));

        // A uid the server does not know shows the server's message and sends a failure with
        // errorMessage "fail".
        UnityBridge.verifyAccount("99");
        waitFor("server message", () -> shows("account not found"));
        JSONObject failed = lastMessage("nativeFPVerifyAccountCallback", 2);
        assertNotEquals(0, failed.getInt("errorCode"));
        assertEquals("fail", failed.getString("errorMessage"));
        // Each verifyAccount call answers exactly once.
        assertEquals(2, unity.texts("nativeFPVerifyAccountCallback").size());
    }

    @Test
    public void closedLoginScreensSendAuthBindAndSwitchAFailure() throws Exception {
        init();
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        pause();
        UnityBridge.bindAccount("Hero", "");
        pause();
        UnityBridge.switchAccount();
        // auth, bindAccount and switchAccount each leave their own login page open, so three pages
        // are stacked.
        waitFor("three login screens", () -> pages().size() == 3);
        UnityBridge.cleanAllAccountUI();
        for (String method : new String[]{AUTH, "nativeFPBindAccountCallback", "nativeFPSwitchAccountCallback"}) {
            // Closing the pages from outside sends errorCode -1 to each of the three callbacks.
            assertEquals(method, -1, lastMessage(method, 1).getInt("errorCode"));
        }
    }

    @Test
    public void cleanAllAccountUIClosesEveryAccountWindowAndSendsNoSecondVerifyResult() throws Exception {
        long uid = server.createAccount("gil@example.com", "pw-4");
        init();
        UnityBridge.verifyAccount(String.valueOf(uid));
        waitFor("verify page", () -> shows("Verify account"));
        tap("Get code");
        waitFor("code", () -> server.lastCode("gil@example.com") != null);
        type("Verification code", server.lastCode("gil@example.com"));
        tap("OK");
        assertEquals(0, lastMessage("nativeFPVerifyAccountCallback", 1).getInt("errorCode"));
        waitFor("verify page closed", () -> pages().isEmpty());
        // the page slides out; Robolectric draws no frames, so end the slide as a device's last frame does
        content().clearDisappearingChildren();

        UnityBridge.openUserCenter(String.valueOf(uid), "0");
        waitFor("user center", () -> shows("My account"));
        // The verify page is gone, so only the user center is open.
        assertEquals(1, pages().size());
        UnityBridge.cleanAllAccountUI();
        waitFor("no account window", () -> pages().isEmpty());
        pause();
        // The count stays at 1, so closing the user center sends no verify result.
        assertEquals(1, unity.texts("nativeFPVerifyAccountCallback").size());
    }

    @Test
    public void theEyeShowsThePasswordAsText() {
        init();
        authToPasswordPage();
        TextView password = text("Password");
        // The eye is the first ImageView beside the password field. Tapping it switches the field
        // to a visible password input type.
        tap(ViewTree.all((View) password.getParent(), ImageView.class).get(0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }

    @Test
    public void aClosedUserCenterStopsListeningForBinds() throws Exception {
        openBobsUserCenter("0");
        // The listeners list is a private static field of EventHandler, so it is read by
        // reflection with a null instance. The open user center holds one entry, and closing it
        // must empty the list.
        Field listeners = EventHandler.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(null)).size());
        UnityBridge.cleanAllAccountUI();
        waitFor("user center closed", () -> pages().isEmpty());
        // the page slides out; end the slide as a device's last frame does
        content().clearDisappearingChildren();
        assertTrue(((List<?>) listeners.get(null)).isEmpty());
    }
}
