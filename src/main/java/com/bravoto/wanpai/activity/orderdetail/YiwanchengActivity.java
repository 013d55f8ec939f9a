/*
 * Shows the details of a completed auction order. onCreate reads the order id and a type label
 * from the launching Intent and looks up the views. It then posts an "auction.order.detail"
 * request and, on success, parses the reply with Gson into OrderDetailBean2 and fills the views.
 * The LoadingTip shows loading, then finish or error, and its reload callback repeats the same
 * request. Clicks open the logistics screen for the order id, the auction detail page for the
 * returned auction id, or close the screen.
 */
package com.bravoto.wanpai.activity.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.LogisticsInFomationActivity;
import com.bravoto.wanpai.bean.OrderDetailBean2;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UserUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * 已完成
 *
 * */
public class YiwanchengActivity extends BaseActivity implements View.OnClickListener, LoadingTip.onReloadListener {

    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    private TextView tv_ordernumber;
    private TextView tv_addtime;
    private ImageView iv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_infomation;
    /**
     * Holds the parsed order, and stays null until a response arrives with responseCode "0". The
     * relay_details click reads its auction id.
     */
    private OrderDetailBean2.OrderDetailBean orderDetail;
    private String id;
    private String name;
    private String price;
    private String imageUrl;
    /**
     * Label passed in by the caller, shown in tv_type only after a successful load.
     */
    private String type;
    private TextView tv_billId;
    private TextView tv_payTime;
    private TextView tv_cdkey;
    @ViewInject(R.id.tv_type)
    TextView tv_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request so a failed load can be retried through reload().
        loadingtip.setOnReloadListener(this);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        imageUrl = getIntent().getStringExtra("imageUrl");
        type = getIntent().getStringExtra("type");
        // Must run before initData, because the network callback writes into the view fields that
        // initView2 assigns.
        initView2();

        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_yiwancheng;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    private void initData() {

        // Each request, including one started from reload(), first puts the tip back into the
        // loading state.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);

        FinalHttp finalHttp = new FinalHttp();
        // The timeout is in milliseconds, so this is 10 seconds.
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.order.detail");
        // The order id comes from the Intent extra "id". The user id and token sent with it
        // identify the session.
        params.put("orderId", id);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));

        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // responseCode "0" means success. "9003" sends the user to the login screen.
                    // Any other code, a reply that is not JSON, or a reply without responseCode
                    // ends in the error state.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {

                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);

                        Log.i("DaiFuKuanActivity", s);
                        Gson gson = new Gson();
                        OrderDetailBean2 orderDetailBean2 = gson.fromJson(s, OrderDetailBean2.class);
                        orderDetail = orderDetailBean2.getOrderDetail();
                        tv_ordernumber.setText(orderDetail.getOrderNumber());
                        tv_addtime.setText(orderDetail.getAddTime());

                        // Concatenating with "" turns a null bill id into the text "null", so the
                        // second test skips that case. For example, a null id becomes "null", is
                        // not shown, and tv_billId keeps its layout text.
                        if (!TextUtils.isEmpty(orderDetail.getBillId() + "") && !(orderDetail.getBillId() + "").equals("null")) {
                            tv_billId.setText(orderDetail.getBillId() + "");
                        }
                        tv_payTime.setText(orderDetail.getPayTime());
                        tv_cdkey.setText(orderDetail.getCdkey());

                        tv_type.setText(type);

                        tv_2.setText(orderDetail.getAuctionName());
                        // The amount is shown after a yen sign and a space, for example "￥ 100".
                        tv_3.setText("￥ " + orderDetail.getOrderMoney());

                        // The image is loaded only when the URL is non-empty. Otherwise iv_1 keeps
                        // whatever the layout gives it.
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(mContext, orderDetail.getAuctionImageUrl(), iv_1);
                        }
                    } else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
                        // The error state is set as well, so returning from login shows the reload
                        // option instead of a loading spinner.
                        startActivity(LoginActivity.class);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    } else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failures and timeouts end in the same error state as a bad responseCode.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    private void initView2() {
        tv_infomation = (TextView) findViewById(R.id.tv_infomation);
        tv_infomation.setOnClickListener(this);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_billId = (TextView) findViewById(R.id.tv_billId);
        tv_payTime = (TextView) findViewById(R.id.tv_payTime);
        tv_cdkey = (TextView) findViewById(R.id.tv_cdkey);
    }

    /**
     * Opens the logistics screen for this order.
     */
    @Override
    public void onClick(View v) {
        // Only tv_infomation is registered with this listener, in initView2. It passes on the same
        // order id that was used for the detail request.
        switch (v.getId()) {
            case R.id.tv_infomation:
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(this, LogisticsInFomationActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * These two views get their clicks through the xUtils annotation, not through onClick.
     */
    @Event({R.id.back, R.id.relay_details})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.relay_details:
                Intent intent2 = new Intent();
                // The auction id is sent as a String, made by concatenating it with an empty
                // string.
                intent2.putExtra("id", "" + orderDetail.getAuctionId());
                intent2.setClass(this, DetailActivity.class);
                startActivity(intent2);
                break;

        }
    }

    /**
     * Called by the LoadingTip listener that was registered in onCreate. It re-sends the whole
     * detail request.
     */
    @Override
    public void reload() {
        initData();
    }
}
