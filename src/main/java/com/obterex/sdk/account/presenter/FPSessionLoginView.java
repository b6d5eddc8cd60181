/*
 * Shows a full-screen page that logs in by a known fpUID, with two modes: session login (type 1)
 * and account verification (type 2). The layout is a black fill and a background image, then a row
 * with a slogan half and a content frame that holds a SessionLoginView. onViewListener drives the
 * whole flow. onGetCode requests a code for fpUID and starts a 60-second countdown. onNext logs in
 * with the entered content and, on success, opens the user center or reports verify success before
 * closing. Whenever the server asks for a captcha, the captcha is shown and the same call is
 * retried. The fields sessionLoginView and countDownTimer are shared, so the timer always updates
 * whichever SessionLoginView is currently shown.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * @description: 按 fpUID 登录的界面；1：会话登录，成功后打开用户中心；2：账号验证，成功后回调验证结果
 */
public class FPSessionLoginView extends FunViewGroup<FPSessionLoginView> {

    private static final String PAGE_ID = "fp-session-login";
    /* 界面类型 */
    public static final int TYPE_SESSION_LOGIN = 1;
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    /**
     * Only TYPE_SESSION_LOGIN and TYPE_ACCOUNT_VERIFY trigger a follow-up action. With any other
     * value, a successful login only stores the result and closes the page.
     */
    private int fromType = -1;

    private long fpUID;
    private long roleID;
    /**
     * switchToLogin writes defaultBindType into this object. It must therefore be non-null at that
     * point, and the change is visible to anyone holding the same instance.
     */
    private FPLoginInfo loginInfo;

    /**
     * startCountDownTimer sets this field. cancelCountDownTimer, which closeCurrentView also
     * calls, cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * switchToLogin replaces this view, so timer callbacks and error handling always read the
     * field rather than a captured reference.
     */
    private SessionLoginView sessionLoginView;
    private FrameLayout contentLayout;

    public FPSessionLoginView(Context context, int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(context);
        super.setAxureSize(1332, 750);
        super.setGroupAndViewId("fp-user-center", PAGE_ID);
        super.setCancelable(true);
        this.fromType = fromType;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        initView();
    }


    /**
     * This is the entry point used by callers. Construction and showing both happen on the UI
     * thread, using the current SDK activity as context.
     */
    public static void showLoginView(int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        ThreadUtil.runOnUI(() -> {
            FPSessionLoginView sessionLoginView = new FPSessionLoginView(FunSdk.getActivity(), fromType, fpUID, roleID, loginInfo);
            FunViewManager.showView(sessionLoginView);
            sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        // Black background behind the full-size background image added next.
        setBackgroundColor(Color.parseColor("#000000"));
        // The image is added before rootLayout, so by child order it draws beneath the slogan and
        // the content.
        createBackgroundView();
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        View sloganView = new SloganView().create(getContext(), getSizeAdapter());
        LinearLayout.LayoutParams sloganParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sloganParams.weight = 1;
        rootLayout.addView(sloganView, sloganParams);

        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.weight = 1;
        rootLayout.addView(contentLayout, contentParams);

        // type 不同显示的内容不同
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        // The same listener instance is attached again to each SessionLoginView that switchToLogin
        // builds later.
        sessionLoginView.setOnSessionLoginListener(onViewListener);
        contentLayout.addView(sessionLoginView);
        addView(rootLayout);
    }

    private void createBackgroundView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With LTR the image is anchored to the start with FIT_START, and with RTL it is anchored
        // to the end with FIT_END. For the CN area, the next check overrides both with FIT_XY,
        // which stretches the image to fill the page.
        if (FunLanguageUtils.isLTR()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(imageView);
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            // The CN area gets its own background and no logo. All other areas get the default
            // background plus a logo.
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(imageView);
        } else {
            ImageView logoView = new ImageView(getContext());
            // The logo is 262 by 66, placed 40 from the start edge and 25 from the bottom. All of
            // these are design units that realSize converts to pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(imageView);
            params.setMarginStart(getSizeAdapter().realSize(40));
            params.bottomMargin = getSizeAdapter().realSize(25);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logoView);
            addView(logoView, params);
        }
    }

    /**
     * loginType is stored in loginInfo first because the new SessionLoginView reads its starting
     * mode from loginInfo. The old child is then faded and removed, the new one is added, the
     * listener is attached again, and the new view slides in. getChildAt(0) relies on initView
     * having already put a child in contentLayout.
     */
    private void switchToLogin(int loginType) {
        loginInfo.defaultBindType = loginType;
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0.3f));
        contentLayout.removeAllViews();
        sessionLoginView.bringToFront();
        contentLayout.addView(sessionLoginView);
        sessionLoginView.setOnSessionLoginListener(onViewListener);
        sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
    }


    public SessionLoginView.OnSessionLoginListener onViewListener = new SessionLoginView.OnSessionLoginListener() {
        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }

        @Override
        public void toLogin(int type) {
            switchToLogin(type);
            // This runs after switchToLogin, so stopCountDown is applied to the newly built view.
            // The running timer stops ticking as well.
            cancelCountDownTimer();
        }

        @Override
        public void onGetCode(final int type, final String content) {
            FPLoadingView.showView();
            // KEY_CODE_LOGIN asks for a login code for this fpUID. On success the countdown starts
            // and the button is locked until it finishes.
            FPAccountAPI.sendCodeUid(type, fpUID, ConstantInternal.VerifyCode.KEY_CODE_LOGIN, result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    // After the captcha completes, onGetCode is called again with the same type
                    // and content, which sends the request again.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), () -> onGetCode(type, content));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

        @Override
        public void onNext(int type, String content) {
            // Unlike onGetCode, no loading overlay is shown here. The SessionLoginView's button
            // animation is the only progress sign, which is why the error branches stop it.
            FPAccountAPI.fpUIDLogin(type, fpUID, content, result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    // The login result is stored before either follow-up runs, so the user center
                    // or the verify callback sees the logged-in account.
                    AccountManager.getInstance().loginSuccess(null, result.data);
                    if (fromType == TYPE_SESSION_LOGIN) {
                        // 登录成功，关闭当前界面，打开用户中心
                        FPUserCenterView.showView(roleID);
                    } else if (fromType == TYPE_ACCOUNT_VERIFY) {
                        // In verify mode, success is recorded here. closeCurrentView then calls
                        // callVerifyAccount, so the result is delivered after this flag is set.
                        CallbackManager.getInstance().setVerifyAccountSuccess();
                    }
                    // 关闭当前的界面
                    closeCurrentView();
                } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    // The captcha retry repeats the whole login with the same type and content.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), () -> onNext(type, content));
                } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                    FPToast.show(result.msg, false);
                    if (sessionLoginView != null) {
                        sessionLoginView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (sessionLoginView != null) {
                        sessionLoginView.stopButtonAnimation();
                    }
                }
            });
        }
    };

    /**
     * The timer runs 60 000 ms and ticks every 1 000 ms. The remaining time is shown as whole
     * seconds by truncating division: with 42 300 ms left, the text is 42 followed by the
     * second-unit string.
     */
    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long totalSecond = millisUntilFinished / 1000;
                if (sessionLoginView != null) {
                    sessionLoginView.refreshCountDownText(totalSecond + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // When the timer finishes, it cancels itself and returns the SessionLoginView to
                // its normal, non-counting state.
                countDownTimer.cancel();
                if (sessionLoginView != null) {
                    sessionLoginView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        // startCountDown is called only after the timer has started, so the view switches into
        // countdown mode together with the first ticks.
        if (sessionLoginView != null) {
            sessionLoginView.startCountDown();
        }
    }

    /**
     * Both checks are null-safe, so this can be called before any code has been requested and
     * before any timer exists.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sessionLoginView != null) {
            sessionLoginView.stopCountDown();
        }
    }

    @Override
    public void closeCurrentView() {
        // The timer is cancelled first so that no tick updates a view that is about to be removed.
        cancelCountDownTimer();
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup containerLayout = (ViewGroup) viewParent;
                containerLayout.removeView(viewImpl());
            }
        });
        // In verify mode, callVerifyAccount runs on every call to this method. That includes the
        // close after a successful login, after setVerifyAccountSuccess has run.
        if (fromType == TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }
}
