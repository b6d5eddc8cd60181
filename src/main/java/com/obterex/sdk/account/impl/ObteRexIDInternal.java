/*
 * Drives account operations: initialization, login, account switching, the user center, and
 * Facebook or Google sign-in and binding. login, loginUI, switchAccount and openUserCenter first
 * go through checkInit, which loads server configuration (falling back to a cached copy) before
 * any view opens. Outcomes reach the host through CallbackManager rather than return values: a
 * callback is attached, a success or failure code is set, then the matching call method fires it.
 * Two flags reject new login or switch requests while one is still being handled, and isInit
 * records whether configuration has been applied so the config request is not repeated.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.account.social.FPFacebookHelper;
import com.obterex.sdk.account.social.GoogleHelper;
import com.obterex.sdk.account.social.SocialInfo;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;

public class ObteRexIDInternal {

    /**
     * Created on the first init and then kept, so later init calls merge into the same object
     * instead of replacing it.
     */
    private FPInfo fpInfo;

    /**
     * Set once configuration has been applied from the server, from the cache, or because no
     * request is needed. Once it is true, checkInit answers at once without a request.
     */
    private boolean isInit = false;

    /**
     * False while a login or loginUI request is being handled. It is reset in every branch of the
     * checkInit result, and for a session login only when the server answers.
     */
    private boolean isFinishLoginAccount = true;

    /**
     * The same in-progress guard for switchAccount, which has no fast-click check of its own.
     */
    private boolean isFinishSwitchAccount = true;

    /**
     * Can be called more than once. Each call merges the info again, repeats the config request
     * when one is needed, and re-initializes the Google and Facebook helpers.
     */
    public void init(FPInfo fpAccountInfo) {
        if (fpInfo == null) {
            fpInfo = new FPInfo();
        }
        fpInfo.merge(fpAccountInfo);
        // Computed after the merge, so it follows the merged gameArea. Privacy is pre-agreed for
        // every area except CN.
        fpInfo.isDefaultPrivacyAgree = fpInfo.gameArea != FPAccountAreaEnum.CN;

        // ConfigManager receives the merged info before any request. SMCaptchaManager later reads
        // the captcha organization and app id from it.
        ConfigManager.getInstance().setBuildInfo(fpInfo);

        FunLog.e("[AccountInternal|init]");

        Activity activity = FunSdk.getActivity();

        // The request is asynchronous, so init returns before isInit is set. If the request fails
        // and there is no cache, isInit stays false, and checkInit sends the request again on the
        // next login, switch or user-center call.
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig(result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS && result.data != null) {
                    ConfigManager.getInstance().setConfig(result.data);
                    isInit = true;
                } else {
                    FPConfig config = ConfigManager.getInstance().getFpConfigCache();
                    if (config == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(config);
                        isInit = true;
                    }
                }
            });
        } else {
            isInit = true;
        }

        // The language is applied only when there is a live activity and lang is non-empty;
        // otherwise the current language is left as it is.
        if (activity != null && fpInfo.lang != null && !fpInfo.lang.isEmpty()) {
            FunLanguageUtils.init(activity, fpInfo.lang);
        }

        //初始化第三方登录
        GoogleHelper.getInstance().init(fpInfo.googleClientId);
        FPFacebookHelper.getInstance().init();
    }

    /**
     * 初始化检查结果回调
     */
    public interface OnCheckInitListener {
        void onResult(boolean checkInit);
    }

    /**
     * Reports true when configuration is usable, and false only when both the server request and
     * the cache fail. The listener runs synchronously when no request is made and later when one
     * is, so callers must not rely on either timing.
     */
    private void checkInit(OnCheckInitListener listener) {
        if (isInit) {
            if (listener != null) {
                listener.onResult(true);
            }
        } else {
            if (ConfigManager.getInstance().isNeedHttpRequest()) {
                FPAccountAPI.getConfig(result -> {
                    if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS && result.data != null) {
                        ConfigManager.getInstance().setConfig(result.data);
                        isInit = true;
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    } else {
                        FPConfig config = ConfigManager.getInstance().getFpConfigCache();
                        if (config == null) {
                            if (listener != null) {
                                listener.onResult(false);
                            }
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                        } else {
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                            ConfigManager.getInstance().setConfig(config);
                            isInit = true;
                            if (listener != null) {
                                listener.onResult(true);
                            }
                        }
                    }
                });
            } else {
                // When no request is needed, configuration counts as loaded without any fetch or
                // cache read.
                isInit = true;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        }
    }

    /**
     * Login | The user is asked to log in, if the user is not logged in.
     */
    public void login(FPAccountVerifyCallback callback) {
        FunLog.e("[AccountInternal|login]");
        // The callback is attached before the guard below, so even a rejected repeat call hands
        // its callback to CallbackManager.
        CallbackManager.getInstance().attachLoginCallback(callback);


        // A call inside the fast-click window, or while an earlier login is still pending, returns
        // without firing any callback.
        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|login] fast click");
            return;
        }

        isFinishLoginAccount = false;

        checkInit(checkInit -> {
            if (checkInit) {
                LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
                if (currentLogin == null) {
                    // Any saved history opens the view on quick login; none opens it on the
                    // default type. For example, one history entry gives KEY_LOGIN_QUICK_LOGIN
                    // (10086).
                    if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                    } else {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    // Reset as soon as the view has been requested, not when the user finishes
                    // with it.
                    isFinishLoginAccount = true;
                } else {
                    //session 登录
                    FPAccountAPI.sessionLogin(false, currentLogin.type, currentLogin.session, result -> {
                        // The flag stays false for the whole session-login round trip, so taps
                        // during it are rejected.
                        isFinishLoginAccount = true;
                        // Only code 0 counts as success. Any other answer falls back to the login
                        // view instead of a failure callback.
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            //登录账号成功回调
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            // The code is recorded before callLoginAccount fires the callback;
                            // every outcome in this class follows this set-then-call order.
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                            } else {
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }
                        }
                    });
                }
            } else {
                isFinishLoginAccount = true;
                // The host gets ERROR_CODE_NO_INIT (-10000) when neither the server nor the cache
                // supplied configuration.
                CallbackManager.getInstance().setLoginAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Login UI | Shows the login view.
     */
    public void loginUI(FPAccountVerifyCallback callback) {
        FunLog.e("[AccountInternal|login]");

        CallbackManager.getInstance().attachLoginCallback(callback);

        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        isFinishLoginAccount = false;

        // Unlike login, the stored session is never tried; a usable configuration always leads
        // straight to the login view.
        checkInit(checkInit -> {
            if (checkInit) {
                if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                } else {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
                isFinishLoginAccount = true;
            } else {
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    public void setAccountDelegate(FPXDelegate delegate) {
        CallbackManager.getInstance().attachFPXDelegate(delegate);
    }

    /**
     * Opens the login view, so the user can switch accounts.
     */
    public void switchAccount() {
        // Guarded only by the in-progress flag, not by FPClickUtils.
        if (!isFinishSwitchAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        isFinishSwitchAccount = false;

        // The switch result code is reset at the start of each attempt, before configuration is
        // checked.
        CallbackManager.getInstance().resetSwitchAccountCode();

        FunLog.e("[AccountInternal|switchAccount]");

        checkInit(checkInit -> {
            if (checkInit) {
                if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                } else {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
                isFinishSwitchAccount = true;
            } else {
                isFinishSwitchAccount = true;
                CallbackManager.getInstance().setSwitchAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                // A switch blocked by missing configuration reports ERROR_CODE_NO_INIT through the
                // switch callback, not the login callback.
                CallbackManager.getInstance().callSwitchAccount();
            }
        });
    }

    public void logout() {
        // Delegated to AccountManager; no callback is fired from here.
        AccountManager.getInstance().logout();
    }

    /**
     * Shows the user center only when the cached user's fpUid equals fpUid. Otherwise the login
     * view opens with the default login type, never quick login. For example, cached uid 42 with a
     * request for 43 opens the login view. If configuration cannot be loaded, nothing is shown and
     * no callback fires.
     */
    public void openUserCenter(long fpUid, long roleId) {
        FunLog.d("[AccountInternal|openUserCenter]");
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|openUserCenter] fast click");
            return;
        }
        checkInit(checkInit -> {
            if (checkInit) {
                FPUser fpUser = AccountManager.getInstance().getFpUser();
                if (fpUser != null && fpUser.fpUid == fpUid) {
                    FPUserCenterView.showView(roleId);
                } else {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
            }
        });
    }

    /**
     * social login
     *
     * @param type     10:facebook, 13:google
     * @param callback
     */
    public void socialLoginWithType(int type, FPAccountVerifyCallback callback) {
        // As in login, the callback is attached before the guard. There is no in-progress flag
        // here, so only the fast-click window blocks repeats.
        CallbackManager.getInstance().attachLoginCallback(callback);

        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        // Only 10 (Facebook) and 13 (Google) start an auth flow. Any other type fires the login
        // callback at once.
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK) {
            FPFacebookHelper.getInstance().auth(authResult -> {
                // The helpers report success with code 1, unlike the server's 0. On success their
                // SocialInfo is passed on to socialLogin.
                if (authResult.code == 1) {
                    this.socialLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK, authResult.data);
                } else {
                    FPToast.show(authResult.msg, false);
                    //登录账号失败回调
                    CallbackManager.getInstance().callLoginAccount();
                }
            });
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE) {
            GoogleHelper.getInstance().auth(authResult -> {
                if (authResult.code == 1) {
                    this.socialLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE, authResult.data);
                } else {
                    FPToast.show(authResult.msg, false);
                    //登录失败回调
                    CallbackManager.getInstance().callLoginAccount();
                }
            });
        } else {
            //登录失败回调
            CallbackManager.getInstance().callLoginAccount();
        }
    }

    private void socialLogin(int type, SocialInfo socialInfo) {
        FPAccountAPI.socialLogin(type, socialInfo, result -> {
            // Code 110011 opens the captcha dialog, and once the token is accepted the same type
            // and SocialInfo are sent again. Repeated 110011 answers loop back through the captcha
            // until another code arrives.
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                AccountManager.getInstance().loginSuccess(null, result.data);
                //登录账号成功回调
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
            } else if (result.code == ConstantInternal.Code.HTTP_REQUEST_SM) {
                //人机验证
                SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> socialLogin(type, socialInfo));
            } else {
                //登录账号失败回调
                CallbackManager.getInstance().callLoginAccount();
                // The callback fires before the server message is shown.
                FPToast.show(result.msg, false);
            }
        });
    }

    /**
     * callSocialBind runs after both success and failure. Only success updates AccountManager and
     * sets the success code before the call.
     */
    private void socialBind(int type, SocialInfo socialInfo) {
        FPAccountAPI.socialBind(type, socialInfo, result -> {
            if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                AccountManager.getInstance().bindActionSuccess(result.data, false);
                CallbackManager.getInstance().setSocialBindSuccess();
            } else {
                FPToast.show(result.msg, false);
            }
            CallbackManager.getInstance().callSocialBind();
        });
    }


    /**
     * Follows the same steps as socialLoginWithType but ends in binding: a helper failure or an
     * unsupported type fires the bind callback directly.
     */
    public void socialOnlyBindWithType(int type, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachSocialBindCallback(callback);

        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK) {
            FPFacebookHelper.getInstance().auth(authResult -> {
                if (authResult.code == 1) {
                    this.socialBind(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK, authResult.data);
                } else {
                    FPToast.show(authResult.msg, false);
                    //绑定失败回调
                    CallbackManager.getInstance().callSocialBind();
                }
            });
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE) {
            GoogleHelper.getInstance().auth(authResult -> {
                if (authResult.code == 1) {
                    this.socialBind(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE, authResult.data);
                } else {
                    FPToast.show(authResult.msg, false);
                    //绑定失败回调
                    CallbackManager.getInstance().callSocialBind();
                }
            });
        } else {
            //绑定失败回调
            CallbackManager.getInstance().callSocialBind();
        }
    }

    public void attachSwitchCallback(FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachSwitchCallback(callback);
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        CallbackManager.getInstance().attachDeleteAccountCallback(callback);
    }

    public void closeAllView() {
        FunViewManager.closeAllView(ConstantInternal.ViewGroup.GROUP_ID);
    }
}
