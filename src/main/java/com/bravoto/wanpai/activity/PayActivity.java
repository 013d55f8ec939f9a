/*
 * Pays a deposit for the order whose id, type and amount come in the launching intent. The two
 * icons act as a radio pair stored in isWeiXin, and tv_pay posts order.auction.pay; the payWay in
 * the reply then picks the channel. For WeChat, the first entry of orderInfoJson is turned into a
 * PayReq and sent through the WeChat SDK, after which this screen only clears its progress. For
 * Alipay, aliPay runs the SDK payment off the UI thread, and aliPayResult reports the result to
 * order.pay.alisynchronized and closes the screen on success.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.bean.PayResult;
import com.bravoto.wanpai.bean.WeiXinPayBean;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 作用：支付保证金（微信或支付宝，同PayOrderActivity的订单支付）
 */
public class PayActivity extends BaseActivity {

    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.iv_weixin)
    ImageView iv_weixin;
    @ViewInject(R.id.iv_apli)
    ImageView iv_apli;
    /**
     * The default is WeChat, matching the check icons set in onCreate; the flag changes only when
     * one of the two icons is tapped.
     */
    private boolean isWeiXin = true;
    private String id, orderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        // orderType is passed unchanged to order.auction.pay.
        orderType = getIntent().getStringExtra("orderType");
        tv_money.setText("￥" + getIntent().getStringExtra("money"));
        iv_weixin.setImageResource(R.drawable.checktrue);
        iv_apli.setImageResource(R.drawable.checkfalse);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(value = {R.id.back, R.id.iv_weixin, R.id.iv_apli, R.id.tv_pay})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_weixin:
            case R.id.iv_apli:
                // Both icons share one case: the tapped id sets the flag, and the images are
                // redrawn so exactly one shows as checked.
                isWeiXin = view.getId() == R.id.iv_weixin;
                iv_weixin.setImageResource(isWeiXin ? R.drawable.checktrue : R.drawable.checkfalse);
                iv_apli.setImageResource(isWeiXin ? R.drawable.checkfalse : R.drawable.checktrue);
                break;
            case R.id.tv_pay:
                showProgressContent();
                pay();
                break;
        }
    }

    private void pay() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "order.auction.pay");
        params.put("orderId", id);
        // The flag is encoded as "1" for WeChat and "0" for Alipay.
        params.put("payWay", isWeiXin ? "1" : "0");
        params.put("orderType", orderType);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {
                        // The branch follows the payWay in the server reply, not the local flag,
                        // so the reply decides which SDK is used.
                        if (TextUtils.equals(jsonObject.getString("payWay"), "0")) {
                            aliPay(jsonObject.getString("orderInfoJson"));
                            return;// 进度在order.pay.alisynchronized返回后移除
                        }
                        // WXPayEntryActivity把"订单"以外的PAY_TYPE当作保证金
                        PreferencesUtils.putString(PayActivity.this, "PAY_TYPE", "保证金");
                        // The reply is deserialized again as WeiXinPayBean, and only the first
                        // orderInfoJson element supplies the partner id, prepay id, nonce, sign
                        // and timestamp.
                        List<WeiXinPayBean.OrderInfoJsonBean> orderInfoJson = new Gson().fromJson(t, WeiXinPayBean.class).getOrderInfoJson();
                        IWXAPI mWxApi = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WECHAT_APP_ID");
                        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.partnerId = orderInfoJson.get(0).getPartnerid();
                        req.prepayId = orderInfoJson.get(0).getPrepayid();
                        req.nonceStr = orderInfoJson.get(0).getNoncestr();
                        req.packageValue = "Sign=WXPay";
                        req.sign = orderInfoJson.get(0).getSign();
                        req.timeStamp = orderInfoJson.get(0).getTimestamp();
                        mWxApi.sendReq(req);
                    } else if (TextUtils.equals(responseCode, "9003")) {
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
                    } else {
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line is reached after the WeChat request is sent, after the 9003 and error
                // branches, and after a JSON parse failure. Progress is therefore cleared on every
                // path except the Alipay one that returned early.
                removeProgressContent();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
                showShortToast("请求失败");
            }
        });
    }

    private void aliPay(final String orderInfo) {
        // payV2 blocks until the user finishes in the Alipay screen, so it runs on a new thread,
        // and runOnUiThread brings the result map back before any view or toast work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aliPayResult(new PayResult(result));
                    }
                });
            }
        }).start();
    }

    private void aliPayResult(PayResult payResult) {
        // The outcome is sent to the server as memo, resultStatus and result together with the
        // user's credentials; this request's callbacks only clear the progress left showing since
        // tv_pay.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "order.pay.alisynchronized");
        params.put("memo", payResult.getMemo());
        params.put("resultStatus", payResult.getResultStatus());
        params.put("result", payResult.getResult());
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                removeProgressContent();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
            }
        });
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            showShortToast("支付成功");
            Constant.MY_INFO_STATUS = true;
            finish();
        }
    }
}
