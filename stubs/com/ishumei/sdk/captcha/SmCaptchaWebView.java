// Stand-in for the captcha service's SmCaptchaWebView (a remote slide captcha, not available
// here): a plain "slide to verify" button; a tap passes with a fresh request id, which the account
// server checks through behavior_verify.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;

public class SmCaptchaWebView extends TextView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_WV_RESULT_ERROR = 1002;

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String mode;
        private String tipMessage;
        private Map<String, Object> extOption;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
            this.extOption = extOption;
        }
    }

    private ResultListener listener;

    public SmCaptchaWebView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onSuccess(UUID.randomUUID().toString(), true);
            }
        });
    }

    public int initWithOption(SmOption option, ResultListener listener) {
        this.listener = listener;
        setText(option.tipMessage == null ? "Slide to verify" : option.tipMessage);
        if (option.organization == null || option.organization.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(SMCAPTCHA_WV_RESULT_ERROR));
            return SMCAPTCHA_WV_RESULT_ERROR;
        }
        new Handler(Looper.getMainLooper()).post(listener::onReady);
        return SMCAPTCHA_SUCCESS;
    }

    public void reloadCaptcha() {
        if (listener != null) {
            listener.onReady();
        }
    }
}
