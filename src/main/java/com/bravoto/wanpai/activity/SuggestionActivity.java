/*
 * Collects a contact phone and feedback text and posts them with the "user.opinion.back.save"
 * command. onCreate binds the views and prefills the phone from the "phone" preference; the upload
 * button runs upload, which checks in order for an empty phone, a phone that UiUtils.isMobile
 * rejects, and empty content, showing the first failing message and sending nothing. On reply code
 * "0" it toasts success and finishes; otherwise it shows the server's errorMsg.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.util.UiUtils;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.PreferencesUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import com.bravoto.wanpai.util.UrlCollect;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView2 must run first, since it assigns et_phone before the prefill.
        initView2();
        et_phone.setText(PreferencesUtils.getString(this,"phone"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }
    /**
     * Only the back button is bound here; the upload button is wired through onClick.
     */
    @Event(R.id.back)
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    private TextView tv_upload;
    private EditText et_phone;
    private EditText et_content;

    private void initView2() {
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_upload.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_content = (EditText) findViewById(R.id.et_content);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_upload:
                upload();
                break;
        }
    }
    private void upload() {
        // Checks run on trimmed text, and the same trimmed values are the ones sent.
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
        } else if (!UiUtils.isMobile(et_phone.getText().toString().trim())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
        } else {
            // The progress view is closed in both callbacks.
            showProgressContent();
            FinalHttp finalHttp = new FinalHttp();
            // Timeout of 10000 ms for the upload.
            finalHttp.configTimeout(10000);
            AjaxParams params = new AjaxParams();
            params.put("command","user.opinion.back.save");
            // The phone is sent as "contactMode" and the feedback text as "context".
            params.put("contactMode", et_phone.getText().toString().trim());
            params.put("context", et_content.getText().toString().trim());
            String user = UserUtil.getUserId(this);
            params.put("userId",user);
            String token = UserUtil.getToken(this);
            params.put("token",token);
            finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // Closed before parsing, so a bad body still clears the progress view.
                    removeProgressContent();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                            Toast.makeText(SuggestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // If the reply lacks "errorMsg", getString throws, the catch only
                            // prints the stack, and the user sees no message.
                            Toast.makeText(SuggestionActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    removeProgressContent();
                    // Any transport failure shows a generic failure toast and keeps the typed text
                    // for another try.
                    Toast.makeText(SuggestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
