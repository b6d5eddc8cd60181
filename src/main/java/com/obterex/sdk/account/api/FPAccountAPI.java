/*
 * Wraps the account server's HTTP endpoints as static calls that each build a JSON body, send it
 * and report back through ApiCallback. Every public request method fills the shared app and device
 * fields with setBaseParams, adds its own keys, turns the path into a full request with
 * buildAccountRequest, and hands it to FunHttpHelper.send with a FunCallback from one of the
 * obtainXxxApiCallback factories. Those factories read code, msg and data from the reply, parse
 * data into the bean the caller expects, and deliver an FPResult through ThreadUtil.runOnUI.
 * Transport and HTTP errors go through handleFailureResponse instead. Configuration, the CSC list
 * and the current session are shared through the ConfigManager and AccountManager singletons, and
 * several calls show the FPLoadingView that the login and login-info callbacks dismiss.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.social.SocialInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FP Account API
 * <p>
 * 请求由 {@code FPRequestHelper} 生成 {@code FunRequest}，通过 {@code FunHttpHelper.send()} 发送。
 * <p>
 * {@code obtainXXXApiCallback} 处理接口返回的数据，处理完成后在 UI 线程调用 {@code ApiCallback#onResult()}
 */
public class FPAccountAPI {
	//登录
	private static final String CONFIG = "/api/get_config";
	private static final String LOGIN = "/api/login";
	private static final String UID_LOGIN = "/api/fpuid_login";
	private static final String SESSION_LOGIN = "/api/session_login";
	private static final String SEND_CODE = "/api/send_code";
	private static final String SEND_CODE_UID = "/api/send_code_fpuid";
	private static final String SEND_CODE_SESSION = "/api/send_code_session";
	/**
	 * The two role endpoints sit under /rolesapi rather than /api. Every path here is appended to
	 * the build info's ServerUrl in buildAccountRequest.
	 */
	private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
	private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
	private static final String VERIFY_CAPTCHA = "/api/behavior_verify";
	private static final String PWD_LOGIN = "/api/password_login";

	// account change
	private static final String BIND_ACCOUNT = "/api/bind";
	/**
	 * SWITCH_BIND_CHECKED is answered through the captcha callback, while SWITCH_BIND and the
	 * social paths are answered through the login callback.
	 */
	private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
	private static final String SWITCH_BIND = "/api/switch_bind";
	private static final String SOCIAL_BIND = "/api/social_bind";
	private static final String SOCIAL_UNBIND = "/api/social_unbind";
	private static final String LOGIN_SOCIAL = "/api/social_login";
	private static final String GET_LOGIN_INFO = "/api/get_login_info";

	/**
	 * Receives every result of this class, success or failure, as one FPResult. On failure only
	 * code and msg are set. On success data holds the parsed bean or list, and the list calls set
	 * it to null when the code is not the success code.
	 */
	public interface ApiCallback<T> {
		void onResult(FPResult<T> response);
	}

	/**
	 * Asks the server for the app configuration, sending the country from getCountryCode: the SIM
	 * country, or the locale country as a fallback. The reply also triggers getCscList and, on a
	 * success code, persists the config.
	 */
	public static void getConfig(ApiCallback<FPConfig> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		FunJson.put(requestParams, "country_code", getCountryCode());
		setBaseParams(requestParams);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(CONFIG, requestParams);
		FunHttpHelper.send(request, obtainConfigApiCallback(callback));

	}

	/**
	 * 获取配置 API 的回调处理
	 */
	private static FunCallback obtainConfigApiCallback(ApiCallback<FPConfig> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				final JSONObject data = FunJson.optJObject(baseResp, "data");
				// Parsing runs before the code is checked, so the caller receives a parsed
				// FPConfig alongside any error code.
				final FPConfig result = new FPConfig().parseFromResponseBodyData(data);
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPConfig>(code, msg).setData(result)));
				}
				// The CSC list is fetched from the URL the new config names whatever the reply
				// code is. That request fills cscList on the shared config on its own, apart from
				// this callback.
				getCscList(result.mobileCscUrl);
				// Only a success code stores the raw data JSON, so a failing reply never
				// overwrites a previously saved config.
				if (code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
					ConfigManager.getInstance().saveConfig(data.toString());
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", e.httpInfo(), e);
				// handleFailureResponse keeps the server's code and msg when the error body looks
				// like JSON, and otherwise substitutes a generic network error.
				final FPResult<FPConfig> configResult = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(configResult));
				}
			}
		};
	}

	/**
	 * Downloads the CSC list as a plain GET to an absolute URL, without buildAccountRequest and
	 * its base params. Each array element is an object with csc and name, so
	 * [{"csc":"a","name":"b"}] becomes one CscCountry("a", "b").
	 */
	public static void getCscList(String url) {
		FunRequest funRequest = new FunRequest.Builder()
				.url(url)
				.toUIThread()
				.get().timeout(8000).build();
		FunHttpHelper.send(funRequest, new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				JSONArray jsonArray = FunJson.toJArray(response.bodyString());
				// An empty array leaves both the current cscList and the cached copy as they were.
				if (jsonArray.length() > 0) {
					List<FPConfig.CscCountry> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.optJSONObject(i);
						list.add(new FPConfig.CscCountry(json.optString("csc"), json.optString("name")));
					}
					// The in-memory list is replaced and the raw array is saved, so onFailure can
					// later rebuild the same list from getFpCscList.
					ConfigManager.getInstance().getConfig().cscList = list;
					ConfigManager.getInstance().saveCscList(jsonArray.toString());
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				// 请求失败时使用本地缓存的列表
				JSONArray jsonArray = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
				if (jsonArray.length() > 0) {
					List<FPConfig.CscCountry> list = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.optJSONObject(i);
						list.add(new FPConfig.CscCountry(json.optString("csc"), json.optString("name")));
					}
					ConfigManager.getInstance().getConfig().cscList = list;
				}
			}
		});
	}

	/**
	 * Requests a verification code for a phone number or an email. The phone type sends mobile
	 * plus csc, and every other bind type sends key as email. codeType is passed through
	 * unchanged.
	 */
	public static void sendCode(int bindType, String key, String csc, int codeType, ApiCallback<String> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "bind_type", bindType);
		// 101: 手机号
		if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
			FunJson.put(requestParams, "mobile", key);
			FunJson.put(requestParams, "csc", csc);
		} else {
			FunJson.put(requestParams, "email", key);
		}
		FunJson.put(requestParams, "code_type", codeType);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SEND_CODE, requestParams);
		FunHttpHelper.send(request, obtainSendCodeApiCallback(callback));
	}

	/**
	 * Same request as sendCode, but the account is identified by session key instead of a phone or
	 * email, so no key or csc is sent.
	 */
	public static void sendCodeSession(int bindType, final int codeType, String sessionKey, ApiCallback<String> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "session_key", sessionKey);
		FunJson.put(requestParams, "bind_type", bindType);
		FunJson.put(requestParams, "code_type", codeType);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SEND_CODE_SESSION, requestParams);
		FunHttpHelper.send(request, obtainSendCodeApiCallback(callback));
	}

	/**
	 * Variant that identifies the account by its fp_uid. All three send-code calls share
	 * obtainSendCodeApiCallback.
	 */
	public static void sendCodeUid(int bindType, final long fpUid, final int codeType, ApiCallback<String> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "fp_uid", fpUid);
		FunJson.put(requestParams, "bind_type", bindType);
		FunJson.put(requestParams, "code_type", codeType);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SEND_CODE_UID, requestParams);
		FunHttpHelper.send(request, obtainSendCodeApiCallback(callback));
	}

	/**
	 * 发送验证码 API 的回调处理
	 */
	private static FunCallback obtainSendCodeApiCallback(ApiCallback<String> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				// The reply's data is ignored, so callers only get code and msg, with data fixed
				// to an empty string.
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<String>(code, msg).setData("")));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<String> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}

	/**
	 * Logs in with a phone or email and the code sent to it, using the same mobile/csc versus
	 * email split as sendCode. bindType is also handed to the callback as the fallback login type.
	 */
	public static void login(int bindType, String key, String csc, String code, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FunJson.put(requestParams, "bind_type", bindType);
		if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
			FunJson.put(requestParams, "mobile", key);
			FunJson.put(requestParams, "csc", csc);
		} else {
			FunJson.put(requestParams, "email", key);
		}
		FunJson.put(requestParams, "code", code);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(LOGIN, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Logs in by username and password. The login type handed to the callback is fixed to the
	 * account type rather than taken from a parameter.
	 */
	public static void loginPwd(String username, String pwd, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "username", username);
		FunJson.put(requestParams, "password", pwd);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(PWD_LOGIN, requestParams);
		// 114: 密码登录
		FunHttpHelper.send(request, obtainLoginApiCallback(ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT, callback));
	}

	/**
	 * Logs in by fp_uid. The account type sends pwdOrCode as password, and every other type sends
	 * it as a verification code.
	 */
	public static void fpUIDLogin(int bindType, final long fpUid, String pwdOrCode, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT) {
			FunJson.put(requestParams, "password", pwdOrCode);
		} else {
			FunJson.put(requestParams, "code", pwdOrCode);
		}
		FunJson.put(requestParams, "fp_uid", fpUid);
		FunJson.put(requestParams, "bind_type", bindType);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(UID_LOGIN, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Shows the loading view by default. The four-argument form with withLoading false skips it.
	 */
	public static void sessionLogin(int loginType, String sessionKey, ApiCallback<FPUser> callback) {
		sessionLogin(true, loginType, sessionKey, callback);
	}

	/**
	 * The loading view shown here is dismissed by obtainLoginApiCallback on both success and
	 * failure.
	 */
	public static void sessionLogin(boolean withLoading, int loginType, String sessionKey, ApiCallback<FPUser> callback) {
		if (withLoading) {
			FPLoadingView.showView();
		}
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "session_key", sessionKey);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SESSION_LOGIN, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(loginType, callback));
	}

	/**
	 * 登录 / 绑定 API 的回调处理
	 */
	private static FunCallback obtainLoginApiCallback(int loginType, ApiCallback<FPUser> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// Dismissed first on both paths, so dismissView also runs for callers that never
				// showed the view, such as login and bind.
				FPLoadingView.dismissView();
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				final JSONObject data = FunJson.optJObject(baseResp, "data");
				// Unlike the list callbacks, the user is parsed and returned whatever the code is,
				// so callers have to check the FPResult code before relying on the user.
				final FPUser result = new FPUser().parseFromResponseBodyData(data);
				// A parsed loginType of 0 is replaced by the caller's type, so a password login
				// whose data gives 0 still reports KEY_LOGIN_TYPE_ACCOUNT.
				if (result.loginType == 0) {
					result.loginType = loginType;
				}
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPUser>(code, msg).setData(result)));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				FPLoadingView.dismissView();
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<FPUser> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}


	/**
	 * Lists the games tied to the session. The reply's data.games array becomes the FPGame list.
	 */
	public static void getGames(String sessionKey, ApiCallback<List<FPGame>> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "session_key", sessionKey);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(GET_GAME_LIST, requestParams);
		FunHttpHelper.send(request, obtainGamesApiCallback(callback));
	}

	/**
	 * 游戏列表 API 的回调处理
	 */
	private static FunCallback obtainGamesApiCallback(ApiCallback<List<FPGame>> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				// Only a success code parses data.games. Any other code yields null data together
				// with the server's code and msg.
				final List<FPGame> result = code == ConstantInternal.Code.HTTP_CODE_SUCCESS ? FPGame.parseJsonArray(
						FunJson.optJObject(baseResp, "data").optJSONArray("games")) : null;
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGame>>(code, msg).setData(result)));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<List<FPGame>> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}


	/**
	 * Lists the roles in the game given by appId for this session. The id is sent as search_app_id
	 * because app_id is already taken by the app's own id, which setBaseParams adds.
	 */
	public static void getRoles(String appId, String sessionKey, ApiCallback<List<FPGameRole>> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "session_key", sessionKey);
		FunJson.put(requestParams, "search_app_id", appId);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(GET_ROLE_LIST, requestParams);
		FunHttpHelper.send(request, obtainRolesApiCallback(callback));
	}

	/**
	 * 角色列表 API 的回调处理
	 */
	private static FunCallback obtainRolesApiCallback(ApiCallback<List<FPGameRole>> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				// Uses the same success-only parsing as the game list, reading data.roles.
				final List<FPGameRole> result = code == ConstantInternal.Code.HTTP_CODE_SUCCESS ? FPGameRole.parseJsonArray(
						FunJson.optJObject(baseResp, "data").optJSONArray("roles")) : null;
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGameRole>>(code, msg).setData(result)));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<List<FPGameRole>> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}


	/**
	 * Fills the fields every request carries, using the build info's AppId. The two-argument form
	 * accepts another app id.
	 */
	private static void setBaseParams(final JSONObject requestParams) {
		setBaseParams(ConfigManager.getInstance().getBuildInfo().AppId, requestParams);
	}

	/**
	 * bundle_id is taken from the package of FunSdk.getActivity(). lang and fp_device_id come from
	 * the same build info that supplies the default app_id.
	 */
	private static void setBaseParams(String appId, final JSONObject requestParams) {
		FunJson.put(requestParams, "app_id", appId);
		FunJson.put(requestParams, "device_id", FunDevice.getDeviceId());
		FunJson.put(requestParams, "from", "sdk");
		FunJson.put(requestParams, "os", "android");
		FunJson.put(requestParams, "bundle_id", DeviceUtils.getPackageName(FunSdk.getActivity()));
		FunJson.put(requestParams, "lang", ConfigManager.getInstance().getBuildInfo().lang);
		FunJson.put(requestParams, "device_uuid", FunDevice.getDeviceUUID());
		FunJson.put(requestParams, "fp_device_id", ConfigManager.getInstance().getBuildInfo().fpDeviceId);
		FunJson.put(requestParams, "device_info", FunDevice.obtainApiDeviceInfo());
	}

	/**
	 * Submits a captcha result: rid is wrapped in a verify_data object and captcha_channel is
	 * fixed to "sm". The reply carries only code and msg.
	 */
	public static void verifySmCaptcha(final String rid, ApiCallback<String> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		JSONObject verifyData = new JSONObject();
		FunJson.put(verifyData, "rid", rid);
		FunJson.put(requestParams, "verify_data", verifyData);
		FunJson.put(requestParams, "captcha_channel", "sm");

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(VERIFY_CAPTCHA, requestParams);
		FunHttpHelper.send(request, obtainVerifyCaptchaApiCallback(callback));
	}

	/**
	 * 校验类 API（验证码校验、换绑校验）的回调处理
	 */
	private static FunCallback obtainVerifyCaptchaApiCallback(ApiCallback<String> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				// No data is attached, so the FPResult data stays unset on success as well as on
				// failure.
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<String>(code, msg)));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<String> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}

	/**
	 * Attaches a phone or email to the session's account using a verification code. The body
	 * matches login plus session_key, and the reply is parsed as an FPUser by the login callback.
	 */
	public static void bind(String sessionKey, int bindType, String key, String csc, String code, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FunJson.put(requestParams, "session_key", sessionKey);
		FunJson.put(requestParams, "bind_type", bindType);
		if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
			FunJson.put(requestParams, "mobile", key);
			FunJson.put(requestParams, "csc", csc);
		} else {
			FunJson.put(requestParams, "email", key);
		}
		FunJson.put(requestParams, "code", code);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(BIND_ACCOUNT, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}


	/**
	 * Sends session_key, bind_type and code, and reuses the captcha callback, so only code and msg
	 * come back.
	 */
	public static void switchBindChecked(String sessionKey, int bindType, String code, ApiCallback<String> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "session_key", sessionKey);
		FunJson.put(requestParams, "bind_type", bindType);
		FunJson.put(requestParams, "code", code);


		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SWITCH_BIND_CHECKED, requestParams);
		FunHttpHelper.send(request, obtainVerifyCaptchaApiCallback(callback));
	}

	/**
	 * Same body as bind, sent to the switch-bind path and again answered with an FPUser.
	 */
	public static void switchBind(String sessionKey, int bindType, String key, String csc, String code, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FunJson.put(requestParams, "session_key", sessionKey);
		FunJson.put(requestParams, "bind_type", bindType);
		if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
			FunJson.put(requestParams, "mobile", key);
			FunJson.put(requestParams, "csc", csc);
		} else {
			FunJson.put(requestParams, "email", key);
		}
		FunJson.put(requestParams, "code", code);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SWITCH_BIND, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Links a social account to the current user, taking the session from AccountManager rather
	 * than from a parameter. The loading view is shown here and dismissed by the login callback.
	 */
	public static void socialBind(int bindType, SocialInfo info, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FPLoadingView.showView();
		// session_key is added only when the stored user has one. Without it, the request still
		// goes out, just without that key.
		if (AccountManager.getInstance().getFpUser().sessionKey != null) {
			FunJson.put(requestParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
		}
		FunJson.put(requestParams, "bind_type", bindType);
		FunJson.put(requestParams, "social_id", info.getSocialId());
		FunJson.put(requestParams, "access_token", info.getSocialToken());
		FunJson.put(requestParams, "social_email", info.getSocialEmail());
		FunJson.put(requestParams, "social_name", info.getSocialName());

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SOCIAL_BIND, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Removes the social link of bindType from the stored user's session. Unlike socialBind, it
	 * shows no loading view and puts session_key without a null check.
	 */
	public static void socialUnBind(int bindType, ApiCallback<FPUser> callback) {
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FunJson.put(requestParams, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
		FunJson.put(requestParams, "bind_type", bindType);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(SOCIAL_UNBIND, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Logs in with a social account's id, token, email and name behind the loading view. No
	 * session_key is sent.
	 */
	public static void socialLogin(int bindType, SocialInfo info, ApiCallback<FPUser> callback) {
		FPLoadingView.showView();
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);

		FunJson.put(requestParams, "bind_type", bindType);
		FunJson.put(requestParams, "social_id", info.getSocialId());
		FunJson.put(requestParams, "access_token", info.getSocialToken());
		FunJson.put(requestParams, "social_email", info.getSocialEmail());
		FunJson.put(requestParams, "social_name", info.getSocialName());

		FunRequest request = buildAccountRequest(LOGIN_SOCIAL, requestParams);
		FunHttpHelper.send(request, obtainLoginApiCallback(bindType, callback));
	}

	/**
	 * Fetches login info for an fp_uid behind the loading view, which obtainLoginInfoApiCallback
	 * dismisses on both paths.
	 */
	public static void getLoginInfo(final long fpUid, ApiCallback<FPLoginInfo> callback) {
		FPLoadingView.showView();
		// 请求参数
		final JSONObject requestParams = new JSONObject();
		setBaseParams(requestParams);
		FunJson.put(requestParams, "fp_uid", fpUid);

		// 执行网络请求, 处理网络异步回调, 返回数据给业务层.
		FunRequest request = buildAccountRequest(GET_LOGIN_INFO, requestParams);
		FunHttpHelper.send(request, obtainLoginInfoApiCallback(callback));
	}

	/**
	 * 登录信息 API 的回调处理
	 */
	private static FunCallback obtainLoginInfoApiCallback(ApiCallback<FPLoginInfo> callback) {
		return new FunCallback() {
			@Override
			public void onResponse(FunResponse response) {
				FPLoadingView.dismissView();
				// 处理解析成功的数据返回
				FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());
				final JSONObject baseResp = response.bodyJson();
				final String msg = FunJson.optString(baseResp, "msg");
				final int code = FunJson.optInt(baseResp, "code", -1);
				final JSONObject data = FunJson.optJObject(baseResp, "data");
				// As in the login callback, data is parsed whatever the code is.
				final FPLoginInfo result = new FPLoginInfo().parseFromResponseBodyData(data);
				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPLoginInfo>(code, msg).setData(result)));
				}
			}

			@Override
			public void onFailure(FunHttpException e) {
				FPLoadingView.dismissView();
				//处理异常情况的数据返回
				FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
				final FPResult<FPLoginInfo> result = handleFailureResponse(e);

				if (callback != null) {
					ThreadUtil.runOnUI(() -> callback.onResult(result));
				}
			}
		};
	}

	// 构建 Account the custom Request.
	private static FunRequest buildAccountRequest(String api, JSONObject requestParams) {
		// The full URL is ServerUrl followed by the path, so a ServerUrl S with LOGIN gives S +
		// "/api/login". A trailing slash on ServerUrl would therefore produce a double slash.
		FunRequest.Builder requestBuilder = FPRequestHelper
				.buildAesRequestBuilder(ConfigManager.getInstance().getBuildInfo().ServerUrl + api, requestParams);
		// Every account call gets a timeout of 10 * 1000 = 10000, above the 8000 used for the CSC
		// list download.
		return requestBuilder
				.timeout(10 * 1000)
				.build();
	}

	/**
	 * Turns an HTTP failure into an FPResult. For a JSON-looking error body on status 400, 403 or
	 * 500, the server's code and msg are kept: a 403 with {"code":1002,"msg":"x"} gives code 1002.
	 * A 502, or a 400 with a plain-text body, gives E_HTTP_ERROR and the localized network error
	 * text. Data is never set.
	 */
	public static <T> FPResult<T> handleFailureResponse(FunHttpException exception) {
		FPResult<T> failureResult = new FPResult<>();
		if (isParseErr(exception)) {
			final JSONObject baseResp = exception.response().bodyJson();
			// A JSON body without code yields -1, the same default the success callbacks use.
			failureResult.code = FunJson.optInt(baseResp, "code", -1);
			failureResult.msg = FunJson.optString(baseResp, "msg");
		} else {
			failureResult.code = ConstantInternal.HttpCode.E_HTTP_ERROR;
			failureResult.msg = FunResUtil.getString("fp_account_ui__network_err");
		}

		return failureResult;
	}

	/**
	 * Treats a failure as a readable server reply only when the status is 400, 403 or 500 and the
	 * body starts with { and ends with }. A null body, or a 404 with a JSON body, returns false.
	 */
	public static boolean isParseErr(final FunHttpException exception) {
		int httpCode = exception.httpCode();
		return (httpCode == HttpURLConnection.HTTP_BAD_REQUEST
				|| httpCode == HttpURLConnection.HTTP_FORBIDDEN
				|| httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
				&& (exception.bodyString() != null && exception.bodyString().startsWith("{") && exception.bodyString().endsWith("}"));
	}

	/**
	 * Returns the SIM's country ISO code from TelephonyManager, or the device locale's country
	 * when that is empty. For example, no SIM country and locale en_US gives "US", while a SIM
	 * country comes back lowercase, as in "us".
	 */
	private static String getCountryCode() {
		String countryCode = "";
		try {
			TelephonyManager tm = (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = tm.getSimCountryIso();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		if (countryCode.isEmpty()) {
			countryCode = FunSdk.getActivity().getResources().getConfiguration().locale.getCountry();
		}

		return countryCode;
	}

}
