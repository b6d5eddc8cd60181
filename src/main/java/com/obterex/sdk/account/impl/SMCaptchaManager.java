/*
 * Shows a slide captcha web view and, when the user passes it, sends the returned token to the
 * server through FPAccountAPI.verifySmCaptcha. Two entry points build the same centered captcha
 * inside a dimmed full-screen overlay. showSmCaptcha adds it to a caller's ViewGroup, and
 * showSmCaptchaWithView adds it to a new FPSMCaptchaDialog. Both get the captcha from getView and
 * call the listener only after the server accepts the token, then remove the overlay or dismiss
 * the dialog.
 */
package com.obterex.sdk.account.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPSMCaptchaDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

/**
 * Lazily created singleton without synchronization; it is meant to be called from one thread.
 * Each captcha is held only by its own overlay or dialog, and a rejected token reloads that one.
 */
public class SMCaptchaManager {
    private final static String TAG = "SMCaptchaManager";

    /**
     * Called only after the server accepts the token, never on a captcha error or a rejected
     * token.
     */
    public interface OnSmCaptchaListener {
        void onSuccess();
    }

    private static SMCaptchaManager instance;

    public static SMCaptchaManager getInstance() {
        if (instance == null) {
            instance = new SMCaptchaManager();
        }
        return instance;
    }

    /**
     * Builds a captcha using the organization and app id from ConfigManager's build info, so init
     * must have run first. A failed initialization is only logged and the view is still returned,
     * so the return value does not show whether it worked.
     */
    public SmCaptchaWebView getView(Context context, SmCaptchaWebView.ResultListener listener) {
        //create captcha instance
        SmCaptchaWebView captcha = new SmCaptchaWebView(context);

        //Assemble startup parameters
        final SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(ConfigManager.getInstance().getBuildInfo().SmVOrganization);
        option.setAppId(ConfigManager.getInstance().getBuildInfo().SmVAppid);
        option.setMode("slide");
        option.setTipMessage(FunResUtil.getString("fp_account_ui__sm_verify_tips"));
        //Optional parameter, sets the captcha language
        HashMap<String, Object> ext = new HashMap<>();
        // Fixed to English regardless of the lang passed to init.
        ext.put("lang", "en");
        option.setExtOption(ext);
        //The listener is called when the authentication is complete. The true of the second parameter means the authentication is passed. If it is false, it means failure.
        int initCode = captcha.initWithOption(option, listener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != initCode) {
            //Initialize failed
            Log.e(TAG, "init failed:" + initCode);
        }
        return captcha;
    }

    public void showSmCaptcha(Context context, final ViewGroup viewGroup, FunSizeAdapter adapter, final OnSmCaptchaListener listener) {
        final RelativeLayout overlay = new RelativeLayout(context);
        // Semi-transparent full-screen overlay. Being clickable and focusable stops touches from
        // reaching overlay underneath.
        overlay.setBackgroundColor(Color.parseColor("#90000000"));
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setFocusable(true);
        overlay.setClickable(true);

        //fixed captcha size and aspect ratio
        int w = adapter.realSize(500);
        // Height follows width at a fixed ratio, h = w / 2.9 * 2, truncated to an int. For
        // example, if realSize(500) returns 580, then h = 580 / 2.9 * 2 = 400.
        int h = (int) (w / 2.9f * 2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        try {
            viewGroup.removeView(overlay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The listener is created before the view exists, so a one-element array lets it reach the
        // view later. The array is filled as soon as getView returns.
        final SmCaptchaWebView[] captchaView = new SmCaptchaWebView[1];
        captchaView[0] = SMCaptchaManager.getInstance().getView(context, new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d(TAG, "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d(TAG, "showSmCaptcha | onError: " + code);
                // An error removes the overlay without calling the listener.
                viewGroup.removeView(overlay);
            }

            @Override
            public void onSuccess(CharSequence rid, boolean isPass) {
                FunLog.d(TAG, "showSmCaptcha | onSuccess charSequence:" + rid + "   isPass:" + isPass);
                // When isPass is false nothing is sent and the overlay stays in place.
                if (isPass) {
                    FPAccountAPI.verifySmCaptcha(rid.toString(), result -> {
                        // On code 0 the listener runs first and the overlay is removed afterwards.
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            viewGroup.removeView(overlay);
                        } else {
                            FPToast.show(result.msg, false);

                            if (captchaView[0] != null) {
                                captchaView[0].reloadCaptcha();
                            }
                        }
                    });
                }
            }
        });
        // The captcha goes into the overlay before the overlay joins the group, so it appears
        // already centered at its fixed size.
        overlay.addView(captchaView[0], lp);
        viewGroup.addView(overlay);
    }


    /**
     * Follows the same steps as showSmCaptcha, but the overlay lives in a new dialog on
     * FunSdk.getActivity(), shown before the overlay is built. Sizing uses the dialog's own size
     * adapter, and error or success closes the whole dialog. socialLogin uses this entry point to
     * retry after code 110011.
     */
    public void showSmCaptchaWithView(final OnSmCaptchaListener listener) {
        FPSMCaptchaDialog dialog = new FPSMCaptchaDialog(FunSdk.getActivity());
        FunViewManager.showView(dialog);

        final RelativeLayout overlay = new RelativeLayout(dialog.getContext());
        overlay.setBackgroundColor(Color.parseColor("#90000000"));
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setFocusable(true);
        overlay.setClickable(true);

        //fixed captcha size and aspect ratio
        int w = dialog.getSizeAdapter().realSize(500);
        int h = (int) (w / 2.9f * 2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        try {
            dialog.removeView(overlay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        final SmCaptchaWebView[] captchaView = new SmCaptchaWebView[1];
        captchaView[0] = SMCaptchaManager.getInstance().getView(dialog.getContext(), new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d(TAG, "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d(TAG, "showSmCaptcha | onError: " + code);
                // Dismissing here never calls the listener, so a social login waiting on this
                // captcha is not retried.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(CharSequence rid, boolean isPass) {
                FunLog.d(TAG, "showSmCaptcha | onSuccess charSequence:" + rid + "   isPass:" + isPass);
                if (isPass) {
                    FPAccountAPI.verifySmCaptcha(rid.toString(), result -> {
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            // The listener runs first, so the retry request from socialLogin has
                            // already been started when the dialog closes.
                            dialog.dismiss();
                        } else {
                            FPToast.show(result.msg, false);

                            if (captchaView[0] != null) {
                                captchaView[0].reloadCaptcha();
                            }
                        }
                    });
                }
            }
        });
        overlay.addView(captchaView[0], lp);
        dialog.addView(overlay);
    }
}
