/*
 * Runs a live auction bidding screen: on resume it connects a socket client, queries the current
 * price, and routes each server reply by responseCode and command into handler message codes 1 to
 * 5, which update price labels, countdowns, the radar animation and result banners on the main
 * thread. The user drags the bid button upward, and past a threshold a bid for bidPrice is sent.
 * bidPrice, minBidPrice, reangePrice, endTime, auctionTime and the isBidden, isOutPrice and isDeal
 * flags are shared between touch handling, click handlers and the handler. onPause cancels the
 * timer and shuts the socket down, and onResume reconnects, which re-queries the price.
 */
package com.bravoto.wanpai.biddenanim;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.dialog.DialogRise;
import com.bravoto.wanpai.listener.OnReceiveListener;
import com.bravoto.wanpai.netty.SocketClient;
import com.bravoto.wanpai.ui.details.DetailActivity;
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

/**
 * Also implements the DialogRise callback through call(), which reacts to the button label passed
 * back.
 */
public class RiseAcitivity extends BaseActivity implements DialogRise.RiseListener {
    @ViewInject(R.id.relay_rise_bottom)
    public RelativeLayout relay_rise_bottom;
    @ViewInject(R.id.relay_des_bg)
    public RelativeLayout relay_des_bg;
    @ViewInject(R.id.relay_bidden)
    public RelativeLayout relay_bidden;
    @ViewInject(R.id.relay_rise_des)
    public RelativeLayout relay_rise_des;
    @ViewInject(R.id.relay_rise_des2)
    public RelativeLayout relay_rise_des2;
    @ViewInject(R.id.radarView)
    public RadarView radarView;
    @ViewInject(R.id.rippleImageView)
    public RippleImageView rippleImageView;
    @ViewInject(R.id.wave_view)
    public WaveView mWaveView;
    @ViewInject(R.id.iv_bg)
    public ImageView iv_bg;
    @ViewInject(R.id.imgv_sao_bg)
    public ImageView imgv_sao_bg;
    @ViewInject(R.id.imgv_jian)
    public ImageView imgv_jian;
    @ViewInject(R.id.imgv_rise_add)
    public ImageView imgv_rise_add;
    @ViewInject(R.id.imgv_rise_reduce)
    public ImageView imgv_rise_reduce;

    @ViewInject(R.id.tv_bidden)
    public TextView tv_bidden;
    /**
     * Created on each share click and kept here so onResume can cancel the share popup when the
     * screen comes back.
     */
    private GridShareUtils gridShareUtils;
    private TextView tv_money;
    /**
     * lastX and lastY hold the raw touch point of the latest ACTION_DOWN; dy is measured from
     * lastY during a drag.
     */
    private int lastX;
    private int lastY;
    /**
     * Vertical drag offset in pixels, negative upward; ACTION_UP reads it to decide whether a bid
     * was made, and it is cleared after a bid is sent.
     */
    private int dy;
    /**
     * Set once a release passes the bid threshold; while true, later releases do not snap the
     * button back. resetStartAnim clears it.
     */
    private boolean isBidden = false;
    /**
     * firstX and firstY are recorded on the very first ACTION_DOWN only, because isFirst is never
     * set back to true, so every later drag compares against that first touch point.
     */
    private int firstX;
    private int firstY;
    private boolean isFirst = true;
    /**
     * Baseline margins of the bid button: taken after layout in onResume and again on each
     * ACTION_DOWN, then used by setButtonMargin as the origin and by restore as the snap-back
     * position.
     */
    private int mLeft;
    private int mTop;

    @ViewInject(R.id.tv_sign_01)
    public TextView tv_sign_01;

    @ViewInject(R.id.tv_sign_02)
    public TextView tv_sign_02;
    private String id;
    private String share_title;
    //几秒后竞拍停止1000毫秒为单位
    private long endTime = 30000;
    //多少秒竞拍停止1000毫秒为单位
    private long auctionTime = 60000;
    /**
     * Blocks a second bid for the same drag; set when outPrice is called and cleared by
     * resetStartAnim once the server answers.
     */
    private Boolean isOutPrice = false;
    private double startPrice;
    private double lowPrice;
    /**
     * Price step: added to the current price to suggest the next bid, and added or removed by the
     * plus and minus buttons.
     */
    private double reangePrice;

    private String responseCode = "";
    private double currentPrice;
    /**
     * Set when a result push names the current user as buyer; after that, messages 2, 3 and 4 keep
     * both result banners hidden, since the pay dialog is shown instead.
     */
    private boolean isDeal = false;
    /**
     * Natural size of the bid button, measured once in onCreate; setButtonMargin subtracts it from
     * the screen size to get the furthest allowed margins.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /**
     * Static cache shared by all instances; 0 means the lookup has not succeeded yet.
     */
    private static int statusBarHeight;
    private String coverImage;
    private ImageView circleImageView;


    /**
     * Seconds labels inside the two status panels; MyCountDownTimer writes into whichever panel is
     * visible.
     */
    @ViewInject(R.id.tv_rise_des_time)
    public TextView tv_rise_des_time;
    @ViewInject(R.id.tv_rise_des2_time)
    public TextView tv_rise_des2_time;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        SetTranslanteBar();

        // The wave view is configured and started here but hidden further down, so it only shows
        // while the user presses the bid button.
        mWaveView.setDuration(5000);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(0xaaFFFFFF);
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        mWaveView.start();
        // The radius comes from AutoUtils, which scales a design-height value to the screen's
        // pixel height.
        mWaveView.setMaxRadius(AutoUtils.getPercentHeightSize(250));


        // The auction id is sent with every price query and bid; share_title and coverImage are
        // only used for display and sharing.
        id = getIntent().getStringExtra("id");
        share_title = getIntent().getStringExtra("share_title");
        coverImage = getIntent().getStringExtra("coverImage");

        circleImageView = (ImageView) findViewById(R.id.circleImageView);
        cv_countdownView = (CountdownView) findViewById(R.id.cv_countdownView);
        _root = (ViewGroup) findViewById(R.id.root);

        // A size of 0 with UNSPECIFIED lets the layout report its natural size even though it has
        // not been laid out yet in onCreate.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        //测量布局的宽高
        relay_bidden.measure(w, h);
        //测量出的宽高
        mMeasuredWidth = relay_bidden.getMeasuredWidth();
        mMeasuredHeight = relay_bidden.getMeasuredHeight();

        // With no cover image url, a bundled placeholder is shown in the circle instead.
        if (!TextUtils.isEmpty(coverImage)) {
            ImagesUtils.disImgCircleNo(mContext, coverImage, circleImageView);
        } else {
            ImagesUtils.disImgCircleNo2(mContext, R.drawable.hoder, circleImageView);
        }

        ImagesUtils.disImgCircle2(mContext, R.drawable.ic_sao_bg, imgv_sao_bg);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // The press feedback (arrow, wave, ripple) stays off until the first ACTION_DOWN.
        imgv_jian.setVisibility(View.GONE);
        mWaveView.setVisibility(View.GONE);
        rippleImageView.stopWaveAnimation();
        // Drives the drag-to-bid gesture: down shows feedback, move drags the button up from its
        // baseline, and up either snaps it back or sends the bid.
        relay_bidden.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchX = (int) event.getRawX();
                int touchY = (int) event.getRawY();
                //对外界传回来的手势不同事件进行处理
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first touch ever sets firstX and firstY, so dragging below that
                        // original point is blocked on every later touch as well.
                        if (isFirst) {
                            firstX = (int) event.getRawX();
                            firstY = (int) event.getRawY();
                            isFirst = false;
                        }
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        // Re-reading the position here makes setButtonMargin offset from where the
                        // button sits now, not from a stale value.
                        mLeft = relay_bidden.getLeft();
                        mTop = relay_bidden.getTop();

                        // While pressed, the ripple and wave play and the plus and minus buttons
                        // hide so they cannot be tapped mid-drag.
                        imgv_jian.setVisibility(View.VISIBLE);
                        rippleImageView.startWaveAnimation();
                        mWaveView.setVisibility(View.VISIBLE);
                        //水波升起，其他UI下降
                        imgv_rise_add.setVisibility(View.GONE);
                        imgv_rise_reduce.setVisibility(View.GONE);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawY = (int) event.getRawY();
                        // Upward only: with firstY 1500 and lastY 1500, rawY 1200 gives dy -300,
                        // while rawY 1600 makes rawY - firstY equal 100, which is above 0, so dy
                        // is 0 and the button stays put.
                        dy = rawY - firstY > 0 ? 0 : rawY - lastY;
                        // Once the finger has gone more than 30 scaled units up, the press
                        // feedback is hidden again.
                        if (dy < -AutoUtils.getPercentHeightSize(30)) {
                            imgv_jian.setVisibility(View.GONE);
                            mWaveView.setVisibility(View.GONE);
                            rippleImageView.stopWaveAnimation();
                            imgv_rise_add.setVisibility(View.GONE);
                            imgv_rise_reduce.setVisibility(View.GONE);
                        }
                        // Between 0 and 700 scaled units up, the button follows the finger; beyond
                        // 700 it is pinned at 620. For example, dy -650 moves it 650 up, while dy
                        // -750 places it at 620.
                        if (dy < -AutoUtils.getPercentHeightSize(700)) {
                            setButtonMargin(0, -AutoUtils.getPercentHeightSize(620));
                        } else {
                            setButtonMargin(0, dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On the first successful bid isBidden is still false here, so the button
                        // snaps back to its baseline before the threshold check below sends the
                        // bid.
                        if (!isBidden) {
                            restore();
                            imgv_jian.setVisibility(View.GONE);
                            mWaveView.setVisibility(View.GONE);
                            imgv_rise_add.setVisibility(View.VISIBLE);
                            imgv_rise_reduce.setVisibility(View.VISIBLE);

                            rippleImageView.stopWaveAnimation();
                        }

                        // A release more than 600 scaled units up counts as a bid; anything
                        // shorter only snaps back.
                        if (dy < -AutoUtils.getPercentHeightSize(600)) {
                            isBidden = true;
                            if (isOutPrice) {
                                //防止出价多次点击
                            } else {
                                // The bottom controls stay hidden until the server's answer
                                // reaches resetStartAnim.
                                relay_rise_bottom.setVisibility(View.GONE);
                                outPrice();
                                // Clearing dy stops a later tap with no move from reusing the old
                                // offset on release.
                                dy = 0;
                                isOutPrice = true;
                            }


                        }
                }
                // Redraws the root so the new layout params of the moved button take effect.
                _root.invalidate();
                // Returning true claims the gesture, so ACTION_MOVE and ACTION_UP keep arriving at
                // this listener.
                return true;
            }
        });

    }

    private CountdownView cv_countdownView;
    ViewGroup _root;

    private Runnable scaleRunnable = new Runnable() {

        @Override

        public void run() {

        }

    };

     /**
      * Built during construction on the main thread, so handleMessage runs there; socket callbacks
      * reach it through handlerBidPriceQueryResponse. The codes are 1 for a price query reply, 2
      * for the result push, 3 for a bid reply, 4 for any non-zero responseCode, and 5 for a
      * price-change push.
      */
     Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // The reply nests auctionPriceData as a JSON string, so it is parsed a second
                // time; state 1 means bidding is live, while 2 and 3 show an ended auction.
                case 1:
                    LogUtil.e(msg.obj.toString());
                    Map<String, String> objectMap = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                    if (objectMap.get("responseCode").equals("0")) {
                        Map<String, String> auctionPriceData = JSONUtils.parseKeyAndValueToMap(objectMap.get("auctionPriceData"));
                        switch (auctionPriceData.get("state")) {
                            case "1":
                                tv_sign_01.setVisibility(View.GONE);
                                tv_sign_02.setVisibility(View.GONE);
                                relay_bidden.setVisibility(View.VISIBLE);
                                //开始倒计时，和动画
                                //竞拍几秒后结束
                                Long endTimeStamp = Long.parseLong(auctionPriceData.get("endTimeStamp"));
                                Long nowTime = Long.parseLong(objectMap.get("nowTime"));
                                endTime = endTimeStamp - nowTime;
                                auctionTime = Long.parseLong(auctionPriceData.get("auctionTime"));
                                //开启倒计时动画
                                startAnimal();
                                // The seconds timer is only restarted if a status panel is already
                                // showing, which happens after a code 5 push.
                                if (relay_rise_des.getVisibility() == View.VISIBLE || relay_rise_des2.getVisibility() == View.VISIBLE) {
                                    startTime();
                                }
                                //当前价格
                                currentPrice = Double.parseDouble(auctionPriceData.get("currentPrice"));
                                startPrice = Double.parseDouble(auctionPriceData.get("startPrice"));
                                lowPrice = Double.parseDouble(auctionPriceData.get("lowPrice"));
                                reangePrice = Double.parseDouble(auctionPriceData.get("reangePrice"));
                                bidPrice = currentPrice;
                                // Prices above 10000 are shown in units of ten thousand with the
                                // 万元 suffix, rounded half up to two places: 123456 becomes 12.35万元
                                // and 12000 becomes 1.2万元; 9999.5 stays as 9999.5元.
                                if (currentPrice > 10000) {
                                    BigDecimal b = new BigDecimal(currentPrice / 10000);
                                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    tv_money.setText( shownPrice + "万元");
                                } else {
                                    BigDecimal b = new BigDecimal(currentPrice);
                                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    tv_money.setText( shownPrice  + "元");
                                }

                                // When no one has bid yet (current equals start price), the
                                // suggested bid is the start price itself; otherwise it is one
                                // step above. For example, start 100 and current 100 give 100,
                                // while current 150 with step 10 gives 160.
                                if (startPrice == currentPrice) {

                                } else {
                                    bidPrice += reangePrice;
                                }
                                if (bidPrice > 10000) {
                                    BigDecimal b = new BigDecimal(bidPrice / 10000);
                                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    tv_bidden.setText( shownPrice + "万元");
                                } else {
                                    BigDecimal b = new BigDecimal(bidPrice);
                                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    tv_bidden.setText( shownPrice+ "元");
                                }

                                // minBidPrice is the floor for the reduce button, so the chosen bid
                                // never drops below the amount derived from the server.
                                minBidPrice = bidPrice;
                                break;

                            case "2":
                                // The ended-auction branches clear the price text and call
                                // stopAllAnim, which also hides the bid controls.
                                tv_sign_01.setVisibility(View.VISIBLE);
                                tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                                if (!TextUtils.isEmpty(auctionPriceData.get("endTime"))) {
                                    tv_sign_02.setText("成交时间 ：" + auctionPriceData.get("endTime"));
                                    tv_sign_02.setVisibility(View.VISIBLE);
                                }
                                tv_money.setText("");
                                stopAllAnim();
                                break;
                            case "3":
                                tv_sign_01.setVisibility(View.VISIBLE);
                                tv_sign_01.setText("手慢无！此拍品拍卖结束了哦～");
                                if (!TextUtils.isEmpty(auctionPriceData.get("endTime"))) {
                                    tv_sign_02.setText("成交时间 ：" + auctionPriceData.get("endTime"));
                                    tv_sign_02.setVisibility(View.VISIBLE);
                                }
                                tv_money.setText("");
                                tv_sign_02.setVisibility(View.VISIBLE);
                                stopAllAnim();
                                break;
                            default:
                                break;

                        }

                    }



                    break;
                // The result push: a buyerId of "0" is handled as a pass with no buyer, the
                // current user's id leads to the pay dialog, and any other id shows the sold
                // banner.
                case 2:
                    Map<String, String> stringStringMap = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());

                    if (stringStringMap.get("buyerId").equals("0")) {
                        //流拍
                        tv_sign_01.setVisibility(View.VISIBLE);
                        tv_sign_01.setText("手慢无！此拍品拍卖结束了哦～");
                        tv_sign_02.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(stringStringMap.get("ultimatelyPrice"))) {
                            tv_money.setText("" + stringStringMap.get("ultimatelyPrice"));
                        }
                        stopAllAnim();
                        if (isDeal) {
                            tv_sign_01.setVisibility(View.GONE);
                            tv_sign_02.setVisibility(View.GONE);
                        }
                    } else {
                        // The user id comes from UserUtil, and a match is compared as an exact
                        // string.
                        if (stringStringMap.get("buyerId").equals(UserUtil.getUserId (RiseAcitivity.this))) {
                            //成交 出订单页面
                            tv_sign_01.setVisibility(View.VISIBLE);
                            tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                            tv_sign_02.setText("成交时间 ：" + stringStringMap.get("bidTime"));
                            tv_sign_01.setVisibility(View.VISIBLE);
                            tv_sign_02.setVisibility(View.VISIBLE);
                            tv_money.setText(stringStringMap.get("ultimatelyPrice"));
                            stopAllAnim();
                            // isDeal must be set before showBuilder and before later messages, so
                            // the banners stay hidden while the pay dialog is up.
                            isDeal = true;
                            // connectSocket posts code 2 only when responseCode is "0", so the
                            // check inside showBuilder passes here and the dialog is built from
                            // the nested order.
                            showBuilder(msg.obj.toString());
                            tv_sign_01.setVisibility(View.GONE);
                            tv_sign_02.setVisibility(View.GONE);
                            if (isDeal) {
                                tv_sign_01.setVisibility(View.GONE);
                                tv_sign_02.setVisibility(View.GONE);
                            }
                        } else {
                            //很遗憾 出价者不是你
                            tv_sign_01.setVisibility(View.VISIBLE);
                            tv_sign_01.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                            tv_sign_01.setVisibility(View.VISIBLE);
                            tv_sign_02.setVisibility(View.VISIBLE);


                            tv_sign_02.setText("成交时间 ：" + stringStringMap.get("bidTime"));


                            if (!TextUtils.isEmpty(stringStringMap.get("ultimatelyPrice"))) {
                                tv_money.setText("" + stringStringMap.get("ultimatelyPrice"));
                            }
                            stopAllAnim();



                        }

                        if (isDeal) {
                            tv_sign_01.setVisibility(View.GONE);
                            tv_sign_02.setVisibility(View.GONE);
                        }
                    }

                    break;
                // connectSocket posts code 3 only for a "0" responseCode; a bid rejected with
                // another code arrives as code 4 instead.
                case 3:
                    Map<String, String> stringStringMap2 = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                    if (stringStringMap2.get("responseCode").equals("0")) {
                        // resetStartAnim re-arms the drag so the user can bid again after the
                        // server has taken the bid.
                        resetStartAnim();
                    } else if (stringStringMap2.get("responseCode").equals("3001")) {
                        if (!TextUtils.isEmpty(stringStringMap2.get("errorMsg"))) {
                            showShortToast(stringStringMap2.get("errorMsg"));
                            resetStartAnim();
                        }
                    } else {
                        if (!TextUtils.isEmpty(stringStringMap2.get("errorMsg"))) {
                            showShortToast(stringStringMap2.get("errorMsg"));
                            resetStartAnim();
                        }

                    }
                    if (isDeal) {
                        tv_sign_01.setVisibility(View.GONE);
                        tv_sign_02.setVisibility(View.GONE);
                    }

                    break;
                // Any reply with a non-zero responseCode lands here, whatever its command; the
                // drag is only re-armed when the reply has an errorMsg.
                case 4:
                    Map<String, String> stringStringMap3 = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());
                    if (!TextUtils.isEmpty(stringStringMap3.get("errorMsg"))) {
                        resetStartAnim();
                        showShortToast(stringStringMap3.get("errorMsg"));
                    }
                    if (isDeal) {
                        tv_sign_01.setVisibility(View.GONE);
                        tv_sign_02.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    // The new price and the times in this push replace the values from the last
                    // query, and the drag is re-armed for the next bid.
                    responseCode = "";
                    Map<String, String> stringStringMap5 = JSONUtils.parseKeyAndValueToMap(msg.obj.toString());

                    resetStartAnim();
                    currentPrice = Double.parseDouble(stringStringMap5.get("nowPrice"));

                    if (currentPrice > 10000) {
                        BigDecimal b = new BigDecimal(currentPrice / 10000);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_money.setText(shownPrice  + "万元");
                    } else {
                        BigDecimal b = new BigDecimal(currentPrice);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_money.setText(shownPrice + "元");
                    }

                    //加价
                    bidPrice = currentPrice + reangePrice;
                    if (bidPrice > 10000) {
                        BigDecimal b = new BigDecimal(bidPrice / 10000);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_bidden.setText(shownPrice + "万元");
                    } else {
                        BigDecimal b = new BigDecimal(bidPrice);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_bidden.setText(shownPrice +"元");
                    }

                    // The floor moves up with each push, so the minus button can't go below the
                    // new suggested bid.
                    minBidPrice = bidPrice;

                    auctionTime = Long.parseLong(stringStringMap5.get("auctionTime"));
                    Long endTimeStamp = Long.parseLong(stringStringMap5.get("endTimeStamp"));
                    Long nowTime = Long.parseLong(stringStringMap5.get("nowTime"));
                    endTime = endTimeStamp - nowTime;
                    startAnimal();
                    // One of two status panels shows, depending on whether the pushed buyer is the
                    // current user; MyCountDownTimer checks which one is visible.
                    if (stringStringMap5.get("buyerId").equals(UserUtil.getUserId(RiseAcitivity.this))) {
                        relay_rise_des.setVisibility(View.VISIBLE);
                        relay_rise_des2.setVisibility(View.GONE);
                        relay_des_bg.setVisibility(View.VISIBLE);
                    } else {
                        relay_rise_des.setVisibility(View.GONE);
                        relay_rise_des2.setVisibility(View.VISIBLE);
                        relay_des_bg.setVisibility(View.VISIBLE);
                    }
                    // Started after the panel visibility is set, so the first tick writes into the
                    // panel that is showing.
                    startTime();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Freezes the screen at the end: the countdown shows zeros, the seconds timer is cancelled but
     * kept in its field, the radar stops, the background changes and the bid controls hide.
     */
    public void stopAllAnim() {

        cv_countdownView.allShowZero();
        cv_countdownView.stop();
        if (myCountDownTimer !=null){
            myCountDownTimer.cancel();
        }
        radarView.stopScan();
        iv_bg.setImageResource(R.drawable.bg2);
        relay_rise_bottom.setVisibility(View.GONE);
        imgv_sao_bg.setVisibility(View.VISIBLE);

    }

    /**
     * Puts the button back at its baseline and clears isBidden and isOutPrice, so the next drag
     * can send a new bid.
     */
    public void resetStartAnim() {
        restore();
        _root.invalidate();
        isBidden = false;
        isOutPrice = false;
        relay_rise_bottom.setVisibility(View.VISIBLE);
        imgv_rise_add.setVisibility(View.VISIBLE);
        imgv_rise_reduce.setVisibility(View.VISIBLE);

    }

    /**
     * The posted runnable runs after the decor view's layout pass, so getLeft and getTop give real
     * positions, not the zeros they return before layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取对象布局的信息
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                //获取布局的最初位置
                mLeft = relay_bidden.getLeft();
                mTop = relay_bidden.getTop();

            }
        });
        // Reconnects after onPause shut the socket down; the connect callback re-queries the
        // price, which rebuilds the screen state.
        connectSocket();

         if (gridShareUtils!=null){
             gridShareUtils.cancel();
         }
    }

    /**
     * Sets the radar to the round length and the seconds already elapsed, then starts the
     * countdown view on the remaining time. For example, auctionTime 60000 with endTime 30000
     * gives a 60 s circle starting at 30 s.
     */
    private void startAnimal () {
        radarView.setCircleTime((int) auctionTime / 1000);
        radarView.setStartTime((int) (auctionTime - endTime) / 1000);
        radarView.startScan();
        cv_countdownView.start(endTime);
    }

    /**
     * Any running timer is cancelled first, so only one instance ticks and writes to the labels.
     */
    private void startTime() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        myCountDownTimer = new MyCountDownTimer();
        myCountDownTimer.start();
    }

    private void stopTime() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer.onFinish();
            myCountDownTimer = null;
        }
    }

    private MyCountDownTimer myCountDownTimer;



    /**
     * Cancels the seconds timer so it stops writing to the views while paused, and closes the
     * socket; onResume opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();

      if (myCountDownTimer!=null){
          myCountDownTimer.cancel();

      }

        SocketClient.instance().shutDown();

    }

    /**
     * 竞拍价格查询
     * <p>
     * auction.bidding.price.query
     * 查询拍品竞拍价格
     * 请求参数名	签名	必传	类型	说明
     * auctionId	true	true	String	拍品ID
     */
    public void biddePriceQuery() {
        // The reply comes back with command auction.bidding.price.query and, if its responseCode
        // is "0", is handled as code 1.
        Map<String, String> pararms = new HashMap<>();
        pararms.put("command", "auction.bidding.price.query");
        pararms.put("auctionId", id);
        SocketClient.instance().sendRequest(pararms);
    }

    //出价
    public void outPrice() {
        // Sends the current bidPrice as text through string concatenation of a double, so 160 is
        // sent as "160.0"; the user id and token come from UserUtil.
        Map<String, String> pararms = new HashMap<>();
        pararms.put("command", "auction.bidding.bid");
        pararms.put("auctionId", id);
        pararms.put("userId", UserUtil.getUserId(this));
        pararms.put("token", UserUtil.getToken(this) );
        pararms.put("price", "" + bidPrice);
        SocketClient.instance().sendRequest(pararms);
        LogUtil.e("auctionId="+id+"price="+bidPrice+"222222222222222222222222222222222222222222222222222222222222222222");
    }

    /**
     * Called on the socket's receive thread; wrapping the reply in a Message hands it to mHandler,
     * so all view updates run on the main thread.
     */
    public void handlerBidPriceQueryResponse(String responseContent, int type) {
        Message tempMessage = new Message();
        tempMessage.obj = responseContent;
        tempMessage.what = type;
        mHandler.sendMessage(tempMessage);

    }


    /**
     * Only stops the radar scan; it does not close the screen.
     */
    public void btnClose(View view) {
        radarView.stopScan();
    }


    /**
     * Counts down endTime as read when the timer is created, truncated to whole seconds (30500
     * becomes 30000), and ticks once a second.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer() {
            super((int) (endTime ) / 1000 * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The remaining seconds go into whichever status panel is visible: 29500 ms left shows
            // as 29s.
            if (relay_rise_des.getVisibility() == View.VISIBLE) {
                tv_rise_des_time.setText(millisUntilFinished / 1000 + "s");
            } else {
                tv_rise_des2_time.setText(millisUntilFinished / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rise;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * Only the "返回首页" label acts: it closes DetailActivity through AppManager as well as this
     * screen; any other string is ignored.
     */
    @Override
    public void call(String str) {

        switch (str) {
            case "返回首页":
                AppManager.getInstance().killActivity(DetailActivity.class);
                finish();
                break;

            default:

                break;
        }

    }

    public void connectSocket()   {
        // Skips connecting while a connection is open, so repeated onResume calls do not open a
        // second one.
        if (!SocketClient.instance().isConnect()) {
            //连接会话服务器
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        SocketClient.instance().connect(UrlCollect.PORT_NUMBER, UrlCollect.SOCKET_HOST, new ChannelFutureListener() {

                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                // Runs when the connect future completes, and asks for the current
                                // price, which starts the code 1 flow.
                                biddePriceQuery();

                            }
                        }, new OnReceiveListener() {
                            @Override
                            public void handleReceive(String result) {
                                // Each reply is routed by responseCode first and by command
                                // second; a "0" reply with a command not listed here is dropped,
                                // and malformed JSON is swallowed by the empty catch.
                                LogUtil.e("接收到socket-server返回消息" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (("0").equals(jsonObject.getString("responseCode"))) {
                                        if ("auction.bidding.price.query".equals(jsonObject.getString("command"))) {
                                            handlerBidPriceQueryResponse(result, 1);
                                        } else if ("user.socket.push".equals(jsonObject.getString("command"))) {
                                            handlerBidPriceQueryResponse(result, 2);
                                    } else if ("auction.bidding.bid".equals(jsonObject.getString("command"))) {
                                        handlerBidPriceQueryResponse(result, 3);
                                    }else if ("user.up.socket.push".equals(jsonObject.getString("command"))) {
                                            handlerBidPriceQueryResponse(result, 5);
                                        }
                                    } else {
                                        // Any non-zero responseCode goes to code 4 regardless of
                                        // command, so errors from queries and bids share one path.
                                        handlerBidPriceQueryResponse(result, 4);
                                    }
                                } catch (Exception e) {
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

    @Event({R.id.imgv_back, R.id.imgv_share, R.id.imgv_rise_add, R.id.imgv_rise_reduce})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.imgv_share:
                // Sharing opens only when the named package is installed; otherwise a toast tells
                // the user.
                if (isAvilible("com.tencent.mm")) {

                    // Kept in a field so onResume can cancel the popup after the user comes back
                    // from sharing.
                    gridShareUtils = new GridShareUtils(this);
                    String  url_share = "http://bid-host.example//share/index.html?auctionId=" + id;
                    gridShareUtils.setParams("玩拍-" + share_title, "玩好”是种生活艺术，“玩拍”是种生活态度", "", url_share);
                    gridShareUtils.shareWindow();
                } else {
                    showShortToast("未安装微信");
                }

                break;
            //加减砝码

            case R.id.imgv_rise_add:
                // Raises the bid by one step with no upper limit: a bid of 160 with step 10
                // becomes 170.
                bidPrice = bidPrice + reangePrice;
                if (bidPrice > 10000) {
                    BigDecimal b = new BigDecimal(bidPrice / 10000);
                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_bidden.setText(shownPrice + "万元");
                } else {
                    BigDecimal b = new BigDecimal(bidPrice);
                    double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_bidden.setText(shownPrice  + "元");
                }

                break;
            case R.id.imgv_rise_reduce:
                // Steps down only while the bid is above the floor: with a minimum of 160 and a
                // bid of 180, taps give 170 and then 160, and after that taps do nothing.
                if (bidPrice > minBidPrice) {
                    bidPrice = bidPrice - reangePrice;
                    if (bidPrice > 10000) {
                        BigDecimal b = new BigDecimal(bidPrice / 10000);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_bidden.setText(shownPrice + "万元");
                    } else {
                        BigDecimal b = new BigDecimal(bidPrice);
                        double shownPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tv_bidden.setText(shownPrice +  "元");
                    }
                }
                break;

        }
    }

    /**
     * The amount outPrice sends; set from the server in codes 1 and 5, then changed by the plus
     * and minus buttons.
     */
    double bidPrice;
    /**
     * Lower limit for the minus button, reset to the server-derived suggested bid in codes 1 and
     * 5.
     */
    double minBidPrice;
    /**
     * 判断是否安装目标应用
     *
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public boolean isAvilible(String packageName) {

        // The installed package list is copied into a list of names, and the result is whether it
        // holds the given name; a null list gives false.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    public void showBuilder(String result) {
        // Parses the whole reply and then its nested order object; nothing is shown unless
        // responseCode is "0".
        Map<String, String> orderInfo = JSONUtils.parseKeyAndValueToMap(result);
        String responseCode = orderInfo.get("responseCode");


        if (responseCode.equals("0")) {

            final Map<String, String> order = JSONUtils.parseKeyAndValueToMap(orderInfo.get("order"));
            View view = View.inflate(this, R.layout.dlg_pay, null);

            ImageView imgv_goods = (ImageView) view.findViewById(R.id.imgv_goods);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            Button btn_pay = (Button) view.findViewById(R.id.btn_pay);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

            // Each field (image, price, deal time) is set only when present, so missing fields
            // leave the layout defaults.
            if (!TextUtils.isEmpty(order.get("imageUrl"))) {
                ImagesUtils.disImgRound(this, order.get("imageUrl"), imgv_goods);
            }
            if (!TextUtils.isEmpty(order.get("price"))) {


                tv_money.setText(order.get("price") + "元");
            }
            if (!TextUtils.isEmpty(order.get("bidTime"))) {
                tv_time.setText("成交时间" + order.get("bidTime"));
            }


            final Dialog dialog = new Dialog(this, R.style.dialog);
            // With the dialog not cancelable, the pay button is the only way out of it.
            dialog.setCancelable(false);
            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    // The pay screen gets order type "0", the order id from the reply and this
                    // auction id; this screen then finishes so back does not return to the ended
                    // auction.
                    Intent intent = new Intent();
                    intent.putExtra("orderType", "0");
                    intent.putExtra("id", order.get("id"));
                    intent.putExtra("auctionId", id);
                    intent.setClass(RiseAcitivity.this, PayOrderActivity.class);
                    startActivity(intent);
                    RiseAcitivity.this.finish();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }
    }


    //恢复
    private void restore() {
        // A new LayoutParams of 220 by 220 scaled units replaces the one from the layout file, so
        // the button's position comes only from these margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(220), AutoUtils.getPercentHeightSize(220));
        layoutParams.topMargin = mTop;
        layoutParams.leftMargin = mLeft;
        relay_bidden.setLayoutParams(layoutParams);
    }

    /**
     * Moves the button by the offset from its baseline and clamps it inside the screen: with mTop
     * 1400, dY -620 gives a top of 780, while dY -1600 gives -200, which is clamped to 0.
     */
    private void setButtonMargin(int dX, int dY) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(220), AutoUtils.getPercentHeightSize(220));
        //最新位置
        int t = mTop + dY;

        int l = mLeft + dX;

        // 可移动到的最大左边距和上边距
        int r = getScreenWidth() - mMeasuredWidth;
        int b = getScreenHeight() - mMeasuredHeight - getStatusBarHeight();


        if (l < 0) {
            l = 0;
        } else if (l > r) {
            l = r;
        }
        if (t < 0) {
            t = 0;
        } else if (t > b) {
            t = b;
        }

        layoutParams.topMargin = t;
        layoutParams.leftMargin = l;

        relay_bidden.setLayoutParams(layoutParams);

    }

    /**
     * Width of the default display in pixels, used only for the right clamp bound.
     */
    private int getScreenWidth() {
        WindowManager wm = this.getWindowManager();

        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Height of the default display in pixels, used with the status bar height for the bottom
     * clamp bound.
     */
    private int getScreenHeight() {
        WindowManager wm = this.getWindowManager();

        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    // 获取状态栏高度
    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension by reflection and resolves it
        // to pixels; if the lookup throws, the cache stays 0 and the lookup runs again on the next
        // call.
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

    /**
     * Nothing is released here; the socket and timer are handled in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
}
