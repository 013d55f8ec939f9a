/*
 * Edits the nickname: takes the current name from the "name" extra, shows it in an editable field
 * with a clear button, and on save posts "user.info.update" with every space removed. On code "0"
 * it stores the new name under the "nickName" preference, sets both Constant info flags so
 * SettingActivity refetches the profile on resume, and finishes. Other codes show the server's
 * errorMsg.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.PreferencesUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import com.bravoto.wanpai.util.UrlCollect;

public class UserNameActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView2, which puts this value into et_name; a missing extra leaves the
        // field empty.
        name = getIntent().getStringExtra("name");
        initView2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_username;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    private ImageView back;
    private TextView tv_save;
    private ImageView iv_close;
    private EditText et_name;
    private String name;

    private void initView2() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(name);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save://确定
                save();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_close:
                // The clear button only empties the field; nothing is sent.
                et_name.setText("");
                break;
        }
    }

    private void save() {
        // replaceAll removes every plain space, including inner ones, so "a b" is saved as "ab"
        // and input of only spaces is rejected; tabs are not removed.
        if (TextUtils.isEmpty(et_name.getText().toString().replaceAll(" ",""))) {
            Toast.makeText(UserNameActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else {
            FinalHttp finalHttp = new FinalHttp();
            finalHttp.configTimeout(10000);
            AjaxParams params = new AjaxParams();
            params.put("command","user.info.update");
            // Final so the callback stores the same space-free name that was sent.
            final String name = et_name.getText().toString().replaceAll(" ","");
            params.put("nickName", name);
            // The head image is sent as an empty string together with the new nickname.
            params.put("headImage", "");
            String user = UserUtil.getUserId(this);
            params.put("userId",user);
            String token = UserUtil.getToken(this);
            params.put("token",token);
            finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        if (TextUtils.equals(jsonObject.getString("responseCode"),"0")){
                            PreferencesUtils.putString(UserNameActivity.this, "nickName", name);
                            Toast.makeText(UserNameActivity.this,"用户名修改成功",Toast.LENGTH_SHORT).show();
                            // MY_INFO_STATUS_set is the flag SettingActivity.onResume reads to
                            // reload the profile.
                            Constant.MY_INFO_STATUS = true;
                            Constant.MY_INFO_STATUS_set = true;
                            finish();
                        }else{
                            // If the reply lacks "errorMsg", getString throws and the catch below
                            // only prints the stack.
                            Toast.makeText(UserNameActivity.this,jsonObject.getString("errorMsg"),Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }
}
