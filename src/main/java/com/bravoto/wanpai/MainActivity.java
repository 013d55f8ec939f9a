/*
 * Switches three tab fragments in R.id.fl_main by index 0 to 2. Each fragment is looked up by the
 * tag "tab" + index and created only when the tag is missing, so a chosen tab keeps its fragment
 * and its state. current holds the fragment on show, so only that one is hidden when another tab
 * is chosen.
 */
package com.bravoto.wanpai;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.fragment.MineFragment;
import com.bravoto.wanpai.fragment.OrderFragment;
import com.bravoto.wanpai.ui.home.HomeFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The app's home: bottom tabs 首页, 订单 and 我的; each tab's fragment is added when first chosen,
 * then shown and hidden.
 */
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.tv_tab_home)
    TextView tv_tab_home;
    @ViewInject(R.id.tv_tab_order)
    TextView tv_tab_order;
    @ViewInject(R.id.tv_tab_mine)
    TextView tv_tab_mine;

    /**
     * The order matches select's index: 0 home, 1 order, 2 mine.
     */
    private TextView[] tabs;
    /**
     * Null until the first select, so that first call has nothing to hide.
     */
    private Fragment current;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        tabs = new TextView[]{tv_tab_home, tv_tab_order, tv_tab_mine};
        select(0);
    }

    @Event({R.id.tv_tab_home, R.id.tv_tab_order, R.id.tv_tab_mine})
    private void onTabClick(View view) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches the clicked view by identity against the injected tab views.
            if (tabs[i] == view) {
                select(i);
            }
        }
    }

    private void select(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // For example, index 1 gives the tag "tab1".
        Fragment fragment = fm.findFragmentByTag("tab" + index);
        if (fragment == null) {
            // Index 0 makes HomeFragment, 1 makes OrderFragment, and any other index makes
            // MineFragment.
            fragment = index == 0 ? new HomeFragment() : index == 1 ? new OrderFragment() : new MineFragment();
            transaction.add(R.id.fl_main, fragment, "tab" + index);
        }
        // Choosing the tab already shown skips the hide, so the fragment stays visible.
        if (current != null && current != fragment) {
            transaction.hide(current);
        }
        transaction.show(fragment).commit();
        current = fragment;
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab's text turns 0xFFFEA01C and the others 0xFF666666.
            tabs[i].setTextColor(i == index ? 0xFFFEA01C : 0xFF666666);
        }
    }
}
