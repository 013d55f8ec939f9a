/*
 * Resets the account password using a phone number passed in the launching intent, a texted
 * verification code and a new password. The tv_send button asks BaseActivity's sendSms to text the
 * code. The tv_save button validates both fields and calls reset, which posts the
 * user.password.reset command and closes the screen when the server answers responseCode "0". The
 * phone number is read once in onCreate and reused by both requests.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.util.UiUtils;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.utils.MD5Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：修改登录密码（短信验证码 + 新密码）
 */
public class LoginPassWordTwoActivity extends BaseActivity {

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_password)
    EditText et_password;
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null or empty. The label is then left as laid out, but the value is still
        // sent as it is by sendSms and reset.
        phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            tv_phone.setText(UiUtils.getPhone(phone));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loginpasswordtwo;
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
                showProgressContent();
                sendSms(phone);
                break;
            case R.id.tv_save:
                // Both inputs are trimmed, so spaces around the new password are dropped before
                // hashing. The code is checked first, so when both fields are empty only the code
                // prompt shows.
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showShortToast("请输入验证码");
                } else if (TextUtils.isEmpty(password)) {
                    showShortToast("请输入新密码");
                } else {
                    reset(code, password);
                }
                break;
        }
    }

    private void reset(String code, String password) {
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.password.reset");
        params.put("phone", phone);
        params.put("verifyCode", code);
        // Only the MD5 digest of the trimmed password is sent, never the typed text.
        params.put("password", MD5Tools.md5(password));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Progress is removed before parsing, so a body that is not valid JSON only logs
                // the exception and leaves the screen open with no toast.
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        showShortToast("密码修改成功");
                        finish();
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
