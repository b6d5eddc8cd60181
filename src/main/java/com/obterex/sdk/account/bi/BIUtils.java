/*
 * Reports account UI events to the BI interface held by FunSdk. Each public method names one event
 * and passes its fields to send as alternating key and value arguments. send packs them into a
 * JSON object and hands it over as text together with the event name.
 */
package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * Account BI events. Each event goes to the BI interface set on FunSdk as its name and a JSON
 * object of details; nothing is sent while no interface is set.
 */
public class BIUtils {

    /**
     * keyValues alternates key and value, and keys are turned to text with String.valueOf. For
     * example, send("fp_login_way_select", "way", "phone") delivers fp_login_way_select with
     * {"way":"phone"}.
     */
    private static void send(String eventName, Object... keyValues) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface == null) {
            return;
        }
        JSONObject detail = new JSONObject();
        // The loop stops before a trailing key that has no value, so an odd count drops the last
        // argument. A call with no pairs sends an empty object, as clickBindCancel does.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // detail.
            FunJson.put(detail, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        biInterface.onBiCallback(eventName, detail.toString());
    }

    /**
     * 登录页面展示，way: phone / mail / code / session
     */
    public static void showLogin(String way, int pageType) {
        send("fp_login_show", "way", way, "page_type", pageType);
    }

    /**
     * 切换登录方式
     */
    public static void selectLoginWay(String way) {
        send("fp_login_way_select", "way", way);
    }

    /**
     * 登录结果，result: success / fail
     */
    public static void clickLogin(String fpUid, String way, int pageType, String result, String msg) {
        // Five pairs: fp_uid, way, page_type, result and msg. A null msg is left out of the
        // detail.
        send("fp_login_click", "fp_uid", fpUid, "way", way, "page_type", pageType, "result", result, "msg", msg);
    }

    /**
     * 点击获取验证码
     */
    public static void getVerificationCodeClick(String account, String fpUid) {
        send("fp_get_code_click", "account", account, "fp_uid", fpUid);
    }

    /**
     * 获取验证码的结果
     */
    public static void getVerificationCodeResult(String account, String fpUid, boolean success) {
        // The boolean is sent as the text success or fail, not as a JSON boolean.
        send("fp_get_code_result", "account", account, "fp_uid", fpUid, "result", success ? "success" : "fail");
    }

    /**
     * 输入验证码后请求登录的结果
     */
    public static void verificationCodeResult(boolean success, String fpUid, String account) {
        send("fp_verify_code_result", "result", success ? "success" : "fail", "fp_uid", fpUid, "account", account);
    }

    /**
     * 绑定角色页面展示
     */
    public static void showBind(String fpUid, String way, String roleName) {
        send("fp_bind_role_show", "fp_uid", fpUid, "way", way, "role_name", roleName);
    }

    /**
     * 关闭绑定角色页面
     */
    public static void clickBindCancel() {
        send("fp_bind_role_cancel");
    }

    /**
     * 用户中心内的点击，item: setting / associated_account / my_game / email / phone_number / privacy
     */
    public static void clickUserCenter(String item, String fpUid) {
        send("fp_user_center_click", "item", item, "fp_uid", fpUid);
    }

    /**
     * 用户中心加载完成
     */
    public static void userCenterLoadComplete(String fpUid, int result, String from) {
        // result goes out as a number, unlike the success or fail text of the verification-code
        // events.
        send("fp_user_center_show", "fp_uid", fpUid, "result", result, "from", from);
    }

    /**
     * 切换账号页面展示
     */
    public static void showSwitchAccountView(String fpUid, String from) {
        send("fp_switch_account_show", "fp_uid", fpUid, "from", from);
    }

    /**
     * 账号已绑定其他角色的确认页面展示
     */
    public static void showChangeAccountView(String account, String fpUid) {
        send("fp_change_account_show", "account", account, "fp_uid", fpUid);
    }

    /**
     * 确认页面的点击，action: close_page / bind_new_fpuid / switch_account
     */
    public static void showChangeAccountViewClick(String account, String fpUid, String action) {
        send("fp_change_account_click", "account", account, "fp_uid", fpUid, "action", action);
    }
}
