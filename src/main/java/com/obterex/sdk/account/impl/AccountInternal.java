/*
 * Drives the account flows (login, account switch, role binding, user center and account
 * verification) on top of a config that must be loaded first. init stores the merged FPInfo,
 * fetches the server config with a fallback to a cached copy, and marks the class ready; each flow
 * method then goes through checkInit, which repeats that fetch when init did not succeed. login,
 * bindRole and openUserCenter are guarded by an in-flight flag plus a fast-click check, and
 * switchAccount by its flag only. A flow either resumes a saved session through FPAccountAPI or
 * opens a login page, and it picks the quick-login page whenever saved history exists. Most
 * outcomes decided here are handed to CallbackManager by recording a result and then firing the
 * matching call method.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;

import java.util.List;

public class AccountInternal {
    /**
     * Created on the first init call and then merged into by every later one, rather than
     * replaced.
     */
    private FPInfo fpInfo;

    /**
     * True once a usable config, fresh or cached, has been applied; it is set from init or lazily
     * from checkInit, and nothing in this class sets it back to false.
     */
    private boolean isInit = false;
    /**
     * Each isFinish* flag is false while its flow is in flight, and a call arriving meanwhile
     * returns at once; every exit path of the flow has to set it back to true, or that flow stays
     * blocked for the life of this object.
     */
    private boolean isFinishLoginAccount = true;
    private boolean isFinishSwitchAccount = true;
    private boolean isFinishBindRole = true;
    private boolean isFinishOpenUserCenter = true;

    public void init(FPInfo newFPInfo) {
        if (this.fpInfo == null) {
            this.fpInfo = new FPInfo();
        }
        this.fpInfo.merge(newFPInfo);

        // 隐私协议, CN 默认未同意, OS 默认同意
        this.fpInfo.isDefaultPrivacyAgree = this.fpInfo.gameArea != FPAccountAreaEnum.CN;
        ConfigManager.getInstance().setBuildInfo(this.fpInfo);

        FunLog.e("[AccountInternal|init]");
        // Captured before the config request and used only for the language setup at the end,
        // which does not wait on isInit.
        Activity activity = FunSdk.getActivity();
        // When no HTTP request is needed, readiness is set right here; otherwise isInit is set
        // from the response callback, so it may still be false when init returns.
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig(result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS && result.data != null) {
                    ConfigManager.getInstance().setConfig(result.data);
                    isInit = true;
                } else {
                    // A server failure or empty data falls back to the cached config; with no
                    // cache, isInit stays false and the next flow call retries through checkInit.
                    FPConfig fpConfig = ConfigManager.getInstance().getFpConfigCache();
                    if (fpConfig == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(fpConfig);
                        isInit = true;
                    }
                }
            });
        } else {
            isInit = true;
        }

        // Language setup needs both an activity and a non-empty lang; otherwise it is skipped
        // without notice.
        if(activity != null && this.fpInfo.lang != null && !this.fpInfo.lang.isEmpty()){
            FunLanguageUtils.init(activity, this.fpInfo.lang);
        }
    }

    /**
     * Reports readiness to the listener, which may be null. The answer is true at once if already
     * initialised; otherwise it comes after re-running init's fetch with the same
     * server-then-cache fallback, and it is false only when the server fails and no cached config
     * exists.
     */
    private void checkInit(AccountInternal.OnCheckInitListener listener) {
        if (isInit) {
            if (listener != null) listener.onResult(true);
        } else {
            if (ConfigManager.getInstance().isNeedHttpRequest()) {
                FPAccountAPI.getConfig(result -> {
                    if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS && result.data != null) {
                        ConfigManager.getInstance().setConfig(result.data);
                        isInit = true;
                        if (listener != null) listener.onResult(true);
                    } else {
                        FPConfig fpConfig = ConfigManager.getInstance().getFpConfigCache();
                        if (fpConfig == null) {
                            if (listener != null) listener.onResult(false);
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                        } else {
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                            ConfigManager.getInstance().setConfig(fpConfig);
                            isInit = true;
                            if (listener != null) listener.onResult(true);
                        }
                    }
                });
            } else {
                isInit = true;
                if (listener != null) listener.onResult(true);
            }
        }
    }

    /**
     * autoLogin is unboxed at the session check, so passing null throws when a current login is
     * saved. The callback is attached before the guard, so a dropped repeat call still replaces
     * the registered login callback.
     */
    public void login(Boolean autoLogin, FPAccountVerifyCallback fpAccountVerifyCallback) {
        FunLog.e("[AccountInternal|login]");
        CallbackManager.getInstance().attachLoginCallback(fpAccountVerifyCallback);

        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;
        checkInit(isInit -> {
            if (isInit) {
                LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
                // Example: autoLogin true with a saved current login tries the session silently;
                // autoLogin false, or nothing saved, goes straight to a login page, which is the
                // quick-login one when history has entries.
                if (currentLogin != null && autoLogin) {
                    FPAccountAPI.sessionLogin(currentLogin.type, currentLogin.session, result -> {
                        // The flag is released as soon as the response arrives and before either
                        // branch, so a new login call is accepted while a fallback page is
                        // showing.
                        isFinishLoginAccount = true;
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            // sessionLogin success
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                                // The quick-login type is passed in place of a real login type
                                // whenever saved history exists. The empty-history path uses the
                                // configured default type instead.
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                            } else {
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }
                        }
                    });
                } else {
                    if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                    } else {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_LOGIN, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    // Released right after the page is opened; this flag does not track the page's
                    // own result.
                    isFinishLoginAccount = true;
                }
            } else {
                isFinishLoginAccount = true;
                // ERROR_CODE_NO_INIT is the shared code for an init failure. bindRole,
                // switchAccount and verifyAccount report the same value.
                CallbackManager.getInstance().setLoginAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    public void setAccountDelegate(FPXDelegate fpxDelegate) {
        CallbackManager.getInstance().attachFPXDelegate(fpxDelegate);
    }

    /**
     * Guarded only by its in-flight flag, with no fast-click check, and takes no callback; the
     * switch callback is registered separately through attachSwitchCallback.
     */
    public void switchAccount(boolean autoLogin) {
        if (!isFinishSwitchAccount) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }

        isFinishSwitchAccount = false;
        // Clears any earlier switch result before this attempt starts, including when the attempt
        // later fails init.
        CallbackManager.getInstance().resetSwitchAccountCode();
        FunLog.e("[AccountInternal|switchAccount]");

        checkInit(isInit -> {
            if (isInit) {
                LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
                if (currentLogin != null && autoLogin) {
                    // The loading view covers only the silent session request and is dismissed
                    // first thing in the response, before any result or page.
                    FPLoadingView.showView();
                    FPAccountAPI.sessionLogin(currentLogin.type, currentLogin.session, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            // sessionLogin success
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            CallbackManager.getInstance().callSwitchAccount();
                        } else {
                            if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                            } else {
                                FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }
                        }
                        // Unlike login, the flag is released only after the branch has run.
                        isFinishSwitchAccount = true;
                    });
                } else {
                    if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                    } else {
                        FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_SWITCH, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    isFinishSwitchAccount = true;
                }
            } else {
                isFinishSwitchAccount = true;
                CallbackManager.getInstance().setSwitchAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callSwitchAccount();
            }
        });
    }

    /**
     * The callback is attached after the guard, so a dropped repeat call keeps the earlier bind
     * callback, unlike login. fpRole is handed to the login page rather than bound here.
     */
    public void bindRole(FPRole fpRole, FPAccountVerifyCallback fpAccountVerifyCallback) {
        if (FPClickUtils.isFastClick() || !isFinishBindRole) {
            FunLog.e("[AccountInternal|bindRole] fast click");
            return;
        }
        isFinishBindRole = false;
        FunLog.d("[AccountInternal|bindRole]");

        CallbackManager.getInstance().attachBindCallback(fpAccountVerifyCallback);
        checkInit(isInit -> {
            if (isInit) {
                // Clearing the saved current login first means the user must pick or enter an
                // account, and later autoLogin calls skip the silent session until a new login is
                // saved.
                AccountManager.getInstance().clearCurrentLogin();
                if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_BIND_ROLE, fpRole, ConstantInternal.LoginType.KEY_LOGIN_QUICK_LOGIN, true);
                } else {
                    FPLoginView.showLoginView(ConstantInternal.ActionCode.PAGE_TYPE_BIND_ROLE, fpRole, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
                isFinishBindRole = true;
                FPClickUtils.isFastClick();
            } else {
                isFinishBindRole = true;
                CallbackManager.getInstance().setBindRoleFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callBindRole();
            }
        });
    }

    /**
     * Finds the saved session for fpUid and tries it silently. Success opens the user center for
     * roleId. On failure, or with no saved entry, it asks the server for the account's login info
     * and opens the session-login page, and it toasts the server message if that request also
     * fails.
     */
    public void openUserCenter(long fpUid, long roleId) {
        FunLog.d("[AccountInternal|openUserCenter]");
        if (FPClickUtils.isFastClick() || !isFinishOpenUserCenter) {
            FunLog.e("[AccountInternal|openUserCenter] fast click");
            return;
        }
        isFinishOpenUserCenter = false;
        checkInit(isInit -> {
            if (isInit) {
                List<LoginHistory> history = AccountManager.getInstance().getLoginHistory();
                LoginHistory loginInfo = null;
                // There is no break, so if several saved entries share fpUid (bind history can
                // keep one per login type), the last one in the list is used.
                for (LoginHistory entry : history) {
                    if (entry.fpUid == fpUid) {
                        loginInfo = entry;
                    }
                }
                if (loginInfo != null) {
                    LoginHistory finalLoginInfo = loginInfo;
                    FPAccountAPI.sessionLogin(finalLoginInfo.type, finalLoginInfo.session, result -> {
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            // The flag is released in each response branch: here on success, and
                            // in the getLoginInfo callback otherwise.
                            isFinishOpenUserCenter = true;
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            FPUserCenterView.showView(roleId);
                        } else {
                            FPAccountAPI.getLoginInfo(fpUid, loginInfoResult -> {
                                isFinishOpenUserCenter = true;
                                if (loginInfoResult.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                                    FPSessionLoginView.showLoginView(FPSessionLoginView.TYPE_SESSION_LOGIN, fpUid, roleId, loginInfoResult.data);
                                } else {
                                    FPToast.show(loginInfoResult.msg, false);
                                }
                            });
                        }
                    });
                } else {
                    FPAccountAPI.getLoginInfo(fpUid, result -> {
                        isFinishOpenUserCenter = true;
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            FPSessionLoginView.showLoginView(FPSessionLoginView.TYPE_SESSION_LOGIN, fpUid, roleId, result.data);
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
                }
            } else {
                // The flag is released so that a later call can retry.
                isFinishOpenUserCenter = true;
                CallbackManager.getInstance().setBindRoleFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
            }
        });
    }

    /**
     * No in-flight or fast-click guard; each call re-attaches the verify callback. A server
     * failure is passed on with the server's own code rather than ERROR_CODE_NO_INIT.
     */
    public void verifyAccount(long fpUid, FPAccountVerifyCallback fpAccountVerifyCallback) {
        CallbackManager.getInstance().attachVerifyCallback(fpAccountVerifyCallback);

        checkInit(isInit -> {
            if (isInit) {
                FPAccountAPI.getLoginInfo(fpUid, result -> {
                    if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                        // -1L stands for the role id in this verify flow.
                        FPSessionLoginView.showLoginView(FPSessionLoginView.TYPE_ACCOUNT_VERIFY, fpUid, -1L, result.data);
                    } else {
                        FPToast.show(result.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(result.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(ConstantInternal.Code.ERROR_CODE_NO_INIT);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }

    /**
     * switchAccount takes no callback itself, so this is where its callback is supplied.
     */
    public void attachSwitchCallback(FPAccountVerifyCallback fpAccountVerifyCallback) {
        CallbackManager.getInstance().attachSwitchCallback(fpAccountVerifyCallback);
    }

    /**
     * status is true once a usable config has been applied, from the server or from the cache.
     */
    public interface OnCheckInitListener {
        void onResult(boolean status);
    }
}
