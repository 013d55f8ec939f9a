// Stand-in for xUtils3's org.xutils.http.RequestParams: a URL and the fields of a UTF-8 url-encoded form.
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final String uri;
    final StringBuilder form = new StringBuilder();
    int timeout = 15 * 1000;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** A null value is left out of the form. */
    public void addBodyParameter(String name, String value) {
        if (value == null) {
            return;
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(name)).append('=').append(encode(value));
    }

    /** Connect and read timeout, in milliseconds. */
    public void setConnectTimeout(int timeout) {
        this.timeout = timeout;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
