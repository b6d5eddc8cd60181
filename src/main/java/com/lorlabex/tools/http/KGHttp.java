/*
 * Performs one blocking HTTP exchange per call and holds the percent-encoder used for query and
 * form text. execute puts the request's parameters in the url or the body. It writes a url-encoded
 * form, or a multipart body through writeMultipart when files are attached. It turns the status
 * and the body text from readText into a KGResponse. A failure becomes code -1 rather than an
 * exception.
 */
package com.lorlabex.tools.http;

import android.content.Context;
import android.net.Uri;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends KGRequests over HttpURLConnection, and percent-encodes text for urls.
 */
public final class KGHttp {

    private static final String TAG = "[sdk-log-http]";
    /**
     * Line break that multipart framing needs between part headers and contents.
     */
    private static final String LINE = "\r\n";

    /**
     * UTF-8 percent-encoding as RFC 3986 has it (what OAuth signs): letters, digits and "-._~"
     * stay, a space becomes %20. Null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, and these replacements bring it to RFC 3986: "a b*~"
            // gives "a+b*%7E" from URLEncoder, then "a%20b%2A~"; a literal "+" in the input is
            // already "%2B", so only spaces turn into %20.
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sends the request once and waits for the answer; a failure to connect or read comes back as
     * a response with code -1.
     */
    static KGResponse execute(KGRequest request) {
        HttpURLConnection conn = null;
        try {
            String url = request.url;
            boolean isGet = "GET".equals(request.method);
            // One query string serves as both the GET url suffix and the POST form body; with no
            // body it is empty, so nothing is appended or written.
            String query = request.body == null ? "" : request.body.toQuery(request.encode);
            if (isGet && !query.isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(request.method);
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            conn.setUseCaches(false);
            // Caller headers are set first; for a plain POST, the Content-Type set below replaces
            // any Content-Type the caller gave.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Every method other than GET sends a body, even an empty form when there are no
            // parameters.
            if (!isGet) {
                conn.setDoOutput(true);
                if (request.body != null && request.body.hasFiles()) {
                    writeMultipart(conn, request.body);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            // getResponseCode sends the request if nothing has been sent yet, and blocks until the
            // status arrives, within the read timeout.
            int code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream; that stream can be null,
            // and readText then gives an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new KGResponse(code, conn.getResponseMessage(), readText(in));
        } catch (Exception e) {
            KGLog.w(TAG, "[KGHttp|execute]==> request failed: " + request.url, e);
            // The exception text becomes the message so onError can tell why; the body is empty.
            return new KGResponse(-1, String.valueOf(e), "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeMultipart(HttpURLConnection conn, KGRequestBody body) throws IOException {
        String boundary = "----KGBoundary" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // Text parts come first, in the order added, then file parts; multipart values are
            // written as given, without the percent-encoding that the form path can apply.
            for (String[] pair : body.params) {
                out.write(("--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + pair[0] + "\"" + LINE + LINE
                        + pair[1] + LINE).getBytes(StandardCharsets.UTF_8));
            }
            for (Object[] file : body.files) {
                String name;
                InputStream in;
                // A file entry holds either a File or a content Uri; a Uri is opened through the
                // app context's ContentResolver and named by its last path segment.
                if (file[1] instanceof File) {
                    name = ((File) file[1]).getName();
                    in = new FileInputStream((File) file[1]);
                } else {
                    Uri uri = (Uri) file[1];
                    Context context = KGTools.getAppContext();
                    name = uri.getLastPathSegment();
                    in = context.getContentResolver().openInputStream(uri);
                }
                out.write(("--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + file[0] + "\"; filename=\"" + name + "\"" + LINE
                        + "Content-Type: application/octet-stream" + LINE + LINE).getBytes(StandardCharsets.UTF_8));
                // Copies in 8 KB chunks so the file is never held whole in memory, and closes the
                // source once it is copied.
                try (InputStream source = in) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = source.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.write(LINE.getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter, with trailing dashes, ends the multipart body.
            out.write(("--" + boundary + "--" + LINE).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream source = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = source.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the server states.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
