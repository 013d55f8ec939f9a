/*
 * Home screen for a city: it gets the device's first location fix, takes its city (or a fixed
 * default city when none is given), and requests that city's auction time-slot list and banner
 * list. Both answers come back through onComplete, told apart by method name. The slot list
 * becomes one child list page per slot, with custom tabs and an orange highlight on the selected
 * tab; the banner list fills a looping banner with an indicator. A city event from RxBus,
 * pull-to-refresh and the reload tip each fetch again. App-bar offset changes turn swipe refresh
 * on or off and pass a "scroll load" flag to an optional listener and over RxBus.
 */
package com.bravoto.wanpai.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.BaseFragment;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.CityActivity;
import com.bravoto.wanpai.activity.ForecastActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.appconfig.AppConstant;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.appconfig.UpdateManager;
import com.bravoto.wanpai.baserx.RxBus;
import com.bravoto.wanpai.bean.HomeViewPagerBean;
import com.bravoto.wanpai.dialog.DialogSign;
import com.bravoto.wanpai.fragment.liveListFrg;
import com.bravoto.wanpai.interfaces.HomeInerfaces;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.InitView;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.functions.Action1;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * Acts as the loading tip's reload handler and the swipe layout's refresh handler, so both the
 * error tip and the pull gesture end in requestDataFromNet.
 */
public class HomeFragment extends BaseFragment implements LoadingTip.onReloadListener ,SwipeRefreshLayout.OnRefreshListener{


    @ViewInject(R.id.sliding_tabs)
    public TabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    public ViewPager viewpager;
    @ViewInject(R.id.appbar)
    public AppBarLayout appbar;
    @ViewInject(R.id.linlay_tab)
    public LinearLayout linlay_tab;

    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;

    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.viewpager2)
     LoopViewPager viewpager2;

    //下拉刷新组件
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeLayout;

    @ViewInject(R.id.relay_top)
    public RelativeLayout relay_top;

    public LocationClient mLocationClient = null;
    /**
     * Location client that is actually started; the listener stops it as soon as the first usable
     * fix arrives.
     */
    private LocationClient mLocClient;

    private HomeFragmentAdapter fragmentAdapter;
    private HomeBannerAdapter bannerAdapter;
    private scrollLoadMoreListener scrollLoadMoreListener;
    /**
     * Shared listener that hands the first non-null fix to mHandler as a what=1 message.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Set to the last slot whose "hour" equals the response's top-level "hour". For example, slot
     * hours 10, 12 and 14 with a top-level hour of 12 give index 1.
     */
    private int index = 0;//跳到几号tab
    /**
     * Tab that currently shows the orange highlight. It must match the highlighted tab, because
     * onPageSelected turns this tab black before it highlights the new one.
     */
    private int prePosition =0;
    /**
     * Stays empty until a fix, a city event or a refresh sets it; it is the city sent with both
     * requests.
     */
    private String mcity="";
    /**
     * Last value posted on AppConstant.scroll_loadmore. It starts true, so the first fully
     * expanded or partly collapsed state posts false; after that, only a change posts again.
     */
    private boolean isscroll_load =true;
    private List<BaseFragment> mNewsFragmentList;
    private HomeInerfaces homeinerfaces;
    /**
     * One map per time slot, with keys such as "hour", "time" and "state", parsed from the
     * response's arrangeTimeList.
     */
    private ArrayList<Map<String, String>> list_data;


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void requestData() {

    }

    @Override
    protected void initView() {
        // requestDataFromNet and the sign-in click both go through this object, so they depend on
        // it being created here.
        homeinerfaces=new HomeInerfaces();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UpdateManager.checkUpdate(UrlCollect.HOST, false);
        loadingtip.setOnReloadListener(this);

        mLocationClient = new LocationClient(getActivity());
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        initLocation();
        // The loading tip stays up until onComplete or onExceptionType for the slot list replaces
        // it.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);


        // A city string sent under this event name is saved as the current city and shown in the
        // label. prePosition goes back to 0 because the rebuilt tabs start with tab 0 highlighted,
        // and then both lists are fetched again.
        mRxManager.on("MENU_SHOW_HIDE", new Action1<String>() {
            @Override
            public void call(String city) {
                PreferencesUtils.putString(getActivity(),"city_now",city);
                tv_city.setText(city);
                mcity=city;
                prePosition=0;
                requestDataFromNet();
            }
        });


        //初始化Swipe
        swipeLayout.setSize(AutoUtils.getPercentHeightSize(100));
        swipeLayout.setColorSchemeResources(R.color.red, R.color.blue, R.color.app_main, R.color.green);
        // The refresh spinner travels down to 300 units, scaled for the screen by AutoUtils,
        // before it settles.
        swipeLayout.setProgressViewEndTarget(true, AutoUtils.getPercentHeightSize(300));
        swipeLayout.setOnRefreshListener(this);

        // The top area's height is 606 units, scaled for the screen by AutoUtils; relay_top's
        // parent must be a CollapsingToolbarLayout for this cast to work.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) relay_top.getLayoutParams();
        params.height = AutoUtils.getPercentHeightSize(606);
        relay_top.setLayoutParams(params);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the bar is fully expanded. Pull-to-refresh is allowed only
                // in this state, so the gesture doesn't clash with collapsing the bar.
                if (verticalOffset == 0) {
                    //展开状态
                    swipeLayout.setEnabled(true);
                    // The optional listener is called on every offset callback, while the RxBus
                    // post below fires only when isscroll_load changes.
                    if (scrollLoadMoreListener!=null){
                        scrollLoadMoreListener.scrollLoad(false);
                    }
                    if (isscroll_load){
                        isscroll_load=false;
                        RxBus.getInstance().post(AppConstant.scroll_loadmore,false);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    //折叠状态
                    swipeLayout.setEnabled(false);
                    // Fully collapsed means the offset has reached the whole scroll range: with a
                    // range of 300, an offset of -300 lands here and -150 falls to the partly
                    // collapsed branch.
                    if (scrollLoadMoreListener!=null){
                        scrollLoadMoreListener.scrollLoad(true);
                    }
                    if (!isscroll_load){
                        isscroll_load=true;
                        RxBus.getInstance().post(AppConstant.scroll_loadmore,true);
                    }
                } else {
                    //中间状态
                    swipeLayout.setEnabled(false);
                    if (scrollLoadMoreListener!=null){
                        scrollLoadMoreListener.scrollLoad(false);
                    }
                    if (isscroll_load){
                        isscroll_load=false;
                        RxBus.getInstance().post(AppConstant.scroll_loadmore,false);
                    }
                }
            }
        });
    }
    /**
     * The listener may stay null; every call site checks for that first.
     */
    public void setScrollLoadMoreListener(HomeFragment.scrollLoadMoreListener scrollLoadMoreListener){
        this.scrollLoadMoreListener=scrollLoadMoreListener;
    }

    private void initLocation() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        // Fixes are reported in Baidu's bd09ll latitude/longitude coordinate system.
        option.setCoorType("bd09ll");
        option.disableCache(true);
        // Scan span is in milliseconds, so a new fix is requested every second while the client
        // runs; only the first fix is used, and the client is stopped once it has come.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Set once the first fix has been passed on; nothing in this class clears it, so later
     * callbacks are ignored.
     */
    private boolean isLocation;
    /**
     * Location callbacks are not handled here. Each fix is posted to mHandler, and the label
     * update and requests run on the thread whose looper that handler was built on.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location

            if (location != null && !isLocation) {
                Message message = new Message();
                message.what = 1;
                message.obj = location;
                mHandler.sendMessage(message);
                isLocation = true;
                // Stopping here ends the one-second polling set in initLocation, since only one
                // fix is needed.
                mLocClient.stop();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }


    @Override
    public void reload() {
        // Unlike onRefresh, this keeps mcity and prePosition as they are and only shows the
        // loading state before fetching again.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        requestDataFromNet();
    }

    @Override
    public void onRefresh() {
        // With no city known yet, a fixed default city is used so the request is never sent with
        // an empty city.
        if (TextUtils.isEmpty(mcity)){
            mcity="天津市";
        }
        tv_city.setText(mcity);
        prePosition = 0;
        requestDataFromNet();
    }

    @Override
    public void onExceptionType(Throwable ex, RequestParams params, String method) {
        super.onExceptionType(ex, params, method);
        removeProgressContent();
        // Only a failed slot-list request changes the page, showing the error tip and hiding the
        // tabs. A failed banner or sign-in request only removes the progress view.
        if (method.equals("auction.arrange.list")) {
            loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
            swipeLayout.setRefreshing(false);
            viewpager.setVisibility(View.GONE);
            linlay_tab.setVisibility(View.GONE);
            appbar.setExpanded(true);
        }

    }



    @Override
    public void onComplete(RequestParams params, String result, String method) {
        super.onComplete(params, result, method);
        // Results can arrive after the fragment is detached; without this check, the getActivity()
        // calls below would get null.
        if (getActivity() == null) return;
        if (method.equals("user.sign.in")){
            removeProgressContent();
            try {
                JSONObject jsonObject=new JSONObject(result);
                // Sign-in success is judged by the errorMsg text matching a fixed success string,
                // not by a code. The "count" value goes into the dialog.
                if (TextUtils.equals(jsonObject.getString("errorMsg"),"成功")){
                    DialogSign dialogSign=new DialogSign(getActivity(),jsonObject.getString("count"));
                    InitView.initCenterDialog2(dialogSign);
                    dialogSign.show();
                    Constant.MY_INFO_STATUS=true;

                }else{
                    Toast.makeText(getActivity(),jsonObject.getString("errorMsg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //轮播图
        if (method.equals("auction.banner.list")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("responseCode");
                Gson gson = new Gson();
                // A responseCode of "0" means success. A null or empty banner list leaves the
                // current banner unchanged.
                if (TextUtils.equals(code, "0")) {
                    HomeViewPagerBean homeViewPagerBean = gson.fromJson(result, HomeViewPagerBean.class);
                    List<HomeViewPagerBean.BannerInfoListBean> bannerList = homeViewPagerBean.getBannerInfoList();
                    if (bannerList != null && bannerList.size() > 0) {
                        setBanner(bannerList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (method.equals("auction.arrange.list")) {
            swipeLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("responseCode");
                if (TextUtils.equals(code, "0")) {
                    // The top level is read into a string map, and its arrangeTimeList value is
                    // parsed again into one map per slot.
                    Map<String, String> maps=JSONUtils.parseKeyAndValueToMap(result);
                    list_data = JSONUtils.parseKeyAndValueToMapList(maps.get("arrangeTimeList"));
                    // Replacing null with an empty list sends a missing list down the same
                    // empty-state branch below.
                    if (list_data == null) {
                        list_data = new ArrayList<>();
                    }
                    if (list_data != null && list_data.size() > 0) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        viewpager.setVisibility(View.VISIBLE);
                        linlay_tab.setVisibility(View.VISIBLE);
                        mNewsFragmentList = new ArrayList<>();

                        for (int i = 0; i < list_data.size(); i++) {
                            if (list_data.get(i).get("hour").equals(maps.get("hour"))){
                                index=i;
                            }
                            // Each page gets the current city and the slot's hour; a new list of
                            // pages is built on every load.
                            mNewsFragmentList.add(liveListFrg.newInstance(mcity,list_data.get(i).get("hour"),"0",list_data.get(i).get("hour"),false));
                        }
                        // The adapter is created once and later given the new pages, so the
                        // ViewPager keeps the same adapter across reloads.
                        if (fragmentAdapter==null){
                            fragmentAdapter = new HomeFragmentAdapter(getChildFragmentManager(), mNewsFragmentList);
                        }else{
                            fragmentAdapter.setFragments(getChildFragmentManager(),mNewsFragmentList);
                        }
                        // Old page listeners and tabs are cleared before setupWithViewPager adds its own
                        // listener and one tab per page. That makes getTabAt(i) valid for every i
                        // below list_data.size(), and the listener added below runs once per change.
                        viewpager.clearOnPageChangeListeners();
                        tabLayout.removeAllTabs();
                        viewpager.setAdapter(fragmentAdapter);
                        tabLayout.setupWithViewPager(viewpager);

                        //多列表tab
                        for (int i = 0; i < list_data.size(); i++) {
                            // Each tab gets a two-line custom view: the slot time above and a
                            // state label below.
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.setCustomView(R.layout.item_page_time);
                            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                            TextView title2 = (TextView) tab.getCustomView().findViewById(R.id.tab_text2);
                            title.setText(list_data.get(i).get("time"));
                            title2.setText(list_data.get(i).get("state"));
                            // Only tab 0 starts orange, which matches prePosition being 0 when the
                            // tabs are rebuilt.
                            if (i==0){
                                title.setTextColor(0xFFFEA01C);
                                title2.setTextColor(0xFFFEA01C);
                            }
                            // States "2" and "3" both read as ended. Any other value keeps the raw
                            // state text set just above.
                            switch (list_data.get(i).get("state")){
                                case "0":
                                    title2.setText("即将开拍");
                                    break;
                                case "1":
                                    title2.setText("拍卖中");
                                    break;
                                case "2":
                                    title2.setText("拍卖结束");
                                    break;
                                case "3":
                                    title2.setText("拍卖结束");
                                    break;
                            }
                        }

                        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                // The old tab goes back to black and the new one turns orange, and
                                // prePosition moves in between so the next change starts from the
                                // right tab.
                                TabLayout.Tab tabpre = tabLayout.getTabAt(prePosition);
                                View viewpre = tabpre.getCustomView();
                                TextView titlepre = (TextView) viewpre.findViewById(R.id.tab_text);
                                TextView title2pre = (TextView) viewpre.findViewById(R.id.tab_text2);
                                titlepre.setTextColor(Color.BLACK);
                                title2pre.setTextColor(Color.BLACK);
                                prePosition= position;

                                TabLayout.Tab tab = tabLayout.getTabAt(position);
                                View view = tab.getCustomView();
                                TextView title = (TextView) view.findViewById(R.id.tab_text);
                                TextView title2 = (TextView) view.findViewById(R.id.tab_text2);
                                title.setTextColor(0xFFFEA01C);
                                title2.setTextColor(0xFFFEA01C);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                        });
                        // When index differs from the current page, this fires onPageSelected,
                        // which moves the highlight from tab 0 to the chosen slot.
                        viewpager.setCurrentItem(index);


                        // The tab row's first child is the strip that holds the tab views; its
                        // middle dividers draw shape_live between neighbouring tabs.
                        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_live));
                    } else {
                        // The app bar is expanded so the empty tip can be seen, and the tab row is
                        // hidden.
                        appbar.setExpanded(true);
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                        viewpager.setVisibility(View.GONE);
                        linlay_tab.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero responseCode shows the empty tip and hides the pages, but leaves
                    // the tab row's visibility as it was.
                    loadingtip.setLoadingTip(LoadingTip.LoadStatus.empty);
                    viewpager.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                viewpager.setVisibility(View.GONE);
                linlay_tab.setVisibility(View.GONE);
                appbar.setExpanded(true);
            }
        }


    }


    /**
     * Two separate requests for the same city; their results come back through onComplete in no
     * fixed order.
     */
    public void requestDataFromNet() {
        homeinerfaces.getHomeDateList(mcity,this);
        homeinerfaces.getHomeBanner(mcity, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be a BaseActivity, or this cast throws.
        BaseActivity baseActivity=(BaseActivity)getActivity();
        baseActivity.SetStatusBarColor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner when the page is left while a request is still running.
        swipeLayout.setRefreshing(false);
    }

    /**
     * The first call creates the adapter and attaches it. Later calls swap the data and call
     * notifyDataSetChanged. Both paths turn on looping and rebind the indicator to the banner
     * pager.
     */
    public void setBanner(List<HomeViewPagerBean.BannerInfoListBean> bannerBean) {
        if (bannerBean != null && bannerBean.size() > 0) {
            if (bannerAdapter==null){
                bannerAdapter = new HomeBannerAdapter(getActivity());
                bannerAdapter.setBannerData(bannerBean);
                viewpager2.setAdapter(bannerAdapter);
                viewpager2.setLooperPic(true);
                indicator.setViewPager(viewpager2);
            }else{
                bannerAdapter.setBannerData(bannerBean);
                bannerAdapter.notifyDataSetChanged();
                viewpager2.setLooperPic(true);
                indicator.setViewPager(viewpager2);
            }
        }
    }

    @ViewInject(R.id.indicator)
    CircleIndicator indicator;

    /**
     * xUtils binds clicks on these three views. The city and weather screens both get the city
     * currently shown in the label.
     */
    @Event(value = {R.id.tv_city, R.id.linlay_min,R.id.iv_sign})
    private void onViewClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_city://切换城市
                intent.putExtra("city", tv_city.getText().toString());
                intent.setClass(getActivity(), CityActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_sign:
                // Signing in needs a logged-in user; if the user isn't logged in, the login screen
                // opens instead. Otherwise a progress view covers the page until onComplete or
                // onExceptionType removes it.
                if (!Config.isLogin()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    showProgressContent();
                    homeinerfaces.signIn(this);
                }
                break;
            case R.id.linlay_min://跳天气
                intent.setClass(getActivity(), ForecastActivity.class);
                intent.putExtra("city",tv_city.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs the city lookup for the first fix: what=1 carries the BDLocation that the listener
     * posts.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BDLocation location = (BDLocation) msg.obj;
                    // The address comes with the fix because the client options ask for it.
                    String city = location.getAddress().city;

                    // With no city in the address, the same fixed default city as in onRefresh is
                    // used.
                    if (TextUtils.isEmpty(city)){
                        city="天津市";
                    }

                    if (city != null) {
                        tv_city.setText(city);
                    }
                    if (!TextUtils.isEmpty(city)){
                        PreferencesUtils.putString(getActivity(),"city_now",city);
                    }

                    // The city is saved in preferences, shown in the label and kept in mcity
                    // before both lists are requested.
                    mcity=city;
                    requestDataFromNet();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Gets true when the app bar is fully collapsed and false when it is expanded or partly
     * collapsed, on every offset change.
     */
    public interface scrollLoadMoreListener {
        void scrollLoad(boolean isscroll);
    }

}
