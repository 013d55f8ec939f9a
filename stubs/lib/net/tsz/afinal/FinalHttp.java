// Stand-in for afinal's net.tsz.afinal.FinalHttp: a form post, sent through the xUtils stand-in (x.http()),
// which works off the main thread and answers on it.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FinalHttp {
    private int timeout = 15 * 1000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void post(String url, AjaxParams params, final AjaxCallBack<String> callBack) {
        RequestParams form = new RequestParams(url);
        form.setConnectTimeout(timeout);
        if (params != null) {
            params.addTo(form);
        }
        callBack.onStart();
        x.http().post(form, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                int code = ex instanceof HttpException ? ((HttpException) ex).getCode() : 0;
                callBack.onFailure(ex, code, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
