/*
 * Shows the details of one order that is waiting to ship. onCreate reads the order id from the
 * launching Intent, binds the plain views in initView2, then initData posts an
 * "auction.order.detail" request; its success callback fills those views and works out the goods
 * price. A LoadingTip shows loading, finish or error, and its reload callback runs initData again.
 * The back arrow closes the screen. Tapping the item row opens DetailActivity with the auction id
 * from the loaded order, so that row depends on a successful load having set orderDetail.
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
 * 待发货
 */
public class DaiFahuoActivity extends BaseActivity implements View.OnClickListener, LoadingTip.onReloadListener {

    /**
     * Annotated for xUtils view injection. onCreate calls it right after super.onCreate, so it
     * must already be bound by then.
     */
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.tv_price_yun)
    public TextView tv_price_yun;
    @ViewInject(R.id.tv_price_shi)
    public TextView tv_price_shi;
    @ViewInject(R.id.tv_price_all)
    public TextView tv_price_all;

    private ImageView back;
    private String price;
    private String id;
    /**
     * Set only by a successful detail response, and read later by the item-row click handler.
     */
    private OrderDetailBean2.OrderDetailBean orderDetail;
    private TextView tv_ordernumber;
    private TextView tv_addtime;
    private ImageView iv_1;
    private TextView tv_2;
    private TextView tv_3;
    private String name;
    private String imageUrl;
    private TextView tv_reviceName;
    private TextView tv_reviceAddress;
    private TextView tv_billId;
    private TextView tv_payTime;
    private TextView tv_phone;


    @Override //初始化数据
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        // Order id, posted later as orderId in initData.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        imageUrl = getIntent().getStringExtra("imageUrl");
        // initView2 must run before initData because the response callback writes into the views
        // that initView2 looks up.
        initView2();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daifahuo;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    /**
     * Posts the detail request with the order id plus the user id and token from UserUtil. The
     * LoadingTip is set to loading first, and the result arrives in the AjaxCallBack.
     */
    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        // Timeout in milliseconds, so 10 seconds.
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
                    // Only responseCode "0" fills the screen. "9003" opens LoginActivity and shows
                    // the error state, and any other code also shows the error state. A reply that
                    // is not JSON or has no responseCode lands in the catch, which shows the error
                    // state too.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Log.i("DaiFahuoActivity", s);
                        Gson gson = new Gson();
                        OrderDetailBean2 orderDetailBean2 = gson.fromJson(s, OrderDetailBean2.class);
                        orderDetail = orderDetailBean2.getOrderDetail();
                        tv_ordernumber.setText(orderDetail.getOrderNumber());
                        tv_addtime.setText(orderDetail.getAddTime());
                        tv_reviceName.setText(orderDetail.getReviceName());
                        tv_reviceAddress.setText(orderDetail.getReviceAddress());
                        // String concatenation turns a null bill id into the text "null", so the
                        // second check keeps that word off screen and leaves the label empty
                        // instead.
                        if (!TextUtils.isEmpty(orderDetail.getBillId() + "") && !(orderDetail.getBillId() + "").equals("null")) {
                            tv_billId.setText(orderDetail.getBillId() + "");
                        } else {
                            tv_billId.setText("");
                        }
                        tv_payTime.setText(orderDetail.getPayTime());
                        tv_phone.setText(orderDetail.getPhone());
                        tv_2.setText(orderDetail.getAuctionName());
                        tv_3.setText("￥ " + orderDetail.getOrderMoney());
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(mContext, orderDetail.getAuctionImageUrl(), iv_1);
                        }
                        tv_price_yun.setText("￥" + orderDetail.getPostage());
                        // Goods price is the order total minus postage, rounded half up to two
                        // places. For example, orderMoney "105.50" with postage 10.0 gives 95.5,
                        // shown as "￥95.5" because a double prints without trailing zeros.
                        double orderMoney = Double.parseDouble(orderDetail.getOrderMoney());
                        double postage = orderDetail.getPostage();
                        double sp = orderMoney - postage;
                        BigDecimal bg = new BigDecimal(sp);
                        double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_price_all.setText("￥" + f1);
                        // The paid amount shows the server's orderMoney string as received, not a
                        // recomputed value.
                        tv_price_shi.setText("￥" + orderDetail.getOrderMoney());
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
                // A network failure or the 10-second timeout shows the error state, and reload can
                // retry from there.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);

            }
        });
    }

    @Event({R.id.relay_details})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.relay_details:
                Intent detailIntent = new Intent();
                // The auction id comes from the loaded order and is passed to DetailActivity as
                // the string extra "id".
                detailIntent.putExtra("id", orderDetail.getAuctionId() + "");
                detailIntent.setClass(this, DetailActivity.class);
                startActivity(detailIntent);
                break;
        }
    }

    /**
     * Looks up the views that are not injected. The back button gets this activity as its click
     * listener, which onClick handles.
     */
    private void initView2() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);

        tv_reviceName = (TextView) findViewById(R.id.tv_reviceName);
        tv_reviceAddress = (TextView) findViewById(R.id.tv_reviceAddress);

        tv_billId = (TextView) findViewById(R.id.tv_billId);
        tv_payTime = (TextView) findViewById(R.id.tv_payTime);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by LoadingTip when the user retries; it repeats the whole request.
     */
    @Override
    public void reload() {
        initData();
    }
}
