package com.lorlabex.obterex.usercenter.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.account.AccountTestBase;
import com.obterex.sdk.account.impl.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;

public class UnityBridgeTest extends AccountTestBase {
    private static final String AUTH = "nativeFPAccountAuthCallback";

    private void init() {
        UnityBridge.setGameObjectName("AccountObject");
        UnityBridge.initFPAccount(server.sdkConfig());
        waitFor("config", () -> ConfigManager.getInstance().getConfig() != null
                && !ConfigManager.getInstance().getConfig().loginSupportTypeList.isEmpty());
    }

    @Test
    public void authWithEmailCodeSendsTokenUidAndName() throws Exception {
        init();
        assertEquals("10001", ConfigManager.getInstance().getBuildInfo().AppId);
        assertEquals(server.url() + "/page/privacy", ConfigManager.getInstance().getConfig().privacyAgreement);
        UnityBridge.auth();
        waitFor("email login", () -> shows("Enter your email"));
        JSONObject bi = new JSONObject(lastMessage("nativeFPInitAccountCallback", 1));
        assertEquals("bi", bi.getString("type"));
        assertEquals("fp_login_show", bi.getJSONObject("data").getString("eventName"));
        assertEquals("mail", bi.getJSONObject("data").getJSONObject("detail").getString("way"));

        type("Enter your email", "ann@example.com");
        tap("Get code");
        waitFor("code page", () -> shows("Verification code"));
        type("Verification code", server.lastCode("ann@example.com"));
        tap("Log in");
        JSONObject auth = new JSONObject(lastMessage(AUTH, 1));
        assertEquals(0, auth.getInt("errorCode"));
        assertTrue(auth.getString("socialToken").matches("[0-9a-f]{32}"));
        assertEquals("Player" + auth.getLong("socialId"), auth.getString("socialName"));
        assertTrue(pages().isEmpty());
    }
}
