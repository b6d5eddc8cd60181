/*
 * Byte-stream helpers. readBytes drains a stream into a byte array, and close shuts a Closeable
 * while swallowing its IOException. UTF8_CHARSET is the charset the other utils use to encode
 * text.
 */
package com.milavia.sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FunIOUtil {
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private FunIOUtil() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty array instead of an exception. The stream is read to its
        // end here but is not closed.
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return out.toByteArray();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing left to release
            }
        }
    }
}
