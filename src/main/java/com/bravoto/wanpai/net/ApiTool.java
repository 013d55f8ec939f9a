package com.bravoto.wanpai.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Posts one form request with xUtils. Every reply body goes to onComplete, whatever its
 * responseCode; a failure goes to onExceptionType and onException, a cancel to onCancelled.
 */
public class ApiTool {

    public void postApi(final RequestParams params, final ApiListener listener, final String tag) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onComplete(params, result, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onExceptionType(ex, params, tag);
                listener.onException(ex, params);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onCancelled(cex);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
