/*
 * Builds encrypted, signed POST requests and decrypts their responses, reading keys from
 * ConfigManager's build info on every call. buildAesRequestBuilder serializes the JSON body,
 * AES-CBC encrypts it with ApiKey and ApiIV, and signs the plaintext with HMAC-SHA256. It then
 * attaches the interceptor from obtainAesDecryptResponseInterceptor. That interceptor rebuilds
 * each response with a body that Base64-decodes and AES-CBC decrypts the raw bytes, using the same
 * key and IV, the first time they are read.
 */
package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.impl.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class FPRequestHelper {
    /**
     * Returns the builder rather than a built request, so callers can still add to it before
     * building; ConfigManager's build info is dereferenced here, so it must be available before
     * this runs.
     */
    public static FunRequest.Builder buildAesRequestBuilder(String requestUrl, JSONObject bodyData) {
        String bodyText = bodyData.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", bodyText);
        String encryptBody = FunEncrypt.aesCBCEncrypt(ConfigManager.getInstance().getBuildInfo().ApiKey, ConfigManager.getInstance().getBuildInfo().ApiIV, bodyText);
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", encryptBody);
        FunRequestBody body = FunRequestBody.createTextBody(encryptBody);

        // The AUTH signature is computed over the plaintext JSON (bodyText), not the encrypted
        // body, so it depends on bodyData's exact toString output; Sec-Tag joins AppId and
        // ApiVersion with a hyphen, for example AppId 12 and ApiVersion 3 give "12-3".
        return new FunRequest.Builder()
                .url(requestUrl)
                .post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(ConfigManager.getInstance().getBuildInfo().AppSecret, bodyText))
                .addHeader("Sec-Tag", "" + ConfigManager.getInstance().getBuildInfo().AppId + "-" + ConfigManager.getInstance().getBuildInfo().ApiVersion)
                .addHeader("fp_device_token", ConfigManager.getInstance().getBuildInfo().fpDeviceToken)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {

            @Override
            public FunResponse handleResponse(final FunResponse resp) {
                // Copies request, status code and message from the raw response; the raw body is
                // not copied but read lazily by the wrapper below.
                FunResponse.Builder respBuilder = new FunResponse.Builder()
                        .request(resp.request())
                        .httpCode(resp.httpCode())
                        .msg(resp.msg());

                // An httpCode of -1 returns the copy with no body set, so the decrypting body is
                // only attached for other codes.
                if (resp.httpCode() == -1) {
                    return respBuilder.build();
                }

                final IFunResponseBody respBody = new IFunResponseBody() {
                    // Holds the decrypted body once computed; stays null until bytes() first runs.
                    private byte[] bytes;

                    @Override
                    public long contentLength() {
                        // Length and type describe the raw encrypted response, not the decrypted
                        // bytes, so contentLength can differ from bytes().length.
                        return resp.bodyContentLength();
                    }

                    @Override
                    public String contentType() {
                        return resp.bodyContentType();
                    }

                    @Override
                    public String string() {
                        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public byte[] bytes() {
                        // Decrypts once and reuses the result, so repeated string() or
                        // byteStream() calls don't read resp.bodyBytes() again.
                        if (bytes == null) {
                            try {
                                byte[] src = resp.bodyBytes();
                                FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                // The body arrives as Base64 text without line wraps; it is
                                // decoded first and only then decrypted with the same ApiKey and
                                // ApiIV used for the request.
                                byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                bytes = FunEncrypt.aesCBCDecryptToBytes(ConfigManager.getInstance().getBuildInfo().ApiKey, ConfigManager.getInstance().getBuildInfo().ApiIV, decodeSrc);
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                // Any decode or decrypt error caches an empty array, so later
                                // calls return empty content without retrying and without throwing
                                // to the caller.
                                bytes = new byte[0];
                            }
                        }

                        return bytes;
                    }

                    @Override
                    public InputStream byteStream() {
                        // Each call returns a fresh stream over the same cached array.
                        return new ByteArrayInputStream(bytes());
                    }

                };

                respBuilder.body(respBody);
                return respBuilder.build();
            }
        };
    }
}
