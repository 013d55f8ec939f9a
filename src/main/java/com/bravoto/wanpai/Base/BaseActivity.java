/*
 * Provides the shared screen base: onCreate runs setup in a fixed order (join AppManager, set the
 * content, inject views, then the two subclass hooks), and onDestroy clears the RxManager and
 * leaves AppManager. A full-screen progress overlay is put on android.R.id.content when asked for.
 * The ApiListener callbacks and sendSms take it off again. Helpers cover phone checks, toasts,
 * starting screens by class and status-bar styling, and subclasses override the empty ApiListener
 * methods to handle replies.
 */
package com.bravoto.wanpai.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravoto.wanpai.R;
import com.bravoto.wanpai.baserx.RxManager;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.util.UiUtils;
import com.bravoto.wanpai.util.UrlCollect;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The base of the app's screens: sets getLayoutId() as content, injects the @ViewInject fields
 * and @Event methods, joins AppManager, then calls initPresenter() and initView(). It receives
 * ApiTool replies; a failure removes the progress.
 */
public abstract class BaseActivity extends AppCompatActivity implements ApiListener {
    /**
     * Set to this in onCreate, so subclasses and their anonymous callbacks can pass the activity
     * as a Context.
     */
    protected Context mContext;
    protected RxManager mRxManager;
    /**
     * Built on the first showProgressContent call and reused after that; it stays null until then.
     */
    private FrameLayout progressContent;

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRxManager = new RxManager();
        AppManager.getInstance().addActivity(this);
        // The content must be set before x.view().inject, because injection looks up the
        // @ViewInject ids in that layout. initPresenter and initView therefore run with the
        // injected fields already filled.
        setContentView(getLayoutId());
        x.view().inject(this);
        initPresenter();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the RxManager made in onCreate and drops the activity from AppManager's list, so
        // getTopActivity no longer returns it.
        mRxManager.clear();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Covers the content with a spinner that takes the touches; a second call changes nothing. */
    public void showProgressContent() {
        // setClickable(true) makes the overlay take the touches, so views below it cannot be
        // tapped while it shows. 0x33000000 is black at alpha 0x33, about 20%.
        if (progressContent == null) {
            progressContent = new FrameLayout(this);
            progressContent.setClickable(true);
            progressContent.setBackgroundColor(0x33000000);
            progressContent.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // A parent means the overlay is already attached. Skipping addView here matters because
        // adding a view that already has a parent throws IllegalStateException.
        if (progressContent.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(progressContent, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Safe when nothing is shown. */
    public void removeProgressContent() {
        // Removes the overlay through whichever parent holds it. Both null checks make this a
        // no-op before the first show and after a removal.
        if (progressContent != null && progressContent.getParent() != null) {
            ((ViewGroup) progressContent.getParent()).removeView(progressContent);
        }
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** False, after a toast, unless phone is a mobile number; emptyText is the toast for no phone. */
    public boolean checkPhone(String phone, String emptyText) {
        // TextUtils.isEmpty is true for both null and "", so either gives the emptyText toast.
        if (TextUtils.isEmpty(phone)) {
            showShortToast(emptyText);
            return false;
        } else if (!UiUtils.isMobile(phone)) {
            showShortToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /** Has the server text a code to phone (user.sms.send), then removes the progress and toasts the answer. */
    public void sendSms(String phone) {
        // A new FinalHttp is made for each call, with a 10-second timeout (10000 ms). The command
        // name travels in the "command" field of a POST to UrlCollect.HOST.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.sms.send");
        params.put("phone", phone);
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The overlay is removed on both outcomes, so a caller may show it before calling
                // sendSms.
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // responseCode "0" means sent; any other code toasts the server's errorMsg. A
                    // body that is not JSON, or lacks these keys, only prints the stack trace and
                    // shows no toast.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        showShortToast("验证码已发送");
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

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Lets the content draw under a translucent status bar. */
    public void SetTranslanteBar() {
        // With this flag the window lays out under the status bar, so the layout must leave room
        // for it itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** A solid status bar in the app's colour. */
    public void SetStatusBarColor() {
        // The translucent flag is cleared first because setStatusBarColor has no effect on a
        // window with FLAG_TRANSLUCENT_STATUS. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the
        // colour to be drawn, and setStatusBarColor exists from API 21.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_main));
    }

    /**
     * Left empty here; subclasses override it to read a successful reply.
     */
    @Override
    public void onComplete(RequestParams params, String result, String method) {
    }

    @Override
    public void onError(Map<String, String> map, RequestParams params) {
        // Errors, exceptions and cancellations take the overlay down so the screen is not left
        // blocked. onComplete and onExceptionType leave that to subclasses.
        removeProgressContent();
    }

    @Override
    public void onException(Throwable ex, RequestParams params) {
        removeProgressContent();
    }

    @Override
    public void onExceptionType(Throwable ex, RequestParams params, String type) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        removeProgressContent();
    }
}
