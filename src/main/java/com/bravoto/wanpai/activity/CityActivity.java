/*
 * Shows the R.array.city list under the current city taken from the "city" extra. A tap saves the
 * choice under "city_now" in preferences, posts it on RxBus and closes the screen.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.baserx.RxBus;
import com.bravoto.wanpai.utils.PreferencesUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作用：切换城市，首页通过RxBus "MENU_SHOW_HIDE"收到新城市
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.lv_city)
    ListView lv_city;
    private String[] cities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "city" extra the concatenation shows "null" after the label.
        tv_city.setText("当前城市：" + getIntent().getStringExtra("city"));
        // Kept as a field so onItemClick can map a row position to its name.
        cities = getResources().getStringArray(R.array.city);
        lv_city.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lv_city.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_city;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is saved before the post and finish, so it stays stored even if nothing
        // receives the event.
        PreferencesUtils.putString(this, "city_now", cities[position]);
        RxBus.getInstance().post("MENU_SHOW_HIDE", cities[position]);
        finish();
    }

    @Event(R.id.back)
    private void onViewClick(View view) {
        finish();
    }
}
