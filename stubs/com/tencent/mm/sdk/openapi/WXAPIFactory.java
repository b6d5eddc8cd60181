package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for WeChat (a sign-in and pay service, not rebuilt here). It plays the WeChat app on a
 * device where no account signs in: each request is answered with ERR_AUTH_DENIED, sent to the
 * app's activity whose name ends in ".wxapi.WXEntryActivity", as WeChat answers; it supports no
 * pay API.
 */
public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_STATE = "_wxapi_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                ComponentName entry = findEntryActivity(app);
                if (registered == null || entry == null) return false;
                Intent answer = new Intent().setComponent(entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED)
                        .putExtra(EXTRA_ERR_STR, "no WeChat account signed in")
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new PayResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static ComponentName findEntryActivity(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                if (info.name.endsWith(".wxapi.WXEntryActivity")) return new ComponentName(info.packageName, info.name);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return null;
    }
}
