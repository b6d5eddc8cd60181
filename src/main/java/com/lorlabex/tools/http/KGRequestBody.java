package com.lorlabex.tools.http;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a KGRequest, in the order they were added: text pairs, which a GET puts in the
 * query and a POST in a form, and files (a File or a content Uri), which make a POST multipart.
 */
public class KGRequestBody {

    final List<String[]> params = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();

    /**
     * A null value is sent as "".
     */
    public KGRequestBody add(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public KGRequestBody addFile(String key, File file) {
        if (file != null) {
            files.add(new Object[]{key, file});
        }
        return this;
    }

    public KGRequestBody addUri(String key, Uri uri) {
        if (uri != null) {
            files.add(new Object[]{key, uri});
        }
        return this;
    }

    public boolean hasFiles() {
        return !files.isEmpty();
    }

    /**
     * key=value pairs joined by "&", each key and value through KGHttp.encode when encode is set.
     */
    public String toQuery(boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode ? KGHttp.encode(pair[0]) : pair[0]).append('=')
                    .append(encode ? KGHttp.encode(pair[1]) : pair[1]);
        }
        return sb.toString();
    }
}
