/*
 * Signs a user in with phone and password through the user.login command. The input is checked
 * first: checkPhone for the number, then a non-empty password. The progress overlay then blocks
 * the screen until the reply comes. On responseCode "0" the user id and token go to UserUtil, the
 * login flags in Config and Constant are set, the phone is saved, and the screen closes.
 */
package com.bravoto.wanpai.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.MD5Tools;
import com.bravoto.wanpai.utils.PreferencesUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：登录
 */
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(value = {R.id.back, R.id.tv_login, R.id.tv_register})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
        }
    }

    private void login() {
        // Both fields are trimmed, so surrounding spaces neither fail the checks nor reach the
        // server.
        final String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // checkPhone shows its own toast, so this only returns.
        if (!checkPhone(phone, "请输入手机号")) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast("请输入密码");
            return;
        }
        // Shown only after the input passes, and both callbacks remove it.
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.login");
        params.put("phone", phone);
        // Only the MD5 digest of the password is sent, never the typed text.
        params.put("password", MD5Tools.md5(password));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        UserUtil.setUserName(LoginActivity.this, jsonObject.getString("userId"), jsonObject.getString("token"));
                        Config.setLoginState(true);
                        Constant.LOGIN_STATUS = true;
                        // The phone is saved under "phone" in preferences.
                        PreferencesUtils.putString(LoginActivity.this, "phone", phone);
                        showShortToast("登录成功");
                        // Closing returns to the screen that opened the login, for example
                        // AddressActivity after a "9003" reply.
                        finish();
                    } else {
                        showShortToast(jsonObject.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON only prints the trace; the overlay was already
                    // removed above.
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
