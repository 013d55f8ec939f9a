/*
 * Checkout screen for an auction order. requestData fetches the order detail to fill prices,
 * address and a payment countdown, keeping it in orderDetail and id_address; the pay button then
 * calls initData, which asks the server to create the payment for the chosen channel. The payWay
 * in that response decides the path: "0" runs Alipay's PayTask on a worker thread and posts the
 * result to mHandler on the UI thread, which reports it to the server and on success moves to
 * PayShareAty; otherwise a WeChat PayReq is built from the response and sent. AddressActivity can
 * replace the address, updating id_address for the next pay call.
 */
package com.bravoto.wanpai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
import com.bravoto.wanpai.bean.OrderDetailBean2;
import com.bravoto.wanpai.bean.PayResult;
import com.bravoto.wanpai.bean.ReceiveAddressModel;
import com.bravoto.wanpai.bean.WeiXinPayBean;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.ui.order.PayShareAty;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener, LoadingTip.onReloadListener {

    private ImageView iv_weixin, iv_apli, back;
    private TextView tv_pay;
    /**
     * Channel choice toggled by the two check images; only isWeiXin is read when building the pay
     * request, and it defaults to WeChat.
     */
    private boolean isWeiXin = true, isAli;
    /**
     * id is the order id from the intent; id_address comes from the order detail or from
     * AddressActivity and must hold a real id before an order whose type is not "2" can be paid.
     */
    private String id, auctionId, id_address, orderType;
    private String mOrderinfo;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_nickname)
    TextView tv_nickname;
    @ViewInject(R.id.tv_number)
    TextView tv_number;
    @ViewInject(R.id.tv_price_all)
    public TextView tv_price_all;
    @ViewInject(R.id.tv_price_shi)
    public TextView tv_price_shi;
    @ViewInject(R.id.tv_price_yun)
    public TextView tv_price_yun;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.imgv_goods)
    ImageView imgv_goods;
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.tv_money2)
    TextView tv_money2;
    @ViewInject(R.id.cv_countdownView)
    CountdownView cv_countdownView;
    /**
     * Null until requestData succeeds; the pay button reads it to decide whether an address is
     * required.
     */
    private OrderDetailBean2.OrderDetailBean orderDetail;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.relay_address)
    public RelativeLayout relay_address;
    @ViewInject(R.id.relay_yun)
    public RelativeLayout relay_yun;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reload() re-runs requestData when the user retries from the loading tip's error state.
        loadingtip.setOnReloadListener(this);
        initView2();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        auctionId = intent.getStringExtra("auctionId");
        orderType = intent.getStringExtra("orderType");
        // The order and auction ids are also stored in preferences, where they stay readable after
        // this activity ends.
        PreferencesUtils.putString(this, "auctionId", auctionId);
        PreferencesUtils.putString(this, "id", id);
        // requestData sends id, so it runs only after the extras are read.
        requestData();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    private void initView2() {
        tv_pay = findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(this);
        iv_weixin = findViewById(R.id.iv_weixin);
        iv_weixin.setOnClickListener(this);
        iv_apli = findViewById(R.id.iv_apli);
        iv_apli.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    /**
     * Sends order.auction.pay with payWay "1" when WeChat is selected and "0" for Alipay, plus the
     * current id_address. The caller has already shown the progress indicator; failures and the
     * WeChat branch remove it here, while the Alipay branch leaves it up until the result report
     * in mHandler completes.
     */
    private void initData() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "order.auction.pay");
        params.put("orderId", id);
        params.put("payWay", isWeiXin ? "1" : "0");
        params.put("orderType", orderType);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        params.put("receiveAddressId", id_address);
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // The branch follows the payWay echoed in the response, not isWeiXin directly.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        if (TextUtils.equals(jsonObject.getString("payWay"), "0")) {
                            Gson gson = new Gson();
                            // Only orderInfoJson, the order string handed to the Alipay SDK, is
                            // used from this mapping.
                            orderinfo orderInfoBean = gson.fromJson(t, orderinfo.class);
                            Log.i("msp", orderInfoBean.orderInfoJson);
                            mOrderinfo = orderInfoBean.orderInfoJson;

                            // 订单支付
                            final String orderInfo = mOrderinfo;
                            // payV2 blocks until the Alipay flow ends, so it runs on a new thread;
                            // its result map reaches the UI thread as an SDK_PAY_FLAG message to
                            // mHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayOrderActivity.this);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Log.i("msp", result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // Marks the pending payment as an order payment in preferences before
                            // control passes to WeChat.
                            PreferencesUtils.putString(PayOrderActivity.this, "PAY_TYPE", "订单");
                            Gson gson = new Gson();
                            WeiXinPayBean weiXinPayBean = gson.fromJson(t, WeiXinPayBean.class);
                            // Only the first entry of this list supplies partnerId, prepayId,
                            // nonceStr, sign and timeStamp, so the list must hold at least one
                            // entry.
                            List<WeiXinPayBean.OrderInfoJsonBean> orderInfoJson = weiXinPayBean.getOrderInfoJson();
                            IWXAPI mWxApi = WXAPIFactory.createWXAPI(PayOrderActivity.this, "YOUR_WECHAT_APP_ID");
                            mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";
                            req.partnerId = orderInfoJson.get(0).getPartnerid();
                            req.prepayId = orderInfoJson.get(0).getPrepayid();
                            req.nonceStr = orderInfoJson.get(0).getNoncestr();
                            // Fixed package value that WeChat's app-pay request expects.
                            req.packageValue = "Sign=WXPay";
                            req.sign = orderInfoJson.get(0).getSign();
                            req.timeStamp = orderInfoJson.get(0).getTimestamp();
                            mWxApi.sendReq(req);
                            // Progress is cleared as soon as the request is handed to WeChat; the
                            // WeChat outcome is not handled in this class.
                            removeProgressContent();
                        }
                    } else {
                        removeProgressContent();
                        // Non-zero response code: the server's errorMsg is shown and no payment
                        // SDK is started.
                        Toast.makeText(PayOrderActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Gson target for the Alipay pay response; fields are matched to response keys by name.
     */
    class orderinfo {
        public String command;
        public String errorMsg;
        public String orderInfoJson;
        public String responseCode;
    }

    /**
     * Message code that tags Alipay results for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2; PayResult reads resultStatus, result
                    // and memo from it.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    FinalHttp finalHttp = new FinalHttp();
                    // The raw result is reported through order.pay.alisynchronized whatever the
                    // status; its callbacks only clear the progress indicator.
                    finalHttp.configTimeout(10000);
                    AjaxParams params = new AjaxParams();
                    params.put("command", "order.pay.alisynchronized");
                    params.put("memo", memo);
                    params.put("resultStatus", resultStatus);
                    params.put("result", resultInfo);
                    params.put("userId", UserUtil.getUserId(PayOrderActivity.this));
                    params.put("token", UserUtil.getToken(PayOrderActivity.this));
                    finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            removeProgressContent();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            removeProgressContent();
                        }
                    });
                    // Navigation does not wait for that report to finish; any status other than
                    // "9000" leaves this screen open so the user can pay again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Constant.MY_INFO_STATUS = true;
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.setClass(PayOrderActivity.this, PayShareAty.class);
                        startActivity(intent);
                        // Closes the order-detail, bidding and pay screens through AppManager so
                        // back does not return to a paid order; finish() then ends this instance.
                        AppManager.getInstance().killActivity(DaiFuKuanActivity.class);
                        AppManager.getInstance().killActivity(PayOrderActivity.class);

                        AppManager.getInstance().killActivity(BiddenAcitivity.class);
                        finish();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a progress indicator that may still be showing if the screen closes while a
        // request is pending.
        removeProgressContent();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_weixin:
                iv_weixin.setImageResource(R.drawable.checktrue);
                iv_apli.setImageResource(R.drawable.checkfalse);
                isWeiXin = true;
                isAli = false;
                break;
            case R.id.iv_apli:
                iv_weixin.setImageResource(R.drawable.checkfalse);
                iv_apli.setImageResource(R.drawable.checktrue);
                isWeiXin = false;
                isAli = true;
                break;
            case R.id.tv_pay:
                // Type "2" orders skip the address check, matching requestData, which hides the
                // address and postage rows for them.
                if (!TextUtils.isEmpty(orderDetail.getAuctionType()) && orderDetail.getAuctionType().equals("2")) {
                    showProgressContent();
                    initData();
                } else {
                    // Empty, "null" and "0" all count as no address; if the id is a null object,
                    // the + "" concatenation in requestData or onActivityResult yields the text
                    // "null".
                    if (TextUtils.isEmpty(id_address) || id_address.equals("null") || id_address.equals("0")) {
                        showShortToast("请填写收货地址");
                    } else {
                        //添加收货地址之后
                        showProgressContent();
                        initData();
                    }
                }


                break;
        }
    }

    @Override
    public void reload() {
        requestData();
    }

    @Event(value = {R.id.relay_address})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.relay_address:
                Intent intent1 = new Intent(this, AddressActivity.class);
                intent1.putExtra("sign", "pay_address");
                startActivityForResult(intent1, 100);
                break;
        }
    }

    private void requestData() {
        // Shows the loading state; a non-zero response code or a network failure switches it to
        // error, which lets the user reload.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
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
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Log.i("DaiFuKuanActivity", s);
                        Gson gson = new Gson();
                        OrderDetailBean2 orderDetailBean2 = gson.fromJson(s, OrderDetailBean2.class);
                        orderDetail = orderDetailBean2.getOrderDetail();
                        tv_money.setText("￥" + orderDetail.getOrderMoney());
                        tv_money2.setText("￥" + orderDetail.getOrderMoney());
                        if (!TextUtils.isEmpty(orderDetail.getAuctionImageUrl())) {
                            ImagesUtils.disImg(PayOrderActivity.this, orderDetail.getAuctionImageUrl(), imgv_goods);
                        }
                        id_address = orderDetail.getReceiveAddressId() + "";
                        if (!TextUtils.isEmpty(id_address) && !id_address.equals("0")) {
                            tv_address.setText(orderDetail.getReviceAddress());
                            tv_nickname.setText(orderDetail.getReviceName());
                            tv_number.setText(orderDetail.getPhone());
                        }
                        tv_name.setText(orderDetail.getAuctionName());
                        if (!TextUtils.isEmpty(orderDetail.getAuctionType()) && orderDetail.getAuctionType().equals("2")) {
                            relay_address.setVisibility(View.GONE);
                            relay_yun.setVisibility(View.GONE);
                        } else {
                            relay_address.setVisibility(View.VISIBLE);
                            relay_yun.setVisibility(View.VISIBLE);
                        }
                        tv_price_yun.setText("￥" + orderDetail.getPostage());
                        // Goods price is the order money minus postage, rounded half-up to two
                        // places: e.g. "120.50" minus 10 gives 110.5, shown as "￥110.5" because
                        // the double drops the trailing zero; tv_price_shi shows the full order
                        // money.
                        double v = Double.parseDouble(orderDetail.getOrderMoney()) - orderDetail.getPostage();
                        BigDecimal bigDecimal = new BigDecimal(v);
                        double v1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        tv_price_all.setText("￥" + v1);
                        tv_price_shi.setText("￥" + orderDetail.getOrderMoney());

                        String payRemainTime = orderDetail.getPayRemainTime();
                        if (TextUtils.isEmpty(payRemainTime)) {
                            // payRemainTime is in seconds: "90" starts a 90,000 ms countdown, and
                            // an empty value falls back to 15 minutes, 900,000 ms.
                            cv_countdownView.start(15 * 60 * 1000);
                        } else {
                            cv_countdownView.start(Long.parseLong(payRemainTime) * 1000);
                        }

                    } else if (TextUtils.equals(jsonObject.getString("responseCode"), "9003")) {
                        // "9003" sends the user to LoginActivity and leaves this screen in the
                        // error state, so reload can fetch again after login.
                        startActivity(LoginActivity.class);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    } else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 is handled; a cancelled pick keeps the previous address.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    ReceiveAddressModel.ReceiveAddressModelListBean address = data.getParcelableExtra("data");
                    tv_address.setText(address.getAreaAddress());
                    tv_nickname.setText(address.getReceiveName());
                    tv_number.setText(address.getPhone());
                    // The new id is sent with the next initData call, and the views show the
                    // picked address at once.
                    id_address = address.getId() + "";
                    break;
            }
        }
    }
}
