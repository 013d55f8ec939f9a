// Stand-in for xUtils3's HTTP manager (x.http()): posts a RequestParams form with HttpURLConnection on a
// background thread and hands the reply to the callback on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpManager {

    /** Success is an HTTP 2xx reply; its body, read as UTF-8, goes to onSuccess. */
    public void post(final RequestParams params, final Callback.CommonCallback<String> callback) {
        // Nothing cancellable is returned and onCancelled is never called, unlike xUtils3, whose
        // post returns a Callback.Cancelable.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            Throwable error = null;
            try {
                body = send(params);
            } catch (Throwable e) {
                error = e;
            }
            final String result = body;
            final Throwable ex = error;
            main.post(() -> {
                try {
                    if (ex == null) {
                        // An exception thrown by onSuccess is not passed to onError here; xUtils3
                        // passes it with isOnCallback true.
                        callback.onSuccess(result);
                    } else {
                        callback.onError(ex, false);
                    }
                } finally {
                    callback.onFinished();
                }
            });
        }).start();
    }

    private static String send(RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            conn.setConnectTimeout(params.timeout);
            conn.setReadTimeout(params.timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.form.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
