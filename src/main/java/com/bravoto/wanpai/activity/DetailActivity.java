/*
 * Shows one auction item, lets the user register for it or bid on it, and, for an item the user
 * has registered for that has not started yet, runs a countdown that plays an ad clip and then a
 * five-second overlay before opening BiddenAcitivity. onCreate reads the auction id from the
 * intent extra or from a VIEW intent's auctionId query parameter, and every onResume calls
 * initData, which posts auction.detail and redraws the whole screen from the DetailBean it gets
 * back. Replies to courier2 requests come back through onComplete, keyed by their type string; the
 * deposit query and the detail load use FinalHttp callbacks instead. The timers, the sweep thread
 * and the click handlers share state through fields: auctionDetail, mid, time, time2 and the
 * once-only flags isplayVideo and isdaoNumber.
 */
package com.bravoto.wanpai.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.linearlistview.LinearListView;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.MainActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.WanPaiApplication;
import com.bravoto.wanpai.adapter.ImgsAdapter;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.baserx.RxBus;
import com.bravoto.wanpai.bean.DetailBean;
import com.bravoto.wanpai.bean.QuryBean;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.dialog.DialogGoods;
import com.bravoto.wanpai.dialog.DialogPhone;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.util.GridShareUtils;
import com.bravoto.wanpai.util.InitView;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.bravoto.wanpai.view.SweepView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * Acts as the listener for the phone dialog (call), the loading-tip retry (reload) and the share
 * window (shareScuess).
 */
public class DetailActivity extends BaseActivity implements DialogPhone.CallPhoneListen, LoadingTip.onReloadListener, GridShareUtils.shareListen {


    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.relay_top)
    public RelativeLayout relay_top;
    @ViewInject(R.id.imgv_chui)
    public TextView imgv_chui;
    @ViewInject(R.id.imgv_bao)
    public TextView imgv_bao;
    @ViewInject(R.id.relay_jinbi)
    public RelativeLayout relay_jinbi;
    @ViewInject(R.id.tv_8)
    public TextView tv_8;
    @ViewInject(R.id.linearlist)
    public LinearListView linearlist;

    @ViewInject(R.id.sweepView)
    public SweepView sweepView;
    @ViewInject(R.id.tv_status_price)
    public TextView tv_status_price;
    @ViewInject(R.id.video_jc2)
    public JCVideoPlayerStandard video_jc2;
    @ViewInject(R.id.relay_video)
    public RelativeLayout relay_video;
    @ViewInject(R.id.relay_dao)
    public RelativeLayout relay_dao;

    @ViewInject(R.id.tv_dao)
    public TextView tv_dao;


    /**
     * Found by id in initView2 rather than injected; it is shown only when the item has a main
     * video and no images.
     */
    private JCVideoPlayerStandard video_jc;
    /**
     * Auction id sent with auction.detail. It comes from the "id" extra, or from the auctionId
     * query parameter when the activity is opened by a VIEW intent.
     */
    private String id;
    private TextView tv_name;
    private TextView tv_nowPrice;
    private TextView tv_marketPrice;
    private TextView tv_startPrice;
    private TextView tv_lowerPrice;
    private TextView tv_postage;
    private TextView tv_number;
    private TextView tv_auctionWay;
    private TextView tv_delayRule;
    private TextView tv_sumNum;
    private TextView tv_endTime;
    private TextView tv_linkPhone;
    @ViewInject(R.id.tv_des)
    public TextView tv_des;

    private Courier2 courier2;
    private String phone;
    /**
     * True when the last apply request came from the bid button, false when it came from the
     * register button; onComplete reads it to choose what a 2011 reply does.
     */
    private boolean isChujia;//初次开拍的出价
    /**
     * Cleared after the pre-start ad has been shown once; while it is false the share button only
     * shows a toast.
     */
    private boolean isplayVideo = true;//播放视频
    /**
     * Cleared after the five-second overlay has started, so repeated ticks do not start more sweep
     * threads.
     */
    private boolean isdaoNumber = true;//播放倒数

    /**
     * Null until the first successful auction.detail reply; the click handlers and timers read it
     * without checking.
     */
    private DetailBean.AuctionDetailBean auctionDetail;

    /**
     * Shared with MyAdapter, which reads its size and entries directly.
     */
    private List<DetailBean.AuctionDetailBean.RichTextListBean> richTextList;

    private MyAdapter myAdapter;
    private ImgsAdapter imgsAdapter;

    private String mPhone;
    /**
     * Id taken from the server reply as a string; apply, share and the bidding screen use it
     * instead of id.
     */
    private String mid;
    private String auctionType;
    private MyCountDownTimer myCountDownTimer;//时间计时器
    private TimeCountDownTimer timeCountDownTimer;//时间计时器

    @ViewInject(R.id.indicator)
    CircleIndicator indicator;
    @ViewInject(R.id.viewpager2)
    LoopViewPager viewpager2;
    @ViewInject(R.id.relay_banner)
    RelativeLayout relay_banner;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.cv_countdownView)
    CountdownView cv_countdownView;
    @ViewInject(R.id.flay_time)
    RelativeLayout flay_time;

    private String share_content;

    private TextView tv_address;
    @ViewInject(R.id.rl_address)
    RelativeLayout rl_address;
    private TextView tv_useRule;
    private TextView tv_usetime;

    @ViewInject(R.id.relay_shi_rules)
    RelativeLayout relay_shi_rules;
    @ViewInject(R.id.linlay_shi_time)
    RelativeLayout linlay_shi_time;

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;

    private String adUrl;

    private String longitude;
    private String latitude;

    private GridShareUtils gridShareUtils;

    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;

    /**
     * Set when the activity was opened by a VIEW intent carrying data, so that back and the back
     * button go to MainActivity instead of only finishing.
     */
    private boolean isInOutType;  //判断是否通过H5拉起APP的
    private String share_title;


    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra is read first, and a VIEW intent's query parameter replaces it below.
        // initData runs only from onResume, which comes after onCreate, so the first request
        // already uses the final id.
        SetTranslanteBar();
        Intent intent = getIntent();
        if (intent.hasExtra("id"))
            id = intent.getStringExtra("id");
        courier2 = new Courier2();
        myAdapter = new MyAdapter();
        // Must run before any reply arrives, because initData's callback writes to the views found
        // here.
        initView2();
        loadingtip.setOnReloadListener(this);
        // Ad request; onComplete's config.advertisement branch is where adUrl gets its value.
        courier2.adDetails(DetailActivity.this);

        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (null != uri) {
                isInOutType = true;
                id = uri.getQueryParameter("auctionId");
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes a share window left open, for example when returning from the sharing app.
        if (gridShareUtils != null) {
            gridShareUtils.cancel();
        }
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        // Reloads on every return to the foreground, so registering, paying or logging in
        // elsewhere is reflected here.
        initData();


    }

    private void startTime() {
        // Runs for time2 seconds with one-second ticks. The reference is replaced on each call,
        // and onPause cancels whichever timer it holds.
        myCountDownTimer = new MyCountDownTimer();
        myCountDownTimer.start();
    }


    /**
     * Both values are parsed as millisecond timestamps. Example: end 1000060000 and now 1000000000
     * give a 60000 ms, one-minute countdown. A non-numeric string throws NumberFormatException.
     */
    private void startRefreshtime(String nowtime) {
        cv_countdownView.setVisibility(View.VISIBLE);
        flay_time.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        long time1 = Long.parseLong(nowtime);
        long time2 = Long.parseLong(auctionDetail.getEndTimeStamp());
        cv_countdownView.start(time2 - time1);
    }

    /**
     * Sweep angle in degrees, written only by the daoNumber background thread.
     */
    int angle = 0;
    /**
     * Seconds left in the final countdown. It is volatile because the daoNumber thread loops while
     * it is above 0 and the UI thread sets it. Writing 0 in onFinish or onDestroy is what stops
     * that thread.
     */
    private volatile int time = 5;   //倒数时间
    /**
     * Seconds until the auction starts plus a two-second margin, set in initData and read by the
     * timer constructors.
     */
    private int time2 = 0;

    @Override
    public void initPresenter() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pre-start sequence while hidden; onResume then reloads and starts a fresh
        // timer if the item still has not started.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }

        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onComplete(RequestParams params, String response, String type) {
        super.onComplete(params, response, type);
        removeProgressContent();

        // Reply to courier2.apply, sent by both the register and the bid buttons; responseCode
        // decides the outcome.
        if (type.equals("auction.bidding.apply")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(response);
            if (map.get("responseCode").equals("0")) {//报名成功
                // Broadcasts the current city from preferences so other screens can refresh after
                // registering.
                RxBus.getInstance().post("MENU_SHOW_HIDE", PreferencesUtils.getString(DetailActivity.this, "city_now"));
                showShortToast("报名成功");
                initData();
            } else if (map.get("responseCode").equals("1023")) {//未支付保证金
                // Registration needs a paid deposit first, so the deposit order is looked up and
                // the user is sent to pay.
                deposit();
            } else if (map.get("responseCode").equals("2011")) {//重复报名
                // A 2011 reply means the user is already registered. Coming from the bid button,
                // that is the signal to open the bidding screen with the same extras the countdown
                // uses.
                if (isChujia) {//第一次出价

                    Intent intent2 = new Intent();
                    intent2.putExtra("id", mid);
                    intent2.putExtra("share_title", share_title);
                    intent2.putExtra("auctionType", auctionType);
                    intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                    if (!TextUtils.isEmpty(auctionDetail.getCdkey())) {
                        intent2.putExtra("cdkey", auctionDetail.getCdkey());
                    } else {
                        intent2.putExtra("cdkey", "");
                    }
                    intent2.setClass(DetailActivity.this, BiddenAcitivity.class);
                    startActivity(intent2);
                } else {

                    showShortToast("不能重复报名");
                }
            } else if (map.get("responseCode").equals("9003")) {
                // 9003 sends the user to log in.
                startActivity(LoginActivity.class);
            }
        }
        if (type.equals("config.advertisement")) {

            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(response);
            // Only the first ad in advertisementModelList is used; an empty or missing list leaves
            // adUrl unchanged.
            List<Map<String, String>> listmap = JSONUtils.parseKeyAndValueToMapList(map.get("advertisementModelList"));
            if (listmap != null && listmap.size() > 0) {
                adUrl = listmap.get(0).get("adUrl");
            }
        }

        if (type.equals("user.share.gold.gain")) {

            showShortToast("分享成功");

        }


    }

    @Override
    public void onError(Map<String, String> error, RequestParams params) {
        super.onError(error, params);
        removeProgressContent();
    }

    /**
     * Queries the user's deposit order and hands its id, amount and order type to PayActivity. On
     * a non-zero responseCode the server's errorMsg is shown instead. The progress view is removed
     * after the try block, so it also goes away when the JSON fails to parse.
     */
    private void deposit() {
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.deposit.query");
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));

        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {


                        Gson gson = new Gson();
                        QuryBean quryBean = gson.fromJson(response, QuryBean.class);

                        QuryBean.BondModelBean bondModel = quryBean.getBondModel();

                        int id = bondModel.getId();
                        Intent intent = new Intent();
                        intent.putExtra("id", id + "");
                        intent.putExtra("money", bondModel.getDeposit());
                        intent.putExtra("orderType", bondModel.getOrderType());
                        intent.setClass(DetailActivity.this, PayActivity.class);
                        startActivity(intent);
                    } else {
                        String errorMsg = jsonObject.getString("errorMsg");
                        Toast.makeText(DetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                removeProgressContent();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes; the extra step only matters for deep links, which
        // open MainActivity so the user does not leave the app.
        if (isInOutType) {
            startActivity(MainActivity.class);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInOutType = false;
        // Stops the daoNumber thread's loop if it is still running.
        time = 0;
        richTextList = null;
        myAdapter = null;

    }

    /**
     * Handlers bound by xUtils annotation to the listed view ids; all are dispatched through the
     * single switch.
     */
    @Event(value = {R.id.imgv_back,
            R.id.rl_infomation,
            R.id.rl_phone,
            R.id.rl_address,
            R.id.imgv_chui,
            R.id.imgv_bao,
            R.id.imgv_cancel_video,
            R.id.tv_usetime,
            R.id.imgv_share,
            R.id.tv_useRule}, type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                if (isInOutType) {
                    startActivity(MainActivity.class);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.imgv_share://分享
                // mid is empty until the detail has loaded, so sharing does nothing before that.
                if (!TextUtils.isEmpty(mid)) {

                    // Sharing needs the package passed to isAvilible to be installed. It is also
                    // refused once the pre-start ad has played (isplayVideo false), with an "about
                    // to start" toast.
                    if (isAvilible("com.tencent.mm")) {
                        //支持微信分享
                        if (isplayVideo) {
                            gridShareUtils = new GridShareUtils(this);
                            gridShareUtils.setShareLisen(this);
                            String url_share = "http://auction-service.example//share/index.html?auctionId=" + mid;

                            gridShareUtils.setParams("玩拍" + "-" + share_title, "“玩好”是种生活艺术，“玩拍”是种生活态度", "", url_share);
                            gridShareUtils.shareWindow();
                        } else {

                            showShortToast("即将开拍！");
                        }
                    } else {
                        showShortToast("未安装微信");
                    }


                }
                break;
            case R.id.rl_infomation:
                // Opens a bottom dialog built from the loaded auctionDetail, so it relies on a
                // completed detail load.
                DialogGoods dialogGoods = new DialogGoods(DetailActivity.this, auctionDetail.getNowPrice(), auctionDetail.getSumNum(), auctionDetail.getAuctionWay(), auctionDetail.getAuctionCycle(), auctionDetail.getNumber());
                InitView.initBottomDialog(dialogGoods);
                dialogGoods.show();
                break;
            case R.id.rl_phone:
                // phone comes from the detail's linkPhone; when it is empty the row does nothing.
                if (!TextUtils.isEmpty(phone)) {//为空则不可点击
                    DialogPhone dialogPhone = new DialogPhone(DetailActivity.this, DetailActivity.this, phone);
                    InitView.initBottomDialog(dialogPhone);
                    dialogPhone.show();
                }
                break;
            case R.id.rl_address:

                // Only latitude decides whether a location exists; longitude is passed on as it
                // is.
                if (TextUtils.isEmpty(auctionDetail.getLatitude()) || auctionDetail.getLatitude().equals(null)) {

                    showShortToast("未查到该位置信息");

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", auctionDetail.getLatitude());
                    bundle.putString("longitude", auctionDetail.getLongitude());
                    startActivity(MapActivity.class, bundle);
                }


                break;
            case R.id.imgv_chui://出价

                if (Config.isLogin()) {
                    // Status "0" means not started. The detail is reloaded so the buttons match
                    // the server state, and the toast says bidding has not begun.
                    if (auctionDetail.getStatus().equals("0")) {
                        showProgressContent();
                        initData();
                        showShortToast("未到开拍");
                    } else {
                        // Bidding goes through an apply request first; an already-registered
                        // (2011) reply is what opens the bidding screen.
                        isChujia = true;
                        showProgressContent();
                        courier2.apply(mid, DetailActivity.this);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }

                break;
            case R.id.imgv_bao://报名
                if (Config.isLogin()) {
                    // Cleared so a 2011 reply shows the duplicate-registration toast instead of
                    // opening bidding.
                    isChujia = false;
                    showProgressContent();
                    courier2.apply(mid, DetailActivity.this);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.imgv_cancel_video:
                // Hides the pre-start ad overlay and stops its player.
                relay_video.setVisibility(View.GONE);
                JCVideoPlayer.releaseAllVideos();
                break;


        }
    }

    /**
     * Collects the package names of all installed packages and reports whether the given name is
     * among them.
     */
    public boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // A null package list leaves the name list empty, so the result is false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Posts auction.detail with the current id and the user's credentials, using a 10-second
     * timeout. A responseCode of "0" fills every part of the screen; any other code, or a network
     * failure, puts the loading tip in its error state. A JSONException is only printed.
     */
    private void initData() {

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.detail");
        params.put("auctionId", id);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));

        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // Removed first so the progress view shown by button handlers goes away whatever
                // the reply holds.
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("responseCode");
                    if (TextUtils.equals(responseCode, "0")) {

                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Gson gson = new Gson();
                        DetailBean detailBean = gson.fromJson(response, DetailBean.class);


                        auctionDetail = detailBean.getAuctionDetail();
                        longitude = auctionDetail.getLongitude();
                        latitude = auctionDetail.getLatitude();

                        List<DetailBean.AuctionDetailBean.ImageListBean> imageList = auctionDetail.getImageList();
                        // Media layout: images and no video give a looping image banner; a video
                        // and no images give the single player. Any other case, such as a video
                        // plus three images, goes to setBanner2 and shows four pages with the
                        // video first.
                        if (TextUtils.isEmpty(auctionDetail.getMainVideoUrl()) && imageList != null && imageList.size() > 0) {
                            relay_banner.setVisibility(View.VISIBLE);
                            video_jc.setVisibility(View.GONE);
                            setBanner(imageList);
                        } else if (!TextUtils.isEmpty(auctionDetail.getMainVideoUrl()) && (auctionDetail.getImageList() == null || imageList.size() < 1)) {
                            relay_banner.setVisibility(View.GONE);
                            video_jc.setVisibility(View.VISIBLE);
                            video_jc.setUp(auctionDetail.getMainVideoUrl(), 67108864, "");
                            video_jc.backButton.setVisibility(View.GONE);
                            video_jc.tinyBackImageView.setVisibility(View.GONE);
                        } else {
                            video_jc.setVisibility(View.GONE);
                            relay_banner.setVisibility(View.VISIBLE);
                            setBanner2(imageList, auctionDetail.getMainVideoUrl());
                        }
                        mid = auctionDetail.getId() + "";
                        auctionType = auctionDetail.getAuctionType();
                        String des = "";
                        // The text "null" is treated the same as an empty value for every optional
                        // field below.
                        if (!TextUtils.isEmpty(auctionDetail.getPostage()) && !auctionDetail.getPostage().equals("null")) {
                            des += "运费￥" + auctionDetail.getPostage() + "元";
                        }
                        // The reserve-price part is always appended: "有" (has one) when lowerPrice
                        // parses above 0, otherwise "无" (none). Example: postage 10, lowerPrice 0
                        // and market price 99 give 运费￥10元/保留价:无/市场价￥99元.
                        if (!TextUtils.isEmpty(auctionDetail.getLowerPrice()) && !auctionDetail.getLowerPrice().equals("null") && Double.parseDouble(auctionDetail.getLowerPrice()) > 0) {
                            des += "/保留价:有";
                        } else {
                            des += "/保留价:无";
                        }
                        if (!TextUtils.isEmpty(auctionDetail.getMarketPrice()) && !auctionDetail.getMarketPrice().equals("null")) {
                            des += "/市场价￥" + auctionDetail.getMarketPrice() + "元";

                        }

                        if (!TextUtils.isEmpty(des)) {
                            tv_des.setText(des);

                        }
                        tv_name.setText(auctionDetail.getName());

                        share_title = auctionDetail.getName();
                        tv_nowPrice.setText(auctionDetail.getNowPrice() + "元");
                        phone = auctionDetail.getLinkPhone();


                        //判断是否已报名
                        String isApply = jsonObject.getString("isApply");

                        // isApply "0" means the user has not registered. Status "0" is not
                        // started, "1" is live, "2" is sold and "3" is unsold; other values only
                        // hide the time row.
                        switch (auctionDetail.getStatus()) {
                            case "0"://未开拍
                                // Before the start, an unregistered user sees both buttons. A
                                // registered user sees neither and gets the pre-start countdown
                                // instead.
                                if (isApply.equals("0")) {
                                    imgv_chui.setVisibility(View.VISIBLE);
                                    imgv_bao.setVisibility(View.VISIBLE);
                                } else {
                                    imgv_chui.setVisibility(View.GONE);
                                    imgv_bao.setVisibility(View.GONE);

                                    long startTime = Long.parseLong(auctionDetail.getStartTimeStamp());
                                    long nowTime = Long.parseLong(jsonObject.getString("nowTime"));
                                    // Milliseconds until the start, in whole seconds, plus two.
                                    // Example: a start 60000 ms after nowTime gives 60 + 2 = 62,
                                    // so the timer runs 62 s and fires its last actions just after
                                    // the scheduled start.
                                    time2 = (int) ((startTime - nowTime) / 1000);
                                    time2 = time2 + 2;


                                    // The timer only runs for a logged-in user; otherwise the
                                    // start time is just displayed.
                                    if (Config.isLogin()) {
                                        startTime();
                                    }
                                }

                                // The start time is parsed as yyyy-MM-dd HH:mm:ss and shown as
                                // HH:mm only; a parse failure leaves the time row as it was.
                                String startTime = auctionDetail.getStartTime();
                                try {
                                    Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);//定义起始日期

                                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
                                    String hour = sdf1.format(d1);

                                    String minute = sdf2.format(d1);

                                    tv_time.setText("" + hour + ":" + minute);
                                    flay_time.setVisibility(View.VISIBLE);
                                    tv_time.setVisibility(View.VISIBLE);
                                    cv_countdownView.setVisibility(View.GONE);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "1"://竞拍中

                                // While live, exactly one button is shown: register for users not
                                // yet registered, bid for those who are.
                                if (isApply.equals("0")) {
                                    imgv_chui.setVisibility(View.GONE);
                                    imgv_bao.setVisibility(View.VISIBLE);
                                } else {
                                    imgv_chui.setVisibility(View.VISIBLE);
                                    imgv_bao.setVisibility(View.GONE);
                                }
                                // Uses the server's nowTime rather than the device clock to count
                                // down to the end.
                                startRefreshtime(detailBean.getNowTime());

                                break;
                            case "2"://成功
                                imgv_chui.setVisibility(View.GONE);
                                imgv_bao.setVisibility(View.GONE);
                                flay_time.setVisibility(View.GONE);

                                break;
                            case "3"://流拍
                                imgv_chui.setVisibility(View.GONE);
                                imgv_bao.setVisibility(View.GONE);
                                flay_time.setVisibility(View.GONE);

                                break;
                            default:
                                flay_time.setVisibility(View.GONE);
                                break;
                        }

                        // Empty or "null" optional fields hide their whole row. When the start of
                        // the use period exists but its end does not, the row stays visible and
                        // tv_usetime is left unchanged.
                        if (TextUtils.isEmpty(auctionDetail.getAddress()) || auctionDetail.getAddress().equals("null")) {
                            rl_address.setVisibility(View.GONE);
                        } else {
                            tv_address.setText(auctionDetail.getAddress());
                        }
                        if (TextUtils.isEmpty(auctionDetail.getUseStartTime()) || auctionDetail.getUseStartTime().equals("null")) {
                            linlay_shi_time.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(auctionDetail.getUseEndTime()) || auctionDetail.getUseEndTime().equals("null")) {

                            } else {
                                tv_usetime.setText(auctionDetail.getUseStartTime() + "至" + auctionDetail.getUseEndTime());
                            }

                        }
                        if (TextUtils.isEmpty(auctionDetail.getUseRule()) || auctionDetail.getUseRule().equals("null")) {
                            relay_shi_rules.setVisibility(View.GONE);
                        } else {
                            tv_useRule.setText(auctionDetail.getUseRule());
                        }

                        //判断当前价格还是成交价
                        if (auctionDetail.getStatus().equals("2")) {
                            // Status "2" (sold) labels the price as the final deal price; every
                            // other status labels it as the current price.
                            tv_status_price.setText("成交价");
                        } else {
                            tv_status_price.setText("当前价");
                        }

                        // The gold row appears only when isGold is "1"; an empty goldNumber leaves
                        // tv_8 unchanged.
                        if (auctionDetail.getIsGold().equals("1")) {
                            relay_jinbi.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(auctionDetail.getGoldNumber())) {

                                tv_8.setText(auctionDetail.getGoldNumber());
                            }

                        } else {
                            relay_jinbi.setVisibility(View.GONE);
                        }
                        richTextList = auctionDetail.getRichTextList();
                        if (richTextList != null && richTextList.size() > 0) {
                            linearlist.setDividerThickness(0);
                            // A new MyAdapter is set on each load so the list redraws from the
                            // richTextList just assigned.
                            linearlist.setAdapter(new MyAdapter());
                            ll_content.setVisibility(View.VISIBLE);
                        } else {
                            ll_content.setVisibility(View.GONE);
                        }
                    } else {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingtip.setLoadingTip(LoadingTip.LoadStatus.error);
                removeProgressContent();
            }
        });
    }


    public void initView2() {
        // Views that have no @ViewInject field are looked up here; this must happen before
        // initData's callback uses them.
        video_jc = (JCVideoPlayerStandard) findViewById(R.id.video_jc);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_nowPrice = (TextView) findViewById(R.id.tv_nowPrice);
        tv_marketPrice = (TextView) findViewById(R.id.tv_marketPrice);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_auctionWay = (TextView) findViewById(R.id.tv_auctionWay);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);


        tv_useRule = (TextView) findViewById(R.id.tv_useRule);


    }


    /**
     * Page 0 is the video player and page n shows image n-1. Example: three images give four
     * pages, and page 2 loads image index 1. Looping is turned off for this layout.
     */
    public void setBanner2(final List<DetailBean.AuctionDetailBean.ImageListBean> bannerInfoList, final String videoUrl) {


        viewpager2.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerInfoList.size() + 1;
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
            public Object instantiateItem(ViewGroup container, int position) {

                //第一页放视频，其余放图片
                final View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_detials_banner, null, false);
                // Each page inflates a fresh item and shows either the player or the image, hiding
                // the other; Picasso uses a placeholder image while loading and on error.
                ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                JCVideoPlayerStandard video_jc = (JCVideoPlayerStandard) view.findViewById(R.id.video_jc);
                if (position == 0) {
                    imgv.setVisibility(View.GONE);
                    video_jc.setVisibility(View.VISIBLE);
                    video_jc.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");


                } else {
                    imgv.setVisibility(View.VISIBLE);
                    video_jc.setVisibility(View.GONE);
                    Picasso.with(WanPaiApplication.getApplication()).load(bannerInfoList.get(position - 1).getUrl()).placeholder(R.mipmap.hoder).error(R.mipmap.hoder).into(imgv);
                }

                container.addView(view);
                return view;
            }
        });
        viewpager2.setLooperPic(false);//是否开启轮播
        indicator.setViewPager(viewpager2);
    }

    /**
     * One page per image with looping turned on. The indicator is attached after the adapter so it
     * reads the new page count.
     */
    public void setBanner(final List<DetailBean.AuctionDetailBean.ImageListBean> bannerInfoList) {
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
            public Object instantiateItem(ViewGroup container, int position) {

                final View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_detials_banner, null, false);
                ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                JCVideoPlayerStandard video_jc = (JCVideoPlayerStandard) view.findViewById(R.id.video_jc);
                imgv.setVisibility(View.VISIBLE);
                video_jc.setVisibility(View.GONE);
                Picasso.with(WanPaiApplication.getApplication()).load(bannerInfoList.get(position).getUrl()).placeholder(R.mipmap.hoder).error(R.mipmap.hoder).into(imgv);

                container.addView(view);
                return view;
            }
        });
        viewpager2.setLooperPic(true);//是否开启轮播
        indicator.setViewPager(viewpager2);
    }

    /**
     * Returns an animator that sets the view's layout height to each animated value, from start to
     * end; the caller starts it.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void call(String phone) {
        // Stored because callPhone may run later, from the permission callback.
        mPhone = phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Request code 101 ties this request to onRequestPermissionsResult; if the user denies
            // it, no call is made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }

    }

    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials immediately, which is why the CALL_PHONE permission is checked first.
        Uri data = Uri.parse("tel:" + mPhone);
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 101 with its first result granted starts the call.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            }
        }
    }

    @Override
    public void reload() {
        // Retry from the loading tip's error state; it shows loading again and repeats the detail
        // request.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        initData();
    }

    @Override
    public void shareScuess() {
        // Called after a share completes. It reports the share with "1" and mid; onComplete's
        // user.share.gold.gain branch shows the success toast.
        showProgressContent();
        courier2.share("1", mid, this);

    }


    /**
     * Fills the description list from the richTextList field; getCount assumes that list is not
     * null.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return richTextList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                // New rows are inflated, injected through xUtils into a ViewHolder kept as the
                // tag, and auto-sized. Recycled rows reuse that holder.
                view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_details_imgtv, viewGroup, false);
                x.view().inject(viewHolder, view);
                view.setTag(viewHolder);
                AutoUtils.autoSize(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (!TextUtils.isEmpty(richTextList.get(i).getImgUrl())) {
                // Images are stretched to the full screen width with wrap-content height, and
                // height is capped at five widths. Example: a 1080 px wide screen gives a 5400 px
                // cap.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                ViewGroup.LayoutParams lp = viewHolder.imgv_details.getLayoutParams();  //取图片控件当前的布局参数
                lp.width = width;// 控件的宽设为屏幕宽度
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                viewHolder.imgv_details.setLayoutParams(lp); //使设置好的布局参数应用到图片控件


                viewHolder.imgv_details.setMaxWidth(width);
                viewHolder.imgv_details.setMaxHeight(width * 5);
                Picasso.with(WanPaiApplication.getApplication()).load(richTextList.get(i).getImgUrl()).placeholder(R.mipmap.hoder).error(R.mipmap.hoder).into(viewHolder.imgv_details);
                if (!TextUtils.isEmpty(richTextList.get(i).getWords())) {

                    viewHolder.tv_details.setText(richTextList.get(i).getWords());
                } else {
                    // A row with an image but no words hides its text view.
                    viewHolder.tv_details.setVisibility(View.GONE);
                }

            } else {

                // A row without an image hides both views, even if it has words.
                viewHolder.imgv_details.setVisibility(View.GONE);
                viewHolder.tv_details.setVisibility(View.GONE);
            }

            return view;
        }

        private class ViewHolder {

            @ViewInject(R.id.imgv_details)
            public ImageView imgv_details;

            @ViewInject(R.id.tv_details)
            public TextView tv_details;

        }

    }

    /**
     * Drives the pre-start sequence over time2 seconds with one-second ticks. With 5 to 20 s left
     * it plays the ad once; with 5 s or less it shows the countdown overlay, and at the end it
     * opens the bidding screen. If time2 is 20 or less the first tick already falls in the ad
     * window; if it is 5 or less the ad is skipped.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer() {
            super(time2 * 1000L, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished > 5000 && millisUntilFinished <= 20000) {

                if (isplayVideo) {
                    // Stops any playing banner video before the ad starts in the overlay.
                    JCVideoPlayer.releaseAllVideos();
                    relay_video.setVisibility(View.VISIBLE);
                    relay_dao.setVisibility(View.GONE);
                    playVideo();
                    isplayVideo = false;
                }

            } else if (millisUntilFinished <= 5000) {
                if (isdaoNumber) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_dao.setVisibility(View.VISIBLE);
                    relay_video.setVisibility(View.GONE);

                    daoNumber();
                    isdaoNumber = false;
                }

                // Whole seconds left, shown in the overlay. Example: 4300 ms gives 4. It also
                // keeps daoNumber's thread looping while above 0.
                time = (int) millisUntilFinished / 1000;
                tv_dao.setText("" + time);

            }
        }

        @Override
        public void onFinish() {
            // Zero ends the sweep thread before the screen changes.
            time = 0;
            Intent intent2 = new Intent();
            intent2.putExtra("id", mid);
            intent2.putExtra("auctionType", auctionType);
            intent2.putExtra("share_title", share_title);
            // cdkey is always put, as an empty string when missing, so the bidding screen gets the
            // extra either way.
            if (!TextUtils.isEmpty(auctionDetail.getCdkey())) {
                intent2.putExtra("cdkey", auctionDetail.getCdkey());
            } else {
                intent2.putExtra("cdkey", "");
            }
            intent2.putExtra("coverImage", auctionDetail.getCoverImage());
            intent2.setClass(DetailActivity.this, BiddenAcitivity.class);
            startActivity(intent2);
            relay_video.setVisibility(View.GONE);
            relay_dao.setVisibility(View.GONE);
        }
    }

    /**
     * For message 0, opens the bidding screen when time has reached 0 and the user is logged in;
     * otherwise it shows the seconds left.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (time == 0) {
                        if (Config.isLogin()) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("id", mid);
                            intent2.putExtra("auctionType", auctionType);
                            intent2.putExtra("share_title", share_title);
                            if (!TextUtils.isEmpty(auctionDetail.getCdkey())) {
                                intent2.putExtra("cdkey", auctionDetail.getCdkey());
                            } else {
                                intent2.putExtra("cdkey", "");
                            }
                            intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                            intent2.setClass(DetailActivity.this, BiddenAcitivity.class);
                            startActivity(intent2);
                            relay_video.setVisibility(View.GONE);
                            relay_dao.setVisibility(View.GONE);
                        }
                    } else {
                        tv_dao.setText(time + "");
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void playVideo() {

        // Without an adUrl the player is not set up or started; its back controls are hidden in
        // either case.
        if (!TextUtils.isEmpty(adUrl)) {
            video_jc2.setUp(adUrl, 67108864, "");
            video_jc2.startVideo();
        }

        video_jc2.backButton.setVisibility(View.GONE);
        video_jc2.tinyBackImageView.setVisibility(View.GONE);

    }


    public void daoNumber() {


        // Resets the sweep to 0 and starts a background thread that advances it every 10 ms. Each
        // view update is posted to the UI thread.
        sweepView.setColor(Color.parseColor("#55ffffff"));
        sweepView.setSweep(0);
        new Thread(new Runnable() {
            public void run() {

                // The angle wraps to 0 at 360, so only time reaching 0 ends the loop.
                while (angle <= 360 && time > 0) {
                    // angle is an int, so the compound add truncates and each step adds 3. The
                    // sweep goes 0, 3, ... 357, then 360, which resets to 0: about 120 steps, or
                    // roughly 1.2 s per turn.
                    angle += 3.6;
                    if (angle >= 360) {
                        angle = 0;
                    }
                    final int sweep = angle;
                    DetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sweepView.setSweep(sweep);
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Has the same tick thresholds and once-only flags as MyCountDownTimer. It does not update
     * time or tv_dao, and it does nothing when it finishes.
     */
    private class TimeCountDownTimer extends CountDownTimer {

        public TimeCountDownTimer() {
            super(time2 * 1000L, 1000);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished > 5000 && millisUntilFinished <= 20000) {

                if (isplayVideo) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_video.setVisibility(View.VISIBLE);
                    relay_dao.setVisibility(View.GONE);
                    playVideo();
                    isplayVideo = false;
                }

            } else if (millisUntilFinished <= 5000) {
                if (isdaoNumber) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_dao.setVisibility(View.VISIBLE);
                    relay_video.setVisibility(View.GONE);

                    daoNumber();
                    isdaoNumber = false;
                }

            }
        }

        @Override
        public void onFinish() {

        }
    }


}
