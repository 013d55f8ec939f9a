/*
 * Shows the signed-in user's profile on a settings screen and routes to the screens that edit
 * name, head image, phone and password, plus a version check and logout. On creation it binds the
 * views, then posts a "user.person.center" command and fills the name, phone and avatar from the
 * parsed reply, keeping the result in userInfoModelBean. The edit clicks first check that bean; if
 * it or the needed field is missing, the click refetches instead of navigating, so the user must
 * tap again. onResume refetches only when the shared Constant.MY_INFO_STATUS_set flag is set
 * (UserNameActivity sets it after a save), then clears it. The version check reports back through
 * checkVerssion, which closes the progress view.
 */
package com.bravoto.wanpai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.appconfig.UpdateManager;
import com.bravoto.wanpai.bean.UserInfoModel;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.ui.mine.AboutAty;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UiUtils;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.bravoto.wanpai.view.CircleImageView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import com.bravoto.wanpai.util.UrlCollect;

public class SettingActivity extends BaseActivity implements View.OnClickListener, UpdateManager.checkVersionListen {

    private ProgressDialog dialog;
    private String phone;
    private UpdateManager updateManager;//更新版本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courier2 = new Courier2();
        updateManager = new UpdateManager();
        // Registers this activity so the result of updateManager.check arrives in checkVerssion
        // below.
        updateManager.setCheckVersionListen(this);
        // Views must be bound before initData, because its success callback writes into tv_name,
        // tv_phone and icon.
        initView2();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Event({R.id.relay_forgetpass, R.id.relay_about, R.id.relay_exit})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.relay_forgetpass:
                // Changing the password needs a loaded profile with a phone; otherwise the profile
                // is requested again and nothing opens on this tap.
                if (userInfoModelBean==null||TextUtils.isEmpty(userInfoModelBean.getPhone())){
                    initData();
                    return;
                }
                Intent intent = new Intent();
                // The phone passed on comes from the "phone" preference, not from the loaded
                // profile bean checked above.
                intent.putExtra("phone", PreferencesUtils.getString(this, "phone"));
                intent.setClass(this,LoginPassWordTwoActivity.class);
                startActivity(intent);
                break;
            case R.id.relay_about://检查版本
                showProgressContent();
                // The progress view opened here stays up until checkVerssion closes it.
                updateManager.check(UrlCollect.HOST, false);
                break;
            case R.id.relay_exit://退出登陆
                showProgressContent();
                // Logout clears the stored user name with empty strings and marks the app as
                // logged out; the progress view shown is dismissed by onDestroy after finish.
                UserUtil.setUserName(SettingActivity.this, "", "");
                Config.setLoginState(false);
                finish();
                break;

        }
    }


    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    /**
     * Stays null until a reply with responseCode "0" carries a profile; the click handlers use it
     * as the gate for opening edit screens.
     */
    private UserInfoModel.UserInfoModelBean userInfoModelBean;
    private void initData() {
        // The progress view is closed in both onSuccess and onFailure.
        showProgressContent();
        FinalHttp finalHttp=new FinalHttp();
        // Timeout of 7000 ms for this request.
        finalHttp.configTimeout(7000);
        AjaxParams params=new AjaxParams();
        params.put("command","user.person.center");
        // The stored user id and token identify the session for the server.
        String user = UserUtil.getUserId(this);
        params.put("userId",user);
        params.put("token",UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Closed before parsing, so it also goes away when the reply is not valid JSON.
                removeProgressContent();
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // The code is compared as a string: "0" fills the screen, "9003" sends the
                    // user to log in, and any other code changes nothing visible.
                    if (TextUtils.equals(jsonObject.getString("responseCode"),"0")){
                        Log.i("MineFragment", s);
                        Gson g = new Gson();
                        // Gson maps the whole reply; the nested profile bean may still be null,
                        // which the check below handles.
                        UserInfoModel userInfoModel = g.fromJson(s, UserInfoModel.class);
                        userInfoModelBean = userInfoModel.getUserInfoModel();
                        if (userInfoModelBean != null) {
                            String nickName = userInfoModelBean.getNickName();
                            String headImage = userInfoModelBean.getHeadImage();
                            phone = userInfoModelBean.getPhone();
                            // Empty fields leave whatever text the views already show.
                            if (!TextUtils.isEmpty(nickName)){
                                tv_name.setText(nickName);
                            }
                            if (!TextUtils.isEmpty(headImage)) {
                                ImageLoader.getInstance().displayImage(headImage, icon);
                            }
                            if (!TextUtils.isEmpty(phone)) {
                                tv_phone.setText(UiUtils.getPhone(phone));

                            }
                        }
                    }
                    else if(TextUtils.equals(jsonObject.getString("responseCode"),"9003")){
                        // On code 9003 the login state is cleared and the login screen opened;
                        // this method does not call finish.
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
                showShortToast("网络异常");
            }
        });
    }

    private RelativeLayout rl_username;
    private RelativeLayout rl_headimage;
    private RelativeLayout rl_revisephone;
    private ImageView back;
    private TextView tv_name;
    private TextView tv_phone;
    private CircleImageView icon;

    private Courier2 courier2;

    private void initView2() {
        rl_username = (RelativeLayout) findViewById(R.id.rl_username);
        rl_username.setOnClickListener(this);
        rl_headimage = (RelativeLayout) findViewById(R.id.rl_headimage);
        rl_headimage.setOnClickListener(this);
        rl_revisephone = (RelativeLayout) findViewById(R.id.rl_revisephone);
        rl_revisephone.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        icon = (CircleImageView) findViewById(R.id.circleImageView);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared; clearing it after the refetch keeps later resumes from
        // requesting the profile again.
        if (Constant.MY_INFO_STATUS_set){
            initData();
            Constant.MY_INFO_STATUS_set = false;
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rl_headimage://我的头像

                // Opening the head image editor needs a loaded non-empty image URL; otherwise the
                // profile is requested again.
                if (userInfoModelBean==null||TextUtils.isEmpty(userInfoModelBean.getHeadImage())){
                    initData();
                    return;
                }
                intent = new Intent();
                intent.putExtra("user_head", userInfoModelBean.getHeadImage());
                intent.setClass(this, MyHeaderSetActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_revisephone://修改手机号

                // Same gate as the other edits, here on the phone number passed to the
                // change-phone screen.
                if (userInfoModelBean==null||TextUtils.isEmpty(userInfoModelBean.getPhone())){
                    initData();
                    return;
                }
                intent = new Intent();
                intent.putExtra("phone",userInfoModelBean.getPhone());
                intent.setClass(this, RevisePhoneOneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_username:
                // A user whose nickname is empty cannot open the name editor; each tap refetches
                // instead.
                if (userInfoModelBean==null||TextUtils.isEmpty(userInfoModelBean.getNickName())){
                    initData();
                    return;
                }
                intent = new Intent();
                intent.putExtra("name", userInfoModelBean.getNickName());
                intent.setClass(this, UserNameActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress view left open by logout or by a request still pending when the
        // screen closes.
        removeProgressContent();
    }

    /**
     * 查询服务器版本
     */
    @Override
    public void checkVerssion(String str) {
        // The progress view closes whatever the result; AboutAty opens only when the reported
        // string is "0".
        removeProgressContent();
        if (str.equals("0"))
        startActivity(AboutAty.class);
    }
}
