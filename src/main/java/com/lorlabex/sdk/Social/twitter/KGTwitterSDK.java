/*
 * Runs the first two steps of Twitter's OAuth 1.0a sign-in for a single shared instance. auth
 * signs a request-token POST with the consumer key and secret set by initWithConfig. It parses the
 * form-encoded reply into oauth_token and oauth_token_secret stored on the instance.
 * requestAuthorize then signs a GET authorize URL with both secrets and shows it in a
 * KGTwitterView on the UI thread, passing this instance to the view. Failures before that point
 * reach the handler saved by auth as JSON with errorCode 49001, posted to the UI thread.
 * initWithConfig must run first, because both signatures depend on the keys and callback URL it
 * sets.
 */
package com.lorlabex.sdk.Social.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KGTwitterSDK {

    static final String TAG = "KGTwitterSDK";

    /** 用户在处理登录时，遇到错误 */
    public static final int ERR_TWITTER_AUTH_FAILED = 49001;

    /** 用户取消登录，点击 “Cancel” 按钮正常关闭登录页面 */
    public static final int ERR_TWITTER_USER_CANCEL = 49002;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object to another thread.
     */
    private static volatile KGTwitterSDK instance;    // twitter SDK单例对象

    /**
     * Replaced on each auth call. authFailedCallback reports nothing while it is null.
     */
    protected KGSDK.SocialAuthHandler mSocialAuthHandler; // 社交帐号授权回调

    /**
     * Read by initWithConfig with optString, so a missing key leaves an empty string rather than
     * null.
     */
    protected String oauth_consumer_key;       // 该项目开发者秘钥 CONSUMER_KEY

    protected String oauth_consumer_secret;    // 该项目开发者秘钥 CONSUMER_SECRET

    /**
     * Used both in the signed base string and in the request, and the two must match for the
     * signature to verify.
     */
    protected final String oauth_signature_method = "HMAC-SHA1"; // 认证加密类型 HMAC-SHA1

    protected final String oauth_version = "1.0";

    /**
     * Filled from the request-token reply and used to sign the authorize step. Each auth call
     * overwrites it.
     */
    protected String oauth_token;

    protected String oauth_token_secret;

    protected String callback_url;

    protected final String access_token_url = "https://api.twitter.com/oauth/access_token";

    private static final String oauth_request_token_url = "https://api.twitter.com/oauth/request_token";

    private static final String authorize_url = "https://api.twitter.com/oauth/authorize";

    /**
     * Private, so the only way to get the object is getInstance.
     */
    private KGTwitterSDK() {}

    // -------------------------------------------------- 全局方法 -------------------------------------------------- //

    // 获取 Twitter SDK 单例对象
    public static KGTwitterSDK getInstance() {
        if (instance == null) {
            synchronized(KGTwitterSDK.class){
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if(instance== null) instance = new KGTwitterSDK();
            }
        }
        return instance;
    }

    // 初始化 Twitter Config
    public void initWithConfig(JSONObject conf) {
        // With no config given, KGTwitterConfig.json is read from the activity's assets. Its lines
        // are joined without newlines, which JSON parsing tolerates. Any failure logs and returns,
        // leaving the earlier values in place.
        if (conf == null) {
            try {
                String path = "KGTwitterConfig.json";
                StringBuilder builder = new StringBuilder();
                InputStream is = KGTools.getActivity().getAssets().open(path);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) builder.append(line);
                reader.close();
                conf = new JSONObject(builder.toString());
            } catch (Throwable t) {
                KGLog.w(TAG, "[KGTwitterSDK] initWithConfig failed", t);
                return;
            }
        }
        oauth_consumer_key = conf.optString("oauth_consumer_key");
        oauth_consumer_secret = conf.optString("oauth_consumer_secret");
        callback_url = conf.optString("callback_url");
    }

    public void auth(KGSDK.SocialAuthHandler handler) {
        mSocialAuthHandler = handler;

        // The nonce is an MD5 of a random UUID plus the current millis, and the timestamp is in
        // whole seconds, as OAuth expects.
        String oauth_nonce     = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());     // 创建一个唯一的、随机的令牌，以识别你的应用程序对Twitter的请求。
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000); // 创建一个时间戳。
        // Signing follows OAuth 1.0. Each parameter is percent-encoded and listed in alphabetical
        // key order, joined with &. That whole string is encoded again after POST&url&. The key is
        // consumer secret plus "&", because no token secret exists yet. For example, secret "abc"
        // gives the key "abc&".
        String oauth_signature = "";

        // 第一步创建基础签名字符串
        // -- 组装 Base String  // -- 组装 OAuth Parameters 这些是创建 Base String 的必需参数
        String baseString = new StringBuilder(256).append(KGHttp.encode("oauth_callback")).append('=').append(KGHttp.encode(callback_url)).append('&')
                .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauth_timestamp)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version)).toString();

        // -- 组装签名基础字符串
        baseString = new StringBuilder(256).append(KGHttp.encode("POST")).append('&')
                .append(KGHttp.encode(oauth_request_token_url)).append('&')
                .append(KGHttp.encode(baseString)).toString();

        // -- 签名密钥
        String oauth_signing_key = oauth_consumer_secret + "&";

        // -- OAuth Signature 为了在不透露你的账户安全密钥的情况下验证请求，你的请求需要一个包含HMAC-SHA1值的oauth_signature参数。
        oauth_signature = hmacSHA1(baseString, oauth_signing_key);

        // The body must carry the same nonce, timestamp and values that were signed, or the
        // signature will not verify.
        KGRequestBody requestBody = new KGRequestBody().add("oauth_callback", KGHttp.encode(callback_url))
                .add("oauth_consumer_key",oauth_consumer_key)
                .add("oauth_nonce",oauth_nonce)
                .add("oauth_signature",KGHttp.encode(oauth_signature))
                .add("oauth_signature_method", oauth_signature_method)
                .add("oauth_timestamp", oauth_timestamp)
                .add("oauth_version", oauth_version);

        new KGRequest().url(oauth_request_token_url).post().body(requestBody).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(TAG, "[KGTwitterHelper|onResponse]==> ", response);
                String response_str = response.string();

                // A valid reply looks like
                // "oauth_token=A&oauth_token_secret=B&oauth_callback_confirmed=true". Anything
                // missing one of the three keys fails at once, and the raw reply is added to the
                // message.
                if (!(response_str.contains("oauth_callback_confirmed=")
                        && response_str.contains("oauth_token=")
                        && response_str.contains("oauth_token_secret="))) {
                    authFailedCallback("auth failed" + response_str);
                    return;
                }

                String[] param_values = response_str.split("&");

                // The callback must be confirmed as exactly "true". Any other value, or a missing
                // one, fails the auth.
                if (!"true".equals(findParamValue(param_values, "oauth_callback_confirmed="))) {
                    authFailedCallback("auth failed" + response_str);
                    return;
                }

                oauth_token        = findParamValue(param_values, "oauth_token=");
                oauth_token_secret = findParamValue(param_values, "oauth_token_secret=");

                // Present but empty tokens are also rejected, so requestAuthorize always has
                // non-empty values to sign with.
                if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
                    authFailedCallback("auth failed" + response_str);
                    return;
                }

                requestAuthorize();
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(TAG, "[KGTwitterHelper|onError]==> request token failed: " + response);
                // Transport errors pass the response's message to the handler as code 49001.
                authFailedCallback(response.message());
            }

        }).backOnThread().start();
    }

    // 授权失败回调
    private void authFailedCallback(final String msg) {
        // Example payload: {"errorCode":49001,"errorMessage":"Twitter: auth failed…"}. It is
        // posted to the UI thread, so the handler never runs on the network callback thread.
        if (mSocialAuthHandler != null) {
            final JSONObject jsonData = new JSONObject();
            JsonUtil.put(jsonData, "errorCode", ERR_TWITTER_AUTH_FAILED);
            JsonUtil.put(jsonData, "errorMessage", "Twitter: " + msg);

            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    mSocialAuthHandler.socialAuthFinish(jsonData.toString());
                }
            });
        }
    }

    // 查找指定前缀参数的值
    private String findParamValue(String[] param_values, String prefix) {
        // Returns the text after the first item that starts with the prefix, or null if none does.
        // Because the prefix includes "=", "oauth_token=" does not match "oauth_token_secret=B".
        try {
            for (String item : param_values)
                if (item.startsWith(prefix))
                    return item.substring(prefix.length());

        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGTwitterSDK|findParamValue]==> prefix: " + prefix, e);
        }
        return null;
    }

    /**
     * Second signing step: it adds oauth_token to the sorted parameters, signs GET on the
     * authorize URL, and uses the key consumer secret & token secret, for example "abc&B".
     */
    private void requestAuthorize() {
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());     // 创建一个唯一的、随机的令牌，以识别你的应用程序对Twitter的请求。
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000); // 创建一个时间戳。
        String oauth_signature;

        String baseString = new StringBuilder(256).append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauth_timestamp)).append('&')
                .append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(oauth_token)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version)).toString();

        // -- 组装签名基础字符串
        String baseSignature = new StringBuilder(256).append(KGHttp.encode("GET")).append('&')
                .append(KGHttp.encode(authorize_url)).append('&')
                .append(KGHttp.encode(baseString)).toString();
        // -- 签名密钥
        String oauth_signing_key = new StringBuilder(128).append(oauth_consumer_secret).append('&').append(oauth_token_secret).toString();
        // -- OAuth Signature 为了在不透露你的账户安全密钥的情况下验证请求，你的请求需要一个包含HMAC-SHA1值的oauth_signature参数。
        oauth_signature = hmacSHA1(baseSignature, oauth_signing_key);

        // The query repeats the signed values in the same order. Only the signature is encoded,
        // since its Base64 text can contain +, / and =.
        String url = new StringBuilder(360).append(authorize_url).append('?')
                .append("oauth_consumer_key").append('=').append(oauth_consumer_key).append('&')
                .append("oauth_nonce").append('=').append(oauth_nonce).append('&')
                .append("oauth_signature_method").append('=').append(oauth_signature_method).append('&')
                .append("oauth_timestamp").append('=').append(oauth_timestamp).append('&')
                .append("oauth_token").append('=').append(oauth_token).append('&')
                .append("oauth_version").append('=').append(oauth_version).append('&')
                .append("oauth_signature").append('=').append(KGHttp.encode(oauth_signature)).toString();

        // The view is built and shown on the UI thread, as Android requires. It receives this
        // instance along with the URL.
        KGTools.getActivity().runOnUiThread(() -> KGTools.showKGView(new KGTwitterView(KGTools.getActivity(), url, this)));
    }

    /**
     * Returns the Base64 HMAC-SHA1 of value, with no line breaks, using the platform default
     * charset for both strings. On any exception it logs and returns the input string in place of
     * a signature.
     */
    protected String hmacSHA1(String value, String keyString) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] bytes = mac.doFinal(value.getBytes());
            return Base64.encodeToString(bytes,Base64.NO_WRAP);
        } catch (Exception e) {
            KGLog.w(TAG, "[KGTwitterSDK|hmacSHA1]==> get hmacSHA1 failed", e);
            return value;
        }
    }

}
