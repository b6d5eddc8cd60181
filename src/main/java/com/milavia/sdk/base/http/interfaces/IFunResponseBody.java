/*
 * Read access to a response body's bytes, text, stream, length and content type, plus close;
 * FunResponse's byte-array builder supplies one such body.
 */
package com.milavia.sdk.base.http.interfaces;

import java.io.InputStream;

public interface IFunResponseBody {
    long contentLength();

    String contentType();

    String string();

    void close();

    byte[] bytes();

    InputStream byteStream();
}
