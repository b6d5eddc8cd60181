/*
 * Singleton facade for the FPX account flow; every call goes to one ObteRexIDInternal that is
 * created lazily. init sets isFromFPXSDK on the caller's own FPInfo object before passing it on.
 * Before init, every other method logs "plz init SDK" and returns. The attach methods only
 * register the switch and delete-account callbacks and start no flow.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.ObteRexIDInternal;

/**
 * Entry point for the FPX flow; forwards to ObteRexIDInternal, separate from the AccountInternal
 * used by FPAccountSDK.
 */
public class ObteRexID {
	private static ObteRexID instance;
	//账号相关内部实现类
	private ObteRexIDInternal accountInternal;

	public static final String TAG = "ObteRexID";
	public static final String VERSION = "1.0.2";

	public static ObteRexID getInstance(){
		if( ObteRexID.instance == null ){
			ObteRexID.instance = new ObteRexID();
		}
		return ObteRexID.instance;
	}

	//SDK 初始化
	public void init(FPInfo config){
		FunLog.d(TAG, "start init version:" + VERSION);
		// A repeated init keeps the same internal object and sends the config again, with the flag
		// set each time.
		if( accountInternal== null ){
			accountInternal = new ObteRexIDInternal();
		}
        // This changes the caller's object. Because FPInfo.merge only ever switches flags on,
        // merging other configs into this object keeps the flag set.
        config.isFromFPXSDK = true;
		accountInternal.init(config);
	}

	//登录
	public void login(FPAccountVerifyCallback callback){
		FunLog.d(TAG, "login");
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.login(callback);
	}

	//登录
	public void loginUI(FPAccountVerifyCallback callback){
		// login and loginUI write the same "login" log line and differ only in the internal method
		// they call.
		FunLog.d(TAG, "login");
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.loginUI(callback);
	}

	//设置账号相关接口代理
	public void setAccountDelegate(FPXDelegate delegate){
		FunLog.d(TAG, "setAccountDelegate");
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.setAccountDelegate(delegate);
	}

	//退出登录
	public void logout(){
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.logout();
	}

	//切换账号
	public void switchAccount() {
		// Unlike FPAccountSDK.switchAccount, this takes no callback and no flag; a callback is
		// supplied separately through attachSwitchCallback.
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.switchAccount();
	}

	//切换账号
	public void attachSwitchCallback(FPAccountVerifyCallback callback) {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		// Unlike FPAccountSDK, a null callback is passed through here rather than being skipped.
		accountInternal.attachSwitchCallback(callback);
	}

	//用户中心
	public void openUserCenter(long fpUid, long roleId) {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.openUserCenter(fpUid, roleId);
	}

	//账号注销回调
	public void attachDeleteAccountCallback(FPAccountDeleteCallback deletePayload) {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.attachDeleteAccountCallback(deletePayload);
	}

	//关闭所有view
	public void closeAllView() {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.closeAllView();
	}

	/**
	 * type is passed through unchanged; its meaning is decided by ObteRexIDInternal.
	 */
	public void socialLoginWithType(int type, FPAccountVerifyCallback callback) {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.socialLoginWithType(type, callback);
	}

	/**
	 * Passes type through unchanged, as socialLoginWithType does, but calls the bind-only path
	 * instead of login.
	 */
	public void socialOnlyBindWithType(int type, FPAccountVerifyCallback callback) {
		if( accountInternal == null ){
			FunLog.e(TAG, "plz init SDK");
			return;
		}
		accountInternal.socialOnlyBindWithType(type, callback);
	}


}
