/*
 * Shows the tracking steps of one order, whose id arrives as the intent extra "id". initData posts
 * auction.order.logistics with the stored user id and token, parses the whole reply with Gson and
 * passes the traces and state to LogisticsInfomationAdapter. Along the way the LoadingTip view
 * reports loading, empty, error or finish. The activity registers itself as the tip's reload
 * listener, so tapping reload reruns initData.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.adapter.LogisticsInfomationAdapter;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.LogisticsInfomationBean;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：订单的物流信息
 */
public class LogisticsInFomationActivity extends BaseActivity implements LoadingTip.onReloadListener {

    @ViewInject(R.id.loadingtip)
    LoadingTip loadingtip;
    @ViewInject(R.id.lv_logistics)
    ListView lv_logistics;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        // The listener is registered before the first request, so an error state from that request
        // can already be retried.
        loadingtip.setOnReloadListener(this);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_logisticsinfomation;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    private void initData() {
        // Each call, including every reload, resets the tip to loading before posting.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.order.logistics");
        params.put("orderId", id);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {
                        // The whole response is deserialized again with Gson; the JSONObject above
                        // is used only for the code and the error message.
                        LogisticsInfomationBean.LogisticsInfoBean info = new Gson().fromJson(s, LogisticsInfomationBean.class).getLogisticsInfo();
                        // A missing info block, a null trace list and an empty one all end in the
                        // empty state rather than an empty list.
                        if (info == null || info.getTraces() == null || info.getTraces().isEmpty()) {
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                        } else {
                            lv_logistics.setAdapter(new LogisticsInfomationAdapter(LogisticsInFomationActivity.this, info.getTraces(), info.getState()));
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        }
                    } else if (TextUtils.equals(responseCode, "9003")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
                    } else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure shows only the error tip, with no toast, so reload is the way
                // to retry.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    @Event(R.id.back)
    private void onViewClick(View view) {
        finish();
    }

    @Override
    public void reload() {
        initData();
    }
}
