/*
 * Fills the about screen with the app's label and 版本号 followed by the installed package's
 * versionName; a click on the back view finishes the activity.
 */
package com.bravoto.wanpai.ui.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：关于（应用名称和版本号）
 */
public class AboutAty extends BaseActivity {

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_version)
    TextView tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both text views are used straight after super.onCreate, so that call must already have
        // set the layout and bound the annotated views.
        tv_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            tv_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_about;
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
