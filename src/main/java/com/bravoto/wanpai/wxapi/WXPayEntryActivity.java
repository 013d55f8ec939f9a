/*
 * Receives WeChat Pay results. On creation, and on each new intent, the activity hands the intent
 * to the WeChat API, which calls back onResp. After a successful payment it either opens the share
 * screen for an order, chosen by the "PAY_TYPE" preference, or sets a global status flag. For any
 * pay response it then closes the payment-flow activities and finishes itself.
 */
package com.bravoto.wanpai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
import com.bravoto.wanpai.appconfig.AppConstant;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.biddenanim.RiseAcitivity;
import com.bravoto.wanpai.ui.order.PayShareAty;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.functions.Action1;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Holds the last string received on the PAY_TYPE Rx event.
     */
    private String type_pay;

    @Override
    public void initPresenter() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.pay_result;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Passes the launching intent to the API so that a pay result it carries reaches onResp.
        api.handleIntent(getIntent(), this);
        mRxManager.on(AppConstant.PAY_TYPE, new Action1<String>() {
            @Override
            public void call(String s) {
                type_pay = s;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, then delivers its
        // result to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged.
        Log.i("WXPayEntryActivity", "");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses are handled. Any other type leaves the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // The code treats errCode 0 as a successful payment. Any other code skips straight to
            // closing the screens.
            if (String.valueOf(resp.errCode).equals("0")) {
                // The stored "PAY_TYPE" preference picks the branch: the order value opens the
                // share screen, and anything else sets the status flag.
                if (PreferencesUtils.getString(this, "PAY_TYPE").equals("订单")) {
                    Intent intent = new Intent();
                    // Forwards the stored "id" preference to the share screen as its "id" extra.
                    intent.putExtra("id", PreferencesUtils.getString(this, "id"));
                    intent.setClass(this, PayShareAty.class);
                    this.startActivity(intent);

                } else {
                    Constant.MY_INFO_STATUS = true;
                }

            }
            // Runs after both success and failure: it closes each payment-related screen, then
            // this one.
            AppManager.getInstance().killActivity(DaiFuKuanActivity.class);
            AppManager.getInstance().killActivity(PayOrderActivity.class);
            AppManager.getInstance().killActivity(PayActivity.class);
            AppManager.getInstance().killActivity(BiddenAcitivity.class);
            AppManager.getInstance().killActivity(RiseAcitivity.class);
            finish();
        }
    }
}
