/*
 * Shows the detail of one order, including its cdkey, and links to the auction item and to the
 * logistics view. onCreate reads the order id from the intent and binds the plain views in
 * initView2. It then calls initData, which posts auction.order.detail; the callback fills the
 * views and stores the parsed order in orderDetail. LoadingTip shows loading, finish or error for
 * that request, and its retry reruns initData. The id stays the intent extra, so the detail
 * request and the logistics link both use it.
 */
package com.bravoto.wanpai.activity.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DaishiyongActivity extends BaseActivity implements View.OnClickListener, LoadingTip.onReloadListener {

    private ImageView back;
    private TextView tv_infomation;
    private TextView tv_ordernumber;
    private TextView tv_addtime;
    private ImageView iv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_payTime;
    private TextView tv_cdkey;
    /**
     * Order id from the intent. It is never replaced, so both the detail request and the logistics
     * link send it.
     */
    private String id;
    private String name;
    private String price;
    private String imageUrl;
    /**
     * onCreate uses this right after super.onCreate, so the injected fields must already be filled
     * by then.
     */
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;

    /**
     * Row that holds the bill id; it is hidden when the order has none.
     */
    @ViewInject(R.id.linlay_billId)
    public LinearLayout linlay_billId;
    @ViewInject(R.id.tv_billId_sign)
    public TextView tv_billId_sign;

    /**
     * Looked up in initView2 and written only when a bill id is present.
     */
    private TextView tv_billId;

    /**
     * Parsed detail. It stays null until the first successful response and is read by the
     * realy_details click for the auction id.
     */
    private OrderDetailBean2.OrderDetailBean orderDetail;


    /**
     * The reload listener is set and the extras are read before initView2 binds the views.
     * initData runs last because its callback writes to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        imageUrl = getIntent().getStringExtra("imageUrl");
        initView2();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daishiyong;
    }

    /**
     * Left empty; the views are bound in initView2 instead.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initPresenter() {

    }


    /**
     * The realy_details click opens DetailActivity, passing the auction id as a string.
     */
    @Event({R.id.back, R.id.realy_details})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.realy_details:
                Intent intent2 = new Intent();
                intent2.putExtra("id", "" + orderDetail.getAuctionId());
                intent2.setClass(this, DetailActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Posts auction.order.detail with the order id and the stored user id and token, using a
     * 10,000 ms timeout. The views are filled in the callback.
     */
    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(1000 * 10);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.order.detail");
        params.put("orderId", id);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only responseCode "0" fills the screen. "9003" opens LoginActivity and shows
                    // the error state, and any other code shows error. A body with no responseCode
                    // throws JSONException and also ends in error.
                    if (TextUtils.equals(object.getString("responseCode"), "0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Log.i("DaiFuKuanActivity", s);
                        Gson gson = new Gson();
                        // The body is parsed twice: org.json for the code check and Gson for the
                        // full OrderDetailBean2.
                        OrderDetailBean2 orderDetailBean2 = gson.fromJson(s, OrderDetailBean2.class);
                        orderDetail = orderDetailBean2.getOrderDetail();
                        tv_ordernumber.setText(orderDetail.getOrderNumber());
                        tv_addtime.setText(orderDetail.getAddTime());
                        // A null bill id hides the row; otherwise its text form is shown.
                        if (TextUtils.isEmpty("" + orderDetail.getBillId()) || orderDetail.getBillId() == null) {
                            linlay_billId.setVisibility(View.GONE);
                        } else {
                            linlay_billId.setVisibility(View.VISIBLE);
                            tv_billId.setText("" + orderDetail.getBillId());
                        }

                        tv_payTime.setText(orderDetail.getPayTime());
                        tv_cdkey.setText(orderDetail.getCdkey());
                        tv_2.setText(orderDetail.getAuctionName());
                        tv_3.setText("￥ " + orderDetail.getOrderMoney());
                        // The image is loaded only when the URL is non-empty.
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(mContext, orderDetail.getAuctionImageUrl(), iv_1);
                        }
                    } else if (TextUtils.equals(object.getString("responseCode"), "9003")) {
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

            // A failed request only switches LoadingTip to error, and its retry then comes back
            // through reload.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    /**
     * Binds the views that are not injected and sets this activity as click listener for back and
     * tv_infomation. It must run before the initData callback writes to these fields.
     */
    private void initView2() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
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
     * tv_infomation passes the intent's order id to LogisticsInFomationActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_infomation:
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(this, LogisticsInFomationActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Retry hook from LoadingTip, registered in onCreate; it repeats the detail request with the
     * same intent id.
     */
    @Override
    public void reload() {
        initData();
    }
}
