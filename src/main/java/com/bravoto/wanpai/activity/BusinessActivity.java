/*
 * Shows a screen that does nothing but close when its back button is tapped.
 */
package com.bravoto.wanpai.activity;

import android.view.View;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;

import org.xutils.view.annotation.Event;

/**
 * 作用：商家合作（只有标题和返回）
 */
public class BusinessActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_business;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    /**
     * Bound only to R.id.back.
     */
    @Event(R.id.back)
    private void onViewClick(View view) {
        finish();
    }
}
