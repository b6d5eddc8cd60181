// Stand-in for the Netease captcha SDK's configuration (captcha service: not served here).
package com.netease.nis.captcha;

import android.content.Context;

public final class CaptchaConfiguration {
    public enum LangType {
        LANG_ZH_CN, LANG_EN, LANG_ZH_TW, LANG_RU, LANG_JA, LANG_KO, LANG_FR, LANG_ES, LANG_AR, LANG_DE,
        LANG_TR, LANG_VI, LANG_ID, LANG_TH, LANG_IT, LANG_PL, LANG_PT
    }

    final Context context;
    final String captchaId;
    final LangType langType;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final boolean useDefaultFallback;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        captchaId = builder.captchaId;
        langType = builder.langType;
        hideCloseButton = builder.hideCloseButton;
        touchOutsideDisappear = builder.touchOutsideDisappear;
        useDefaultFallback = builder.useDefaultFallback;
        listener = builder.listener;
    }

    public static final class Builder {
        private String captchaId;
        private LangType langType = LangType.LANG_EN;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private boolean useDefaultFallback = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder hideCloseButton(boolean hide) {
            hideCloseButton = hide;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            touchOutsideDisappear = disappear;
            return this;
        }

        public Builder useDefaultFallback(boolean use) {
            useDefaultFallback = use;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
