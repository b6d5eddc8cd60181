/*
 * Holds the signed-in FPUser in memory and keeps login records as JSON strings through FunSPref:
 * one current-login record and a history list, newest first and capped at 10 entries. A successful
 * login rewrites both and bumps a per-uid login counter. Bind and unbind also post a bind event
 * and rewrite history by slightly different matching rules. Readers rebuild LoginHistory objects
 * from the stored JSON on each call, so the only state held between calls is the user.
 */
package com.obterex.sdk.account.impl;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.notify.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static AccountManager getInstance() {
		if (null == instance) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Only the in-memory user and the current-login record are cleared; history and per-uid
	 * counters stay, so the account still counts toward the quick-login page.
	 */
	public void logout() {
		fpUser = null;
		AccountManager.getInstance().clearCurrentLogin();
	}

	/**
	 * The saves run before the role is set, so the persisted records never carry it.
	 * AccountInternal passes a null role, which clears any role on the user. A null fpUser fails
	 * in saveCurrentAccount.
	 */
	public void loginSuccess(FPRole fpRole, FPUser fpUser) {
		this.fpUser = fpUser;
		saveCurrentAccount(fpUser);
		saveLoginHistory(fpUser);
		this.fpUser.fpRole = fpRole;
	}

	/**
	 * The current account is always saved and the event always posted. History is touched only
	 * when isSaveLoginHistory is true, and then entries are matched by uid plus login type.
	 */
	public void bindActionSuccess(FPUser fpUser, boolean isSaveLoginHistory) {
		this.fpUser = fpUser;
		saveCurrentAccount(fpUser);
		EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
		if(isSaveLoginHistory){
			saveBindLoginHistory(fpUser);
		}
	}

	/**
	 * History is always rewritten here, matched by uid alone, so the entry takes the new login
	 * type.
	 */
	public void unBindActionSuccess(FPUser fpUser) {
		this.fpUser = fpUser;
		saveCurrentAccount(fpUser);
		EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
		saveUnBindLoginHistory(fpUser);
	}

	public FPUser getFpUser() {
		return fpUser;
	}

	/**
	 * Parses the stored array on every call. Entries with an empty name or session are skipped;
	 * for example, three stored entries where one has an empty session yield two.
	 */
	public List<LoginHistory> getLoginHistory() {
		String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
		JSONArray array = FunJson.toJArray(historyJson);
		FunLog.i("[CnAccountInternal|getLoginHistory] history size:[{0}]", array.length());
		List<LoginHistory> loginHistoryList = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) FunJson.opt(array, i);
			LoginHistory entry = new LoginHistory();
			entry.fpUid = FunJson.optLong(object, "fpUid");
			entry.type = FunJson.optInt(object, "type");
			entry.name = FunJson.optString(object, "name");
			entry.time = FunJson.optLong(object, "time");
			entry.session = FunJson.optString(object, "session");
			// count comes from a separate preference keyed by the bare decimal uid, which is the
			// counter each history save increments.
			entry.count = FunSPref.getInt(FunSdk.getAppContext(), Long.toString(entry.fpUid));
			if (!entry.name.isEmpty() && !entry.session.isEmpty()) {
				loginHistoryList.add(entry);
			}
		}
		return loginHistoryList;
	}

	/**
	 * Returns null when the record is absent or was cleared to an empty string. Unlike
	 * getLoginHistory, it applies no name or session filter and leaves count unset.
	 */
	public LoginHistory getCurrentLogin() {
		String currentJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT");
		if(TextUtils.isEmpty(currentJson)){
			return null;
		}
		JSONObject object = FunJson.toJObject(currentJson);
		LoginHistory currentLogin = new LoginHistory();
		currentLogin.fpUid = FunJson.optLong(object, "fpUid");
		currentLogin.type = FunJson.optInt(object, "type");
		currentLogin.name = FunJson.optString(object, "name");
		currentLogin.time = FunJson.optLong(object, "time");
		currentLogin.session = FunJson.optString(object, "session");
		FunLog.i("[CnAccountInternal|getCurrentLogin] fpUid:[{0}]", currentLogin.fpUid);
		return currentLogin;
	}

	public void clearCurrentLogin() {
		FunLog.d("[ApiHelper|clearCurrentLogin]");
		// Writes an empty string instead of removing the key; getCurrentLogin treats that as no
		// current login.
		FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", "");
	}

	private static AccountManager instance = null;
	/**
	 * Last user passed to a login, bind or unbind success; null after logout.
	 */
	private FPUser fpUser;

	/**
	 * Snapshot of uid, login type, display name, session and the current time; AccountInternal
	 * later replays this record for a silent session login.
	 */
	private static void saveCurrentAccount(FPUser fpUser) {
		long time = System.currentTimeMillis();
		LoginHistory tempHistory = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, time, fpUser.sessionKey);
		String saveJson = tempHistory.toJObject().toString();
		FunLog.d("[ApiHelper|saveCurrentAccount] fpUid:*** {0} ***", fpUser.fpUid);
		FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", saveJson);
	}

	/**
	 * Unlike saveLoginHistory, matching needs both uid and login type; the other entries are kept
	 * behind the updated one.
	 */
	private static void saveBindLoginHistory(FPUser fpUser){
		String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
		JSONArray array = FunJson.toJArray(historyJson);
		List<LoginHistory> newList = new ArrayList<>();

		long time = System.currentTimeMillis();
		LoginHistory newHistory = null;
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) FunJson.opt(array, i);
			LoginHistory entry = new LoginHistory();
			entry.fpUid = FunJson.optLong(object, "fpUid");
			entry.type = FunJson.optInt(object, "type");
			entry.name = FunJson.optString(object, "name");
			entry.time = FunJson.optLong(object, "time");
			entry.session = FunJson.optString(object, "session");
			// Example: with history [A/type1, A/type2], binding A with type2 gives A/type2 a new
			// session and time and moves it to the front, while A/type1 stays behind it.
			if (fpUser.fpUid == entry.fpUid && fpUser.loginType == entry.type) {
				// A null or empty display name keeps the stored name; only a non-empty one
				// overwrites it.
				if (fpUser.accountDisplayName == null || fpUser.accountDisplayName.isEmpty()) {
					entry.name = entry.name;
				} else {
					entry.name = fpUser.accountDisplayName;
				}
				entry.session = fpUser.sessionKey;
				entry.time = time;
				newHistory = entry;
			}else{
				newList.add(entry);
			}
		}

		if (newHistory == null) {
			newHistory = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, time, fpUser.sessionKey);
		}
		// The updated or new entry always goes first, and trimming to 10 drops from the tail; for
		// example, 10 other stored entries plus this one make 11, and the last one is cut.
		newList.add(0, newHistory);
		if (newList.size() > 10) {
			newList = newList.subList(0, 10);
		}
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < newList.size(); i++) {
			newArray.put(newList.get(i).toJObject());
		}
		String saveJson = newArray.toString();
		FunLog.d("[ApiHelper|saveLoginHistory] size:*** {0} ***", newList.size());
		FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

		// Account count
		String userId = Long.toString(fpUser.fpUid);
		// Read-increment-write of the per-uid counter that getLoginHistory reports as count.
		int count = FunSPref.getInt(FunSdk.getAppContext(), userId);
		FunSPref.putInt(FunSdk.getAppContext(), userId, count + 1);
	}

	private static void saveUnBindLoginHistory(FPUser fpUser){
		String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
		JSONArray array = FunJson.toJArray(historyJson);
		List<LoginHistory> newList = new ArrayList<>();

		long time = System.currentTimeMillis();
		LoginHistory newHistory = null;
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) FunJson.opt(array, i);
			LoginHistory entry = new LoginHistory();
			entry.fpUid = FunJson.optLong(object, "fpUid");
			entry.type = FunJson.optInt(object, "type");
			entry.name = FunJson.optString(object, "name");
			entry.time = FunJson.optLong(object, "time");
			entry.session = FunJson.optString(object, "session");
			// Matching is on uid alone, so every entry of that uid leaves the kept list but only
			// the last one is reused. For example, [A/1, B/1, A/2] with A unbound to type 3
			// becomes [A/3, B/1], carrying A/2's name when no display name is given.
			if (fpUser.fpUid == entry.fpUid) {
				if (fpUser.accountDisplayName == null || fpUser.accountDisplayName.isEmpty()) {
					entry.name = entry.name;
				} else {
					entry.name = fpUser.accountDisplayName;
				}
				entry.type = fpUser.loginType;
				entry.session = fpUser.sessionKey;
				entry.time = time;
				newHistory = entry;
			}else{
				newList.add(entry);
			}
		}

		if (newHistory == null) {
			newHistory = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, time, fpUser.sessionKey);
		}
		newList.add(0, newHistory);
		if (newList.size() > 10) {
			newList = newList.subList(0, 10);
		}
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < newList.size(); i++) {
			newArray.put(newList.get(i).toJObject());
		}
		String saveJson = newArray.toString();
		FunLog.d("[ApiHelper|saveLoginHistory] size:*** {0} ***", newList.size());
		FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

		// Account count
		String userId = Long.toString(fpUser.fpUid);
		int count = FunSPref.getInt(FunSdk.getAppContext(), userId);
		FunSPref.putInt(FunSdk.getAppContext(), userId, count + 1);
	}

	private static void saveLoginHistory(FPUser fpUser) {
		String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
		JSONArray array = FunJson.toJArray(historyJson);
		List<LoginHistory> newList = new ArrayList<>();

		long time = System.currentTimeMillis();
		LoginHistory newHistory = null;
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) FunJson.opt(array, i);
			LoginHistory entry = new LoginHistory();
			entry.fpUid = FunJson.optLong(object, "fpUid");
			entry.type = FunJson.optInt(object, "type");
			entry.name = FunJson.optString(object, "name");
			entry.time = FunJson.optLong(object, "time");
			entry.session = FunJson.optString(object, "session");
			// Same uid-only collapse as unbind: all entries for this uid become one, moved to the
			// front with the new login type, session and time.
			if (fpUser.fpUid == entry.fpUid) {
				entry.type = fpUser.loginType;
				if (fpUser.accountDisplayName == null || fpUser.accountDisplayName.isEmpty()) {
					entry.name = entry.name;
				} else {
					entry.name = fpUser.accountDisplayName;
				}
				entry.session = fpUser.sessionKey;
				entry.time = time;
				newHistory = entry;
			} else {
				newList.add(entry);
			}
		}
		if (newHistory == null) {
			newHistory = new LoginHistory(fpUser.fpUid, fpUser.loginType, fpUser.accountDisplayName, time, fpUser.sessionKey);
		}
		newList.add(0, newHistory);

		if (newList.size() > 10) {
			newList = newList.subList(0, 10);
		}

		JSONArray newArray = new JSONArray();
		for (int i = 0; i < newList.size(); i++) {
			newArray.put(newList.get(i).toJObject());
		}
		String saveJson = newArray.toString();
		FunLog.d("[ApiHelper|saveLoginHistory] size:*** {0} ***", newList.size());
		FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

		// Account count
		String userId = Long.toString(fpUser.fpUid);
		int count = FunSPref.getInt(FunSdk.getAppContext(), userId);
		FunSPref.putInt(FunSdk.getAppContext(), userId, count + 1);
	}

	/**
	 * Deletes history entries for fpUid; the current-login record and the uid's counter are left
	 * as they are.
	 */
	public void deleteHistoryAccount(long fpUid) {
		String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
		JSONArray array = FunJson.toJArray(historyJson);
		// JSONArray.remove exists only from API 19 (KITKAT), so older releases rebuild the array
		// from the entries whose uid differs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) FunJson.opt(array, i);
				if (FunJson.optLong(object, "fpUid") == fpUid) {
					array.remove(i);
				}
			}
			FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", array.toString());
		} else {
			JSONArray keptArray = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) FunJson.opt(array, i);
				if (FunJson.optLong(object, "fpUid") != fpUid) {
					keptArray.put(object);
				}
			}
			FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", keptArray.toString());
		}
	}

}
