/*
 * Shows a home screen with a looping banner pager and a tabbed pager of per-hour auction-schedule
 * fragments for one city. On activity creation it starts location updates, and the first location
 * fix goes through mHandler to the main thread. There the city is stored and both the banner
 * request (HttpRespon) and the schedule request (initData) are fired. initData runs again when a
 * city arrives on the "MENU_SHOW_HIDE" bus event, on pull-to-refresh and on reload from the
 * loading tip. Each of these paths shares mcity and resets prePosition, the highlighted tab, to 0.
 * A sign-in button posts a sign-in request for a stored user or opens login otherwise.
 */
package com.bravoto.wanpai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bravoto.wanpai.WanPaiApplication;
import com.bravoto.wanpai.activity.CityActivity;
import com.bravoto.wanpai.activity.DetailActivity;
import com.bravoto.wanpai.activity.ForecastActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.NoticeActivity;
import com.bravoto.wanpai.adapter.HomeRecyclerAdapter;
import com.bravoto.wanpai.appconfig.UpdateManager;
import com.bravoto.wanpai.bean.ArrangeListBean;
import com.bravoto.wanpai.bean.HomeViewPagerBean;
import com.bravoto.wanpai.dialog.DialogSign;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.InitView;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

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

import rx.functions.Action1;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * Receives item clicks through MyItemClickListener and the loading tip's retry through
 * onReloadListener, which calls reload().
 */
public class HomeFragmnet extends BaseFragment implements HomeRecyclerAdapter.MyItemClickListener, LoadingTip.onReloadListener {

    /**
     * Fields marked ViewInject are bound from the fragment_home layout by the xUtils annotation,
     * so they can only be used once the view has been inflated and injected.
     */
    @ViewInject(R.id.viewpager2)
    LoopViewPager viewpager2;
    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.indicator)
    CircleIndicator indicator;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void requestData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {

    }


    /**
     * Everything here touches injected views, so it runs in onActivityCreated rather than
     * onCreate; the data loads themselves only start when the first location fix or a city event
     * arrives.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UpdateManager.checkUpdate(UrlCollect.HOST, false);

        loadingtip.setOnReloadListener(this);
        mLocationClient = new LocationClient(getActivity());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        // initLocation builds and starts mLocClient, the client that delivers fixes to myListener;
        // onDestroy stops that client.
        initLocation();
        // The loading state stays up until initData's callback sets finish or error.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        // A city published under "MENU_SHOW_HIDE" is saved as "city_now", shown, and used to
        // reload only the schedule tabs; the banner keeps its previous city.
        mRxManager.on("MENU_SHOW_HIDE", new Action1<String>() {
            @Override
            public void call(String city) {
                PreferencesUtils.putString(getActivity(), "city_now", city);
                tv_city.setText(city);
                mcity = city;
                prePosition = 0;
                initData(city);
            }
        });

        //手动刷新图标大小
        swipeLayout.setSize(AutoUtils.getPercentHeightSize(100));
        //刷新样式
        swipeLayout.setColorSchemeResources(R.color.red, R.color.blue, R.color.app_main, R.color.green);
        // Sizes are scaled with AutoUtils percent heights, so the spinner size and drop distance
        // follow the screen height.
        swipeLayout.setProgressViewEndTarget(true, AutoUtils.getPercentHeightSize(300));//刷新图标位置
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                if (TextUtils.isEmpty(mcity)) {
                    mcity = "天津市";
                }
                tv_city.setText(mcity);
                prePosition = 0;
                initData(mcity);
            }
        });
    }

    /**
     * Asks for address data so the handler can read the city name, with GPS on, bd09ll coordinates
     * and no cached fix.
     */
    private void initLocation() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
//		设置是否打开gps进行定位
        option.setOpenGps(true);
//		设置是否返回地址信息（默认返回地址信息）
        option.setIsNeedAddress(true);
//		设置定位坐标系
        option.setCoorType("bd09ll");
        option.disableCache(true);// 禁止启用缓存定位
        // A scan span of 1000 ms makes the client report a fix about every second;
        // MyLocationListener forwards only the first one.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Retries both requests with the city currently held in tv_city and mcity, after showing the
     * loading state again.
     */
    @Override
    public void reload() {
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        HttpRespon();
        initData(mcity);
    }


    /**
     * Shared HTTP client: initData and count create it lazily with a 10000 ms timeout, while
     * HttpRespon replaces it on every call.
     */
    private FinalHttp finalHttp;
    private List<ArrangeListBean.ArrangeItemListBean> arrangeItemList;
    /**
     * One map per hour slot parsed from "arrangeTimeList"; the keys read are "hour", "time" and
     * "state", and list position equals tab and page position.
     */
    private ArrayList<Map<String, String>> list_data;
    private BaseFragmentAdapter fragmentAdapter;
    private List<BaseFragment> mNewsFragmentList;
    private List<View> list;
    @ViewInject(R.id.sliding_tabs)
    public TabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    public ViewPager viewpager;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    /**
     * Posts command "auction.arrange.list" for the given city with day "0", then rebuilds the hour
     * tabs and their fragments from the reply.
     */
    private void initData(String city) {
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
            finalHttp.configTimeout(10000);
        }
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.arrange.list");
        params.put("city", city);
        params.put("day", "0");
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The pull-to-refresh spinner is stopped before parsing, so it ends even when the
                // reply cannot be parsed.
                swipeLayout.setRefreshing(false);
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    // A responseCode of "0" marks success; any other code shows the server's
                    // errorMsg and leaves the current tabs untouched.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(s);
                        list_data = JSONUtils.parseKeyAndValueToMapList(map.get("arrangeTimeList"));
                        // A missing or unparseable list becomes empty, so both loops are skipped
                        // and the pager is left with no pages.
                        if (list_data == null) {
                            list_data = new ArrayList<>();
                        }
                        mNewsFragmentList = new ArrayList<>();
                        for (int i = 0; i < list_data.size(); i++) {
                            // index becomes the slot whose hour equals the top-level "hour". For
                            // example, with hours "10", "12", "14" and hour "12", index is 1. If
                            // several slots match, the last one wins; if none match, index keeps
                            // its previous value.
                            if (list_data.get(i).get("hour").equals(map.get("hour"))) {
                                index = i;
                            }
                            // Each fragment gets the city from tv_city's text rather than the city
                            // argument, plus the slot's hour.
                            mNewsFragmentList.add(liveListFrg.newInstance(tv_city.getText().toString(), list_data.get(i).get("hour"), "0", list_data.get(i).get("hour"), false));
                        }
                        // The adapter is built once; later loads swap its list, which first
                        // removes the old fragments from the child manager.
                        if (fragmentAdapter == null) {
                            fragmentAdapter = new BaseFragmentAdapter(
                                    getChildFragmentManager(), mNewsFragmentList);
                        } else {
                            fragmentAdapter.setFragments(getChildFragmentManager(), mNewsFragmentList);
                        }
                        // Old tabs and page listeners are cleared before rebinding, so listeners
                        // from earlier loads do not pile up and recolour tabs against a stale
                        // prePosition.
                        tabLayout.removeAllTabs();
                        viewpager.clearOnPageChangeListeners();
                        viewpager.setAdapter(fragmentAdapter);
                        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) is
                        // non-null for every i below list_data.size().
                        tabLayout.setupWithViewPager(viewpager);
                        for (int i = 0; i < list_data.size(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.setCustomView(R.layout.item_page_time);///自定义tab布局
                            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                            TextView textView2 = (TextView) tab.getCustomView().findViewById(R.id.tab_text2);
                            textView.setText(list_data.get(i).get("time"));
                            textView2.setText(list_data.get(i).get("state"));
                            // Tab 0 starts highlighted because every caller resets prePosition to
                            // 0; onPageSelected later turns tab prePosition back to black.
                            if (i == 0) {
                                textView.setTextColor(0xfffea01c);
                                textView2.setTextColor(0xfffea01c);
                            }
                            // State codes "0", "1" and "2" are replaced by display labels; any
                            // other code keeps the raw text set just above.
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
                                // Moves the highlight: the tab at prePosition is turned black,
                                // then the newly selected tab gets the highlight colour and
                                // becomes prePosition.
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
                                textView.setTextColor(0xfffea01c);
                                textView2.setTextColor(0xfffea01c);

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Jumping to index fires onPageSelected when it differs from the current
                        // page. For example, index 1 blackens tab 0, highlights tab 1 and sets
                        // prePosition to 1.
                        viewpager.setCurrentItem(index);

                        // The TabLayout's first child is the strip that holds the tab views, so
                        // the divider drawable is drawn between tabs.
                        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(),
                                R.drawable.shape_live));

                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish is set after success, after a non-zero responseCode and after a JSON
                // error alike; only onFailure shows the error state.
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The error state lets the user tap to retry, which calls reload().
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Posts "auction.banner.list" for the city shown in tv_city and parses the reply with Gson
     * into HomeViewPagerBean.
     */
    private void HttpRespon() {
        finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.banner.list");
        params.put("city", tv_city.getText().toString());
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Log.i("ForecastActivity", s);
                        Gson gson = new Gson();
                        HomeViewPagerBean homeViewPagerBean = gson.fromJson(s, HomeViewPagerBean.class);
                        final List<HomeViewPagerBean.BannerInfoListBean> bannerInfoList =
                                homeViewPagerBean.getBannerInfoList();
                        // Only a non-empty banner list replaces the banner adapter; an empty or
                        // missing list keeps whatever banner is already shown.
                        if (bannerInfoList != null && bannerInfoList.size() > 0) {
                            setBanner(bannerInfoList);
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failure here only shows a toast; the loading tip is driven by initData alone.
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.SetStatusBarColor();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected List<View> bannerViewList;
    private final int BANNER_SIZE = 4;

    /**
     * Installs a new adapter on each call, with one ImageView created per banner entry as the
     * pager asks for it.
     */
    public void setBanner(final List<HomeViewPagerBean.BannerInfoListBean> bannerInfoList) {
        viewpager2.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerInfoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup view, int position, Object object) {
                view.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url", bannerInfoList.get(position).getClickUrl());
                        intent.setClass(getActivity(), NoticeActivity.class);
                        startActivity(intent);
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Loads through the application context, with the same mipmap used both while
                // loading and on error.
                Picasso.with(WanPaiApplication.getApplication()).load(bannerInfoList.get(position).getImageUrl()).placeholder(R.mipmap.hoder).error(R
                        .mipmap.hoder).into
                        (imageView);

                // Returning the ImageView itself as the page key is what makes isViewFromObject's
                // identity check and destroyItem's removeView work.
                container.addView(imageView);
                return imageView;
            }
        });


        viewpager2.setLooperPic(true);
        // The indicator is bound after the adapter is set so it reads the new page count.
        indicator.setViewPager(viewpager2);
    }


    /**
     * Sign-in: with no stored username it opens LoginActivity; otherwise it posts "user.sign.in"
     * with the stored userId and token while a progress view is shown.
     */
    private void count() {
        if (UserUtil.isUsernameEmpty(getActivity())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            if (finalHttp == null) {
                finalHttp = new FinalHttp();
                finalHttp.configTimeout(10000);
            }
            showProgressContent();
            AjaxParams params = new AjaxParams();
            params.put("command", "user.sign.in");
            params.put("userId", UserUtil.getUserId(getActivity()));
            params.put("token", UserUtil.getToken(getActivity()));
            finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // The progress view is removed on both success and failure, before any
                    // parsing.
                    removeProgressContent();
                    try {
                        final JSONObject jsonObject = new JSONObject(s);
                        // Unlike the other requests, success is judged by errorMsg equalling a
                        // fixed success text, not by responseCode.
                        if (TextUtils.equals(jsonObject.getString("errorMsg"), "成功")) {
                            DialogSign dialogSign = new DialogSign(getActivity(), jsonObject.getString("count"));
                            InitView.initCenterDialog2(dialogSign);
                            dialogSign.show();
                            // After a successful sign-in the dialog shows the returned "count",
                            // and the shared flag Constant.MY_INFO_STATUS is raised.
                            Constant.MY_INFO_STATUS = true;
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    removeProgressContent();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the client started in initLocation and detaches myListener so no more fixes reach
        // this fragment.
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
    }

    @Override
    public void onItemClick(View view, int postion) {
        Intent intent = new Intent();
        // Opens DetailActivity with the entry's id passed as a string extra "id".
        intent.putExtra("id", "" + arrangeItemList.get(postion).getId());
        intent.setClass(getActivity(), DetailActivity.class);
        startActivity(intent);
    }

    /**
     * Bound by the xUtils Event annotation: the city label opens CityActivity, the sign icon runs
     * count(), and linlay_min opens ForecastActivity, each passing the displayed city where
     * needed.
     */
    @Event({R.id.tv_city, R.id.iv_sign, R.id.linlay_min})
    private void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.tv_city:
                Intent intent = new Intent();
                intent.putExtra("city", tv_city.getText().toString());
                intent.setClass(getActivity(), CityActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_sign:
                count();
                break;
            case R.id.linlay_min:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), ForecastActivity.class);
                intent2.putExtra("city", tv_city.getText().toString());
                startActivity(intent2);
                break;
            default:
                break;
        }

    }

    public LocationClient mLocationClient = null;
    /**
     * The same listener instance is registered with both location clients.
     */
    public BDLocationListener myListener = new MyLocationListener();

    //百度地图定位监听
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the first non-null fix is forwarded, with what = 1 and the location as obj; the
            // isLocation flag then blocks the fixes that follow every second.
            if (location != null && !isLocation) {
                Message message = new Message();
                message.what = 1;
                message.obj = location;
                mHandler.sendMessage(message);
                isLocation = true;
            }
            if (location.getLocType() == BDLocation.TypeGpsLocation) {

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {

            } else if (location.getLocType() == BDLocation.TypeServerError) {

            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    /**
     * Page to show after a schedule load: the slot matching the server's current hour.
     */
    private int index = 0;
    /**
     * Tab currently drawn in the highlight colour, which onPageSelected restores to black.
     */
    private int prePosition = 0;
    /**
     * Last city used for the schedule; an empty value makes refresh fall back to the default city.
     */
    private String mcity = "";
    /**
     * Created with the no-argument Handler constructor on the thread that builds the fragment, so
     * handleMessage runs on that looper and may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BDLocation location = (BDLocation) msg.obj;
                    // The city comes from the address data requested in initLocation; an empty
                    // name falls back to the fixed default city.
                    String city = location.getAddress().city;
                    if (TextUtils.isEmpty(city)) {
                        city = "天津市";
                    }
                    if (city != null) {
                        tv_city.setText(city);
                    }
                    // The city is stored as "city_now" and then loads both the banner and the
                    // schedule.
                    PreferencesUtils.putString(getActivity(), "city_now", city);
                    mcity = city;
                    HttpRespon();
                    initData(mcity);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 百度定位
     */
    private LocationClient mLocClient;
    /**
     * Starts false and is set true after the first forwarded fix; nothing shown resets it, so only
     * one fix per fragment instance is used.
     */
    private boolean isLocation;


    /**
     * 适配器
     */
    public class BaseFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Starts empty, so the first setFragments call from the constructor commits a removal
         * transaction with nothing in it.
         */
        private List<BaseFragment> fragmentList = new ArrayList<>();

        public BaseFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            setFragments(fm, fragmentList);
        }

        /**
         * Old fragments are removed and the removal is run at once with
         * executePendingTransactions. Otherwise FragmentPagerAdapter would find the earlier
         * fragment tagged for the same position and reattach it instead of calling getItem for the
         * new instance.
         */
        public void setFragments(FragmentManager fm, List<BaseFragment> fragments) {
            if (this.fragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragmentList) {
                    ft.remove(f);
                }
                // commitAllowingStateLoss lets the swap happen even after the child manager has
                // saved its state.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            this.fragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment tagged for the position is
            // already in the manager.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
