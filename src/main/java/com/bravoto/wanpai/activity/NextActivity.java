/*
 * Second step of registration: collects a password twice and checks that both entries are present
 * and match. It then posts a user.register request carrying the phone number and token handed over
 * in the launching intent, together with an MD5 hash of the password. On a "0" response code it
 * closes RegisterActivity through AppManager and finishes itself; any other code shows the
 * server's errorMsg.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.utils.MD5Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import com.bravoto.wanpai.util.UrlCollect;

public class NextActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_login, tv_next;
    private EditText et_usename, et_userpassword;
    private ImageView iv_close;
    /**
     * Both come from intent extras in onCreate and are sent unchanged as phone and successToken;
     * if the launcher omits an extra the field stays null.
     */
    private String token, phone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.SetTranslanteBar();
        // Extras are read before initView2, so both values are set before any click can reach
        // next().
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        phone = intent.getStringExtra("phone");
        initView2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_next;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    /**
     * Binds the two inputs and registers this activity as click handler for the next, login and
     * close views; onClick dispatches on the view id.
     */
    private void initView2() {
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        et_usename = findViewById(R.id.et_usename);
        et_userpassword = findViewById(R.id.et_userpassword);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                next();
                break;
            case R.id.tv_login:
                Intent intent = new Intent();
                // Opens LoginActivity without finishing this screen, so back returns here.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * The trimmed text of et_usename is the first password entry and et_userpassword holds the
     * confirmation; e.g. " abc " and "abc" both trim to "abc" and pass. An empty entry is reported
     * before a mismatch, because equality is checked only when both are non-empty.
     */
    private void next() {
        String password = et_usename.getText().toString().trim();
        String passwordAgain = et_userpassword.getText().toString().trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordAgain)) {
            if (TextUtils.equals(password, passwordAgain)) {
                FinalHttp finalHttp = new FinalHttp();
                finalHttp.configTimeout(10000);
                AjaxParams params = new AjaxParams();
                params.put("command", "user.register");
                params.put("phone", phone);
                // The hash from MD5Tools is sent in place of the typed text.
                params.put("password", MD5Tools.md5(password));
                params.put("successToken", token);
                finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // responseCode is compared as text; a missing key throws
                            // JSONException, which is only printed, so no toast appears.
                            if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                                Toast.makeText(NextActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                // Removing RegisterActivity before finish keeps the user from
                                // landing back on the first registration step.
                                AppManager.getInstance().killActivity(RegisterActivity.class);
                                finish();
                            } else {
                                Toast.makeText(NextActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Network errors and timeouts (the 10 s limit set above) end here with a
                        // generic toast; the inputs stay filled for another try.
                        Toast.makeText(NextActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

        }
    }
}
