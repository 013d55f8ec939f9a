/*
 * Changes the account phone number in two server steps driven by ApiTool callbacks. tv_save
 * verifies the new number and code with user.sms.check, and on success passes the returned
 * successToken, the number and the code to Courier2.updatePhone. The completion labelled
 * user.setting.phone stores the number in preferences, sets Constant.MY_INFO_STATUS_set and closes
 * the screen. Both steps report back through onComplete, which dispatches on the method string.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.net.ApiTool;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UiUtils;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 作用：修改手机号（新手机号 + 短信验证码，再由Courier2.updatePhone提交）
 */
public class RevisePhoneOneActivity extends BaseActivity {

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    /**
     * Both values are kept in fields because onComplete needs them after the first request
     * returns, to pass on to updatePhone.
     */
    private String newPhone, code;
    private Courier2 courier2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courier2 = new Courier2();
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            tv_phone.setText("当前手机号：" + UiUtils.getPhone(phone));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_revisephoneone;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(value = {R.id.back, R.id.tv_send, R.id.tv_save})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_send:
                // The private checkPhone also stores the trimmed field in newPhone, so it must run
                // before sendSms or before the check request reads that field.
                if (checkPhone()) {
                    showProgressContent();
                    sendSms(newPhone);
                }
                break;
            case R.id.tv_save:
                if (!checkPhone()) {
                    break;
                }
                code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showShortToast("请输入验证码");
                } else {
                    showProgressContent();
                    final RequestParams param = new RequestParams(UrlCollect.HOST);
                    param.addBodyParameter("command", "user.sms.check");
                    param.addBodyParameter("phone", newPhone);
                    param.addBodyParameter("verifyCode", code);
                    // The method label passed here is the key that onComplete switches on, and
                    // this activity is the callback target.
                    new ApiTool().postApi(param, this, "user.sms.check");
                }
                break;
        }
    }

    private boolean checkPhone() {
        newPhone = et_phone.getText().toString().trim();
        // Delegates to BaseActivity's two-argument checkPhone with a prompt that names the new
        // number.
        return checkPhone(newPhone, "请输入新手机号");
    }

    @Override
    public void onComplete(RequestParams params, String result, String method) {
        super.onComplete(params, result, method);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
        String responseCode = map.get("responseCode");
        if (TextUtils.equals(responseCode, "0")) {
            switch (method) {
                // Progress stays up here because the chain continues with updatePhone.
                case "user.sms.check":
                    courier2.updatePhone(newPhone, map.get("successToken"), code, this);
                    break;
                case "user.setting.phone":
                    removeProgressContent();
                    // The new number replaces the phone entry in preferences only after the server
                    // confirms the change.
                    PreferencesUtils.putString(this, "phone", newPhone);
                    Constant.MY_INFO_STATUS_set = true;
                    showShortToast("手机号修改成功");
                    finish();
                    break;
            }
        } else if (TextUtils.equals(responseCode, "9003")) {
            removeProgressContent();
            Config.setLoginState(false);
            startActivity(LoginActivity.class);
        } else {
            removeProgressContent();
            showShortToast(map.get("errorMsg"));
        }
    }

    @Override
    public void onException(Throwable ex, RequestParams params) {
        super.onException(ex, params);
        // A transport failure in either step ends the flow with a generic toast.
        removeProgressContent();
        showShortToast("请求失败");
    }
}
