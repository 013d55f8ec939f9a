/*
 * Runs one auction screen where the price falls over time and the user bids by dragging a button
 * upward. onResume connects a socket and asks for the current price. Replies arrive on a network
 * thread and are posted to mHandler as type 1 to 4, so all screen updates run on the Handler's
 * thread. A type-1 reply in state "1" fills currentPrice, mreangePrice and startPriceTime and
 * starts the 200 ms ticker on handler, which reads those fields. A drag past the threshold sends
 * one bid, and a successful bid reply opens the pay dialog.
 */
package com.bravoto.wanpai.biddenanim;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.listener.OnReceiveListener;
import com.bravoto.wanpai.netty.SocketClient;
import com.bravoto.wanpai.util.GridShareUtils;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.view.WaveView;
import com.zhy.autolayout.utils.AutoUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//竞拍页
public class BiddenAcitivity extends BaseActivity {
    /**
     * Arrow hint shown while the bid button is pressed. It is hidden again on release or once the
     * drag passes 30 scaled units upward.
     */
    public
    @ViewInject(R.id.imgv_jian)
    ImageView imgv_jian;
    /**
     * Built in the instance initializer, so it exists before any socket reply arrives.
     * handlerBidPriceQueryResponse posts to it from the listener thread.
     */
    Handler mHandler;
    ViewGroup _root;
    private RadarView radarView;
    private CountdownView cv_countdownView;
    private TextView tv_time;
    private Button bt_bidden;
    private ImageView circleImageView, iv_arrown, iv_bg, iv_bg3;
    private int recLen = 6;
    private boolean isStart = false;
    private RippleImageView rippleImageView;
    private TextView tv_money;
    /**
     * Set once a drag passes the bid threshold. While it is true, ACTION_UP leaves the button
     * where it is. resetStartAnim clears it.
     */
    private boolean isBidden = false;
    private String id;
    private String TAG = "BiddenAcitivity";
    private int dy;
    private float y;
    private int lastY;
    private int lastX;
    private float xDownInScreen;
    private float yDownInScree;
    private float xInScreen;
    private float yInScreen;
    private long sysBeginTime;//本地起始停止时间

    /**
     * Remaining auction time in ms, used as the countdown length. The 30000 default holds only
     * until a state-"1" query reply replaces it with endTimeStamp minus nowTime.
     */
    private long endTime = 30000;//出价拍卖结束 打点
    /**
     * Local time at which the state-"1" reply was handled. The ticker measures elapsed time from
     * here, not from server time.
     */
    private long startPriceTime;//价格起拍的时间点
    /**
     * Price at the moment of the query reply. The ticker subtracts mreangePrice for each whole
     * second elapsed since startPriceTime.
     */
    private float currentPrice;
    /**
     * Total auction length in ms. startAnimal divides it by 1000 to get the radar's full-circle
     * seconds.
     */
    private float auctionTime;
    /**
     * Shown in place of the computed price once that price falls to zero or below.
     */
    private float lowPrice;
    /**
     * Both hold the server's reangePrice. reangePrice is then divided by five, while mreangePrice
     * keeps the raw value that the ticker multiplies by elapsed seconds.
     */
    private float reangePrice ,mreangePrice;
    /**
     * The first press in this activity's lifetime records firstX/firstY. Drags that end below that
     * point give dy 0, so the button cannot be pulled downward.
     */
    private boolean isFirst = true;
    private int firstY;
    private int firstX;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float moveX;
    private float moveY;
    /**
     * Button position captured on each ACTION_DOWN. restore puts the button back here, and
     * setButtonMargin offsets from it.
     */
    private int mLeft;
    /**
     * Measured in onCreate before layout. setButtonMargin uses it to keep the whole button on
     * screen.
     */
    private int mMeasuredHeight;
    private int mMeasuredWidth;
    private int mTop;
    private int height;
    private boolean isBg;
    /**
     * Created on each share click and cancelled in onResume, so the share window closes when the
     * user comes back to this screen.
     */
    private GridShareUtils gridShareUtils;
    private String share_title;
    private String coverImage;
    @ViewInject(R.id.imgv_sao_bg)
    public ImageView imgv_sao_bg;
    private Thread thread;
    private  long tickStartTime,tickEndTime,tickTotalTime,queryEndTime,queryStartTime;
    private final int CHANGBG = 2;

    /**
     * 静态常量
     */
    static final int IMAGE_SIZE = 144;
    /**
     * Static cache shared by all instances. Zero means the lookup has not yet succeeded, so
     * getStatusBarHeight tries again on the next call.
     */
    private static int statusBarHeight;

    private String auctionId = "35";
    @ViewInject(R.id.wave_view)
    public WaveView mWaveView;

    private final int MONEY_CHANGE = 78414;
    private float beginPice = 7800;
    private float downPrice = 60;

    /**
     * Common end state for sold, ended, zero-price, won and unhandled error cases. It removes
     * pending what=0 messages, which stops the price ticker, then freezes the countdown at zero,
     * stops the radar, swaps the background and hides the bid button.
     */
    public void stopAllAnim() {
        handler.removeMessages(0);
        cv_countdownView.allShowZero();
        cv_countdownView.stop();
        radarView.stopScan();
        iv_bg.setImageResource(R.drawable.bg2);
        bt_bidden.setVisibility(View.GONE);
        imgv_sao_bg.setVisibility(View.VISIBLE);
    }


    @Override
    public void initView() {

    }

    /**
     * Used after error codes 3001, 3002 and 9999. It puts the button back at mTop/mLeft and shows
     * it again, since outPrice hid it. Clearing isBidden and isOutPrice lets the next drag send a
     * fresh bid.
     */
    public void resetStartAnim() {
        restore();
        _root.invalidate();
        isBidden = false;//可竞价状态
        isOutPrice = false;
    bt_bidden.setVisibility(View.VISIBLE);
    }

    /**
     * Paired with the shutDown in onPause: each return to the screen reconnects, which re-sends
     * the price query and restarts the countdown from fresh server data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectSocket();
        if (gridShareUtils != null) {
            gridShareUtils.cancel();
        }
    }

    /**
     * The radar's start offset is the seconds already elapsed: (auctionTime - endTime) / 1000 with
     * integer division. Example: auctionTime 60000 and endTime 20000 give a 60 s circle starting
     * at 40 s, and a 20000 ms countdown.
     */
    private void startAnimal() {
        sysBeginTime = System.currentTimeMillis();//打开系统时间
        radarView.setCircleTime((int) auctionTime / 1000);//动画时间和拍卖时间
        radarView.setStartTime((int) (auctionTime - endTime) / 1000);//当前开启时间
        radarView.startScan();
        cv_countdownView.start(endTime); // 开始倒计时
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bidden;
    }

    private float mcurrentPrice;

    @Override
    public void initPresenter() {

    }

    /**
     * mWaveView, imgv_jian and imgv_sao_bg are used without findViewById, so they must already be
     * set once super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTranslanteBar();
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(0xaaffffff);
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        mWaveView.start();
        mWaveView.setMaxRadius(AutoUtils.getPercentHeightSize(250));

        // 获取竞拍id
        id = getIntent().getStringExtra("id");
        share_title = getIntent().getStringExtra("share_title");
        coverImage = getIntent().getStringExtra("coverImage");
        radarView = (RadarView) findViewById(R.id.radarView);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bt_bidden = (Button) findViewById(R.id.bt_bidden);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        circleImageView = (ImageView) findViewById(R.id.circleImageView);
        cv_countdownView = (CountdownView) findViewById(R.id.cv_countdownView);
        rippleImageView = (RippleImageView) findViewById(R.id.rippleImageView);
        _root = (ViewGroup) findViewById(R.id.root);
        //测量View的宽高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bt_bidden.measure(w, h);
        mMeasuredWidth = bt_bidden.getMeasuredWidth();
        mMeasuredHeight = bt_bidden.getMeasuredHeight();

        // Falls back to a bundled placeholder when no cover image URL was passed.
        if (!TextUtils.isEmpty(coverImage)) {
            ImagesUtils.disImgCircleNo(mContext, coverImage, circleImageView);
        } else {
            ImagesUtils.disImgCircleNo2(mContext, R.drawable.hoder, circleImageView);
        }

        ImagesUtils.disImgCircle2(mContext, R.drawable.ic_sao_bg, imgv_sao_bg);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // Press effects start hidden. They appear only between ACTION_DOWN and release or a short
        // drag.
        imgv_jian.setVisibility(View.GONE);
        mWaveView.setVisibility(View.GONE);
        rippleImageView.stopWaveAnimation();
        // The bid gesture: press, then drag upward. The button follows the finger vertically, and
        // crossing 600 scaled units up sends a bid.
        bt_bidden.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        if (isFirst) {
                            firstX = (int) event.getRawX();
                            firstY = (int) event.getRawY();
                            isFirst = false;
                        }
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        rippleImageView.startWaveAnimation();
                        // Captured on every press, so a cancelled drag snaps back to where this
                        // press began.
                        mLeft = bt_bidden.getLeft();
                        mTop = bt_bidden.getTop();
                        imgv_jian.setVisibility(View.VISIBLE);
                        rippleImageView.startWaveAnimation();
                        mWaveView.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // If no bid was triggered, the button returns and the effects stop. After
                        // a bid, outPrice has already hidden the button, so nothing is restored.
                        if (!isBidden) {
                            restore();
                            imgv_jian.setVisibility(View.GONE);
                            mWaveView.setVisibility(View.GONE);
                            rippleImageView.stopWaveAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawY = (int) event.getRawY();
                        // Negative dy means upward movement from this press's start (lastY). A
                        // finger below the very first touch point gives dy 0. Example: lastY 1500,
                        // firstY 1500, rawY 900 gives dy -600, which moves the button 600 px up.
                        dy = (rawY - firstY) > 0 ? 0 : (rawY - lastY);
                        if (dy < -AutoUtils.getPercentHeightSize(30)) {
                            imgv_jian.setVisibility(View.GONE);
                            mWaveView.setVisibility(View.GONE);
                            rippleImageView.stopWaveAnimation();
                        }
                        // Later MOVE events keep passing this test. isOutPrice makes sure only one
                        // bid request is sent until resetStartAnim clears it.
                        if (dy < -AutoUtils.getPercentHeightSize(600)) {
                            isBidden = true;
                            if (!isOutPrice) {
                                bt_bidden.setVisibility(View.GONE);
                                outPrice();
                                isOutPrice = true;
                            }

                        }

                        // dX is always 0 here, so the button moves only vertically and keeps its
                        // column.
                        setButtonMargin(0, dy);
                        break;

                    default:
                        break;
                }

                _root.invalidate();
                // Consuming every event is what makes the later MOVE and UP events of the same
                // gesture reach this listener.
                return true;
            }
        });
    }

    public void btnOpen(View view) {
        radarView.startScan();
    }


    public void btnClose(View view) {
        radarView.stopScan();
    }


    /**
     * The server's answer carries the command auction.bidding.bid. It reaches mHandler as type 3
     * when responseCode is "0", and as type 4 otherwise.
     */
    public void outPrice() {
        Map<String, String> pararms = new HashMap<String, String>();
        pararms.put("command", "auction.bidding.bid");// 固定指令
        pararms.put("auctionId", id);  // 拍品id
        pararms.put("userId", UserUtil.getUserId(this));// userId
        pararms.put("token", UserUtil.getToken(this));// token
        SocketClient.instance().sendRequest(pararms);

    }


    /**
     * Bridges the socket listener thread to the UI. Types: 1 is a price query reply, 2 a server
     * push, 3 a bid reply, and 4 any reply whose responseCode is not "0".
     */
    public void handlerBidPriceQueryResponse(String json, int type) {
        Message message = new Message();
        message.obj = json;
        message.what = type;
        mHandler.sendMessage(message);
    }

    /**
     * 竞拍价查询
     */
    public void biddePriceQuery() {
        Map<String, String> pararms = new HashMap<String, String>();
        pararms.put("command", "auction.bidding.price.query");// 固定指令
        pararms.put("auctionId", id);  // 拍品id
        SocketClient.instance().sendRequest(pararms);//connect完成调用 发送 获取初始竞拍价
    }

    /**
     * Does nothing while a connection is already open. Otherwise it connects on a new thread and
     * registers one listener that routes every incoming message by its command and responseCode.
     */
    public void connectSocket() {
        /**判断当前是否已经链接socket 若是没有则进行链接*/
        if (!SocketClient.instance().isConnect()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SocketClient.instance().connect(UrlCollect.PORT_NUMBER, UrlCollect.SOCKET_HOST, new ChannelFutureListener() {

                            @Override
                            public void operationComplete(ChannelFuture channelFuture)
                                    throws Exception {


                                queryStartTime = System.currentTimeMillis();
                                biddePriceQuery();

                            }
                        }, new OnReceiveListener() {

                            @Override
                            public void handleReceive(String json) {
                                LogUtil.e("接收到socket-server返回消息" + json);
                                try {
                                    JSONObject obj = new JSONObject(json);
                                    // A non-"0" responseCode goes to type 4 whatever the command.
                                    // A "0" reply with any command other than the three listed is
                                    // dropped.
                                    if ("0".equals(obj.getString("responseCode"))) {
                                        Log.d("wanpaiApp", "返回处理:" + obj.getString("command") + "auction.bidding.price.query".equals(obj.getString("command")));
                                        if ("auction.bidding.price.query".equals(obj.getString("command"))) {
                                            queryEndTime = System.currentTimeMillis();
                                            handlerBidPriceQueryResponse(json, 1);
                                        } else if ("user.socket.push".equals(obj.getString("command"))) { // 竞拍返回

                                            handlerBidPriceQueryResponse(json, 2);
                                        } else if ("auction.bidding.bid".equals(obj.getString("command"))) {
                                            handlerBidPriceQueryResponse(json, 3);
                                        }
                                    } else {
                                        handlerBidPriceQueryResponse(json, 4);
                                    }
                                } catch (Exception e) {
                                    //JSONObject转化失败。
                                }
                            }
                        });
                    } catch (Exception e) {
                        // The connect failed, e.g. the server is unreachable: the user is told so.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast("网络异常");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the connection whenever the screen leaves the foreground. onResume opens a new
        // one.
        SocketClient.instance().shutDown();
    }

    @Event(value = {R.id.imgv_back, R.id.imgv_share})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.imgv_share:
                // The share sheet opens only when the named package is installed. Otherwise a
                // toast is shown.
                if (isAvilible("com.tencent.mm")) {
                    gridShareUtils = new GridShareUtils(this);
                    String url_share = "http://auction-server.example//share/index.html?auctionId=" + id;

                    gridShareUtils.setParams("玩拍-" + share_title, "玩好”是种生活艺术，“玩拍”是种生活态度", "", url_share);
                    gridShareUtils.shareWindow();
                } else {
                    showShortToast("未安装微信");
                }
                break;
        }
    }

    public boolean
    isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> packageInfos = packageManager
                .getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Takes a bid reply. Only when responseCode is "0" does it parse the nested "order" object,
     * fill each dialog field that is present, and show a non-cancelable dialog, so the pay button
     * is its only exit. Paying opens PayOrderActivity with orderType "0", the order id and the
     * auction id, then finishes this screen.
     */
    public void showBuilder(String s) {
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(s);
        if (map.get("responseCode").equals("0")) {

            final Map<String, String> order = JSONUtils.parseKeyAndValueToMap(map.get("order"));
            View view = View.inflate(this, R.layout.dlg_pay, null);
            ImageView imgv_goods = (ImageView) view.findViewById(R.id.imgv_goods);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            Button btn_pay = (Button) view.findViewById(R.id.btn_pay);

            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            if (!TextUtils.isEmpty(order.get("imageUrl"))) {
                ImagesUtils.disImgRound(mContext, order.get("imageUrl"), imgv_goods);
            }
            if (!TextUtils.isEmpty(order.get("price"))) {
                tv_money.setText(order.get("price") + "元");
            }
            if (!TextUtils.isEmpty(order.get("bidTime"))) {
                tv_time.setText("成交时间" + order.get("bidTime"));
            }
            final Dialog dialog = new Dialog(this, R.style.dialog);
            dialog.setCancelable(false);
            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("orderType", "0");//orderType = 0
                    intent.putExtra("id", order.get("id"));
                    intent.putExtra("auctionId", id);
                    intent.setClass(BiddenAcitivity.this, PayOrderActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setContentView(view);
            dialog.show();

        }
    }

    /**
     * The price ticker: it handles only what=0 messages. Prices above 10000 are shown in units of
     * 10000, rounded half-up to two places, so 12345 shows as 1.23 followed by the unit text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0) {
                tickEndTime = System.currentTimeMillis();
                // Elapsed time is divided as long integers before the BigDecimal, so it counts
                // whole seconds and the shown price drops in one-second steps even though the loop
                // ticks every 200 ms. Example: currentPrice 7800, mreangePrice 60, 2.9 s after
                // startPriceTime gives elapsedSeconds 2 and a price of 7680.
                float elapsedSeconds=new BigDecimal((tickEndTime - startPriceTime) / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                float currentPrice_ss = currentPrice - mreangePrice*elapsedSeconds;
                if (currentPrice_ss > 10000) {
                    float f1 = new BigDecimal(currentPrice_ss / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    tv_money.setText(f1 + "万元");
                } else {
                    float f1 = new BigDecimal(currentPrice_ss).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    // At zero or below, lowPrice is shown instead, formatted the same way, and
                    // stopAllAnim ends the auction display.
                    if (f1 > 0) {
                        tv_money.setText(f1 + "元");
                    } else {
                        if (lowPrice > 10000) {
                            float f12 = new BigDecimal(lowPrice / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                            tv_money.setText(f12 + "万元");
                        } else {
                            float f13 = new BigDecimal(lowPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                            tv_money.setText(f13 + "元");
                        }
                        stopAllAnim();
                        tv_sign_01.setVisibility(View.VISIBLE);
                    }
                }
                // The ticker lives only by re-posting itself while the price stays above zero.
                // stopAllAnim and onDestroy remove the pending message to end it from outside.
                if(currentPrice_ss>0) {
                    tickStartTime = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(0, 200);

                }
            }
        }
    };
    @ViewInject(R.id.tv_sign_01)
    public TextView tv_sign_01;
    @ViewInject(R.id.tv_sign_02)
    public TextView tv_sign_02;
    private boolean isEnd = false;
    /**
     * isOutPrice makes sure a drag sends at most one bid until resetStartAnim clears it.
     */
    private Boolean isStartanim = false, isOutPrice = false;

    /**
     * Set after a successful bid reply. Later push or error messages then hide both sign texts, so
     * the won state is not covered by another outcome's message.
     */
    private boolean isDeal=false;
    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Price query reply. State "1" starts the live auction, while "2" and "3" show
                    // a finished auction with different messages. Any other state changes nothing.
                    case 1:
                       LogUtil.e(msg.obj.toString());
                        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                        if (map.get("responseCode").equals("0")) {
                            Map<String, String> priceData = JSONUtils.parseKeyAndValueToMap(map.get("auctionPriceData"));
                            switch (priceData.get("state")) {
                                case "1":
                                    tv_sign_01.setVisibility(View.GONE);
                                    tv_sign_02.setVisibility(View.GONE);
                                    bt_bidden.setVisibility(View.VISIBLE);
                                    Long endTimeStamp = Long.parseLong(priceData.get("endTimeStamp"));
                                    Long nowTime = Long.parseLong(map.get("nowTime"));
                                    // Remaining time comes from two server values, so the device
                                    // clock does not affect it. Example: endTimeStamp 1000060000
                                    // and nowTime 1000040000 give 20000 ms.
                                    endTime = (endTimeStamp - nowTime);
                                    auctionTime = Float.parseFloat(priceData.get("auctionTime"));
                                    currentPrice = Float.parseFloat(priceData.get("currentPrice"));
                                    lowPrice = Float.parseFloat(priceData.get("lowPrice"));
                                    reangePrice = Float.parseFloat(priceData.get("reangePrice"));
                                    mreangePrice=Float.parseFloat(priceData.get("reangePrice"));
                                    reangePrice = reangePrice/5f;

                                    startAnimal();
                                    // Same display rules as the ticker, applied once at once so a
                                    // price is visible before the first tick.
                                    if (currentPrice > 10000) {
                                        double f11 = new BigDecimal(currentPrice / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        tv_money.setText(f11 + "万元");
                                    } else {
                                        double f11 = new BigDecimal(currentPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        if (f11 > 0) {
                                            tv_money.setText(f11 + "元");
                                        } else {
                                            tv_money.setText(lowPrice + "元");
                                            // 关闭全部动画
                                            stopAllAnim();
                                            tv_sign_01.setVisibility(View.VISIBLE);
                                            tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");

                                        }
                                    }
                                    // The first tick runs 200 ms after this reply. Elapsed seconds
                                    // count from the local time taken here.
                                    tickStartTime = System.currentTimeMillis();
                                    startPriceTime=System.currentTimeMillis();
                                    handler.sendEmptyMessageDelayed(0, 200);


                                    break;
                                case "2":
                                    tv_sign_01.setVisibility(View.VISIBLE);
                                    tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                                    if (!TextUtils.isEmpty(priceData.get("endTime"))) {
                                        tv_sign_02.setText("成交时间 ："+priceData.get("endTime"));
                                        tv_sign_02.setVisibility(View.VISIBLE);
                                    }                                    tv_money.setText("");
                                    stopAllAnim();
                                    break;
                                case "3":
                                    tv_sign_01.setVisibility(View.VISIBLE);
                                    tv_sign_01.setText("手慢无！此拍品拍卖结束了哦～");
                                    if (!TextUtils.isEmpty(priceData.get("endTime"))) {
                                        tv_sign_02.setText("成交时间 ："+priceData.get("endTime"));
                                        tv_sign_02.setVisibility(View.VISIBLE);
                                    }                                    tv_money.setText("");
                                    tv_sign_02.setVisibility(View.VISIBLE);
                                    stopAllAnim();
                                    break;
                            }
                        }

                        break;
                    // Server push about the auction's outcome. buyerId "0" shows the ended message
                    // with ultimatelyPrice. A buyer other than this user shows the sold message
                    // with bidTime. When the buyer is this user nothing happens here, because the
                    // bid reply handles that case.
                    case 2:
                        Map<String, String> map2 = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                        if (map2.get("buyerId").equals("0")) {
                            tv_sign_01.setVisibility(View.VISIBLE);
                            tv_sign_01.setText("手慢无！此拍品拍卖结束了哦～");
                            tv_sign_02.setVisibility(View.GONE);
                            stopAllAnim();
                            tv_money.setText("" + map2.get("ultimatelyPrice"));

                            if(isDeal){
                                tv_sign_01.setVisibility(View.GONE);
                                tv_sign_02.setVisibility(View.GONE);
                            }
                        } else {
                            if (!map2.get("buyerId").equals(UserUtil.getUserId(BiddenAcitivity.this))) {
                                tv_sign_02.setText("成交时间 ："+map2.get("bidTime"));
                                tv_sign_01.setVisibility(View.VISIBLE);
                                tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                                tv_sign_02.setVisibility(View.VISIBLE);
                                stopAllAnim();
                                tv_money.setText(map2.get("ultimatelyPrice"));

                                if(isDeal){
                                    tv_sign_01.setVisibility(View.GONE);
                                    tv_sign_02.setVisibility(View.GONE);
                                }
                            }
                        }

                        break;
                    // Only replies with responseCode "0" are posted as type 3. Such a reply ends
                    // the animations and opens the pay dialog through showBuilder.
                    case 3:
                        Map<String, String> stringStringMap = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                        if (stringStringMap.get("responseCode").equals("0")) {
                            tv_sign_01.setVisibility(View.GONE);
                            tv_sign_02.setVisibility(View.GONE);
                            isDeal=true;

                            stopAllAnim();

                            showBuilder(msg.obj.toString());


                        } else {
                            if (stringStringMap.get("responseCode").equals("3002")) {
                                resetStartAnim();
                            } else if (stringStringMap.get("responseCode").equals("9999")) {
                                resetStartAnim();
                            } else if (stringStringMap.get("responseCode").equals("3001")) {
                                resetStartAnim();
                            } else {
                                stopAllAnim();
                                tv_sign_01.setVisibility(View.VISIBLE);
                                tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                            }
                        }
                        break;
                    // Codes 3001, 3002 and 9999 return the button so the user can bid again. Any
                    // other code ends the auction display.
                    case 4:
                        Map<String, String> stringStringMap2 = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                        if (stringStringMap2.get("responseCode").equals("3002")) {
                            resetStartAnim();
                        } else if (stringStringMap2.get("responseCode").equals("9999")) {
                            resetStartAnim();
                        } else if (stringStringMap2.get("responseCode").equals("3001")) {
                            resetStartAnim();
                        } else {
                            stopAllAnim();
                        }
                        if(isDeal){
                            tv_sign_01.setVisibility(View.GONE);
                            tv_sign_02.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }


    /**
     * Rebuilds the button's layout params at the fixed 220 by 220 scaled size, placed at the
     * position captured on the last press.
     */
    private void restore() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(220), AutoUtils.getPercentHeightSize(220));
        layoutParams.topMargin = mTop;
        layoutParams.leftMargin = mLeft;
        bt_bidden.setLayoutParams(layoutParams);

    }

    /**
     * Clamps the new position so the button stays fully on screen. Example: screen height 1920,
     * button 300, status bar 60 gives a maximum top of 1560. mTop 1200 with dY -1500 gives -300,
     * which is clamped to 0.
     */
    private void setButtonMargin(int dX, int dY) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(220), AutoUtils.getPercentHeightSize(220));
        int top = mTop + dY;
        int left = mLeft + dX;
        int l = getScreenWidth() - mMeasuredWidth;
        int t = getScreenHeight() - mMeasuredHeight - getStatusBarHeight();
        if (left < 0) {
            left = 0;
        } else if (left > l) {
            left = l;
        }

        if (top < 0) {
            top = 0;
        } else if (top > t) {
            top = t;
        }
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        bt_bidden.setLayoutParams(layoutParams);

    }

    //按钮放大动画
    private void StartAnimation() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(600);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1, 0.4f);
        aa.setDuration(600);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
    }

    private int px2dip(int px) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The price ticker re-posts itself while the price is above zero; it ends with the screen.
        handler.removeMessages(0);
    }

    private int getScreenWidth() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    private int getScreenHeight() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        return screenHeight;
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimension
     * resource. If the lookup throws, the value stays 0 and the clamp uses the full screen height.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;

    }
}
