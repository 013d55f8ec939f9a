/*
 * Shows the latitude and longitude strings handed over in the launching intent as two labelled
 * text lines; back closes it.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：显示拍品所在位置的经纬度（不带地图）
 */
public class MapActivity extends BaseActivity {

    @ViewInject(R.id.tv_latitude)
    TextView tv_latitude;
    @ViewInject(R.id.tv_longitude)
    TextView tv_longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are concatenated without a check, so a missing value is shown as the text
        // null after the label.
        tv_latitude.setText("纬度：" + getIntent().getStringExtra("latitude"));
        tv_longitude.setText("经度：" + getIntent().getStringExtra("longitude"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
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
