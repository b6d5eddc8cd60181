/*
 * Collects the verification code for a phone or email login, then logs in and sends the user to
 * the next step chosen by pageType. The page puts an InputCodeView in the right half beside an
 * empty spacer and starts a 60-second resend countdown as soon as it is built. On Next it calls
 * FPAccountAPI.login; on success AccountManager records the user and the pageType switch decides
 * whether to report login or switch success and close the whole group, or to open the bind-role or
 * switch-account page. A captcha demand shows the captcha and repeats the same request when it
 * completes, a ban shows a toast and closes this page, and any other failure leaves the page open
 * with a toast. The countdown timer and the resend click share isCountDownFinish, so a new code
 * can be requested only after the timer ends.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.InputCodeView;

/**
 * 验证码输入页面
 */
public class FPVerifyCodeView extends FunViewGroup<FPVerifyCodeView> {

    /**
     * Replaced with a new instance on each startCountDownTimer call; closeCurrentView cancels
     * whichever instance is current.
     */
    private CountDownTimer countDownTimer;

    /**
     * False while a countdown runs and set to true only in onFinish; onTimeViewClick ignores taps
     * while it is false.
     */
    private boolean isCountDownFinish = false;

    /**
     * Picks the route after a successful login and is also sent with every clickLogin BI event.
     */
    private final int pageType;
    /**
     * Differs from the group id, so closeView("fp-user-center", PAGE_ID) closes only this page
     * while closeAllView("fp-user-center") closes the group that FPUserCenterView also registers
     * in.
     */
    private static final String PAGE_ID = "fp-verify-code";
    /**
     * Kept as a field so the timer callbacks can update its countdown text.
     */
    private InputCodeView inputCodeView;

    public FPVerifyCodeView(Context context, int pageType, FPRole selectRole, int loginType, String originalParam, String csc, int codeType) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.pageType = pageType;
        // initView must run before startCountDownTimer, because onFinish uses inputCodeView
        // without a null check.
        initView(selectRole, loginType, originalParam, csc, codeType);
        startCountDownTimer();
    }

    /**
     * May be called from any thread; the page is built and shown inside runOnUI.
     */
    public static void showView(int pageType, FPRole fpRole, int loginType, String originalParam, String csc, int codeType) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(
                new FPVerifyCodeView(FunSdk.getActivity(),
                        pageType,
                        fpRole,
                        loginType, originalParam, csc, codeType)));
    }

    private void initView(FPRole selectRole, int loginType, String originalParam, String csc, int codeType) {
        // user center
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The spacer and the input view each have MATCH_PARENT width and weight 1, which splits
        // the row in half: on a 1332 px row the leftover is 1332 minus 2 times 1332, or -1332, and
        // each child gets 1332 plus -666, which is 666 px.
        View emptyView = new View(getContext());
        LinearLayout.LayoutParams emptyViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyViewParam.weight = 1;
        linearLayout.addView(emptyView, emptyViewParam);
        inputCodeView = new InputCodeView(getContext(), loginType, originalParam);
        LinearLayout.LayoutParams inputCodeParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputCodeParam.weight = 1;
        linearLayout.addView(inputCodeView, inputCodeParam);
        inputCodeView.setOnViewListener(new InputCodeView.OnViewListener() {
            @Override
            public void onNext(String verifyCode) {
                // The loading view shown here is dismissed inside each branch of the result
                // handling below.
                FPLoadingView.showView();
                // The BI label is "phone" for the phone login type and "mail" for any other.
                FPAccountAPI.login(loginType, originalParam, csc, verifyCode, result -> {
                    if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                        // BI: 输入验证码(点击Next/拉起ID主页)后，请求登录的结果
                        BIUtils.verificationCodeResult(true, String.valueOf(result.data.fpUid), originalParam);
                        // The login result is stored before routing, so the pages opened below and
                        // the role update in the delegate callback see the new user.
                        AccountManager.getInstance().loginSuccess(selectRole, result.data);
                        switch (pageType) {
                            case ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER:
                                // With no delegate registered, opening the user center ends like a
                                // plain login: login success is reported and the whole group is
                                // closed.
                                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                                    FPLoadingView.dismissView();
                                    CallbackManager.getInstance().setLoginAccountSuccess();
                                    // 关闭所有界面
                                    FunViewManager.closeAllView("fp-user-center");
                                } else {
                                    // The delegate answers asynchronously with a changed flag and
                                    // a role map; the loading view stays up until it responds.
                                    CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (changed, role) -> {
                                        if (changed) {
                                            // 账号状态已变化，关闭当前界面并进入切换账号
                                            FPLoadingView.dismissView();
                                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                                            FPSwitchAccountView.showView();
                                        } else {
                                            // 账号状态未变化，记录角色信息
                                            FPRole newRoleInfo = new FPRole();
                                            // The role map is read by its "role_nickname" and
                                            // "role_avatar" keys, and the new FPRole replaces the
                                            // one on the current user; selectRole is not used on
                                            // this path.
                                            newRoleInfo.nickName = role.get("role_nickname");
                                            newRoleInfo.avatar = role.get("role_avatar");
                                            AccountManager.getInstance().getFpUser().fpRole = newRoleInfo;
                                            // 取消loading，关闭当前界面
                                            FPLoadingView.dismissView();
                                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                                            FPBindRoleView.showView();
                                            // BI: 绑定角色(explore加载出来)
                                            BIUtils.showBind(String.valueOf(result.data.fpUid),
                                                    loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                                    newRoleInfo.nickName);
                                        }
                                    });
                                }
                                break;
                            // selectRole must be non-null for this page type, because its nickName
                            // is sent to BI below.
                            case ConstantInternal.ActionCode.PAGE_TYPE_BIND_ROLE:
                                FPLoadingView.dismissView();
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                FPBindRoleView.showView();
                                // BI: 绑定角色(explore加载出来)
                                BIUtils.showBind(String.valueOf(result.data.fpUid),
                                        loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                        selectRole.nickName);
                                break;
                            // Reports switch success instead of login success, then closes every
                            // page in the group.
                            case ConstantInternal.ActionCode.PAGE_TYPE_SWITCH: // 来至switch account
                                FPLoadingView.dismissView();
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                // 关闭所有界面
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case ConstantInternal.ActionCode.PAGE_TYPE_LOGIN:
                                FPLoadingView.dismissView();
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                // 关闭所有界面
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            default:
                                break;
                        }
                        // BI: 带验证码的登录结果
                        BIUtils.clickLogin(String.valueOf(result.data.fpUid), loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                pageType, "success", "");
                    } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                        // The captcha is hosted on this page, and when it completes onNext runs
                        // again with the same code, which shows the loading view again and repeats
                        // the login request.
                        FPLoadingView.dismissView();
                        // 缺人机
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyCodeView.this, getSizeAdapter(),
                                () -> onNext(verifyCode));
                        // BI: 带验证码的登录结果
                        BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                pageType, "fail", result.msg);
                    } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                        // A banned account closes only this verification page, not the rest of the
                        // group.
                        FPLoadingView.dismissView();
                        // 弹出toast,关闭弹窗
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        // BI: 输入验证码(点击Next/拉起ID主页)后，请求登录的结果
                        BIUtils.verificationCodeResult(false, AccountManager.getInstance().getFpUser() == null ? "0" :
                                String.valueOf(AccountManager.getInstance().getFpUser().fpUid), originalParam);
                        // The page stays open so the user can correct the code and press Next
                        // again.
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        // BI: 带验证码的登录结果
                        BIUtils.clickLogin("", loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "phone" : "mail",
                                pageType, "fail", result.msg);
                    }
                });
            }

            @Override
            public void onTimeViewClick() {
                // 倒计时结束后才能重新发送验证码
                if (isCountDownFinish) {
                    FPLoadingView.showView();
                    // The resend reuses the login parameters captured by initView plus codeType.
                    sendCode(loginType, originalParam, csc, codeType);
                }
            }

            @Override
            public void onBack() {
                // Back returns to the previous page in the group, whereas the toolbar close below
                // shuts the whole group.
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
            }
        });
        addView(linearLayout);
    }

    /**
     * 发送验证码
     */
    private void sendCode(int loginType, String originalParam, String csc, int codeType) {
        // The loading view is dismissed before the result is checked, so it is hidden whatever the
        // outcome.
        FPAccountAPI.sendCode(loginType, originalParam, csc, codeType, result -> {
            FPLoadingView.dismissView();
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                // Restarting the countdown sets isCountDownFinish back to false, blocking another
                // resend for 60 seconds.
                startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
            } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                // 缺人机
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyCodeView.this, getSizeAdapter(),
                        () -> sendCode(loginType, originalParam, csc, codeType));
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountDownTimer() {
        // 开始计时
        isCountDownFinish = false;
        // Runs for 60,000 ms with a tick every 1,000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 59,400 ms left becomes 59, shown with the
                // unit string appended.
                long second = millisUntilFinished / 1000;
                if (inputCodeView != null)
                    inputCodeView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
            }

            @Override
            public void onFinish() {
                // Setting the flag re-enables onTimeViewClick, and the label switches from the
                // seconds count to the resend text.
                isCountDownFinish = true;
                countDownTimer.cancel();
                inputCodeView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"));
            }
        };
        countDownTimer.start();
    }

    @Override
    public void closeCurrentView() {
        super.closeCurrentView();
        // Cancelling after the page closes stops any further onTick or onFinish calls from
        // updating the input view.
        countDownTimer.cancel();
    }
}
