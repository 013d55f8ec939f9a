/*
 * Opens the address passed as the intent extra url in a WebView inside this screen; back closes
 * it.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：在WebView中显示"url"（首页轮播图的外部链接）
 */
public class NoticeActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching a plain WebViewClient before loadUrl keeps followed links inside this WebView
        // instead of handing them to an external browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Event(R.id.back)
    private void onViewClick(View view) {
        finish();
    }
}
