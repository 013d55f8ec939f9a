/*
 * Shows the user's gold balance and a list of gold records. The balance comes from the gold extra
 * and is shown only when non-empty; initData posts user.gold.coin.list with the user id and token
 * and fills the RecyclerView from the GoldBean that Gson parses. LoadingTip reports the load, and
 * its reload callback calls initData again. A tap on tv_get_gold opens AdDetailsAty with a fixed
 * page address.
 */
package com.bravoto.wanpai.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.adapter.GoldRecyclerAdapter;
import com.bravoto.wanpai.bean.GoldBean;
import com.bravoto.wanpai.ui.mine.AdDetailsAty;
import com.bravoto.wanpai.util.UserUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

public class GoldActivity extends BaseActivity implements View.OnClickListener, LoadingTip.onReloadListener {
    private RecyclerView gold_recyclerview;
    private GoldRecyclerAdapter adapter;
    private TextView tv_gold;
    private String gold;
    private ImageView back;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @Override
    public int getLayoutId() {
        return R.layout.activity_gold;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initPresenter() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingtip.setOnReloadListener(this);
        gold = getIntent().getStringExtra("gold");
        initView2();
    }

    private void initView2() {
        gold_recyclerview = (RecyclerView) findViewById(R.id.gold_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        gold_recyclerview.setLayoutManager(linearLayoutManager);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
        if (!TextUtils.isEmpty(gold)){
            tv_gold.setText(gold);
        }

        initData();

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        // Each load builds a new client with a 10 second timeout and sends the user's id and token
        // from UserUtil.
        params.put("command","user.gold.coin.list");
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // responseCode "0" shows finish even when the list inside is empty. Any other
                    // code shows the empty state rather than an error; only a JSONException or a
                    // network failure shows error.
                    if(TextUtils.equals(jsonObject.getString("responseCode"),"0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Log.i("GoldActivity",s);
                        Gson gson = new Gson();
                        // The whole body is parsed again, this time by Gson into GoldBean. Its
                        // gold info list goes to a new adapter on every load, which replaces the
                        // previous one.
                        GoldBean goldBean = gson.fromJson(s, GoldBean.class);

                        List<GoldBean.GoldInfoModelListBean> goldInfoModelList = goldBean.getGoldInfoModelList();

                        adapter = new GoldRecyclerAdapter(GoldActivity.this,goldInfoModelList);
                        gold_recyclerview.setAdapter(adapter);

                    }else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Bound through the xUtils Event annotation, unlike back, which initView2 binds with
     * setOnClickListener.
     */
    @Event(value = {R.id.tv_get_gold})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_gold:
                Bundle bundle = new Bundle();
                // The page address travels under the key url in a Bundle passed to the
                // startActivity helper that takes a class and a Bundle.
                bundle.putString("url", "http://auction.example/useGold/index.html");
                startActivity(AdDetailsAty.class, bundle);

                break;
        }
    }

    @Override
    public void reload() {
        initData();
    }
}
