/*
 * Shows one auction item and drives the user from viewing it to registering for it and bidding on
 * it. Each time the screen returns to the foreground, initData loads the auction with FinalHttp
 * and fills the banner or video, prices, status buttons and countdowns. Registration, bid history,
 * the ad lookup and share reporting go through Courier2, and their replies come back to
 * onComplete, which tells them apart by requestId. A CountDownTimer, started only for registered
 * users before the start time, plays an ad video, then a short countdown overlay, then opens the
 * bidding screen chosen by the auction way.
 */
package com.bravoto.wanpai.ui.details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.linearlistview.LinearListView;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.Base.LoadingTip;
import com.bravoto.wanpai.MainActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.MapActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.baserx.RxBus;
import com.bravoto.wanpai.bean.DetailBean;
import com.bravoto.wanpai.bean.QuryBean;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.biddenanim.RiseAcitivity;
import com.bravoto.wanpai.dialog.DialogGoods;
import com.bravoto.wanpai.dialog.DialogPhone;
import com.bravoto.wanpai.dialog.DialogRecord;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.util.GridShareUtils;
import com.bravoto.wanpai.util.InitView;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.bravoto.wanpai.view.CountDownCircleView;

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
import com.bravoto.wanpai.util.UrlCollect;

/**
 * Also serves as the phone dialog's call callback, the loading tip's retry callback and the share
 * window's success callback, so those components call back into this activity.
 */
public class DetailActivity extends BaseActivity implements DialogPhone.CallPhoneListen, LoadingTip.onReloadListener,
        GridShareUtils.shareListen {
    @ViewInject(R.id.linearlist)
    public LinearListView linearlist;
    @ViewInject(R.id.relay_banner)
    RelativeLayout relay_banner;
    private DetailsAdapter adapter;
    @ViewInject(R.id.rl_phone)
    RelativeLayout rl_phone;
    /**
     * id is the auction id sent to the detail request, from the "id" extra or the link's auctionId
     * parameter; phone is the seller number from the last detail load; adUrl is the first ad's URL
     * from the advertisement reply.
     */
    private String id, phone, adUrl;
    private JCVideoPlayerStandard video_jc;
    /**
     * String form of the loaded auction's id, set only after a detail load succeeds; registration,
     * sharing and the bidding intents use it, so it stays null until the first successful load.
     */
    private String mid;
    @ViewInject(R.id.rl_address)
    RelativeLayout rl_address;
    @ViewInject(R.id.viewpager2)
    LoopViewPager viewpager2;
    @ViewInject(R.id.indicator)
    CircleIndicator indicator;
    @ViewInject(R.id.cv_countdownView)
    CountdownView cv_countdownView;
    @ViewInject(R.id.cv_countdownView2)
    CountdownView cv_countdownView2;
    @ViewInject(R.id.relay_record)
    RelativeLayout relay_record;
    @ViewInject(R.id.flay_time)
    RelativeLayout flay_time;
    @ViewInject(R.id.fralay_time)
    RelativeLayout fralay_time;
    @ViewInject(R.id.linlay_shi_time)
    RelativeLayout linlay_shi_time;
    @ViewInject(R.id.relay_shi_rules)
    RelativeLayout relay_shi_rules;
    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.imgv_chui)
    public TextView imgv_chui;
    @ViewInject(R.id.imgv_bao)
    public TextView imgv_bao;
    private MyCountDownTimer myCountDownTimer;
    /**
     * Length in milliseconds of the pre-start countdown. MyCountDownTimer reads it only when it is
     * constructed, so it must be set before startTime() runs.
     */
    private long time2 = 0;

    private Courier2 courier2;
    private TextView tv_usetime, tv_name, tv_nowPrice, tv_address, tv_useRule;
    private String share_title;
    private DetailBean.AuctionDetailBean auctionDetail;
    /**
     * Records which button started the last registration request: true for imgv_chui and false for
     * imgv_bao. onComplete reads it when the server answers 2011 to decide between entering the
     * auction and showing a toast.
     */
    private boolean isChujia = false;
    private GridShareUtils gridShareUtils;
    /**
     * True when the screen was opened from an ACTION_VIEW link. Back navigation then starts
     * MainActivity before finishing.
     */
    private boolean isInOutType;
    @ViewInject(R.id.tv_record)
    TextView tv_record;
    @ViewInject(R.id.loadingtip)
    public LoadingTip loadingtip;
    @ViewInject(R.id.relay_jinbi)
    public RelativeLayout relay_jinbi;
    @ViewInject(R.id.tv_8)
    public TextView tv_8;
    private List<DetailBean.AuctionDetailBean.RichTextListBean> richTextList;
    @ViewInject(R.id.tv_status_price)
    public TextView tv_status_price;
    /**
     * Lets the ad video play only once per countdown window. After the ad starts, it also blocks
     * the share window, and nothing in this class sets it back to true.
     */
    private boolean isplayVideo = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @ViewInject(R.id.tv_des)
    public TextView tv_des;

    @ViewInject(R.id.tv_dao)
    public TextView tv_dao;
    @ViewInject(R.id.sweepView)
    public CountDownCircleView sweepView;

    @ViewInject(R.id.relay_video)
    public RelativeLayout relay_video;

    @ViewInject(R.id.relay_dao)
    public RelativeLayout relay_dao;

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Takes the id from the extra first. A link with ACTION_VIEW then overwrites it with the
        // auctionId query parameter. No detail request runs here: onResume, which Android calls
        // after onCreate, runs initData, so the final id is in place before the request.
        super.onCreate(savedInstanceState);
        SetTranslanteBar();
        Intent intent = getIntent();
        if (intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }
        courier2 = new Courier2();
        initView2();
        loadingtip.setOnReloadListener(this);
        // Asks for the advertisement list now, so adUrl can be filled before the countdown reaches
        // its ad window.
        courier2.adDetails(this);
        //外链进来
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                isInOutType = true;
                id = uri.getQueryParameter("auctionId");
            }
        }
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any share window still open when the user comes back, for example after returning
        // from the share target.
        if (gridShareUtils != null) {
            gridShareUtils.cancel();
        }
        // Reloads the details on every resume, so status, price and registration state are fresh
        // after returning from login, payment or bidding screens.
        initData();
    }


    private void startTime() {
        // Cancels any running timer before making a new one, so repeated detail loads never leave
        // two timers firing onFinish and opening the bidding screen twice.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        myCountDownTimer = new MyCountDownTimer();
        myCountDownTimer.start();
    }


    private void startRefreshtime(String nowtime) {
        // Shows the live countdown to the auction end for a running auction. The local time2
        // shadows the field, so the pre-start countdown length stays unchanged. Example: an end
        // stamp of 1,500,000 and a server time of 1,200,000 start a 300,000 ms countdown.
        cv_countdownView.setVisibility(View.VISIBLE);
        flay_time.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        long time1 = Long.parseLong(nowtime);
        long time2 = Long.parseLong(auctionDetail.getEndTimeStamp());
        cv_countdownView.start(time2 - time1);
    }

    @Override
    protected void onPause() {
        // Stops the pre-start timer and hides both overlays while the screen is not visible;
        // initData in onResume rebuilds the timer if the auction still qualifies.
        super.onPause();
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        relay_dao.setVisibility(View.GONE);
        relay_video.setVisibility(View.GONE);
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Pre-start countdown that ticks once per second for time2 milliseconds. It switches the
     * screen through an ad phase, a final-seconds phase, and then opens the bidding screen.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer() {
            super(time2, 1000);
        }

        @Override
        public void onFinish() {
            // When time runs out, opens BiddenAcitivity if the auction way is "1" and
            // RiseAcitivity otherwise. Each intent carries mid, the item name and the cover image,
            // and only the first branch also hides the overlays here.
            tv_dao.setText("0");
            if (auctionDetail.getAuctionWay().equals("1")) {
                Intent intent2 = new Intent();
                intent2.putExtra("id", mid);
                intent2.putExtra("share_title", auctionDetail.getName());
                intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                intent2.setClass(DetailActivity.this, BiddenAcitivity.class);
                startActivity(intent2);
                relay_video.setVisibility(View.GONE);
                relay_dao.setVisibility(View.GONE);
            } else {
                Intent intent2 = new Intent();
                intent2.putExtra("id", mid);
                intent2.putExtra("share_title", auctionDetail.getName());
                intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                intent2.setClass(DetailActivity.this, RiseAcitivity.class);
                startActivity(intent2);
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // From 20 s down to just over 6 s left, plays the ad video once, if an ad URL was
            // loaded. At 6 s or less, shows the countdown overlay once and writes whole seconds
            // each tick. For example, 5,400 ms left shows "5" because of integer division.
            if (millisUntilFinished > 6000 && millisUntilFinished <= 20000) {
                if (!TextUtils.isEmpty(adUrl) && isplayVideo) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_video.setVisibility(View.VISIBLE);
                    relay_dao.setVisibility(View.GONE);
                    playVideo();
                    isplayVideo = false;
                }
            } else if (millisUntilFinished <= 6000) {
                if (isdaoNumber) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_dao.setVisibility(View.VISIBLE);
                    relay_video.setVisibility(View.GONE);
                    sweepView.start();
                    isdaoNumber = false;
                }

                tv_dao.setText(millisUntilFinished / 1000 + "");

            }
        }
    }

    /**
     * Makes sure the final-seconds overlay and its sweep animation start once, on the first tick
     * at or below 6 s; it is never set back to true in this class.
     */
    private boolean isdaoNumber = true;

    @Override
    public void onComplete(RequestParams params, String jsonString, String requestId) {
        super.onComplete(params, jsonString, requestId);
        // Every reply clears the progress view first, because each request below is preceded by
        // showProgressContent.
        removeProgressContent();
        if (requestId.equals("auction.bidding.apply")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonString);
            // Registration reply: code 0 notifies subscribers through RxBus with the current city,
            // then reloads the details to show the new state. Code 1023 starts the deposit query.
            // Code 9003 opens login. Any other code shows the server's errorMsg.
            if (map.get("responseCode").equals("0")) {
                RxBus.getInstance().post("MENU_SHOW_HIDE", PreferencesUtils.getString(this, "city_now"));
                showShortToast("报名成功");
                initData();
            } else if (map.get("responseCode").equals("1023")) {
                deposit();
            } else if (map.get("responseCode").equals("2011")) {
                // For 2011, a tap on imgv_chui goes straight into the bidding screen chosen by the
                // auction way, while a tap on imgv_bao shows a toast.
                if (isChujia) {
                    if (auctionDetail.getAuctionWay().equals("1")) {
                        //已经报名了就直接进入拍卖
                        Intent intent2 = new Intent();
                        intent2.putExtra("id", mid);
                        intent2.putExtra("share_title", share_title);
                        intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent2.setClass(DetailActivity.this, BiddenAcitivity.class);
                        startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent();
                        intent2.putExtra("id", mid);
                        intent2.putExtra("share_title", share_title);
                        intent2.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent2.setClass(DetailActivity.this, RiseAcitivity.class);
                        startActivity(intent2);
                    }
                } else {
                    showShortToast("不能重复报名");
                }

            } else if (map.get("responseCode").equals("9003")) {
                startActivity(LoginActivity.class);
            } else {
                showShortToast(map.get("errorMsg"));
            }
        }
        if (requestId.equals("config.advertisement")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonString);
            // Keeps only the first advertisement's adUrl. With an empty or missing list, adUrl
            // keeps its previous value, null on first load, and the ad phase of the countdown is
            // skipped.
            List<Map<String, String>> list = JSONUtils.parseKeyAndValueToMapList(map.get("advertisementModelList"));
            if (list != null && list.size() > 0) {
                adUrl = list.get(0).get("adUrl");
            }
        }
        if (requestId.equals("user.share.gold.gain")) {
            showShortToast("分享成功");
        }
        if (requestId.equals("auction.bid.record")) {
            // Opens the bid history as a bottom dialog, passing the raw JSON reply and the auction
            // id for the dialog to parse itself.
            DialogRecord dialogRecord = new DialogRecord(DetailActivity.this, jsonString, "" + auctionDetail.getId());
            InitView.initBottomDialog(dialogRecord);
            dialogRecord.show();
        }


    }


    @Override
    public void onError(Map<String, String> map, RequestParams requestParams) {
        super.onError(map, requestParams);
        removeProgressContent();
    }

    private void deposit() {
        // Asks the server for the user's deposit order with a 10 s timeout. On code 0 it opens
        // PayActivity with the bond id, amount and order type. On any other code it shows
        // errorMsg. The progress view is removed after parsing, even when parsing fails, and also
        // on network failure.
        showProgressContent();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        AjaxParams params = new AjaxParams();
        params.put("command", "user.deposit.query");
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Gson gson = new Gson();
                        QuryBean quryBean = gson.fromJson(s, QuryBean.class);
                        QuryBean.BondModelBean bondModel = quryBean.getBondModel();
                        int id = bondModel.getId();
                        Intent intent = new Intent();
                        intent.putExtra("id", id + "");
                        intent.putExtra("money", bondModel.getDeposit());
                        intent.putExtra("orderType", bondModel.getOrderType());
                        intent.setClass(DetailActivity.this, PayActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(DetailActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT)
                                .show();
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
        // super.onBackPressed already finishes the activity; when opened from a link, MainActivity
        // is started so the user is not left without the app's main screen.
        super.onBackPressed();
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
        // Clears the link flag and the rich-text list the adapter was built from.
        isInOutType = false;
        richTextList = null;
    }

    @Event(value = {R.id.relay_back, R.id.imgv_share, R.id.relay_record,
            R.id.rl_infomation, R.id.rl_phone, R.id.rl_address, R.id.imgv_chui, R.id.imgv_bao, R.id.tv_usetime, R.id
            .tv_useRule, R.id.imgv_cancel_video},
            type = View.OnClickListener.class
    )
    private void onViewClick(View v) {
        // One handler serves every clickable view listed in the @Event annotation and dispatches
        // on the view id.
        switch (v.getId()) {
            case R.id.relay_back:
                // Same handling as the system back key: a screen opened from a link returns to
                // MainActivity.
                if (isInOutType) {
                    startActivity(MainActivity.class);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.imgv_share:
                // Sharing needs a loaded auction, so mid is not empty, and the package
                // com.tencent.mm to be installed. It also needs the ad video not to have started.
                // Otherwise the share window is replaced by a toast.
                if (!TextUtils.isEmpty(mid)) {
                    if (isAvilible("com.tencent.mm")) {
                        if (isplayVideo) {
                            gridShareUtils = new GridShareUtils(DetailActivity.this);
                            gridShareUtils.setShareLisen(DetailActivity.this);
                            String url_share = "http://app.example//share/index.html?auctionId=" + mid;
                            gridShareUtils.setParams(share_title, "“玩好”是种生活艺术，“玩拍”是种生活态度", "", url_share);
                            gridShareUtils.shareWindow();
                        } else {
                            showShortToast("即将开拍！");
                        }
                    } else {
                        showShortToast("未安装微信");
                    }
                }
                break;
            case R.id.relay_record:
                showProgressContent();
                // Requests page 1 of the bid record for the loaded auction; the dialog is shown
                // when onComplete gets the "auction.bid.record" reply.
                courier2.biddingRecord(auctionDetail.getId() + "", 1, this);
                break;
            case R.id.rl_infomation:
                DialogGoods dialogGoods = new DialogGoods(DetailActivity.this, auctionDetail.getNowPrice(),
                        auctionDetail
                                .getSumNum(),
                        auctionDetail.getAuctionWay(), auctionDetail.getAuctionCycle(),
                        auctionDetail.getNumber());
                InitView.initBottomDialog(dialogGoods);
                dialogGoods.show();
                break;
            case R.id.rl_phone:
                if (!TextUtils.isEmpty(phone)) {
                    DialogPhone dialogPhone = new DialogPhone(this, DetailActivity.this, phone);
                    InitView.initBottomDialog(dialogPhone);
                    dialogPhone.show();
                }
                break;
            case R.id.rl_address:
                // The server can send the literal text "null", so the latitude is checked for that
                // as well as for empty text before opening the map.
                if (TextUtils.isEmpty(auctionDetail.getLatitude()) || auctionDetail.getLatitude().equals("null")) {
                    showShortToast("未查到该位置信息");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", auctionDetail.getLatitude());
                    bundle.putString("longitude", auctionDetail.getLongitude());
                    startActivity(MapActivity.class, bundle);
                }
                break;
            case R.id.imgv_chui:
                if (Config.isLogin()) {
                    // Before the start (status "0") it reloads the details and shows a toast
                    // instead of applying. The reload may flip the status to "1" once the start
                    // time has passed. Otherwise it applies with isChujia set, so a 2011 reply
                    // enters the auction.
                    if (auctionDetail.getStatus().equals("0")) {
                        showProgressContent();
                        initData();
                        showShortToast("未到开拍");
                    } else {
                        isChujia = true;
                        showProgressContent();
                        courier2.apply(mid, DetailActivity.this);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.imgv_bao:
                if (Config.isLogin()) {
                    isChujia = false;
                    showProgressContent();
                    courier2.apply(mid, DetailActivity.this);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.imgv_cancel_video:
                relay_video.setVisibility(View.GONE);
                JCVideoPlayer.releaseAllVideos();
                break;
        }
    }


    /**
     * 检测该包名所对应的应用是否存在
     *
     * @param packageName
     * @return
     */
    public boolean isAvilible(String packageName) {
        // Builds the list of names of all installed packages, passing flags 0 so no extra package
        // data is requested, then checks membership. A null list gives an empty list and so false.
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名逐一取出，加入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    private void initData() {
        // Start time of the request, used with endMillis to take the network delay out of the
        // pre-start countdown.
        final long startMillis = System.currentTimeMillis();
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        params.put("command", "auction.detail");
        params.put("auctionId", id);
        params.put("userId", UserUtil.getUserId(this));
        params.put("token", UserUtil.getToken(this));
        finalHttp.post(UrlCollect.HOST, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                final long endMillis = System.currentTimeMillis();
                removeProgressContent();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any response code other than "0" puts the loading tip into its error state,
                    // which offers reload().
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        loadingtip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        Gson gson = new Gson();
                        DetailBean detailBean = gson.fromJson(s, DetailBean.class);
                        auctionDetail = detailBean.getAuctionDetail();
                        List<DetailBean.AuctionDetailBean.ImageListBean> bannerInfoList = auctionDetail
                                .getImageList();
                        // Chooses the top area. Images and no main video give a looping image
                        // banner. A video and no images give the single player. Both give a banner
                        // whose first page is the video. With neither, the top area is left as it
                        // was.
                        if (TextUtils.isEmpty(auctionDetail.getMainVideoUrl()) && bannerInfoList != null &&
                                bannerInfoList.size() > 0) {
                            relay_banner.setVisibility(View.VISIBLE);
                            video_jc.setVisibility(View.GONE);
                            setBanner(bannerInfoList);
                        } else if (!TextUtils.isEmpty(auctionDetail.getMainVideoUrl()) && (auctionDetail.getImageList() ==
                                null || bannerInfoList.size() < 1)) {
                            relay_banner.setVisibility(View.GONE);
                            video_jc.setVisibility(View.VISIBLE);
                            video_jc.setUp(auctionDetail.getMainVideoUrl(), 67108864,
                                    "");
                            video_jc.backButton.setVisibility(View.GONE);
                            video_jc.tinyBackImageView.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(auctionDetail.getMainVideoUrl())) {
                            video_jc.setVisibility(View.GONE);
                            relay_banner.setVisibility(View.VISIBLE);
                            setBanner2(bannerInfoList, auctionDetail.getMainVideoUrl());
                        }
                        mid = auctionDetail.getId() + "";
                        // Builds the summary line from postage, reserve flag and market price.
                        // Example: postage "10", lower price "0" and market price "200" give
                        // "运费￥10元/保留价:无/市场价￥200元". Without postage the line starts with "/".
                        String des = "";
                        if (!TextUtils.isEmpty(auctionDetail.getPostage()) && !auctionDetail.getPostage()
                                .equals("null")) {
                            des = des + "运费￥" + auctionDetail.getPostage() + "元";
                        }
                        if (!TextUtils.isEmpty(auctionDetail.getLowerPrice()) && !auctionDetail.getLowerPrice()
                                .equals("null") && Double.parseDouble(auctionDetail.getLowerPrice()) > 0) {
                            des = des + "/保留价:有";
                        } else {
                            des = des + "/保留价:无";
                        }
                        if (!TextUtils.isEmpty(auctionDetail.getMarketPrice()) && !auctionDetail.getMarketPrice()
                                .equals("null")) {
                            des = des + "/市场价￥" + auctionDetail.getMarketPrice() + "元";
                        }
                        if (!TextUtils.isEmpty(des)) {
                            tv_des.setText(des);
                        }
                        tv_name.setText(auctionDetail.getName());
                        share_title = "玩拍-" + auctionDetail.getName() + "-" + auctionDetail.getStartTime() + "准时抢拍";
                        tv_nowPrice.setText(auctionDetail.getNowPrice() + "元");
                        tv_record.setText("领先  ￥" + auctionDetail.getNowPrice() + "元");
                        phone = auctionDetail.getLinkPhone();
                        if (TextUtils.isEmpty(phone)) {
                            rl_phone.setVisibility(View.GONE);
                        } else {
                            rl_phone.setVisibility(View.VISIBLE);
                        }
                        // isApply comes from the top-level reply, not from the detail object. A
                        // missing key throws JSONException, which is caught below after the fields
                        // above were already filled.
                        String isApply = jsonObject.getString("isApply");

                        switch (auctionDetail.getStatus()) {
                            case "0"://未开始
                                relay_record.setVisibility(View.GONE);
                                if (isApply.equals("0")) {
                                    imgv_chui.setVisibility(View.GONE);
                                    imgv_bao.setVisibility(View.VISIBLE);
                                    fralay_time.setVisibility(View.GONE);
                                } else {//已经报名
                                    imgv_chui.setVisibility(View.GONE);
                                    imgv_bao.setVisibility(View.GONE);
                                    long startTime = Long.parseLong(auctionDetail.getStartTimeStamp());
                                    long nowTime = Long.parseLong(jsonObject.getString("nowTime"));
                                    // Time left before the start, by the server clock. Example:
                                    // start 1,000,000, now 940,000 and a 300 ms request give
                                    // 60,000 − 300 = 59,700 ms. That is more than 1,000, so the
                                    // timer starts, and under one hour, so the small countdown
                                    // shows too. The timer runs only for logged-in users.
                                    long time1 = startTime - nowTime;
                                    // 扣除请求耗时
                                    if ((time1) > (endMillis - startMillis)) {
                                        time1 -= (endMillis - startMillis);
                                        if (time1 > 1000) {
                                            time2 = time1;
                                            if (Config.isLogin()) {
                                                startTime();
                                                // time2 为毫秒，不足一小时时显示倒计时
                                                if (time2 < 60 * 60 * 1000) {
                                                    cv_countdownView2.start(time2);
                                                    fralay_time.setVisibility(View.VISIBLE);
                                                } else {
                                                    fralay_time.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } else {
                                        // If the request took longer than the time that was left,
                                        // the auction is treated as started. Its status is set to
                                        // "1" locally so later checks see it as running, and the
                                        // bid button is shown.
                                        imgv_chui.setVisibility(View.VISIBLE);
                                        imgv_bao.setVisibility(View.GONE);
                                        auctionDetail.setStatus("1");
                                    }
                                }
                                String startTime1 = auctionDetail.getStartTime();

                                Date d1;
                                try {
                                    // Shows only the hour and minute of the start time, for
                                    // example "2024-05-01 20:30:00" becomes "20:30". If parsing
                                    // fails, the time row keeps its previous content.
                                    d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime1);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
                                    String hour = sdf1.format(d1);
                                    String minute = sdf2.format(d1);
                                    tv_time.setText(hour + ":" + minute);
                                    flay_time.setVisibility(View.VISIBLE);
                                    tv_time.setVisibility(View.VISIBLE);
                                    cv_countdownView.setVisibility(View.GONE);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "1"://进行中
                                fralay_time.setVisibility(View.GONE);
                                relay_record.setVisibility(View.VISIBLE);
                                if (isApply.equals("0")) {
                                    imgv_chui.setVisibility(View.GONE);
                                    imgv_bao.setVisibility(View.VISIBLE);
                                } else {
                                    imgv_chui.setVisibility(View.VISIBLE);
                                    imgv_bao.setVisibility(View.GONE);
                                }
                                // A running auction counts down to its end using the server's
                                // nowTime from the parsed bean.
                                startRefreshtime(detailBean.getNowTime());
                                break;
                            case "2": //结束
                                fralay_time.setVisibility(View.GONE);
                                relay_record.setVisibility(View.VISIBLE);
                                imgv_chui.setVisibility(View.GONE);
                                imgv_bao.setVisibility(View.GONE);
                                flay_time.setVisibility(View.GONE);
                                break;

                            case "3": //流拍
                                fralay_time.setVisibility(View.GONE);
                                relay_record.setVisibility(View.GONE);
                                imgv_chui.setVisibility(View.GONE);
                                imgv_bao.setVisibility(View.GONE);
                                flay_time.setVisibility(View.GONE);
                                break;

                            default:
                                fralay_time.setVisibility(View.GONE);
                                flay_time.setVisibility(View.GONE);
                                break;
                        }

                        if (TextUtils.isEmpty(auctionDetail.getAddress()) || auctionDetail.getAddress().equals
                                ("null")) {
                            rl_address.setVisibility(View.GONE);
                        } else {
                            tv_address.setText(auctionDetail.getAddress());
                        }


                        // Hides the use-period row when there is no start date. With a start date
                        // but no end date, the row stays visible with its previous text.
                        if (TextUtils.isEmpty(auctionDetail.getUseStartTime()) || auctionDetail.getUseStartTime
                                ().equals("null")) {
                            linlay_shi_time.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(auctionDetail.getUseEndTime()) || auctionDetail.getUseEndTime()
                                    .equals("null")) {
                            } else {
                                tv_usetime.setText(auctionDetail.getUseStartTime() + "至" + auctionDetail
                                        .getUseEndTime());
                            }
                        }

                        if (TextUtils.isEmpty(auctionDetail.getUseRule()) || auctionDetail.getUseRule().equals
                                ("null")) {
                            tv_useRule.setText("....");
                        } else {
                            tv_useRule.setText(auctionDetail.getUseRule());
                        }

                        if (auctionDetail.getStatus().equals("2")) {
                            tv_status_price.setText("成交价");
                        } else {
                            tv_status_price.setText("当前价");
                        }
                        // getIsGold and getStatus are compared by calling equals on the field, so
                        // a detail without these fields throws here.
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

                            // A new adapter is built on every successful load, so rich-text blocks
                            // from the previous load are replaced, not appended.
                            adapter = new DetailsAdapter(DetailActivity.this);
                            adapter.setData(richTextList);
                            linearlist.setDividerThickness(0);
                            linearlist.setAdapter(adapter);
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

    @ViewInject(R.id.video_jc2)
    public JCVideoPlayerStandard video_jc2;

    public void initView2() {
        // Binds views that are not injected through @ViewInject. It must run before initData uses
        // video_jc and the text views.
        video_jc = (JCVideoPlayerStandard) findViewById(R.id.video_jc);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_nowPrice = (TextView) findViewById(R.id.tv_nowPrice);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        tv_useRule = (TextView) findViewById(R.id.tv_useRule);
    }


    public void setBanner2(final List<DetailBean.AuctionDetailBean.ImageListBean> bannerInfoList, final String
            videoUrl) {
        viewpager2.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The video takes page 0, so page n shows image n−1. Example: three images give
                // four pages, and page 2 loads image index 1. Looping is turned off below for this
                // mixed banner.
                return bannerInfoList.size() + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated without a parent and then added by hand. The view itself
                // is returned as the page key, which is why isViewFromObject compares by identity
                // and destroyItem removes the same object.
                View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_detials_banner, null,
                        false);
                ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                JCVideoPlayerStandard video_jc = (JCVideoPlayerStandard) view.findViewById(R.id.video_jc);
                if (position == 0) {
                    imgv.setVisibility(View.GONE);
                    video_jc.setVisibility(View.VISIBLE);
                    video_jc.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                } else {
                    imgv.setVisibility(View.VISIBLE);
                    video_jc.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(bannerInfoList.get(position - 1).getUrl())) {
                        Glide.with(DetailActivity.this).load(bannerInfoList.get(position - 1).getUrl()).into(imgv);
                    }
                }

                container.addView(view);
                return view;
            }
        });
        viewpager2.setLooperPic(false);
        indicator.setViewPager(viewpager2);//绑定，实现指示点与viewpager的联动。必须的代码。
    }


    public void setBanner(final List<DetailBean.AuctionDetailBean.ImageListBean> bannerInfoList) {
        viewpager2.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Images only: one page per image, with looping turned on below. An empty list
                // gives no pages, but initData only calls this with at least one image.
                return bannerInfoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_detials_banner, null,
                        false);
                ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
                JCVideoPlayerStandard video_jc = (JCVideoPlayerStandard) view.findViewById(R.id.video_jc);
                imgv.setVisibility(View.VISIBLE);
                video_jc.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bannerInfoList.get(position).getUrl())) {
                    Glide.with(DetailActivity.this).load(bannerInfoList.get(position).getUrl()).into(imgv);
                }
                container.addView(view);
                return view;
            }
        });
        viewpager2.setLooperPic(true);
        //设置图片自动轮播
        indicator.setViewPager(viewpager2);//绑定，实现指示点与viewpager的联动。必须的代码。

    }

    private String mPhone;

    @Override
    public void call(String phone) {
        // Stores the number because the permission answer arrives later in
        // onRequestPermissionsResult, and callPhone reads it from this field. The code 101 sent
        // here is the one that callback checks.
        mPhone = phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 判断当前SDK版本

            int permissionCheck = ContextCompat.checkSelfPermission(DetailActivity.this,
                    Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}
                        , 101);

            } else {
                callPhone();
            }
        } else {
            callPhone();
        }

    }

    public void callPhone() {
        // ACTION_CALL dials straight away, which is why it is only reached after the CALL_PHONE
        // permission is granted, or on versions older than JELLY_BEAN.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mPhone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // A denied or empty result does nothing; the user must tap the phone row again to be
            // asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
                callPhone();
            }
        }
    }

    @Override
    public void reload() {
        // Retry from the loading tip's error state: shows loading again and repeats the detail
        // request.
        loadingtip.setLoadingTip(LoadingTip.LoadStatus.loading);
        initData();
    }

    @Override
    public void shareScuess() {
        showProgressContent();
        // Tells the server that the auction identified by mid was shared, after the share window
        // reports success.
        courier2.share("1", mid, this);
    }

    public void playVideo() {
        if (!TextUtils.isEmpty(adUrl)) {
            // Nothing is loaded when no ad URL is set. The player's back controls are hidden
            // either way.
            video_jc2.setUp(adUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            video_jc2.startVideo();
        }
        video_jc2.backButton.setVisibility(View.GONE);
        video_jc2.tinyBackImageView.setVisibility(View.GONE);
    }

}
