/*
 * Singleton facade for the account flow. init must run first: the first call creates the
 * AccountInternal, and every call passes the given FPInfo to it. Before init, every other method
 * logs an error and returns without calling the callback it was given. Login, role binding,
 * account switching, the user center and verification are all delegated to AccountInternal.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountInternal;

/**
 * FPAccountSDK 账号SDK管理入口
 */
public class FPAccountSDK {

    public static final String TAG = "ObteRexAccountSDK";
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static FPAccountSDK instance;
    //账号相关内部实现类
    private AccountInternal accountInternal;
    public static final String VERSION = "1.0.2";

    public static FPAccountSDK getInstance(){
        if( FPAccountSDK.instance == null ){
            FPAccountSDK.instance = new FPAccountSDK();
        }
        return FPAccountSDK.instance;
    }

    //SDK 初始化
    public void init(FPInfo config){
        FunLog.d(TAG, "start init version:" + VERSION);
        // A repeated init keeps the same AccountInternal but still hands it the new config.
        if( accountInternal== null ){
            accountInternal = new AccountInternal();
        }
        accountInternal.init(config);
    }

    //登录：有可用的 session 时直接登录，否则打开登录页面
    public void login(FPAccountVerifyCallback callback){
        // Without init the callback is never invoked, so a caller waiting on it gets no result at
        // all.
        if( accountInternal == null ){
            FunLog.e(TAG, "login | error: plz init SDK");
            return;
        }
        accountInternal.login(true, callback);
    }

    /**
     * bindRole 绑定角色 将当前的账号与角色信息绑定
     */
    public void bind(FPRole roleInfo, FPAccountVerifyCallback callback){
        if( accountInternal == null ){
            FunLog.e(TAG, "bind | error: plz init SDK");
            return;
        }
        accountInternal.bindRole(roleInfo, callback);
    }

    //切换账号
    public void switchAccount(FPAccountVerifyCallback callback) {
        if( accountInternal == null ){
            FunLog.e(TAG, "plz init SDK");
            return;
        }

        // A null callback is simply not attached, and the switch still proceeds.
        if( callback != null ){
            accountInternal.attachSwitchCallback(callback);
        }

        // Passing false here, against true in switchAccountWithSession, is the only difference
        // between the two switch methods apart from the log text.
        accountInternal.switchAccount(false);
    }

    //切换账号
    public void switchAccountWithSession(FPAccountVerifyCallback callback) {
        if( accountInternal == null ){
            FunLog.e(TAG, "switchAccountWithSession | error: plz init SDK");
            return;
        }

        if( callback != null ){
            accountInternal.attachSwitchCallback(callback);
        }

        accountInternal.switchAccount(true);
    }

    //用户中心
    public void openUserCenter(long fpUid) {
        if( accountInternal == null ){
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // -1 is passed as roleId when the caller gives none.
        accountInternal.openUserCenter(fpUid, -1);
    }

    //用户中心
    public void openUserCenter(long fpUid, long roleId) {
        if( accountInternal == null ){
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        accountInternal.openUserCenter(fpUid, roleId);
    }

    //账号验证
    public void verifyAccount(long fpUid, FPAccountVerifyCallback callback) {
        if( accountInternal == null ){
            FunLog.e(TAG, "plz init SDK");
            return;
        }
        // The uid is passed on unchanged; this method adds only the init check.
        accountInternal.verifyAccount(fpUid, callback);
    }
}
