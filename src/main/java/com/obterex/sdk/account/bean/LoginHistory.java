package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * One saved login: the account's uid, login type, name, time and session key.
 */
public class LoginHistory {
    public long fpUid;
    public int type;
    public String name;
    public long time;
    public String session;
    /**
     * How many times this account logged in on this device.
     */
    public int count;

    public LoginHistory() {
    }

    public LoginHistory(long fpUid, int type, String name, long time, String session) {
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    public JSONObject toJObject() {
        JSONObject jo = new JSONObject();
        FunJson.put(jo, "fpUid", fpUid);
        FunJson.put(jo, "type", type);
        FunJson.put(jo, "name", name);
        FunJson.put(jo, "time", time);
        FunJson.put(jo, "session", session);
        return jo;
    }
}
