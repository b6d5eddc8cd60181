/*
 * Computes an HMAC-SHA256 signature of text under a key, both read as UTF-8, and returns it
 * hex-encoded, or an empty string when that fails.
 */
package com.lorlabex.sdk_community;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class KGEncrypt {

    /**
     * @return the HMAC-SHA256 of data under secretKey, as hex; "" when it can't be made
     */
    public static String hmacSHA256Encrypt(String secretKey, String data) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            // A null key or null data throws inside the try and ends in the catch, so callers get
            // "" rather than an exception.
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return KGTools.bytes2HexStr(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            KGLog.w(KGCommunity._TAG, "[KGEncrypt|hmacSHA256Encrypt]==> failed", e);
        }
        return "";
    }
}
