package com.bravoto.wanpai.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravoto.wanpai.R;
import com.bravoto.wanpai.baserx.RxManager;
import com.bravoto.wanpai.net.ApiListener;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The base of the app's screens: sets getLayoutId() as content, injects the @ViewInject fields
 * and @Event methods, joins AppManager, then calls initPresenter() and initView(). It receives
 * ApiTool replies; a failure removes the progress.
 */
public abstract class BaseActivity extends AppCompatActivity implements ApiListener {
    protected Context mContext;
    protected RxManager mRxManager;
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
        setContentView(getLayoutId());
        x.view().inject(this);
        initPresenter();
        initView();
    }

    @Override
    protected void onDestroy() {
        removeProgressContent();
        mRxManager.clear();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Covers the content with a spinner that takes the touches; a second call changes nothing. */
    public void showProgressContent() {
        if (progressContent == null) {
            progressContent = new FrameLayout(this);
            progressContent.setClickable(true);
            progressContent.setBackgroundColor(0x33000000);
            progressContent.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (progressContent.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(progressContent, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Safe when nothing is shown. */
    public void removeProgressContent() {
        if (progressContent != null && progressContent.getParent() != null) {
            ((ViewGroup) progressContent.getParent()).removeView(progressContent);
        }
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** A solid status bar in the app's colour. */
    public void SetStatusBarColor() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.app_main));
    }

    @Override
    public void onComplete(RequestParams params, String result, String method) {
    }

    @Override
    public void onError(Map<String, String> map, RequestParams params) {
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
