package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;

import org.json.JSONObject;

/**
 * The base layer's own BI events, handed to the BI interface set on FunSdk.
 */
public final class FunBiUtils {
    private FunBiUtils() {
    }

    /**
     * A request that failed: its url and http code (-1 when no answer came).
     */
    public static void hostRequest(String url, int httpCode) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "url", url);
        FunJson.put(params, "http_code", httpCode);
        report("fun_host_request", params);
    }

    /**
     * The outcome of looking up a server ip for a host that could not be resolved.
     */
    public static void getIPStatus(boolean success, String msg) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "status", success ? 1 : 0);
        FunJson.put(params, "msg", msg);
        report("fun_get_ip", params);
    }

    private static void report(String eventName, JSONObject params) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(eventName, params.toString());
        }
    }
}
