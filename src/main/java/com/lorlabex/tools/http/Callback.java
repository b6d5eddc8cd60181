package com.lorlabex.tools.http;

/**
 * Result of a KGRequest: onResponse for a 2xx answer, onError for any other status or when no
 * answer came (then the code is -1 and the message tells why).
 */
public interface Callback {

    void onResponse(KGResponse response);

    void onError(KGResponse response);
}
