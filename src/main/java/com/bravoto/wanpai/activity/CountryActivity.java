/*
 * Loads the area list with the config.area.list command, which sends no user id, and shows each
 * area as its country, city and area joined. The load starts once in onCreate and again from the
 * LoadingTip's reload. A tap starts EditAddressActivity with that area's four fields and closes
 * this picker.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.utils.JSONUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 作用：选择所在地区，选中后回到编辑地址（EditAddressActivity读"country"、"city"、"area"、"id"）
 */
public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingTip.onReloadListener {

    @ViewInject(R.id.loadingtip)
    LoadingTip loadingtip;
    @ViewInject(R.id.lv_area)
    ListView lv_area;
    /**
     * Holds the parsed area maps, in the same order as the rows; it is only set by a successful
     * load.
     */
    private ArrayList<Map<String, String>> areaList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        lv_area.setOnItemClickListener(this);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "config.area.list");
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // JSONUtils maps top-level keys to strings, so areaList arrives as JSON text and
                // is parsed again below.
                Map<String, String> map = JSONUtils.parseKeyAndValueToMap(s);
                // TextUtils.equals accepts null, so a missing responseCode also leads to the error
                // state.
                if (!TextUtils.equals(map.get("responseCode"), "0")) {
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    return;
                }
                areaList = JSONUtils.parseKeyAndValueToMapList(map.get("areaList"));
                // A null and an empty list both show the tap-to-retry empty state.
                if (areaList == null || areaList.isEmpty()) {
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                    return;
                }
                ArrayList<String> names = new ArrayList<>();
                for (Map<String, String> area : areaList) {
                    // The parts are joined with no separator, and a missing key shows up as "null"
                    // in the text.
                    names.add(area.get("country") + area.get("city") + area.get("area"));
                }
                lv_area.setAdapter(new ArrayAdapter<>(CountryActivity.this, android.R.layout.simple_list_item_1, names));
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after areaList was set, so position indexes it directly.
        Map<String, String> area = areaList.get(position);
        Intent intent = new Intent();
        intent.putExtra("country", area.get("country"));
        intent.putExtra("city", area.get("city"));
        intent.putExtra("area", area.get("area"));
        intent.putExtra("id", area.get("id"));
        // A new EditAddressActivity is started instead of a result being returned, and finish then
        // takes the picker off the back stack.
        intent.setClass(this, EditAddressActivity.class);
        startActivity(intent);
        finish();
    }

    @Event(R.id.back)
    private void onViewClick(View view) {
        finish();
    }

    @Override
    public void reload() {
        initData();
    }
}
