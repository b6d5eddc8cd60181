/*
 * Sends a request through a caller-supplied sender and, when it fails because the host name can't
 * be resolved, asks a lookup service for that host's server IP. It then resends the request to
 * that IP, with the original name in a Host header. Outcomes are cached in two static collections
 * shared by all callers. Hosts with a known IP skip the sender and go straight to FunHttpHelper,
 * and hosts the lookup couldn't resolve fail at once. Results always reach the caller's
 * FunCallback, either directly or after the resend.
 */
package com.milavia.sdk.base.http.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;

import org.json.JSONObject;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunHttpReTryHelper {
    /**
     * JSON key in the lookup response that holds the resolved IP.
     */
    private static final    String              ipTag           = "server_ip";
    /**
     * Maps an original host name to the IP returned by the lookup; entries are added by getIpHost
     * and are not removed here.
     */
    private static final    Map<String, String> hostIps         = new HashMap<>();
    /**
     * Hosts whose lookup returned no IP; send fails these immediately with httpCode -1.
     */
    private static final    List<String>        unknownHosts    = new ArrayList<>();
    /**
     * Picked once when the class is initialised, so setAPPGlobal must have run before then for its
     * value to count here.
     */
    private static final    String              reTryUrl        = FunLanguageUtils.isAPPGlobal() ? "http://203.0.113.10/" :
            "http://203.0.113.11/";
    private static          FunHttpReTryHelper  funHttpReTryHelper;

    public static FunHttpReTryHelper getInstance() {
        if (funHttpReTryHelper == null) {
            funHttpReTryHelper = new FunHttpReTryHelper();
        }
        return funHttpReTryHelper;
    }

    /**
     * The checks run in order: a known-unresolvable host fails, a host with a cached IP is resent
     * directly, and any other request goes through reTryHelperCallBack. Only a failure whose
     * message names UnknownHostException triggers the lookup; every other response or failure is
     * passed on unchanged.
     */
    public static void send(final FunRequest request, final FunCallback callback, final ReTryHelperCallBack reTryHelperCallBack) {
        String host = Uri.parse(request.url()).getHost();
        if(unknownHosts.contains(host)){
            FunResponse response = new FunResponse.Builder().httpCode(-1).request(request).msg("FunHttpReTryHelper UnknownHostException is unkonw").build();
            FunHttpException exception = new FunHttpException("FunHttpReTryHelper host is unkonw");
            exception.setResponse(response);
            callback.onFailure(exception);
            FunLog.w("FunHttpReTryHelper unKonwurlMap is unkonw:" + request.url());
            return;
        }
        if (hostIps.containsKey(host)) {
            String newHost = hostIps.get(host);
            FunLog.w("FunHttpReTryHelper urlMap is unkonw:" + request.url());
            // The cached path bypasses reTryHelperCallBack and sends through FunHttpHelper with
            // the host swapped for the IP.
            FunHttpHelper.send(false, parseRequestUrl(newHost, request), callback);
            return;
        }

        reTryHelperCallBack.call(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.d("FunHttpReTryHelper send onFailure:" + ex);
                // Reports the failed URL and code before deciding whether to retry.
                FunBiUtils.hostRequest(request.url(),ex.httpCode());
                // The match is on the message text, so the exception must carry the fully
                // qualified class name in its message.
                if (ex.getMessage().contains(UnknownHostException.class.getName())) {
                    getIpHost(Uri.parse(request.url()).getHost(), request, callback);
                } else {
                    callback.onFailure(ex);
                }
            }
        });
    }

    /**
     * The lookup is a GET to reTryUrl with the host as a query parameter and a 5000 ms timeout,
     * delivered on the UI thread.
     */
    public static void getIpHost(String host, FunRequest request, FunCallback callback) {
        String url = reTryUrl + "?host=" + host;
        FunRequest newRequest = new FunRequest.Builder().url(url).toUIThread().get().timeout(5000).build();
        FunHttpHelper.send(false, newRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                try {
                    JSONObject object = FunJson.toJObject(funResponse.bodyString());
                    String serverIp = (String) object.opt(ipTag);
                    // With no IP the host is marked unknown, but this request is still resent
                    // once, because replacing the host with itself leaves the URL as it was.
                    if(TextUtils.isEmpty(serverIp)){
                        unknownHosts.add(host);
                        FunLog.d("FunHttpReTryHelper unKonwurlMap:" +host);
                    }else {
                        FunBiUtils.getIPStatus(true,"");
                        hostIps.put(Uri.parse(request.url()).getHost(), serverIp);
                        FunLog.d("FunHttpReTryHelper urlMap:" + host);
                    }
                    FunHttpHelper.send(false, parseRequestUrl(TextUtils.isEmpty(serverIp) ? host : serverIp, request), callback);
                } catch (Exception e) {
                    FunBiUtils.getIPStatus(false,e.getMessage());
                    // Parse or cast errors in the lookup body fail the original request with the
                    // wrapped exception.
                    callback.onFailure(new FunHttpException(e));
                }
            }

            @Override
            public void onFailure(FunHttpException funHttpException) {
                FunBiUtils.getIPStatus(false,funHttpException.getMessage());
                callback.onFailure(funHttpException);
            }
        });
    }

    private static FunRequest parseRequestUrl(String newHost, FunRequest request) {
        String oldHost = Uri.parse(request.url()).getHost();
        String newUrl = request.url().replace(oldHost, newHost);
        return request.newBuilder().addHeader("host",Uri.parse(request.url()).getHost()).url(newUrl).setResponseInterceptor(request.responseInterceptor()).build();
    }

    public interface ReTryHelperCallBack {
        void call(FunRequest request, FunCallback callback);
    }

}
