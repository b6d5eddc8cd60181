/*
 * Runs a Discord OAuth authorization-code sign-in inside an in-app web view and reports the
 * outcome to one handler as a JSON string. auth reads the client id and redirect from the SDK
 * config, drops rapid repeat calls, then builds the authorize URL with a fresh random state on the
 * UI thread and shows the web view. The URL interceptor catches navigation to the redirect prefix
 * and checks the returned state. It then reports an error or the code, and the close button
 * reports a cancel; each of these paths closes the window. The single shared instance keeps the
 * handler, state and last-call time across calls.
 */
package com.lorlabex.sdk.Social;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.webview.SdkWebView;

import java.security.SecureRandom;

import org.json.JSONObject;

public final class KGDiscordHelper {

    private static final String TAG = "sdk-log-discord";

    /**
     * 用户主动触发关闭
     */
    private static final int E_USER_CANCEL = 40100;

    /**
     * 缺少必要参数
     */
    private static final int E_MISSING_PARAMS = 40101;

    /**
     * 校验失败
     */
    private static final int E_STATE_INVALID = 40102;

    /**
     * 授权失败
     */
    private static final int E_AUTH_FAIL = 40103;

    /**
     * One shared generator, used only to make the per-window OAuth state value.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private String mClientId;
    private String mRedirect;
    /**
     * Replaced by every openUrl call, so only a redirect carrying the most recently issued state
     * passes the check.
     */
    private String mState;

    private KGSDK.SocialAuthHandler mAuthHandler;

    public static KGDiscordHelper get() {
        return helper;
    }

    private static final KGDiscordHelper helper = new KGDiscordHelper();

    /**
     * Uptime in ms of the last accepted auth call; calls arriving within 800 ms of it are ignored.
     */
    private long mLastTime;

    public void auth(KGSDK.SocialAuthHandler handler) {
        // Stored before the repeat-click check, so even an ignored call replaces the handler that
        // the open window will report to.
        mAuthHandler = handler;

        long ts = SystemClock.elapsedRealtime();
        // Example: accepted at 10,000 ms, a call at 10,500 gives 500 < 800 and is dropped; one at
        // 10,900 gives 900 and proceeds.
        if (ts - mLastTime < 800) {
            Log.d(TAG, "KGDiscordHelper: quick click, ignore...");
            return;
        }

        mLastTime = ts;
        // Missing or empty clientId/redirect in the config leaves the fields null or empty, which
        // the check below turns into an E_MISSING_PARAMS result.
        tryParseDiscordConfig();
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mRedirect)) {
            KGLog.w_F(TAG, "KGDiscordHelper.auth: missing params | {0} & {1}", mClientId, mRedirect);
            backErrorJson(E_MISSING_PARAMS, StrUtil.formatStr("Discord: missing params | {0} & {1}", mClientId, mRedirect));
            return;
        }

        // Display options handed to SdkWebView as a JSON string.
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "bg_color", "#FF000000");
        JsonUtil.put(object, "show_loading", 1);
        JsonUtil.put(object, "show_close", 1);
        JsonUtil.put(object, "support_js", 0);
        // The web view is created and shown on the UI thread; auth itself returns before it
        // appears.
        ThreadUtil.runOnUI(() -> showAuthView(object.toString()));
    }

    private void showAuthView(String config) {
        // openUrl also sets mState, so it must run before any redirect can be intercepted.
        String url = openUrl();
        // open url
        SdkWebView webView = new SdkWebView(url, config, null);
        webView.setCloseClickListener(this::handleClickCloseButton);
        webView.setWebUrlInterceptor(this::handleWebOverrideUrlLoading);
        KGTools.showKGView(webView);
    }

    private void backErrorJson(int code, String message) {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "errorCode", code);
        JsonUtil.put(object, "errorMessage", message);
        mAuthHandler.socialAuthFinish(object.toString());
    }

    /**
     * Only socialToken carries data, the authorization code from the redirect; a missing code
     * becomes an empty string, and the identity fields are left blank.
     */
    private void backSuccessJson(String code) {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "errorCode", 0);
        JsonUtil.put(object, "errorMessage", "success");
        JsonUtil.put(object, "socialId", "");
        JsonUtil.put(object, "socialName", "");
        JsonUtil.put(object, "socialEmail", "");
        JsonUtil.put(object, "socialToken", code == null ? "" : code);
        mAuthHandler.socialAuthFinish(object.toString());
    }

    private void handleClickCloseButton(SdkWebView webView, View view) {
        backErrorJson(E_USER_CANCEL, "Discord: user cancel");
        closeAuthWebView(webView);
    }

    /**
     * Returning true consumes navigation to any URL starting with the redirect, so that page never
     * loads; all other URLs return false and load normally.
     */
    private boolean handleWebOverrideUrlLoading(SdkWebView webView, WebView view, Uri uri, String url) {
        boolean intercepted = url.startsWith(mRedirect);
        if (!intercepted) {
            return false;
        }

        if (uri == null) {
            uri = Uri.parse(url);
        }

        String state = uri.getQueryParameter("state");
        // A redirect without a state parameter yields null here, which never equals the stored
        // state.
        if (!mState.equals(state)) {
            backErrorJson(E_STATE_INVALID, StrUtil.formatStr("Discord: state invalid | {0} & {1}", mState, state));
            closeAuthWebView(webView);
        } else {
            // The error parameter is checked before the code, so a redirect carrying both is
            // reported as a failure.
            String error = uri.getQueryParameter("error");
            if (error != null) {
                String errorMsg = uri.getQueryParameter("error_description");
                backErrorJson(E_AUTH_FAIL, StrUtil.formatStr("Discord: auth fail | {0} & {1}", error, errorMsg));
                closeAuthWebView(webView);
            } else {
                String code = uri.getQueryParameter("code");
                backSuccessJson(code);
                closeAuthWebView(webView);
            }
        }
        return true;
    }

    private void closeAuthWebView(SdkWebView webView) {
        KGWindowManager.closeWindow(webView);
    }

    private String openUrl() {
        // unpredictable OAuth state value
        mState = Long.toHexString(STATE_RANDOM.nextLong());
        // Only the redirect is URL-encoded; the client id is inserted as it appears in the config.
        return "https://discord.com/oauth2/authorize?response_type=code&client_id=" +
                mClientId +
                "&scope=identify%20guilds.join%20email" +
                "&state=" + mState +
                "&redirect_uri=" + KGHttp.encode(mRedirect) +
                "&prompt=consent";
    }

    private void tryParseDiscordConfig() {
        // Config is read only while both fields are still null; after a read they hold strings, so
        // later calls reuse them.
        if (mClientId == null && mRedirect == null) {
            JSONObject json = KGSDK.getInstance().getConfig().optObject("discord");
            if (json != null) {
                mClientId = json.optString("clientId", "");
                mRedirect = json.optString("redirect", "");
            }
        }
    }

}
