package com.lorlabex.obterex.usercenter;

/**
 * Every method receives a JSON string; in the Unity bridge each one is forwarded unchanged to a
 * Unity method of the same role.
 */
public interface KGUserCenterCallback {

    /**
     * 初始化回调
     */
    void onInitResult(String s);


    /**
     * bindAccount 回调
     */
    void onBindResult(String s);

    /**
     * switchAccount 回调
     */
    void onSwitchResult(String s);

    /**
     * verifyAccount 回调
     */
    void onVerifyResult(String s);


    /**
     * auth 回调
     */
    void onAuthResult(String s);

}
