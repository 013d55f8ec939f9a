/*
 * Shows one auction item's detail page in a WebView and reacts to the page's script calls by
 * switching between an ad video, a sweep countdown and the bidding screens. onCreate works out the
 * auction id from an "id" extra or from a viewed link's auctionId, then loads the page and fetches
 * the item details with a direct HTTP post into auctionDetail. Clicks and script calls send apply,
 * record and share requests through courier2; their replies come back to onComplete, which picks
 * the next screen by request type and response code. The flags isplayVideo, isdaoNumber and
 * isApplay make each overlay switch or script apply happen once per activity instance.
 */
package com.bravoto.wanpai.ui.details;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravoto.wanpai.Base.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.bravoto.wanpai.util.UrlCollect;

/**
 * Acts as the phone dialog's listener through call() and as the share window's listener through
 * shareScuess(), besides being the script bridge object.
 */
public class Detail2Activity extends BaseActivity implements DialogPhone.CallPhoneListen, GridShareUtils.shareListen {
    /**
     * Length in seconds that MyCountDownTimer counts down from.
     */
    private int time2 = 0;
    /**
     * Null until the auction.detail reply arrives in initData; the click handler returns early for
     * most buttons while it is still null.
     */
    private DetailBean.AuctionDetailBean auctionDetail;
    /**
     * Taken from the "id" extra, then replaced by the auctionId query parameter when the activity
     * is opened by a viewed link.
     */
    private String id;
    private Courier2 courier2;
    private List<DetailBean.AuctionDetailBean.RichTextListBean> richTextList;
    /**
     * Auction id used for apply, share and bidding screens; set from the detail reply and
     * overwritten by every showInfoFromJs call.
     */
    private String mid;
    private String share_title;
    private String phone;
    /**
     * isApplay stops a second script-driven apply; isInOutType is true only for the link entry, so
     * leaving goes to MainActivity instead of the previous screen.
     */
    private boolean isApplay, isInOutType;
    /**
     * True when the apply was started from the bid path, false for plain registration; onComplete
     * reads it when the server answers 2011.
     */
    private boolean isChujia = false;
    private boolean isplayVideo = true;    //是否播放视频
    /**
     * One-shot flag: the first switch to the sweep countdown clears it, so later calls only update
     * the text.
     */
    private boolean isdaoNumber = true;

    @ViewInject(R.id.webview)
    public WebView webview;
    @ViewInject(R.id.sweepView)
    public CountDownCircleView sweepView;        //扇形背景View
    @ViewInject(R.id.relay_dao)
    public RelativeLayout relay_dao;
    @ViewInject(R.id.relay_video)
    public RelativeLayout relay_video;
    @ViewInject(R.id.video_jc2)
    public JCVideoPlayerStandard video_jc2;
    @ViewInject(R.id.tv_dao)
    public TextView tv_dao;
    /**
     * First advertisement's adUrl from the config.advertisement reply; while it is still empty,
     * playVideo does not set up the player.
     */
    private String adUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTranslanteBar();
        Intent intent = getIntent();

        if (intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }
        // Courier2 requests take this activity as callback, and their replies arrive in onComplete
        // tagged with the request type.
        courier2 = new Courier2();
        courier2.adDetails(this);//获取视频链接

        // The link check comes after the extra, so a link's auctionId wins; it must also come
        // before setAttribute and initData, which both read id.
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                isInOutType = true;
                id = uri.getQueryParameter("auctionId");
            }
        }

        setAttribute();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes a share window left open, for example when returning from the share target.
        if (gridShareUtils != null)
            gridShareUtils.cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail2;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides both overlays and stops playback while paused; the one-shot flags are not reset,
        // so the same overlay is not started again later.
        relay_dao.setVisibility(View.GONE);
        relay_video.setVisibility(View.GONE);
        JCVideoPlayer.releaseAllVideos();

    }

    private void setAttribute() {

        // The page receives the auction id and current user id as query parameters.
        webview.loadUrl("https://auction.example/auctionDetail/index.html?auctionId=" + id + "&userId=" + UserUtil.getUserId(this));
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置适应Html5的一些方法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webSettings.setPluginState(WebSettings.PluginState.ON); //加载插件
        // Each page load skips the WebView cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Links on the auction host over https stay in this WebView; any other link is
                // handed to the system viewer, and returning true in both cases keeps the WebView
                // from navigating on its own.
                if (isAuctionPage(url)) {
                    view.loadUrl(url); //在当前WebView中打开链接
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100 while the window progress bar runs to 10000, so 45
                // becomes 4500.
                Detail2Activity.this.setProgress(newProgress * 100); //设置加载进度
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        // Exposes the @JavascriptInterface methods of this activity to the page under the name
        // AndroidWebView.
        webview.addJavascriptInterface(this, "AndroidWebView"); //注册供js调用的接口


    }

    private boolean isAuctionPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "https".equalsIgnoreCase(scheme) && "auction.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * js调用此方法, 显示倒计时布局
     */
    @JavascriptInterface
    public void startTIme(String name, String time) {
        // Script calls arrive on the JavaBridge thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(() -> {
            relay_dao.setVisibility(View.VISIBLE);
            LogUtil.e("qqqqqqqqqqqqqqqqqqqqqqqqqqqqq" + "name=" + name + ",,,,," + "time=" + time);
        });
    }

    /**
     * Entry point from the page: type "0" starts the ad video, "1" runs the countdown and opens
     * bidding near zero, "2" applies as a bid, and "3" applies once as registration.
     */
    @JavascriptInterface
    public void showInfoFromJs(String auctionId, String time, String type) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // js在JavaBridge线程调用, 界面须在主线程改
            runOnUiThread(() -> showInfoFromJs(auctionId, time, type));
            return;
        }
        showShortToast("ddddddddddddddddddd");
        LogUtil.e("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww" + "auctionIde=" + auctionId + ",,,,," + "time=" + time + ",," + "," + "," + "type=" + type);
        // The page's auctionId replaces mid on every call, before any branch uses it.
        mid = auctionId;
        switch (type) {

            // Only the first type "0" call swaps the countdown for the ad video; a non-numeric
            // time throws NumberFormatException here.
            case "0":
                long time_ = Long.parseLong(time);
                if (isplayVideo) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_video.setVisibility(View.VISIBLE);
                    relay_dao.setVisibility(View.GONE);
                    playVideo();
                    isplayVideo = false;
                }
                break;
            // time is milliseconds left; on the first call the cast binds before the division, so
            // 5400 starts the sweep at 5 seconds.
            case "1"://视频消失,改为倒计时
                LogUtil.e("3333333333333333333333");
                if (isdaoNumber) {
                    LogUtil.e("444444444444444444444444444");
                    long millisLeft = Long.parseLong(time);
                    JCVideoPlayer.releaseAllVideos();
                    LogUtil.e("66666666666666");
                    relay_dao.setVisibility(View.VISIBLE);
                    LogUtil.e("77777777777777777");
                    relay_video.setVisibility(View.GONE);
                    sweepView.setCount((int) millisLeft / 1000);
                    sweepView.start();
                    isdaoNumber = false;
                }

                // Under one second left, auctionWay "1" opens BiddenAcitivity and any other value
                // opens RiseAcitivity; otherwise the text shows whole seconds, for example 3999
                // shows "3".
                if (Long.parseLong(time) < 1000) {
                    if (auctionDetail.getAuctionWay().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", mid);
                        intent.putExtra("share_title", auctionDetail.getName());
                        intent.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent.setClass(this, BiddenAcitivity.class);
                        startActivity(intent);
                        relay_video.setVisibility(View.GONE);
                        relay_dao.setVisibility(View.GONE);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", mid);
                        intent.putExtra("share_title", auctionDetail.getName());
                        intent.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent.setClass(this, RiseAcitivity.class);
                        startActivity(intent);
                    }

                } else {

                    tv_dao.setText((int) Long.parseLong(time) / 1000 + "");

                }

                break;
            // Marks the apply as a bid, so a 2011 reply in onComplete goes straight on to the
            // bidding screen; without a login it opens the login screen instead.
            case "2": //报名
                if (Config.isLogin()) {
                    showProgressContent();
                    showShortToast("未到开拍");
                    isChujia = true;
                    showProgressContent();
                    courier2.apply(mid, this);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case "3":
                // isApplay is set when the request is sent, not when it succeeds, so later type
                // "3" calls are ignored whatever the reply was.
                if (!isApplay) {
                    if (Config.isLogin()) {
                        isChujia = false;
                        showProgressContent();
                        courier2.apply(auctionId, this);
                        isApplay = true;
                    } else {
                        startActivity(LoginActivity.class);
                    }
                }

                break;
        }
    }


    /**
     * 回调
     */
    @Override
    public void onComplete(RequestParams params, String result, String type) {
        super.onComplete(params, result, type);

        removeProgressContent();

        if (type.equals("auction.bidding.apply")) {//报名
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
            // Code "0" posts the stored current city on the RxBus "MENU_SHOW_HIDE" event before
            // confirming the registration.
            if (map.get("responseCode").equals("0")) {
                RxBus.getInstance().post("MENU_SHOW_HIDE", PreferencesUtils.getString(this, "city_now"));
                showShortToast("报名成功");
            } else if (map.get("responseCode").equals("1023")) {
                // Code 1023 leads to the deposit query, which then opens payment.
                deposit();

            } else if (map.get("responseCode").equals("2011")) { //2011 已经拥有,无需重复报名
                if (isChujia) { //判断是否是出价报名
                    if (auctionDetail.getAuctionWay().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", mid);
                        intent.putExtra("share_title", share_title);
                        intent.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent.setClass(this, BiddenAcitivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", mid);
                        intent.putExtra("share_title", share_title);
                        intent.putExtra("coverImage", auctionDetail.getCoverImage());
                        intent.setClass(this, RiseAcitivity.class);
                        startActivity(intent);
                    }

                } else {
                    showShortToast("不能重复报名");
                }

            } else if (map.get("responseCode").equals("9003")) { //登录过期
                startActivity(LoginActivity.class);

            } else {
                showShortToast(map.get("errorMsg"));
            }

        }
        // Only the first entry of advertisementModelList is used; an empty or absent list leaves
        // adUrl as it was.
        if (type.equals("config.advertisement")) {
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
            List<Map<String, String>> mapList = JSONUtils.parseKeyAndValueToMapList(map.get("advertisementModelList"));
            if (mapList != null && mapList.size() > 0) {
                adUrl = mapList.get(0).get("adUrl");
            }

        }
        if (type.equals("user.share.gold.gain")) {
            showShortToast("分享成功");
        }
        // The bidding record reply is passed whole to the bottom dialog along with the auction id.
        if (type.equals("auction.bid.record")) {
            DialogRecord dialog_record = new DialogRecord(this, result, "" + auctionDetail.getId());
            InitView.initBottomDialog(dialog_record);
            dialog_record.show();
        }


    }

    @Override
    public void onError(Map<String, String> errorMap, RequestParams p) {
        super.onError(errorMap, p);
        removeProgressContent();
    }

    /**
     * 拍品详情
     */
    private void initData() {
        // Uses its own FinalHttp client with a 5 second timeout, so this reply goes to the
        // AjaxCallBack below and not to onComplete.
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
                removeProgressContent();
                // The share title joins the name and start time; for example name "Vase" with
                // start "10:00" gives "玩拍-Vase-10:00准时抢拍".
                auctionDetail = new Gson().fromJson(s, DetailBean.class).getAuctionDetail();
                if (auctionDetail != null) {
                    mid = auctionDetail.getId() + "";
                    share_title = "玩拍-" + auctionDetail.getName() + "-" + auctionDetail.getStartTime() + "准时抢拍";
                    phone = auctionDetail.getLinkPhone();
                } else {
                    showShortToast("请求失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                removeProgressContent();
                showShortToast("请求失败");
            }
        });
    }

    /**
     * 查询保证金
     */
    private void deposit() {
        // Progress stays shown until the reply or failure, and is removed on every path below.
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
                    // On code "0" the bond's id, deposit and orderType are passed to PayActivity;
                    // any other code shows the server's errorMsg.
                    if (TextUtils.equals(jsonObject.getString("responseCode"), "0")) {
                        Gson gson = new Gson();
                        QuryBean quryBean = gson.fromJson(s, QuryBean.class);
                        QuryBean.BondModelBean bondModel = quryBean.getBondModel();
                        int id = bondModel.getId();
                        Intent intent = new Intent();
                        intent.putExtra("id", id + "");   // bond.id
                        intent.putExtra("money", bondModel.getDeposit());
                        intent.putExtra("orderType", bondModel.getOrderType());
                        intent.setClass(Detail2Activity.this, PayActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Detail2Activity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, error message and parse failure alike, so the progress
                // view always clears on a reply.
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
        richTextList = null;
    }

    @Event(value = {R.id.relay_back, R.id.imgv_share, R.id.relay_record, R.id.rl_infomation,
            R.id.rl_phone, R.id.rl_address, R.id.imgv_chui, R.id.imgv_bao, R.id.imgv_cancel_video, R.id.tv_qq, R.id.tv_vx}, type = View.OnClickListener.class)
    private void onViewClick(View view) {
        // Until details arrive, only back and closing the video respond; the other cases read
        // auctionDetail.
        if (auctionDetail == null && view.getId() != R.id.relay_back && view.getId() != R.id.imgv_cancel_video) {
            return; // 详情未到
        }
        switch (view.getId()) {
            // Same exit routing as onBackPressed.
            case R.id.relay_back: {

                if (isInOutType) {
                    startActivity(MainActivity.class);
                    finish();
                } else {
                    finish();
                }

            }
            break;
            case R.id.imgv_share: {
                // Sharing needs a known auction id, the package checked by isAvilible, and a video
                // that has not yet started; otherwise a toast explains why.
                if (!TextUtils.isEmpty(mid)) {
                    if (isAvilible("com.tencent.mm")) {
                        if (isplayVideo) {
                            gridShareUtils = new GridShareUtils(this);
                            gridShareUtils.setShareLisen(this);
                            String url_share = "http://auction.example//share/index.html?auctionId=" + mid;
                            gridShareUtils.setParams(share_title, "“玩好”是种生活艺术，“玩拍”是种生活态度", "", url_share);
                            gridShareUtils.shareWindow();
                        } else {
                            showShortToast("即将开拍！");
                        }
                    } else {
                        showShortToast("未安装微信");
                    }
                }

            }
            break;
            case R.id.relay_record: {
                showProgressContent();
                // Asks for the first page of bids; the dialog is built in onComplete under
                // "auction.bid.record".
                courier2.biddingRecord(auctionDetail.getId() + "", 1, this);
            }

            break;
            case R.id.rl_infomation: {
                // Passes price, count, auction way, cycle and number from the loaded details to a
                // bottom dialog.
                DialogGoods dialog = new DialogGoods(this, auctionDetail.getNowPrice(), auctionDetail.getSumNum(), auctionDetail.getAuctionWay(), auctionDetail.getAuctionCycle(), auctionDetail.getNumber());
                InitView.initBottomDialog(dialog);
                dialog.show();

            }
            break;
            case R.id.rl_phone: {
                // The dialog calls back into call() with the number; without a linked phone the
                // tap does nothing.
                if (!TextUtils.isEmpty(phone)) {
                    DialogPhone dialog = new DialogPhone(this, this, phone);
                    InitView.initBottomDialog(dialog);
                    dialog.show();
                }
            }
            break;
            case R.id.rl_address: {
                // A latitude stored as the text "null" counts as missing, the same as an empty
                // one.
                if (!TextUtils.isEmpty(auctionDetail.getLatitude()) && !auctionDetail.getLatitude().equals("null")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", auctionDetail.getLatitude());
                    bundle.putString("longitude", auctionDetail.getLongitude());
                    startActivity(MapActivity.class, bundle);
                } else {
                    showShortToast("未查到该位置信息");
                }
            }
            break;
            case R.id.imgv_chui: {

                if (Config.isLogin()) {
                    // Status "0" reloads the details and only shows a toast; any other status
                    // sends a bid apply with isChujia set.
                    if (auctionDetail.getStatus().equals("0")) {
                        showProgressContent();
                        initData();
                        showShortToast("未到开拍");
                    } else {
                        isChujia = true;
                        showProgressContent();
                        courier2.apply(mid, this);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }

            }
            break;
            case R.id.imgv_bao: {
                // Registration apply: isChujia false makes a 2011 reply show the duplicate message
                // instead of opening bidding.
                if (Config.isLogin()) {
                    isChujia = false;
                    showProgressContent();
                    courier2.apply(mid, this);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
            break;
            case R.id.imgv_cancel_video: {
                relay_video.setVisibility(View.GONE);
                JCVideoPlayer.releaseAllVideos();
            }
            break;
        }
    }


    /**
     * Builds the full list of installed package names and checks it for the given name, so the
     * cost grows with the number of installed apps.
     */
    public boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }


    /**
     * Created on each share click and closed in onResume.
     */
    private GridShareUtils gridShareUtils;

    /**
     * Keeps the number across the permission request, so callPhone can dial it after the grant.
     */
    private String mPhone;

    @Override
    public void call(String phone) {
        mPhone = phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);
        } else {
            callPhone();
        }

    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which is why CALL_PHONE
     * is needed.
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mPhone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // A denied or cancelled request leaves the call undone with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            }
        }
    }

    /**
     * 回调
     */
    @Override
    public void shareScuess() {
        showProgressContent();
        courier2.share("1", mid, this);
    }

    /**
     * Without an ad URL the player is not set up or started, but its back controls are still
     * hidden.
     */
    public void playVideo() {
        if (!TextUtils.isEmpty(adUrl)) {
            video_jc2.setUp(adUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
            video_jc2.startVideo();
        }
        video_jc2.backButton.setVisibility(View.GONE);
        video_jc2.tinyBackImageView.setVisibility(View.GONE);
    }

    /**
     * Counts down time2 seconds in one-second ticks and switches the same overlays as
     * showInfoFromJs, driven by local time instead of the page.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer() {
            super(time2 * 1000, 1000);

        }

        @Override
        public void onFinish() {
            // At zero it picks the bidding screen by auctionWay, in the same way as a type "1"
            // call under one second.
            tv_dao.setText("0");
            if (auctionDetail.getAuctionWay().equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("id", mid);
                intent.putExtra("share_title", auctionDetail.getName());
                intent.putExtra("coverImage", auctionDetail.getCoverImage());
                intent.setClass(Detail2Activity.this, BiddenAcitivity.class);
                startActivity(intent);
                relay_video.setVisibility(View.GONE);
                relay_dao.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("id", mid);
                intent.putExtra("share_title", auctionDetail.getName());
                intent.putExtra("coverImage", auctionDetail.getCoverImage());
                intent.setClass(Detail2Activity.this, RiseAcitivity.class);
                startActivity(intent);
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // From 20 down to just over 6 seconds left the ad video is shown once; at 6 seconds or
            // less the sweep countdown takes over, for example 5000 ms left shows "5".
            if (millisUntilFinished > 6000 && millisUntilFinished <= 20000) {
                if (isplayVideo) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_video.setVisibility(View.VISIBLE);
                    relay_dao.setVisibility(View.GONE);
                    playVideo();
                    isplayVideo = false;
                }
            } else if (millisUntilFinished <= 6000) {  //视频消失,改为扇形倒计时
                if (isdaoNumber) {
                    JCVideoPlayer.releaseAllVideos();
                    relay_dao.setVisibility(View.VISIBLE);
                    relay_video.setVisibility(View.GONE);
                    sweepView.start();
                    isdaoNumber = false;
                }
                tv_dao.setText((int) millisUntilFinished / 1000 + "");
            }
        }
    }


}
