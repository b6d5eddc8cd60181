/*
 * Runs the actual HTTP attempt for a FunRequest. send routes it through FunHttpReTryHelper by
 * default. execute works in a fixed order: it builds a FunResponse, from the answer or with code
 * -1 from the exception, and disconnects. It then lets the interceptor replace the response and
 * attaches the result to the failure if there is one. Only then does it call exactly one of
 * onResponse and onFailure.
 */
package com.milavia.sdk.base.http.helper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a FunRequest over HttpURLConnection on a worker thread. The request's interceptor
 * rewrites every response; a 2xx answer reaches onResponse, anything else onFailure with the
 * response in the exception. The callback runs on the UI thread when the request asks for it.
 */
public final class FunHttpHelper {
    private FunHttpHelper() {
    }

    public static void send(FunRequest request, FunCallback callback) {
        // The retry lookup is on unless the caller asks otherwise.
        send(true, request, callback);
    }

    /**
     * With reTry, a host that can't be resolved is looked up through FunHttpReTryHelper.
     */
    public static void send(boolean reTry, FunRequest request, FunCallback callback) {
        if (reTry) {
            // Hands execute to FunHttpReTryHelper as its way to send a request.
            FunHttpReTryHelper.send(request, callback, FunHttpHelper::execute);
        } else {
            execute(request, callback);
        }
    }

    private static void execute(final FunRequest request, final FunCallback callback) {
        // The whole attempt runs inside the task given to ThreadUtil.exec, and so does delivery
        // unless toUIThread is set.
        ThreadUtil.exec(() -> {
            FunResponse response;
            FunHttpException exception = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.url()).openConnection();
                connection.setRequestMethod(request.method());
                // The single timeout value bounds both connecting and each read.
                connection.setConnectTimeout(request.timeout());
                connection.setReadTimeout(request.timeout());
                for (Map.Entry<String, String> header : request.headers().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // Any non-null body is written, whatever the method. Its Content-Type replaces a
                // header of that name set on the request.
                if (request.body() != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.body().contentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(request.body().bytes());
                    out.close();
                }
                int code = connection.getResponseCode();
                // Codes of 400 and above carry their body on the error stream; e.g. a 404 page is
                // read from getErrorStream, while a 200 or 304 is read from getInputStream.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] bytes = FunIOUtil.readBytes(in);
                FunIOUtil.close(in);
                response = new FunResponse.Builder().request(request).httpCode(code)
                        .msg(connection.getResponseMessage()).body(bytes, connection.getContentType()).build();
                // Any code outside 200..299 is a failure even though a body was read; e.g. a 304
                // or a 404 still goes to onFailure with the full response.
                if (code < 200 || code >= 300) {
                    exception = new FunHttpException("http code " + code + " for " + request.url());
                }
            } catch (Exception e) {
                // Any exception, from a bad url to a timeout or a read error, yields a response
                // with code -1, the exception's text as its message, and no body.
                FunLog.w("[FunHttpHelper|send] {0} failed", request.url(), e);
                response = new FunResponse.Builder().request(request).httpCode(-1).msg(e.toString()).build();
                exception = new FunHttpException(e);
            } finally {
                // Disconnects on both paths, before the interceptor or the callback runs.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            IFunResponseInterceptor interceptor = request.responseInterceptor();
            if (interceptor != null) {
                // The interceptor also sees failed responses, and whatever it returns is what the
                // callback and the exception get. It cannot turn a failure into a success, because
                // the exception was decided above.
                response = interceptor.handleResponse(response);
            }
            final FunResponse result = response;
            final FunHttpException failure = exception;
            // Attached after interception, so the exception's httpCode and bodyString reflect the
            // rewritten response.
            if (failure != null) {
                failure.setResponse(result);
            }
            Runnable deliver = () -> {
                if (failure != null) {
                    callback.onFailure(failure);
                } else {
                    callback.onResponse(result);
                }
            };
            // Without toUIThread, the callback runs on the worker thread itself.
            if (request.isToUIThread()) {
                ThreadUtil.runOnUI(deliver);
            } else {
                deliver.run();
            }
        });
    }
}
