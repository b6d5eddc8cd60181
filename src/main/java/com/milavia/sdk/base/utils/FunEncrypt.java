/*
 * Static crypto helpers over UTF-8 text. md5 and hmacSHA256Encrypt digest the text's UTF-8 bytes
 * and turn the result into hex through toHex. The two AES calls share one aes routine, which
 * builds a new cipher on each call and uses the key string's UTF-8 bytes as the AES key. The
 * text-returning methods catch every exception, log it, and return an empty string or null.
 * aesCBCDecryptToBytes lets the exception reach its caller instead.
 */
package com.milavia.sdk.base.utils;

import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC (PKCS5 padding, the key's UTF-8 bytes, Base64 text without line breaks), HMAC-SHA256
 * and MD5, both as lower-case hex.
 */
public final class FunEncrypt {
    /**
     * Transformation passed to Cipher.getInstance; CBC in this form needs the 16-byte IV that
     * callers supply.
     */
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";

    private FunEncrypt() {
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so on success the hex text is 32 characters long.
            return toHex(digest.digest(text.getBytes(FunIOUtil.UTF8_CHARSET)));
        } catch (Exception e) {
            FunLog.e("[FunEncrypt|md5] failed", e);
            return "";
        }
    }

    /**
     * Returns the Base64 text of the cipher, or null when the key or IV can't be used.
     */
    public static String aesCBCEncrypt(String key, byte[] iv, String text) {
        try {
            byte[] out = aes(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(FunIOUtil.UTF8_CHARSET));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            FunLog.e("[FunEncrypt|aesCBCEncrypt] failed", e);
            return null;
        }
    }

    public static byte[] aesCBCDecryptToBytes(String key, byte[] iv, byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] aes(int mode, String key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_CBC);
        // AES takes only a 16, 24 or 32 byte key, so the key string's UTF-8 length matters: a
        // 16-character ASCII key gives AES-128. Any other length, or an IV that isn't 16 bytes,
        // makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES"), new IvParameterSpec(iv));
        // On encrypt, doFinal adds PKCS5 padding. On decrypt it strips that padding and throws if
        // the data's length or padding is not valid.
        return cipher.doFinal(data);
    }

    public static String hmacSHA256Encrypt(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(FunIOUtil.UTF8_CHARSET), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes(FunIOUtil.UTF8_CHARSET)));
        } catch (Exception e) {
            FunLog.e("[FunEncrypt|hmacSHA256Encrypt] failed", e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low nibble, each masked with 0xF so a negative
            // byte's sign extension doesn't leak in. For example, byte 0xA3 (-93) gives 'a' then
            // '3'; forDigit returns lower-case letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
