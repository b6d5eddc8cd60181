package com.lorlabex.obterex.usercenter;

/**
 * Every method receives a JSON string; in the Unity bridge each one is forwarded unchanged to a
 * Unity method of the same role.
 */
public interface KGUserCenterCallback {

    /**
     * 初始化回调
     */
    void onInitResult(String result);


    /**
     * bindAccount 回调
     */
    void onBindResult(String result);

    /**
     * switchAccount 回调
     */
    void onSwitchResult(String result);

    /**
     * verifyAccount 回调
     */
    void onVerifyResult(String result);


    /**
     * auth 回调
     */
    void onAuthResult(String result);

}
