/*
 * Holds one pending result per account flow (bind role, switch, verify, login, social bind) and
 * hands it to the callback registered for that flow. A caller first attaches a callback, which
 * clears that flow's success flag. The flow then records success or a failure code, and the
 * matching call method reports onSuccess with the user from AccountManager or onFail with the
 * stored code. The delete flow keeps no result and only forwards a click. State lives on one
 * object, so attach, set and call must all reach the instance from getInstance.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;

/**
 * @Description: callback manager for bind switch delete login ...
 */
public class CallbackManager {

    /**
     * Created on the first getInstance call and reused afterwards; the public constructor still
     * allows separate instances that share none of this state.
     */
    private static CallbackManager instance;

    private boolean isBindRoleSuccess = false;

    /**
     * Failure codes start at -1, so a call method run before any set...Fail reports onFail(-1).
     * Attaching a callback resets the success flag but not the code, so a code stored in an
     * earlier attempt stays until it is overwritten.
     */
    private int bindRoleCode = -1;

    private boolean isSwitchAccountSuccess = false;

    private int switchAccountCode = -1;

    private boolean isVerifyAccountSuccess = false;

    private int verifyAccountCode = -1;

    private boolean isLoginAccountSuccess = false;

    private int loginAccountCode = -1;

    private boolean isSocialBindSuccess = false;

    private int socialBindCode = -1;

    /**
     * Kept only so other code can read it back through getFpxDelegate; none of the call methods
     * here use it.
     */
    private FPXDelegate fpxDelegate;

    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    private FPAccountVerifyCallback fpAccountSwitchCallback;

    private FPAccountDeleteCallback fpAccountDeleteCallback;

    private FPAccountVerifyCallback fpAccountBindCallback;

    private FPAccountVerifyCallback fpAccountVerifyCallback;

    private FPAccountVerifyCallback fpAccountLoginCallback;

    private FPAccountVerifyCallback fpAccountSocialBindCallback;

    public CallbackManager() {

    }

    /**
     * Replacing the callback also drops any earlier success, so a new switch attempt counts as
     * failed until setSwitchAccountSuccess runs.
     */
    public void attachSwitchCallback(FPAccountVerifyCallback fpAccountSwitchCallback) {
        this.fpAccountSwitchCallback = fpAccountSwitchCallback;
        isSwitchAccountSuccess = false;
    }

    /**
     * There is no flag to clear here, because callDeleteAccount reports no result.
     */
    public void attachDeleteAccountCallback(FPAccountDeleteCallback fpAccountDeleteCallback) {
        this.fpAccountDeleteCallback = fpAccountDeleteCallback;
    }

    public void attachBindCallback(FPAccountVerifyCallback fpAccountBindCallback) {
        this.fpAccountBindCallback = fpAccountBindCallback;
        isBindRoleSuccess = false;
    }

    public void attachVerifyCallback(FPAccountVerifyCallback fpAccountVerifyCallback) {
        this.fpAccountVerifyCallback = fpAccountVerifyCallback;
        isVerifyAccountSuccess = false;
    }

    public void attachLoginCallback(FPAccountVerifyCallback fpAccountLoginCallback) {
        this.fpAccountLoginCallback = fpAccountLoginCallback;
        isLoginAccountSuccess = false;
    }

    public void attachSocialBindCallback(FPAccountVerifyCallback fpAccountSocialBindCallback) {
        this.fpAccountSocialBindCallback = fpAccountSocialBindCallback;
        isSocialBindSuccess = false;
    }

    public void attachFPXDelegate(FPXDelegate fpxDelegate) {
        this.fpxDelegate = fpxDelegate;
    }

    public FPXDelegate getFpxDelegate() {
        return this.fpxDelegate;
    }

    public void setBindRoleSuccess() {
        isBindRoleSuccess = true;
    }

    /**
     * Only stores the code and does not clear isBindRoleSuccess, so if success was already set in
     * the same attempt, callBindRole still reports onSuccess.
     */
    public void setBindRoleFail(int code) {
        this.bindRoleCode = code;
    }

    /**
     * Success wins over any stored code: with isBindRoleSuccess true and bindRoleCode 5, onSuccess
     * gets AccountManager's current user. With no callback attached nothing is reported, and the
     * stored state is kept for a later call.
     */
    public void callBindRole() {
        if (isBindRoleSuccess) {
            if (fpAccountBindCallback != null) {
                fpAccountBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountBindCallback != null) {
                fpAccountBindCallback.onFail(bindRoleCode);
            }
        }
    }

    public void setSwitchAccountSuccess() {
        isSwitchAccountSuccess = true;
    }

    public void setSwitchAccountFail(int code) {
        this.switchAccountCode = code;
    }

    /**
     * Clears both the flag and the code back to -1, returning the switch flow to its initial
     * state; the other flows have no method like this.
     */
    public void resetSwitchAccountCode() {
        isSwitchAccountSuccess = false;
        switchAccountCode = -1;
    }

    public void callSwitchAccount() {
        if (isSwitchAccountSuccess) {
            if (fpAccountSwitchCallback != null) {
                fpAccountSwitchCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountSwitchCallback != null) {
                fpAccountSwitchCallback.onFail(switchAccountCode);
            }
        }
    }

    public void setVerifyAccountSuccess() {
        isVerifyAccountSuccess = true;
    }

    public void setVerifyAccountFail(int code) {
        this.verifyAccountCode = code;
    }

    public void callVerifyAccount() {
        if (isVerifyAccountSuccess) {
            if (fpAccountVerifyCallback != null) {
                fpAccountVerifyCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountVerifyCallback != null) {
                fpAccountVerifyCallback.onFail(verifyAccountCode);
            }
        }
    }

    public void setLoginAccountSuccess() {
        isLoginAccountSuccess = true;
    }

    public void setLoginAccountFail(int code) {
        this.loginAccountCode = code;
    }

    public void callLoginAccount() {
        if (isLoginAccountSuccess) {
            if (fpAccountLoginCallback != null) {
                fpAccountLoginCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountLoginCallback != null) {
                fpAccountLoginCallback.onFail(loginAccountCode);
            }
        }
    }

    public void setSocialBindSuccess() {
        isSocialBindSuccess = true;
    }

    public void setSocialBindFail(int code) {
        this.socialBindCode = code;
    }

    /**
     * Same rule as callBindRole for the social bind flow; the flag is cleared only by
     * attachSocialBindCallback.
     */
    public void callSocialBind() {
        if (isSocialBindSuccess) {
            if (fpAccountSocialBindCallback != null) {
                fpAccountSocialBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountSocialBindCallback != null) {
                fpAccountSocialBindCallback.onFail(socialBindCode);
            }
        }
    }

    public void callDeleteAccount() {
        if (fpAccountDeleteCallback != null) {
            fpAccountDeleteCallback.onClick();
        }
    }
}
