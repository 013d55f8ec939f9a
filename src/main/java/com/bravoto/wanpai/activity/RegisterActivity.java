/*
 * First step of registration, which checks a phone number with a texted code before moving on.
 * tv_send texts a code through BaseActivity's sendSms once checkPhone accepts the number. tv_next
 * checks the number and the code, then next posts user.sms.check, and on responseCode "0" opens
 * NextActivity with the phone number and the server's successToken.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.util.UrlCollect;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：注册第一步，手机号和短信验证码；第二步是NextActivity
 */
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(value = {R.id.back, R.id.tv_send, R.id.tv_next})
    private void onViewClick(View view) {
        // The number is read before the switch, so it is read again on every click, including
        // back, and always reflects the current field.
        String phone = et_phone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_send:
                if (checkPhone(phone, "请输入手机号")) {
                    sendSms(phone);
                }
                break;
            case R.id.tv_next:
                // A rejected number stops here, so the code field is checked only once the number
                // has passed checkPhone.
                if (!checkPhone(phone, "请输入手机号")) {
                    break;
                }
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    showShortToast("请输入验证码");
                } else {
                    next(phone);
                }
                break;
        }
    }

    /**
     * phone is final so the callback can put it into the intent; the code is read again from the
     * field at send time rather than passed in.
     */
    private void next(final String phone) {
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.sms.check");
        params.put("phone", phone);
        params.put("verifyCode", et_code.getText().toString().trim());
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        // The successToken from this reply goes to NextActivity as the token
                        // extra, alongside the phone number.
                        intent.putExtra("token", jsonObject.getString("successToken"));
                        intent.setClass(RegisterActivity.this, NextActivity.class);
                        // This screen is not finished, so going back from NextActivity returns to
                        // it with the fields still filled.
                        startActivity(intent);
                    } else {
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
                showShortToast("请求失败");
            }
        });
    }
}
