/*
 * Builds and runs a full-screen sign-in page that shows one login form at a time (phone code,
 * email code, account and password, or saved-session quick login) in the right half of a two-pane
 * row. It can also hand off to Google, Facebook or guest sign-in. The constructor calls initView,
 * which picks the first form from loginType; each form reports back through one of four listener
 * fields, and switchToLogin swaps the form in contentLayout when the user changes method. Sending
 * a code opens FPVerifyCodeView, while password, session and social logins end in
 * AccountManager.loginSuccess and then route by pageType. A captcha demand reruns the same request
 * from the captcha callback, and closing the page fires the switch, bind or login callback chosen
 * by pageType unless the guest path was taken.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.social.FPFacebookHelper;
import com.obterex.sdk.account.social.GoogleHelper;
import com.obterex.sdk.account.social.SocialInfo;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A FunViewGroup whose children are added in this order: the background image, the logo (non-CN
 * builds only) and the two-pane row. pageType, loginType and role are fixed at construction, while
 * the form fields are replaced by switchToLogin.
 */
public class FPLoginView extends FunViewGroup<FPLoginView> {
    /**
     * View id registered with the "fp-user-center" group in the constructor; the close paths below
     * close that group by name.
     */
    private static final String PAGE_ID = "fp-login";

    /**
     * Decides which callback closeCurrentView fires and where a successful login goes next. It
     * also controls whether the guest option is offered, which is kept off for
     * PAGE_TYPE_OPEN_USER_CENTER.
     */
    private final int pageType;

    /**
     * Form shown first by initView; a value that matches no case leaves the right pane empty.
     */
    private final int loginType;

    /**
     * Role recorded with each login through AccountManager.loginSuccess and reported as the
     * nickname in bind events. The user-center path may record a role built from the delegate's
     * answer instead.
     */
    private final FPRole role;

    /**
     * Loaded when the quick-login form is first needed and reused by later switches back to it.
     */
    private List<LoginHistory> loginHistories;
    /**
     * Set only on the guest path, so that closeCurrentView skips the switch and login callbacks
     * for that exit.
     */
    private boolean isGuestAction = false;
    /**
     * Right-hand pane holding the current form; switchToLogin fades its first child, clears it and
     * adds the new form.
     */
    private FrameLayout contentLayout;
    private PhoneLoginView phoneLoginView;
    private EmailLoginView emailLoginView;
    private PwdLoginView pwdLoginView;
    private QuickLoginView quickLoginView;

    /**
     * Count of saved sessions still listed; deleteAccount lowers it and, on reaching zero, leaves
     * quick login for the default form. Example: with three histories, three deletes give 2, 1, 0,
     * and the switch happens on the third.
     */
    private int historySize = 0;

    /**
     * pageType, loginType and role are assigned before initView because initView reads pageType
     * and loginType in the guest-type filter and the form switch.
     */
    public FPLoginView(Context context, int pageType, FPRole role, int loginType, boolean isLoginOrBind) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Follows the language's reading direction, so start and end margins and the order of the
        // two panes flip for right-to-left languages.
        if (FunLanguageUtils.isLTR()) {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setCancelable(true);
        this.pageType = pageType;
        this.loginType = loginType;
        this.role = role;
        isGuestAction = false;
        initView(isLoginOrBind);
    }

    /**
     * Entry point for opening the page. Construction and display run on the UI thread with
     * FunSdk.getActivity() as context, and the page then slides in from the right.
     */
    public static void showLoginView(final int pageType, final FPRole role, final int loginType, final boolean isLoginOrBind) {
        ThreadUtil.runOnUI(() -> {
            FPLoginView view = new FPLoginView(FunSdk.getActivity(), pageType, role, loginType, isLoginOrBind);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * Builds the background, the two-pane row and the first form, and first resets the shared
     * guest-popup flag in ConfigManager for this page.
     */
    private void initView(boolean isLoginOrBind) {
        ConfigManager.getInstance().isShowGuestPop = false;
        this.setBackgroundColor(Color.parseColor("#000000"));
        createBackgroundView();
        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        View leftView;
        // isLoginOrBind selects the slogan panel for the left half; otherwise an empty View keeps
        // the form in the right half.
        if (isLoginOrBind) {
            leftView = new SloganView().create(getContext(), getSizeAdapter());
        } else {
            leftView = new View(getContext());
        }
        LinearLayout.LayoutParams lpHalf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both halves use weight 1 with the same width spec, so they split the row equally.
        lpHalf.weight = 1;
        llContent.addView(leftView, lpHalf);
        contentLayout = new FrameLayout(getContext());
        lpHalf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpHalf.weight = 1;
        llContent.addView(contentLayout, lpHalf);

        //config login type
        List<Integer> loginTypeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        // The supported types come straight from the config object and are edited in place below,
        // with no copy made here. A null list becomes an empty one so the guest edits have a list
        // to work on.
        if (loginTypeList == null) {
            loginTypeList = new ArrayList<>();
        }
        // Guest sign-in is offered only when the build enables it, the page was opened from the
        // FPX SDK, and the page is not the user center. In that case it is placed first in the
        // list; in every other case it is taken out.
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK && this.pageType != ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER) {
            if (!loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                loginTypeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                // The position is looked up and removed by index because remove with an int
                // argument would treat the type constant as a position rather than as the element.
                int index = loginTypeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    loginTypeList.remove(index);
                }
            }
        }

        // Any failure while building a form closes the page through closeCurrentView, which still
        // runs the pageType callbacks; the row is never added in that case.
        try {
            switch (loginType) {
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE:
                    // The phone form receives the config's defaultMobileCsc and getCscList, plus
                    // the filtered type list.
                    phoneLoginView = new PhoneLoginView(getContext(), ConfigManager.getInstance().getConfig().defaultMobileCsc,
                            ConfigManager.getInstance().getConfig().getCscList(),
                            loginTypeList,
                            pageType);
                    phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                    contentLayout.addView(phoneLoginView);
                    // Each case reports the shown form to BIUtils under its own label: phone,
                    // mail, code or session.
                    BIUtils.showLogin("phone", pageType);
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL:
                    emailLoginView = new EmailLoginView(getContext(), loginTypeList, pageType);
                    emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                    contentLayout.addView(emailLoginView);
                    BIUtils.showLogin("mail", pageType);
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT:
                    pwdLoginView = new PwdLoginView(getContext(), loginTypeList);
                    pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                    contentLayout.addView(pwdLoginView);
                    BIUtils.showLogin("code", pageType);
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN:
                    // Quick login reads the saved sessions now; historySize stays 0 when none are
                    // returned.
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                    quickLoginView = new QuickLoginView(getContext(), loginHistories);
                    quickLoginView.setOnViewListener(onViewListener);
                    contentLayout.addView(quickLoginView);
                    BIUtils.showLogin("session", pageType);
                    break;
            }
            this.addView(llContent);
        } catch (Throwable t) {
            t.printStackTrace();
            closeCurrentView();
        }
    }

    /**
     * Adds the full-size background first so later children draw above it. The scale type follows
     * reading direction, but CN builds stretch the image with FIT_XY and use their own image
     * without the logo.
     */
    private void createBackgroundView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        this.addView(imageView);
        if(ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN){
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(imageView);
        }else{
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(imageView);
            ImageView logo = new ImageView(getContext());
            // Logo size and margins are design units converted by getSizeAdapter().realSize, and
            // the rules pin the logo to the bottom-start corner.
            RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262.0F),
                    getSizeAdapter().realSize(66.0F));
            logoLp.setMarginStart(getSizeAdapter().realSize(40.0F));
            logoLp.bottomMargin = getSizeAdapter().realSize(25.0F);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_START);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logo);
            this.addView(logo, logoLp);
        }
    }

    /**
     * Dismisses any guest popups, animates the page out, and queues its removal with post so the
     * removal runs later on the view's message queue. The callback that fires depends on pageType,
     * and restoreAgreePrivacy runs on every branch.
     */
    @Override
    public void closeCurrentView() {
        if (phoneLoginView != null) {
            phoneLoginView.dismissGuestPop();
        }
        if (emailLoginView != null) {
            emailLoginView.dismissGuestPop();
        }
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            // Removal is skipped once the page is detached, because getParent is then null and
            // fails the instanceof check.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });

        // Switch and user-center exits report an account switch, and login exits report a login;
        // both are skipped after a guest hand-off. Bind-role exits always report bind, and any
        // other pageType only restores the privacy flag.
        switch (pageType) {
            case ConstantInternal.ActionCode.PAGE_TYPE_SWITCH:
            case ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER:
                if (!isGuestAction) {
                    CallbackManager.getInstance().callSwitchAccount();
                }
                ConfigManager.getInstance().getBuildInfo().restoreAgreePrivacy();
                break;
            case ConstantInternal.ActionCode.PAGE_TYPE_BIND_ROLE:
                CallbackManager.getInstance().callBindRole();
                ConfigManager.getInstance().getBuildInfo().restoreAgreePrivacy();
                break;
            case ConstantInternal.ActionCode.PAGE_TYPE_LOGIN:
                if (!isGuestAction) {
                    CallbackManager.getInstance().callLoginAccount();
                }
                ConfigManager.getInstance().getBuildInfo().restoreAgreePrivacy();
                break;
            default:
                ConfigManager.getInstance().getBuildInfo().restoreAgreePrivacy();
        }
    }

    /**
     * Handles the phone form: it checks the number, asks the server for a login code, and on
     * success opens the code-entry page.
     */
    private final PhoneLoginView.OnPhoneLoginListener onPhoneLoginListener = new PhoneLoginView.OnPhoneLoginListener() {
        @Override
        public void onNext(String csc, String phone) {
            // uid stays "0" when no user is signed in; it only labels the analytics events.
            String uid = "0";
            if (AccountManager.getInstance().getFpUser() != null) {
                uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            }
            // The click is logged before the empty check, so empty input and captcha reruns also
            // count as clicks.
            BIUtils.getVerificationCodeClick(phone, uid);
            if (phone.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
                return;
            }
            // Effectively-final copy of uid for use inside the callback lambda.
            String finalUid = uid;
            // The code type passed here is also passed to FPVerifyCodeView, so the verify page gets
            // the same value that was used for sending.
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, csc, ConstantInternal.VerifyCode.KEY_CODE_LOGIN, result -> {
                // On success the button spinner stops, a toast shows, and FPVerifyCodeView opens
                // with the same type, target, csc and code purpose used for the send.
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    if (phoneLoginView != null) {
                        phoneLoginView.stopButtonAnimation();
                    }
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    FPVerifyCodeView.showView(pageType, role, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, csc, ConstantInternal.VerifyCode.KEY_CODE_LOGIN);
                    BIUtils.getVerificationCodeResult(phone, finalUid,true);
                } else {
                    // A captcha demand opens the challenge, whose callback reruns onNext with the
                    // same arguments and so sends the code again. The button animation is left
                    // running meanwhile.
                    if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(csc, phone));
                        BIUtils.getVerificationCodeResult(phone, finalUid,false);
                    } else {
                        FPToast.show(result.msg, false);
                        if (phoneLoginView != null) {
                            phoneLoginView.stopButtonAnimation();
                        }
                        BIUtils.getVerificationCodeResult(phone, finalUid,false);
                    }
                }
            });

        }

        // The form asks to change sign-in method; switchToLogin replaces the form or starts the
        // social or guest flow.
        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            // Closes the whole "fp-user-center" view group through FunViewManager rather than
            // calling closeCurrentView directly.
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * The email form follows the phone flow, passing an empty csc to both sendCode and
     * FPVerifyCodeView.
     */
    private final EmailLoginView.OnEmailLoginListener onEmailLoginListener = new EmailLoginView.OnEmailLoginListener() {
        @Override
        public void onNext(String email) {
            String uid = "0";
            if (AccountManager.getInstance().getFpUser() != null) {
                uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            }
            BIUtils.getVerificationCodeClick(email, uid);
            // Empty input stops the spinner and shows the email format error without contacting
            // the server.
            if (email.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
                return;
            }
            String finalUid = uid;
            FPAccountAPI.sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", ConstantInternal.VerifyCode.KEY_CODE_LOGIN, result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    if (emailLoginView != null) {
                        emailLoginView.stopButtonAnimation();
                    }
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    FPVerifyCodeView.showView(pageType, role, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", ConstantInternal.VerifyCode.KEY_CODE_LOGIN);
                    BIUtils.getVerificationCodeResult(email, finalUid,true);
                } else {
                    if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                        // The captcha callback calls onNext again with the same email.
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(email));
                        BIUtils.getVerificationCodeResult(email, finalUid,false);
                    } else {
                        FPToast.show(result.msg, false);
                        if (emailLoginView != null) {
                            emailLoginView.stopButtonAnimation();
                        }
                        BIUtils.getVerificationCodeResult(email, finalUid,false);
                    }
                }
            });
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * The account and password form logs in directly with no code step; both fields must be
     * non-empty.
     */
    private final PwdLoginView.OnPwdLoginListener onPwdLoginListener = new PwdLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(String account, String pwd) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
                if (pwdLoginView != null) {
                    pwdLoginView.stopButtonAnimation();
                }
                return;
            }

            FPAccountAPI.loginPwd(account, pwd, result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }
                    // PAGE_TYPE_SWITCH marks the switch as successful, while login and user-center
                    // pages mark the login as successful; both paths then close the group.
                    // Bind-role opens FPBindRoleView, and other page types only record the login.
                    AccountManager.getInstance().loginSuccess(role, result.data);
                    switch (pageType) {
                        case ConstantInternal.ActionCode.PAGE_TYPE_SWITCH:
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                        case ConstantInternal.ActionCode.PAGE_TYPE_BIND_ROLE:
                            FPBindRoleView.showView();
                            BIUtils.showBind(String.valueOf(result.data.fpUid), "code", role.nickName);
                            break;
                        case ConstantInternal.ActionCode.PAGE_TYPE_LOGIN:
                        case ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER:
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                    }
                    // The success event uses the fpUid of the returned user.
                    BIUtils.clickLogin(String.valueOf(result.data.fpUid), "code",pageType, "success","");
                } else {
                    // A captcha demand reruns onNext with the same credentials from the captcha
                    // callback and logs a failed attempt.
                    if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(account, pwd));
                        BIUtils.clickLogin("", "code", pageType, "fail",result.msg);
                    } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) {
                            pwdLoginView.stopButtonAnimation();
                        }
                    } else {
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) {
                            pwdLoginView.stopButtonAnimation();
                        }
                        BIUtils.clickLogin("", "code", pageType, "fail",result.msg);
                    }
                }
            });
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Each saved entry is signed in with its stored type and session, and the result is routed by
     * pageType much as processLoginSuccess routes social logins.
     */
    private final QuickLoginView.OnViewListener onViewListener = new QuickLoginView.OnViewListener() {
        @Override
        public void onSelectLogin(LoginHistory loginHistory) {
            FPAccountAPI.sessionLogin(loginHistory.type, loginHistory.session, result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    // Verify and switch pages share one outcome: record the login, mark the switch
                    // as successful, and close the group.
                    if (pageType == ConstantInternal.ActionCode.PAGE_TYPE_VERIFY) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == ConstantInternal.ActionCode.PAGE_TYPE_SWITCH) {
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if(pageType == ConstantInternal.ActionCode.PAGE_TYPE_LOGIN){
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if(pageType == ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER){
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        // In the user center without an FPX delegate, the page falls back to a
                        // plain login success; with a delegate, the delegate reports whether the
                        // account is bound.
                        if (CallbackManager.getInstance().getFpxDelegate() == null) {
                            FunLog.e("FPLoginView|quickLogin: not set fpx delegate");
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                        } else {
                            // Bound accounts go to FPSwitchAccountView. Otherwise a role is built
                            // from the delegate map's role_nickname and role_avatar entries, and
                            // loginSuccess is called a second time with it before FPBindRoleView
                            // opens.
                            CallbackManager.getInstance().getFpxDelegate().checkAccountState(result.data, (bound, bindRole) -> {
                                if (bound) {
                                    FPSwitchAccountView.showView();
                                } else {
                                    FPRole newFPRole = new FPRole();
                                    newFPRole.nickName = bindRole.get("role_nickname");
                                    newFPRole.avatar = bindRole.get("role_avatar");
                                    AccountManager.getInstance().loginSuccess(newFPRole, result.data);
                                    FPBindRoleView.showView();
                                    BIUtils.showBind(String.valueOf(result.data.fpUid), "session", newFPRole.nickName);
                                }
                            });
                        }
                    } else {
                        // Remaining page types, such as bind-role, record the login and open the
                        // bind page.
                        AccountManager.getInstance().loginSuccess(role, result.data);
                        FPBindRoleView.showView();
                        BIUtils.showBind(String.valueOf(result.data.fpUid), "session", role.nickName);
                    }
                } else {
                    // An invalid session or a ban sends the user to the default form with the
                    // server message; other failures only show the message and keep the list.
                    if (result.code == ConstantInternal.Code.HTTP_SESSION_INVALID) {
                        switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                        FPToast.show(result.msg, false);
                    } else if (result.code == ConstantInternal.Code.HTTP_ACCOUNT_BAN) {
                        switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                        FPToast.show(result.msg, false);
                    } else {
                        FPToast.show(result.msg, false);
                    }
                }
                // One event per attempt, labelled with the history entry's fpUid, so failures are
                // also tied to the chosen account.
                BIUtils.clickLogin(String.valueOf(loginHistory.fpUid), "session",pageType, result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS ?"success":"fail",result.msg);
            });
        }

        @Override
        public void onNewAccount() {
            // Adding a new account leaves quick login for the default form.
            switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
        }

        @Override
        public void deleteAccount(long fpUid) {
            // historySize is lowered before deleteHistoryAccount, and the view switches away only
            // when the count lands exactly on zero.
            historySize--;
            AccountManager.getInstance().deleteHistoryAccount(fpUid);
            if (historySize == 0) {
                switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
            }
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * Replaces the form in contentLayout for phone, password, email and quick login, or starts
     * Google, Facebook or guest sign-in without touching the pane. Returns with no change when the
     * config is missing.
     */
    private void switchToLogin(int loginType) {

        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }
        //config login type
        List<Integer> loginTypeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        // The supported-type list goes through the same guest rule as in initView, so the new form
        // gets the same options.
        if (loginTypeList == null) {
            loginTypeList = new ArrayList<>();
        }
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK && this.pageType != ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER) {
            if (!loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                loginTypeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int index = loginTypeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    loginTypeList.remove(index);
                }
            }
        }
        switch (loginType) {
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE:
                phoneLoginView = new PhoneLoginView(getContext(), ConfigManager.getInstance().getConfig().defaultMobileCsc,
                        ConfigManager.getInstance().getConfig().getCscList(),
                        loginTypeList,
                        pageType);
                // The outgoing form starts a fade and is then removed at once, while the new form
                // slides in from the right.
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.f, 0.0f));
                contentLayout.removeAllViews();
                phoneLoginView.bringToFront();
                contentLayout.addView(phoneLoginView);
                phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                phoneLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.selectLoginWay("phone");
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT:
                pwdLoginView = new PwdLoginView(getContext(), loginTypeList);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(pwdLoginView);
                pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                pwdLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                // Password and email switches log both a show and a selection event; phone logs
                // only the selection, and quick login only the show.
                BIUtils.showLogin("code", pageType);
                BIUtils.selectLoginWay("code");
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL:
                emailLoginView = new EmailLoginView(getContext(), loginTypeList,pageType);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(emailLoginView);
                emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                emailLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.showLogin("mail", pageType);
                BIUtils.selectLoginWay("mail");
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN:
                //redraw
                if (loginHistories == null) {
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                }
                quickLoginView = new QuickLoginView(getContext(), loginHistories);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1.f, 0.0f));
                contentLayout.removeAllViews();
                contentLayout.addView(quickLoginView);
                quickLoginView.setOnViewListener(onViewListener);
                quickLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                BIUtils.showLogin("session", pageType);
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE:
                // Google and Facebook auth treat code 1 as success and pass the result's
                // SocialInfo to socialLogin. A user cancel is silent, and other errors are
                // toasted.
                GoogleHelper.getInstance().auth(result -> {
                    if (result.code == 1) {
                        socialLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE, result.data);
                    } else if (result.code != GoogleHelper.E_USER_CANCEL) {
                        FPToast.show(result.msg, false);
                    }
                });
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK:
                FPFacebookHelper.getInstance().auth(result -> {
                    if (result.code == 1) {
                        socialLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK, result.data);
                    } else if (result.code != FPFacebookHelper.E_USER_CANCEL_AUTH) {
                        FPToast.show(result.msg, false);
                    }
                });
                break;
            case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST:
                // Guest sign-in needs the FPX delegate; without it the request is logged and
                // nothing else happens.
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null,plz set fpx delegate");
                    return;
                }
                // The flag is set before the group close so that closeCurrentView skips the switch
                // and login callbacks for this exit.
                isGuestAction = true;
                CallbackManager.getInstance().getFpxDelegate().guestLogin();
                FunViewManager.closeAllView("fp-user-center");
                BIUtils.selectLoginWay("tourist_login");
        }
    }

    /**
     * Sends the social identity to the server and passes a success to processLoginSuccess. A
     * captcha demand reruns the same call, with the same type and SocialInfo, from the captcha
     * callback.
     */
    private void socialLogin(int type, SocialInfo socialInfo) {
        FPAccountAPI.socialLogin(type, socialInfo, result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                processLoginSuccess(result);
            } else {
                if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> {
                        socialLogin(type, socialInfo);
                    });
                } else {
                    FPToast.show(result.msg, false);
                }
            }
        });
    }

    /**
     * Routes a successful social login by pageType, matching the quick-login routing. Verify and
     * switch mark a switch, login marks a login, the user center asks the FPX delegate, and other
     * pages open the bind page. The bind event is labelled session here as well.
     */
    private void processLoginSuccess(FPResult<FPUser> loginResult) {
        switch (pageType) {
            case ConstantInternal.ActionCode.PAGE_TYPE_VERIFY:
            case ConstantInternal.ActionCode.PAGE_TYPE_SWITCH:
                AccountManager.getInstance().loginSuccess(role, loginResult.data);
                CallbackManager.getInstance().setSwitchAccountSuccess();
                FunViewManager.closeAllView("fp-user-center");
                break;
            case ConstantInternal.ActionCode.PAGE_TYPE_LOGIN:
                AccountManager.getInstance().loginSuccess(role, loginResult.data);
                CallbackManager.getInstance().setLoginAccountSuccess();
                FunViewManager.closeAllView("fp-user-center");
                break;
            case ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER:
                AccountManager.getInstance().loginSuccess(role, loginResult.data);
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("FPLoginView|quickLogin: not set fpx delegate");
                    CallbackManager.getInstance().setLoginAccountSuccess();
                    FunViewManager.closeAllView("fp-user-center");
                } else {
                    // If the account is unbound, loginSuccess is called again with a role built
                    // from the delegate's map, after the call above used the page's role.
                    CallbackManager.getInstance().getFpxDelegate().checkAccountState(loginResult.data, (bound, bindRole) -> {
                        if (bound) {
                            FPSwitchAccountView.showView();
                        } else {
                            FPRole newFPRole = new FPRole();
                            newFPRole.nickName = bindRole.get("role_nickname");
                            newFPRole.avatar = bindRole.get("role_avatar");
                            AccountManager.getInstance().loginSuccess(newFPRole, loginResult.data);
                            FPBindRoleView.showView();
                            BIUtils.showBind(String.valueOf(loginResult.data.fpUid), "session", newFPRole.nickName);
                        }
                    });
                }
                break;
            default:
                AccountManager.getInstance().loginSuccess(role, loginResult.data);
                FPBindRoleView.showView();
                BIUtils.showBind(String.valueOf(loginResult.data.fpUid),"session",role.nickName);
        }
    }

}
