/*
 * Shows the detail of one order that is waiting to be received and lets the user confirm receipt.
 * onCreate reads the order id from the intent and binds the plain views in initView2. It then
 * calls initData, which posts auction.order.detail; the reply fills the views, stores the parsed
 * order in orderDetail and replaces id with the server's order id. The receive button sends that
 * id through Courier2, and the result comes back to onComplete or onError, which both clear the
 * progress overlay. LoadingTip shows loading, finish or error for the detail request, and its
 * retry calls initData again.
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
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;

import java.math.BigDecimal;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

public class DaiShouHuoActivity extends BaseActivity implements View.OnClickListener , LoadingTip.onReloadListener{

    private TextView tv_infomation;
    private TextView tv_ordernumber;
    private TextView tv_addtime;
    private ImageView iv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_reviceName;
    private TextView tv_reviceAddress;
    private TextView tv_payTime;
    private TextView tv_courierNumber;
    private TextView tv_phone;
    /**
     * Sends the confirm-receipt request; it is created in onCreate and used only by the tv_1
     * click.
     */
    private Courier2 courier2;
    /**
     * Starts as the intent extra and is overwritten with the id from the detail response, so the
     * receive request and any later reload send the server's id.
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

    /**
     * Looked up in initView2 rather than injected, and written only when a bill id is present.
     */
    private TextView tv_billId;

    /**
     * Shows the order money minus postage, rounded to two decimal places.
     */
    @ViewInject(R.id.tv_price_all)
    public TextView tv_price_all;

    /**
     * Shows the order money string unchanged.
     */
    @ViewInject(R.id.tv_price_shi)
    public TextView tv_price_shi;

    @ViewInject(R.id.tv_price_yun)
    public TextView tv_price_yun;


    /**
     * Parsed detail from the last successful request. It stays null until then, and the click
     * handlers read the auction id and order id from it.
     */
    private OrderDetailBean2.OrderDetailBean orderDetail;


    /**
     * Order matters here: the reload listener and Courier2 are set up and the extras are read
     * first, then initView2 binds the views, and only then does initData start the request whose
     * callback writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        courier2 = new Courier2();
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        imageUrl = getIntent().getStringExtra("imageUrl");
        initView2();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daishouhuo;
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
     * The tv_1 click confirms receipt with the current id. The relay_details and rl_5 clicks both
     * open DetailActivity, passing the auction id as a string.
     */
    @Event({R.id.back, R.id.tv_1, R.id.relay_details, R.id.rl_5})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_1:
                // The overlay is removed again in onComplete or onError.
                showProgressContent();
                courier2.receive(id, this);
                break;
            case R.id.relay_details:
                Intent intent2 = new Intent();
                intent2.putExtra("id", "" + orderDetail.getAuctionId());
                intent2.setClass(this, DetailActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_5:
                Intent intent3 = new Intent();
                intent3.putExtra("id", "" + orderDetail.getAuctionId());
                intent3.setClass(this, DetailActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * Posts auction.order.detail with the order id and the stored user id and token, using a
     * 10,000 ms timeout. The screen is filled from the reply in the callback.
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
                    // Only responseCode "0" fills the screen. "9003" opens LoginActivity and also
                    // shows the error state, and any other code shows the error state. A body with
                    // no responseCode makes getString throw, which the catch below turns into the
                    // error state.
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
                        tv_reviceName.setText(orderDetail.getReviceName());
                        tv_reviceAddress.setText(orderDetail.getReviceAddress());
                        tv_payTime.setText(orderDetail.getPayTime());
                        tv_courierNumber.setText(orderDetail.getCourierNumber());
                        tv_phone.setText(orderDetail.getPhone());
                        // From here on id holds the server's order id.
                        id = "" + orderDetail.getId();

                        // A null bill id hides the row; otherwise its text form is shown.
                        if (TextUtils.isEmpty("" + orderDetail.getBillId()) || orderDetail.getBillId() == null) {
                            linlay_billId.setVisibility(View.GONE);
                        } else {
                            linlay_billId.setVisibility(View.VISIBLE);
                            tv_billId.setText("" + orderDetail.getBillId());
                        }

                        tv_2.setText(orderDetail.getAuctionName());
                        tv_3.setText("￥ " + orderDetail.getOrderMoney());
                        // The image is loaded only when the URL is non-empty.
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(mContext, orderDetail.getAuctionImageUrl(), iv_1);
                        }
                        tv_price_yun.setText("￥" + orderDetail.getPostage());

                        // The subtotal is the order money minus the postage, rounded half up to
                        // two places. For example, "29.90" with postage 5 gives 24.9, shown as
                        // ￥24.9, because a double prints without trailing zeros. new
                        // BigDecimal(double) keeps the exact binary value, so the rounding works
                        // on that value.
                        double price = Double.parseDouble(orderDetail.getOrderMoney()) - orderDetail.getPostage();
                        BigDecimal b = new BigDecimal(price);
                        double f2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_price_all.setText("￥" + f2);

                        tv_price_shi.setText("￥" + orderDetail.getOrderMoney());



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
     * Binds the views that are not injected and routes tv_infomation clicks to onClick. It must
     * run before the initData callback writes to these fields.
     */
    private void initView2() {
        tv_infomation = (TextView) findViewById(R.id.tv_infomation);
        tv_infomation.setOnClickListener(this);
        tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_reviceName = (TextView) findViewById(R.id.tv_reviceName);
        tv_reviceAddress = (TextView) findViewById(R.id.tv_reviceAddress);

        tv_billId = (TextView) findViewById(R.id.tv_billId);
        tv_payTime = (TextView) findViewById(R.id.tv_payTime);
        tv_courierNumber = (TextView) findViewById(R.id.tv_courierNumber);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    /**
     * Opens LogisticsInFomationActivity with the order id taken from the loaded detail, not from
     * the intent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_infomation:
                Intent intent = new Intent();
                intent.putExtra("id", "" + orderDetail.getId());
                intent.setClass(this, LogisticsInFomationActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Acts only on the auction.affrim.receive reply. responseCode "0" shows a fixed toast and
     * closes the screen; any other code shows the server's errorMsg as a toast.
     */
    @Override
    public void onComplete(RequestParams params, String result, String methed) {
        super.onComplete(params, result, methed);
        removeProgressContent();
        if (methed.equals("auction.affrim.receive")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
            if (TextUtils.equals(map.get("responseCode"), "0")) {
                showShortToast("已完成");
                finish();
            } else {
                showShortToast(map.get("errorMsg"));
            }
        }

    }

    /**
     * Any request error clears the overlay and shows a fixed toast.
     */
    @Override
    public void onError(Map<String, String> problemMap, RequestParams params) {
        super.onError(problemMap, params);
        removeProgressContent();
        showShortToast("网络异常");
    }

    /**
     * Retry hook from LoadingTip, registered in onCreate; it reruns the detail request with
     * whatever id currently holds.
     */
    @Override
    public void reload() {
        initData();
    }
}
