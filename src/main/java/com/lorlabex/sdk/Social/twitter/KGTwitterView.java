/*
 * Shows Twitter's OAuth 1.0a authorize page in an SDK web window and finishes the sign-in from the
 * callback redirect. The shared KGTwitterSDK supplies the consumer key and secret, the urls, the
 * request token with its secret, and the handler. handleRedirect checks the callback's query,
 * requestAccessToken signs a GET to the access-token url and reads the answer, and report sends
 * each outcome to the handler as JSON on the UI thread. Both the close button and the callback
 * close the window.
 */
package com.lorlabex.sdk.Social.twitter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.webview.SdkWebView;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Twitter's authorize page in an SDK window. The page ends on the callback url: with an
 * oauth_verifier the request token is traded for the access token and the user reaches the social
 * auth handler; "denied" or the close button report a user cancel.
 */
public class KGTwitterView extends SdkWebView {

    /**
     * Window settings for SdkWebView: black background, loading indicator, close button and
     * JavaScript.
     */
    private static final String CONFIG = "{\"bg_color\":\"#FF000000\",\"show_loading\":1,\"show_close\":1,\"support_js\":1}";

    private final KGTwitterSDK sdk;

    public KGTwitterView(Activity activity, String url, KGTwitterSDK sdk) {
        super(url, CONFIG, null);
        this.sdk = sdk;
        // 作为 SDK 窗口: 返回键先关闭登录页
        setIsAddToWindowManager(true);
        // The close button counts as a user cancel; the handler is told before the window goes.
        setCloseClickListener((webView, view) -> {
            report(KGTwitterSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel", null);
            KGWindowManager.closeWindow(this);
        });
        setWebUrlInterceptor(this::handleRedirect);
    }

    /** Takes over only the callback url; every other page loads as usual. */
    boolean handleRedirect(SdkWebView webView, WebView view, Uri uri, String url) {
        // A prefix test, so the callback url matches with any query after it; an empty
        // callback_url would match every url, so it is left alone.
        if (TextUtils.isEmpty(sdk.callback_url) || !url.startsWith(sdk.callback_url)) {
            return false;
        }
        // The interceptor may pass no parsed uri; the raw url is parsed then.
        if (uri == null) {
            uri = Uri.parse(url);
        }
        String verifier = uri.getQueryParameter("oauth_verifier");
        // "denied" wins even when a verifier is present, and a missing verifier is reported as a
        // cancel too.
        if (uri.getQueryParameter("denied") != null || TextUtils.isEmpty(verifier)) {
            report(KGTwitterSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel", null);
        } else if (!TextUtils.equals(sdk.oauth_token, uri.getQueryParameter("oauth_token"))) {
            report(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: oauth_token mismatch", null);
        } else {
            requestAccessToken(verifier);
        }
        // The window closes on every callback outcome; the access-token request goes on without it
        // and reports later.
        KGWindowManager.closeWindow(this);
        return true;
    }

    /** Signed like the request token, with the request token's secret in the key. */
    private void requestAccessToken(String verifier) {
        // Random nonce from a UUID and the clock; the timestamp is whole seconds, e.g. 5999 ms
        // gives "5".
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);
        KGRequestBody params = new KGRequestBody().add("oauth_consumer_key", sdk.oauth_consumer_key)
                .add("oauth_nonce", oauth_nonce)
                .add("oauth_signature_method", sdk.oauth_signature_method)
                .add("oauth_timestamp", oauth_timestamp)
                .add("oauth_token", sdk.oauth_token)
                .add("oauth_verifier", verifier)
                .add("oauth_version", sdk.oauth_version);
        // The signature base string: method, url and the parameter query, each percent-encoded and
        // joined by '&'.
        String baseSignature = KGHttp.encode("GET") + '&' + KGHttp.encode(sdk.access_token_url) + '&'
                + KGHttp.encode(params.toQuery(true));
        // The HMAC key is the consumer secret and the request token's secret joined by '&'.
        String oauth_signature = sdk.hmacSHA1(baseSignature, sdk.oauth_consumer_secret + '&' + sdk.oauth_token_secret);
        // Added after the base string was built, so the signature is not part of what it signs.
        params.add("oauth_signature", KGHttp.encode(oauth_signature));

        new KGRequest().url(sdk.access_token_url).get().body(params).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                // The body is form-encoded; the leading "?" lets Uri read it as a query.
                Uri answer = Uri.parse("?" + response.string());
                String token = answer.getQueryParameter("oauth_token");
                // An answer without oauth_token is a failure, and the raw body goes into the
                // message.
                if (TextUtils.isEmpty(token)) {
                    report(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: access token failed " + response.string(), null);
                    return;
                }
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "errorCode", 0);
                JsonUtil.put(result, "socialId", answer.getQueryParameter("user_id"));
                JsonUtil.put(result, "socialName", answer.getQueryParameter("screen_name"));
                JsonUtil.put(result, "socialToken", token);
                JsonUtil.put(result, "socialTokenSecret", answer.getQueryParameter("oauth_token_secret"));
                report(0, null, result);
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(KGTwitterSDK.TAG, "[KGTwitterView|onError]==> access token failed: " + response);
                report(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: " + response.message(), null);
            }
        }).backOnThread().start();
    }

    /**
     * A given result is sent unchanged; otherwise an error JSON is built. runOnUI makes the
     * handler run on the UI thread, whichever thread reported.
     */
    private void report(int errorCode, String errorMessage, JSONObject result) {
        final JSONObject json = result != null ? result : new JSONObject();
        if (result == null) {
            JsonUtil.put(json, "errorCode", errorCode);
            JsonUtil.put(json, "errorMessage", errorMessage);
        }
        if (sdk.mSocialAuthHandler != null) {
            ThreadUtil.runOnUI(() -> sdk.mSocialAuthHandler.socialAuthFinish(json.toString()));
        }
    }
}
