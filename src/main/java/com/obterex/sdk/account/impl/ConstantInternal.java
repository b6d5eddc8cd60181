/*
 * Integer and string constants shared by the account SDK: result codes, verification purposes,
 * login channel ids, stored names and keys, a view group id and the page types passed to the login
 * view. The nested classes only group the values, so the same simple name can carry different
 * numbers in different groups.
 */
package com.obterex.sdk.account.impl;

public class ConstantInternal {

    public static class HttpCode {

        public static final int HTTP_400 = 400;

        public static final int HTTP_403 = 403;

        public static final int HTTP_500 = 500;

        public static final int E_HTTP_ERROR = 101000;
    }

    /**
     * Code 0 is the success value that every server result in ObteRexIDInternal and
     * SMCaptchaManager is compared against. The negative values are produced on the client, for
     * example ERROR_CODE_NO_INIT when no configuration could be loaded. HTTP_REQUEST_SM is matched
     * against a social login response to open the captcha.
     */
    public static class Code {

        /**
         * 没有初始化FPSDK
         */
        public static final int ERROR_CODE_NO_INIT = -10000;

        /**
         * 认证页面操作失败
         */
        public static final int CODE_VERIFY_VIEW_FAIL = -30000;

        /**
         * 绑定页面关闭
         */
        public static final int CODE_BIND_VIEW_CLOSED = -20000;

        /**
         * 操作成功
         */
        public static final int HTTP_CODE_SUCCESS = 0;

        /**
         * session 过期，重新登录
         */
        public static final int HTTP_SESSION_INVALID = 110002;

        /**
         * 人机验证
         */
        public static final int HTTP_REQUEST_SM = 110011;

        /**
         * 账号被封
         */
        public static final int HTTP_ACCOUNT_BAN = 110017;
    }

    /**
     * KEY_LOGIN_TYPE_PHONE and KEY_LOGIN_TYPE_EMAIL are 1 and 2 here, but LoginType uses 101 and
     * 102 under the same names. Refer to them through the nested class so the right value is used.
     */
    public static class VerifyCode {
        public static final int KEY_LOGIN_TYPE_PHONE = 1;

        public static final int KEY_LOGIN_TYPE_EMAIL = 2;

        /**
         * 登录
         */
        public static final int KEY_CODE_LOGIN = 1;

        /**
         * 绑定
         */
        public static final int KEY_CODE_BIND = 2;

        /**
         * 解绑
         */
        public static final int KEY_CODE_UNBIND = 3;
    }

    /**
     * socialLoginWithType accepts only FACEBOOK (10) and GOOGLE (13). The login methods pick
     * QUICK_LOGIN (10086) when any login history exists, and the configured default type
     * otherwise.
     */
    public static class LoginType {
        /**
         * 手机登录
         */
        public static final int KEY_LOGIN_TYPE_PHONE = 101;

        /**
         * 邮箱登录
         */
        public static final int KEY_LOGIN_TYPE_EMAIL = 102;

        /**
         * 账号登录
         */
        public static final int KEY_LOGIN_TYPE_ACCOUNT = 114;

        /**
         * 快捷登录
         */
        public static final int KEY_LOGIN_QUICK_LOGIN = 10086;

        /**
         * Facebook 登录
         */
        public static final int KEY_LOGIN_TYPE_FACEBOOK = 10;

        /**
         * TW 登录
         */
        public static final int KEY_LOGIN_TYPE_TW = 16;

        /**
         * Google 登录
         */
        public static final int KEY_LOGIN_TYPE_GOOGLE = 13;

        /**
         * 游客登录
         */
        public static final int KEY_LOGIN_TYPE_GUEST = 10087;
    }

    /**
     * Stored data is found by these string values, not by the field names, so changing a value
     * stops matching anything saved under the old one.
     */
    public static class Shared {
        public static final String CONFIG_SP = "FP_SDK_CONFIG";

        public static final String LOGIN_CURRENT_SP = "FP_SDK__ACCOUNT_LOGIN_CURRENT";

        public static final String LOGIN_HISTORY_SP = "FP_SDK__ACCOUNT_LOGIN_HISTORY";

        //Config Key
        public static final String CONFIG_REFRESH_LANG = "CONFIG_REFRESH_LANG";
        public static final String CONFIG_REFRESH_TIME = "CONFIG_REFRESH_TIME";

        public static final String CSC_COUNTRY_SP = "FP_SDK_CSC";

    }

    /**
     * closeAllView closes every view registered under this id.
     */
    public static class ViewGroup {
        public static final String GROUP_ID = "fp-user-center";
    }

    /**
     * Passed as the first argument of FPLoginView.showLoginView. login and loginUI use
     * PAGE_TYPE_LOGIN and switchAccount uses PAGE_TYPE_SWITCH. openUserCenter uses
     * PAGE_TYPE_OPEN_USER_CENTER when the requested uid is not the logged-in user's.
     */
    public static class ActionCode {
        public static final int PAGE_TYPE_SWITCH = 1;

        /**
         * 绑定页面
         */
        public static final int PAGE_TYPE_BIND_ROLE = 2;

        /**
         * 认证页面
         */
        public static final int PAGE_TYPE_VERIFY = 3;

        /**
         * 登录/注册页面
         */
        public static final int PAGE_TYPE_LOGIN = 4;

        /**
         * 用户中心页面
         */
        public static final int PAGE_TYPE_OPEN_USER_CENTER = 6;
    }
}
