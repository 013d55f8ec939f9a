/*
 * Changes the user's avatar in two chained requests. onCreate shows the current head image URL
 * from the intent. tv_choose opens the system gallery, and onActivityResult reads the picked image
 * fully into memory, Base64-encodes it and posts user.head.upload. When that succeeds, post is
 * called again with user.info.update carrying the returned url as headImage. Only that second
 * success sets MY_INFO_STATUS and MY_INFO_STATUS_set and closes the screen.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 作用：修改头像（系统相册选图，user.head.upload上传，user.info.update保存）
 */
public class MyHeaderSetActivity extends BaseActivity {

    /**
     * This request code is matched against the gallery pick in onActivityResult; any other result
     * is ignored.
     */
    private static final int PICK_IMAGE = 1;
    @ViewInject(R.id.iv_head)
    ImageView iv_head;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String head = getIntent().getStringExtra("user_head");
        if (!TextUtils.isEmpty(head)) {
            ImageLoader.getInstance().displayImage(head, iv_head);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_myheaderset;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(value = {R.id.back, R.id.tv_choose})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_choose:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result falls through without any request or message.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The stream is copied in 8 KB chunks until read returns -1, so the whole file,
                // whatever its size, ends up in one byte array.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                AjaxParams params = new AjaxParams();
                // NO_WRAP keeps the Base64 text on a single line, with no newlines inserted every
                // 76 characters.
                params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                post("user.head.upload", params);
            } catch (IOException e) {
                showShortToast("读取图片失败");
            }
        }
    }

    /**
     * Both steps share this method. It adds the command and the stored userId and token to
     * whatever params the caller built, so callers pass only the command-specific fields.
     */
    private void post(final String command, AjaxParams params) {
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        params.put("command", command);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Progress is cleared here even on the upload step, because the chained
                // user.info.update call shows it again.
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {
                        // The command captured by this callback decides the next step; only the
                        // upload reply is read for a url field.
                        if (command.equals("user.head.upload")) {
                            AjaxParams save = new AjaxParams();
                            save.put("nickName", "");
                            save.put("headImage", jsonObject.getString("url"));
                            post("user.info.update", save);
                        } else {
                            Constant.MY_INFO_STATUS = true;
                            Constant.MY_INFO_STATUS_set = true;
                            showShortToast("头像修改成功");
                            finish();
                        }
                    } else if (TextUtils.equals(responseCode, "9003")) {
                        // Code 9003 from either step drops the saved login state and opens
                        // LoginActivity, leaving this screen open.
                        Config.setLoginState(false);
                        startActivity(LoginActivity.class);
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
