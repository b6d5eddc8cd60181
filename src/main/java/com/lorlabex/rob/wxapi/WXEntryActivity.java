/*
 * Receives results coming back from the WeChat app. On creation and on each new intent, the
 * activity passes the intent to the shared WeChat API, which calls onReq or onResp on this
 * activity. Every response goes to the helper's auth handler, and responses whose type equals 5
 * also go to its purchase handler. The activity then finishes itself.
 */
package com.lorlabex.rob.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorlabex.sdk.Social.KGWechatHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String LOG_TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i (LOG_TAG, "WXEntryActivity onCreate");
        KGWechatHelper.getInstance().wxAPI.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i (LOG_TAG, "WXEntryActivity onNewIntent");
        // setIntent keeps getIntent in step with the intent just delivered, so later reads do not
        // see the launching intent.
        super.onNewIntent(intent);
        this.setIntent(intent);
        KGWechatHelper.getInstance().wxAPI.handleIntent(intent, this);
    }

    //微信发送的请求将回调到onReq方法
    public void onReq(BaseReq req) {
        Log.i (LOG_TAG, "WXEntryActivity onReq BaseReq" + req.toString());
        return;
    }

    //发送到微信请求的响应结果
    public void onResp(BaseResp resp) {
        Log.i (LOG_TAG, "WXEntryActivity onResp BaseReq: " + resp.toString());
        KGWechatHelper.getInstance().onWechatAuthFinish(resp);

        if (resp.getType() == 5) {
            KGWechatHelper.getInstance().onWechatPurchaseFinish(resp);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i (LOG_TAG, "WXEntryActivity onActivityResult");
    }

}
