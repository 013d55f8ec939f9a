/*
 * Shows one city's auction schedule as swipeable pages, one liveListFrg per time slot, under a
 * TabLayout whose tabs show each slot's time and state. onCreate reads the city extra and calls
 * initData. initData posts auction.arrange.list, builds the fragments, hands them to
 * BaseFragmentAdapter, binds the tabs and selects the slot that matches the response's hour. The
 * field prePosition is shared by the initial tab colouring and the page-change listener, which
 * paints the previous tab black and the selected one red. LoadingTip shows loading, finish, empty
 * or error, and its reload callback runs initData again.
 */
package com.bravoto.wanpai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.adapter.HomeRecyclerAdapter;
import com.bravoto.wanpai.bean.ArrangeListBean;
import com.bravoto.wanpai.fragment.liveListFrg;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

public class ForecastActivity extends BaseActivity implements HomeRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener {
    @ViewInject(R.id.viewpager)
    public ViewPager viewpager;
    @ViewInject(R.id.sliding_tabs)
    public TabLayout tabLayout;
    private List<Integer> mDatas;
    private ImageView back;
    private View line1, line2, line3;
    private List<ArrangeListBean.ArrangeTimeListBean> arrangeTimeList;
    /**
     * Slots parsed from arrangeTimeList; each map is read below for the keys hour, time and state.
     */
    private ArrayList<Map<String, String>> list_data;
    /**
     * Kept across reloads, so a later initData swaps new fragments into the same adapter instead
     * of making a new one.
     */
    private BaseFragmentAdapter fragmentAdapter;
    private List<BaseFragment> mNewsFragmentList;
    private String time;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    private FinalHttp finalHttp;
    private String city;
    /**
     * Page to open after loading: the position of the slot whose hour equals the response's
     * top-level hour, or 0 if none matches.
     */
    private int index = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_forecast;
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
        // One client is reused for every load, with a 10 second timeout.
        finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        city = getIntent().getStringExtra("city");
        initData();
    }


    private void initData() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.arrange.list");
        params.put("city", city);
        params.put("day", "1");
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {
                        // The response is read twice: as JSON for responseCode, and as a flat
                        // string map from which arrangeTimeList (parsed again into a list of maps)
                        // and the top-level hour are taken.
                        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(s);
                        list_data = JSONUtils.parseKeyAndValueToMapList(map.get("arrangeTimeList"));

                        // A null list becomes an empty one, which shows the empty state and leaves
                        // the pager with no pages.
                        if (list_data == null) {
                            list_data = new ArrayList<>();
                        }
                        if (list_data.size() > 0) {
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        } else {
                            loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                        }
                        mNewsFragmentList = new ArrayList<>();
                        for (int i = 0; i < list_data.size(); i++) {
                            // Later matches overwrite earlier ones: with slot hours 10, 12, 12 and
                            // a top-level hour of 12, index ends at 2.
                            if (list_data.get(i).get("hour").equals(map.get("hour"))){
                               index = i;
                            }
                            mNewsFragmentList.add(liveListFrg.newInstance(city, list_data.get(i).get("hour"), "1", list_data.get(i).get("hour"), true));
                        }
                        // The first load creates the adapter; a reload passes the new fragments to
                        // setFragments, which removes the old ones from the FragmentManager first.
                        if (fragmentAdapter == null) {
                            fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mNewsFragmentList);
                        } else {
                            fragmentAdapter.setFragments(getSupportFragmentManager(), mNewsFragmentList);
                        }
                        //TabLayout移除所有的tab，
                        tabLayout.removeAllTabs();
                        viewpager.setAdapter(fragmentAdapter);

                        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) below
                        // finds a tab for every slot; the custom views can only be set after this
                        // call.
                        tabLayout.setupWithViewPager(viewpager);
                        for (int i = 0; i < list_data.size(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.setCustomView(R.layout.item_page_time);
                            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                            TextView textView2 = (TextView) tab.getCustomView().findViewById(R.id.tab_text2);

                            textView.setText(list_data.get(i).get("time"));
                            textView2.setText(list_data.get(i).get("state"));
                            // Tab 0 starts red to match prePosition, which also starts at 0; the
                            // listener relies on this pairing to know which tab to paint black.
                            if (i == 0) {
                                textView.setTextColor(Color.RED);
                                textView2.setTextColor(Color.RED);
                            }
                            // Known state codes replace the raw code set just above with a label:
                            // "0" upcoming, "1" in auction, "2" ended. Any other value keeps the
                            // raw text.
                            switch (list_data.get(i).get("state")) {
                                case "0":
                                    textView2.setText("即将开拍");
                                    break;
                                case "1":
                                    textView2.setText("拍卖中");
                                    break;
                                case "2":
                                    textView2.setText("拍卖结束");
                                    break;

                            }
                        }
                        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // prePosition still holds the previously selected page at this
                                // point, so that tab goes back to black before prePosition moves
                                // to the new position.
                                TabLayout.Tab tab_pre = tabLayout.getTabAt(prePosition);
                                View view_pre = tab_pre.getCustomView();
                                TextView textView_pre = (TextView) view_pre.findViewById(R.id.tab_text);
                                TextView textView2_pre = (TextView) view_pre.findViewById(R.id.tab_text2);

                                textView_pre.setTextColor(Color.BLACK);
                                textView2_pre.setTextColor(Color.BLACK);
                                prePosition = position;

                                TabLayout.Tab tab = tabLayout.getTabAt(position);
                                View view = tab.getCustomView();

                                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                                TextView textView2 = (TextView) view.findViewById(R.id.tab_text2);

                                textView.setTextColor(Color.RED);
                                textView2.setTextColor(Color.RED);

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // A non-zero index fires onPageSelected: for example, index 2 turns tab 0
                        // black and tab 2 red. With index 0 the colours from the loop stay as they
                        // are.
                        viewpager.setCurrentItem(index);

                        //设置分割线
                        LinearLayout linearlayout = (LinearLayout) tabLayout.getChildAt(0);
                        // The cast relies on the TabLayout's first child being the LinearLayout
                        // that holds the tab views; SHOW_DIVIDER_MIDDLE draws shape_live only
                        // between tabs.
                        linearlayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        linearlayout.setDividerDrawable(ContextCompat.getDrawable(ForecastActivity.this, R.drawable.shape_live));
                    } else {
                        // Any responseCode other than "0" shows the error state, not the empty
                        // one.
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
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

    @Event(value = {R.id.back})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();

                break;
        }
    }

    /**
     * Index of the page whose tab is red; it starts at 0 and only onPageSelected changes it.
     */
    private int prePosition = 0;

    @Override
    public void onItemClick(View view, int postion) {
        Intent intent = new Intent();
        intent.setClass(this, DetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void reload() {
        initData();
    }

    public static class BaseFragmentAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        public BaseFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            setFragments(fm, fragmentList);
        }

        /**
         * Old fragments are removed from the FragmentManager, and executePendingTransactions runs
         * that removal at once. Only then is the new list set and notifyDataSetChanged called to
         * rebuild the pager. commitAllowingStateLoss lets this run even after state was saved. On
         * the call from the constructor the list is still the empty initial one, so nothing is
         * removed.
         */
        public void setFragments(FragmentManager fm, List<BaseFragment> fragments) {
            if (this.fragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragmentList) {
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            this.fragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the held instance, so each page is the fragment built in initData, not a new
            // one.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * A page keeps its view when the pager moves away from it: liveListFrg keeps its list
         * adapter, and only the RecyclerView it first made holds that adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
