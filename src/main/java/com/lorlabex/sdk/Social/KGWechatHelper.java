/*
 * Runs WeChat sign-in and payment through the WeChat Android SDK. Sign-in is a chain of calls.
 * wechatLogin first sets up the API from the KGSDK config and sends an auth request. The SDK's
 * reply comes back through onWechatAuthFinish. Its code is traded for an access token and openid,
 * and those fetch the user profile. Each outcome along the way is sent as a JSON string to the
 * handler saved by wechatLogin, with errorCode 0 on success and 45001 to 45003 on failure. pay and
 * IsPaymentSupported use wxAPI directly, so wechatHelperInit must have succeeded before either is
 * called.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with KGSDK as its activity callback during init, but every lifecycle hook it
 * implements has an empty body.
 */
public class KGWechatHelper implements IActivityCallback {

    private static final String LOG_TAG = "sdk-log-wechat-helper";

    /**
     * The state value sent with each auth request. onWechatAuthFinish accepts a successful reply
     * only if its state equals this value, so changing it between request and reply turns a good
     * login into error 45001.
     */
    public static String Wechat_Request_State = "kg_wechat_sdk";

    /**
     * Created on the first getInstance call and reused after that, so the auth fields below are
     * shared by all logins.
     */
    private static KGWechatHelper instance = null;

    /**
     * Both values are read from the KGSDK config. Init succeeds only if both are non-null, and the
     * secret is also sent in the token-exchange URL.
     */
    private String wechatAppID = null;
    private String wechatAppSecret = null;

    /**
     * Stays null until init succeeds. The install check in wechatLogin runs only after init, but
     * pay and IsPaymentSupported call it without a check.
     */
    public IWXAPI wxAPI = null;
    private String authCode = null;
    /**
     * Set from the token reply, read again in the userinfo callback, and returned to the caller as
     * socialToken.
     */
    private String authToken = null;
    private String authOpenId = null;

    /**
     * Set only after registerApp returns, so a failed or skipped init leaves it false and the next
     * wechatLogin tries again.
     */
    private boolean isWechatHelperInit = false;   //是否初始化成功

    /**
     * Replaced on each wechatLogin. socialAuthCallback skips delivery while it is null.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;

    public static KGWechatHelper getInstance() {
        if (instance == null) {
            instance = new KGWechatHelper();
        }
        return instance;
    }

    /** 微信初始化 */
    public void wechatHelperInit(Activity activity) {
        // Once init has succeeded, later calls return here and do not register the callback or
        // read the config again.
        if (isWechatHelperInit) return;
        try {
            // Runs before the config check, so every failed attempt registers the helper again.
            KGSDK.getInstance().setActivityCallback(this);
            // 从配置拿到 appID 和 appSecret
            if (KGSDK.getInstance().getConfig() != null) {
                wechatAppID = KGSDK.getInstance().getConfig().getWechatAppId();
                wechatAppSecret = KGSDK.getInstance().getConfig().getWechatAppSecret();
            }
            KGLog.i_F(LOG_TAG, "[KGWechatHelper] appId:{0}", wechatAppID);
            if (wechatAppID != null && wechatAppSecret != null) {
                // Any Throwable from here on is caught below, so an error inside the SDK only logs
                // and leaves init false.
                wxAPI = WXAPIFactory.createWXAPI(KGSDK.getInstance().getContext(), wechatAppID);
                wxAPI.registerApp(wechatAppID);
                isWechatHelperInit = true;
            } else {
                Log.e(LOG_TAG, "[KGWechatHelper] wechatHelperInit: WechatSDK not been init !");
            }
        } catch (Throwable e) {
            KGLog.e(LOG_TAG, "[KGWechatHelper|wechatHelperInit] wechat init failed", e);
        }
    }

    /** 微信登录 */
    public void wechatLogin(KGSDK.SocialAuthHandler handler) {
        // Each login tries init first. That makes an explicit wechatHelperInit call optional for
        // login.
        wechatHelperInit(KGTools.getActivity());
        if (!isWechatHelperInit) {
            Log.e(LOG_TAG, "[KGWechatHelper] wechatLogin: WechatSDK not been init !");
            // The handler is saved before reporting, so this caller gets the 45001 error and not a
            // handler left over from an earlier login.
            this.socialAuthHandler = handler;
            socialAuthCallback(45001, "wechat not init");
            return;
        }
        this.socialAuthHandler = handler;

        // A missing WeChat app shows a toast and also reports 45001 to the handler.
        if (!wxAPI.isWXAppInstalled()) {
            Toast.makeText(KGSDK.getInstance().getContext(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            socialAuthCallback(45001, "wechat not installed");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = Wechat_Request_State;
            // The result arrives asynchronously and must be passed to onWechatAuthFinish by
            // whatever receives WeChat SDK responses.
            wxAPI.sendReq(req);
        }
    }

    /** 微信登录回调 BaseResp baseResp */
    public void onWechatAuthFinish(BaseResp baseResp) {
        // Any reply that is not an auth response, such as a payment reply, is ignored here with no
        // callback.
        if (!(baseResp instanceof SendAuth.Resp)) return;
        // Denied gives 45001 and cancel gives 45003. OK with a matching state and a non-null code
        // goes on to the token exchange. Every other error code gives 45001.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                socialAuthCallback(45001, "wechat connect error");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                socialAuthCallback(45003, "wechat user cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                String code = resp.code;
                String state = resp.state;
                KGLog.i(LOG_TAG, "KGWechatHelper.onWechatAuthFinish.code = " + code + " state = " + state + " url = " + resp.url + " lang = " + resp.lang + " country = " + resp.country);
                // Checking the state rejects replies to requests this helper did not send. A null
                // code is also treated as a connect error.
                if (Wechat_Request_State.equals(state) && code != null) {
                    onReceivedWechatAuthCode(code);
                } else {
                    socialAuthCallback(45001, "wechat connect error");
                }
                break;
            default:
                socialAuthCallback(45001, "wechat connect error");
                break;
        }
    }

    /** 微信初始化成功后，拿到authCode后开始获取数据 */
    public void onReceivedWechatAuthCode(final String code) {
        KGLog.i(LOG_TAG, "KGWechatHelper.onReceivedWechatAuthCode: ", code);
        this.authCode = code;
        if (this.authCode != null)
            requestWechatTokenWithCode(this.authCode);
    }

    /** 获取微信Token */
    public void requestWechatTokenWithCode(String code) {
        // The code is sent to WeChat's token endpoint together with the app secret, and the reply
        // should hold access_token and openid.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wechatAppID
                + "&secret=" + wechatAppSecret +
                "&code=" + code + "&grant_type=authorization_code";
        KGLog.i(LOG_TAG, "KGWechatHelper.requestWechatTokenWithCode appid: ", wechatAppID);
        // On success, the whole reply goes on as JSON. A transport failure reports 45002.
        new KGRequest().get().url(url).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(LOG_TAG, "KGWechatHelper.requestWechatTokenWithCode.response: ", response);
                // A reply without access_token, or a null JSON object, makes getWechatUserInfo
                // throw, and its catch reports 45002.
                getWechatUserInfo(response.toJSONObject());
            }

            @Override
            public void onError(KGResponse response) {
                socialAuthCallback(45002, "wechat get user info error");
            }
        }).start();
    }

    /** 获取微信账户信息 */
    public void getWechatUserInfo(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, so an error reply from WeChat ends up at the
            // outer catch with 45002.
            this.authToken = jsonObject.getString("access_token");
            this.authOpenId = jsonObject.getString("openid");
            String url = "https://api.weixin.qq.com/sns/userinfo?openid=" + this.authOpenId
                    + "&access_token=" + this.authToken;
            KGLog.i(LOG_TAG, "KGWechatHelper.getWechatUserInfo openid:", this.authOpenId);
            // Second request: the token and openid fetch the profile, whose openid and nickname
            // form the result.
            new KGRequest().get().url(url).callback(new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        String body = response.string();
                        KGLog.i(LOG_TAG, "KGWechatHelper.getWechatUserInfo.response:", body);
                        JSONObject userInfo = new JSONObject(body);
                        // A profile without openid or nickname throws here and is reported as
                        // 45002.
                        String openId = userInfo.getString("openid");
                        String userName = userInfo.getString("nickname");
                        JSONObject result = new JSONObject();
                        result.put("errorCode", 0);
                        if (openId != null) { result.put("socialId", openId); }
                        if (userName != null) { result.put("socialName", userName); }
                        if (authToken != null) { result.put("socialToken", authToken); }
                        // Example success payload:
                        // {"errorCode":0,"socialId":"o1","socialName":"Ann","socialToken":"t1"}.
                        // If the handler is null, the exception lands in the catch, and
                        // socialAuthCallback then delivers nothing.
                        socialAuthHandler.socialAuthFinish(result.toString());
                    } catch (Exception e) {
                        socialAuthCallback(45002, "wechat get user info error");
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    socialAuthCallback(45002, "wechat get user info error");
                }
            }).start();
        } catch (Exception e) {
            socialAuthCallback(45002, "wechat get user info error");
        }
    }

    /**
     * 回调方法
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    private void socialAuthCallback(int errorCode, String errorMessage) {
        // Builds, for example, {"errorCode":45003,"errorMessage":"wechat user cancel"}. With no
        // handler the result is dropped, and JSON errors only print a stack trace.
        try {
            JSONObject result = new JSONObject();
            result.put("errorCode", errorCode);
            result.put("errorMessage",errorMessage);
            if (socialAuthHandler != null) {
                socialAuthHandler.socialAuthFinish(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 微信支付 */
    public void pay(String order, String items) {
        // When payment is unsupported, the method returns with no callback. The caller only sees
        // the toast or the log.
        if(!IsPaymentSupported()) return;
        PayReq req = null;
        try {
            JSONObject orderObject = new JSONObject(order);
            // This local timestamp is only logged. The request uses the timestamp field from the
            // order.
            long currentTime = new Date().getTime()/1000;
            String timestamp = "" + currentTime;
            KGLog.d(LOG_TAG, "KGWechatHelper.pay.timeStamp:" + timestamp);

            req = new PayReq();
            // The order JSON must hold appid, partnerid, prepayid, noncestr, timestamp, package
            // and sign. If any is missing, getString throws, the error is logged, and no request
            // is sent.
            req.appId = orderObject.getString("appid");
            req.partnerId = orderObject.getString("partnerid");
            req.prepayId = orderObject.getString("prepayid");
            req.nonceStr = orderObject.getString("noncestr");
            req.timeStamp = orderObject.getString("timestamp");
            req.packageValue = orderObject.getString("package");
            req.sign = orderObject.getString("sign");
            // The items string is carried unchanged as extData on the pay request.
            req.extData = items;
            wxAPI.sendReq(req);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /** 检查微信是否开启支持payment */
    public boolean IsPaymentSupported() {
        // Same install check and toast as login. A missing app makes pay return quietly.
        if (!wxAPI.isWXAppInstalled()) {
            Toast.makeText(KGSDK.getInstance().getContext(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            return false;
        }
        // 支付所需的最低微信 API 版本
        boolean ret = wxAPI.getWXAppSupportAPI() >= 570425345;
        // Fails when the installed app's supported API level is below the constant on the line
        // above.
        if (!ret) {
            Log.d(LOG_TAG, "KGWechatHelper.IsPaymentSupported >= Build.PAY_SUPPORTED_SDK_INT returned false");
            return false;
        }
        return true;
    }

    public void onWechatPurchaseFinish( BaseResp baseResp) {

        // The cast throws ClassCastException for any other reply type, because this method does
        // not check the type the way onWechatAuthFinish does.
        PayResp res   = ( PayResp)baseResp;
        Map<String, String> map  = new HashMap<String, String>();
        map.put("errCode", "" + res.errCode);
        map.put("errStr",      res.errStr);
        map.put("prepayId",    res.prepayId);
        // A null transaction id is stored as the string "invalid".
        map.put("transaction", res.transaction != null ? res.transaction : "invalid");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onBackPressed() {

    }
}
