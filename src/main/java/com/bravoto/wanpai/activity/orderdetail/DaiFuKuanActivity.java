/*
 * Shows an unpaid order with a payment countdown and a way to pay. onCreate reads the order id
 * from the Intent, binds the views that are not injected, then initData posts
 * "auction.order.detail". The success callback fills the prices, item info and receiver block,
 * starts the countdown, and replaces id with the server's order id. Tapping pay hands that id, the
 * auction id, image URL and cdkey to PayOrderActivity, and tapping the item row opens
 * DetailActivity; both read orderDetail, which only a successful load sets. LoadingTip shows
 * loading, finish or error, and its reload runs initData again.
 */
package com.bravoto.wanpai.activity.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.bean.OrderDetailBean2;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UserUtil;

import java.math.BigDecimal;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * 待付款
 */
public class DaiFuKuanActivity extends BaseActivity implements LoadingTip.onReloadListener {

    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.tv_address)
    public TextView tv_address;
    @ViewInject(R.id.tv_number)
    public TextView tv_number;
    @ViewInject(R.id.tv_nickname)
    public TextView tv_nickname;
    /**
     * Counts down the time left to pay; it is started in the detail callback.
     */
    @ViewInject(R.id.cv_countdownView)
    public CountdownView cv_countdownView;
    @ViewInject(R.id.tv_price_yun)
    public TextView tv_price_yun;
    @ViewInject(R.id.tv_price_shi)
    public TextView tv_price_shi;
    @ViewInject(R.id.tv_price_all)
    public TextView tv_price_all;
    /**
     * Receiver block, hidden for auction type "2" or when the order has no receive address.
     */
    @ViewInject(R.id.relay_address)
    public RelativeLayout relay_address;
    /**
     * Postage row, hidden together with the address row for auction type "2".
     */
    @ViewInject(R.id.relay_yun)
    public RelativeLayout relay_yun;
    /**
     * Starts as the Intent's order id and is overwritten with orderDetail.getId() once loaded.
     * Both the request and the pay Intent use it.
     */
    private String id;
    private OrderDetailBean2.OrderDetailBean orderDetail;
    private TextView tv_ordernumber;
    private TextView tv_addtime;
    private TextView tv_ordermoney;
    private ImageView iv_1;
    private TextView tv_2;
    private TextView tv_3;
    private String name;
    private String imageUrl;
    private String price;

    @Override //初始化数据
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        id = getIntent().getStringExtra("id");
        initView2();
        // initView2 has to run first because the response callback writes into the views it looks
        // up.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daifukuan;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    /**
     * Sends the same request as the awaiting-shipment screen: the order id with the stored user id
     * and token, and a 10-second timeout. The LoadingTip stays on loading until the callback
     * decides the state.
     */
    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("command", "auction.order.detail");
        ajaxParams.put("orderId", id);
        ajaxParams.put("userId", UserUtil.getUserId(this));
        ajaxParams.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only responseCode "0" fills the screen. "9003" opens LoginActivity and then
                    // shows the error state; other codes and JSON parse failures also show the
                    // error state.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Log.i("DaiFuKuanActivity", s);
                        Gson gson = new Gson();
                        OrderDetailBean2 orderDetailBean2 = gson.fromJson(s, OrderDetailBean2.class);
                        orderDetail = orderDetailBean2.getOrderDetail();
                        tv_ordernumber.setText(orderDetail.getOrderNumber());
                        tv_addtime.setText(orderDetail.getAddTime());
                        tv_ordermoney.setText("￥ " + orderDetail.getOrderMoney());
                        // Stores the server's id, so a later pay tap or reload uses it rather than
                        // the Intent extra.
                        id = orderDetail.getId() + "";
                        // Auction type "2" hides both the address and postage rows. Any other or
                        // empty type shows them, though the address row may be hidden again below.
                        if (!TextUtils.isEmpty(orderDetail.getAuctionType()) && orderDetail.getAuctionType().equals("2")) {
                            relay_address.setVisibility(View.GONE);
                            relay_yun.setVisibility(View.GONE);
                        } else {
                            relay_address.setVisibility(View.VISIBLE);
                            relay_yun.setVisibility(View.VISIBLE);
                        }
                        String payRemainTime = orderDetail.getPayRemainTime();
                        // The remaining time is in seconds. With none given, the countdown runs 15
                        // × 60 × 1000 = 900000 ms, which is 15 minutes; "120" gives 120000 ms.
                        if (TextUtils.isEmpty(payRemainTime)) {
                            cv_countdownView.start(15 * 60 * 1000);
                        } else {
                            cv_countdownView.start(Long.parseLong(payRemainTime) * 1000);
                        }
                        tv_2.setText(orderDetail.getAuctionName());
                        tv_3.setText("￥ " + orderDetail.getOrderMoney());
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(mContext, orderDetail.getAuctionImageUrl(), iv_1);
                        }
                        tv_price_yun.setText("￥" + orderDetail.getPostage());
                        // Goods price is the total minus postage, rounded half up to two places.
                        // For example, orderMoney "105.50" with postage 10.0 gives 95.5, shown as
                        // "￥95.5".
                        double orderMoney = Double.parseDouble(orderDetail.getOrderMoney());
                        double postage = orderDetail.getPostage();
                        double sp = orderMoney - postage;
                        BigDecimal bg = new BigDecimal(sp);
                        double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_price_all.setText("￥" + f1);
                        tv_price_shi.setText("￥" + orderDetail.getOrderMoney());

                // With no receive address, the whole address row is hidden even for orders that
                // are not type "2". Name and phone are set only when non-empty; otherwise those
                // views keep the layout's own text.
                if (!TextUtils.isEmpty(orderDetail.getReviceAddress())) {
                        tv_address.setText(orderDetail.getReviceAddress());
                        if (!TextUtils.isEmpty(orderDetail.getReviceName())) {
                            tv_nickname.setText(orderDetail.getReviceName());
                        }
                        if (!TextUtils.isEmpty(orderDetail.getPhone())) {
                            tv_number.setText(orderDetail.getPhone());
                        }
                    } else {
                            relay_address.setVisibility(View.GONE);
                    }
                    } else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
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
                // A network failure or timeout shows the error state, and the user can retry
                // through reload.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);

            }
        });
    }

    private void initView2() {
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        tv_ordermoney = (TextView) findViewById(R.id.tv_ordermoney);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
    }

    /**
     * Handles back, pay and the item row through xUtils event binding rather than an
     * OnClickListener.
     */
    @Event({R.id.back, R.id.tv_1, R.id.rl_2})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                //返回
                this.finish();
                break;
            case R.id.tv_1:
                //立即支付
                Intent payIntent = new Intent();
                // The pay Intent carries the order id from the loaded response, plus the auction
                // id, image URL and cdkey from orderDetail. orderType is always sent as "0".
                payIntent.putExtra("orderType", "0");
                payIntent.putExtra("id", id);
                payIntent.putExtra("auctionId", orderDetail.getAuctionId() + "");
                payIntent.putExtra("imgUrl", orderDetail.getImageUrl());
                payIntent.putExtra("cdkey", orderDetail.getCdkey());
                payIntent.setClass(this, PayOrderActivity.class);
                startActivity(payIntent);
                break;
            case R.id.rl_2:
                Intent detailIntent = new Intent();
                detailIntent.putExtra("id", orderDetail.getAuctionId() + "");
                detailIntent.setClass(this, DetailActivity.class);
                startActivity(detailIntent);
                break;
        }
    }

    /**
     * LoadingTip calls this on retry. It repeats the whole request, which also restarts the
     * countdown.
     */
    @Override
    public void reload() {
        initData();
    }
}
