/*
 * Shows the result of a paid order and lets the user share it. On create it reads the order id
 * from the intent and requests the order details. When "auction.order.detail" returns, it stores
 * the auction fields and shows either the cdkey or a wait-for-shipping message. The share button
 * checks that WeChat is installed, then opens a GridShareUtils window with text built from those
 * stored fields. The share-success callback sends the share-reward request and closes the screen.
 */
package com.bravoto.wanpai.ui.order;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoto.wanpai.Base.BaseActivity;
import com.bravoto.wanpai.R;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.util.GridShareUtils;
import com.bravoto.wanpai.util.ImagesUtils;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.JSONUtils;
import com.bravoto.wanpai.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述:支付   分享给朋友
 */

public class PayShareAty extends BaseActivity implements GridShareUtils.shareListen
{
    @ViewInject(R.id.tv_pay_share_yqm)
    public  TextView    tv_pay_share_yqm;
    @ViewInject(R.id.tv_05)
    public  TextView    tv_05;
    @ViewInject(R.id.tv_06)
    public  TextView    tv_06;
    @ViewInject(R.id.imgv_goods)
    public  ImageView   imgv_goods;
    private Courier2    courier2;
    private GridShareUtils      gridShareUtils;

    /**
     * Order id from the intent extra "id"; it is used for both the detail request and the
     * share-reward request.
     */
    private String id;
    private Map<String, String> orderDetail_map;
    private String auctionId;
    private String imgUrl;
    private String auctionName;
    private String orderMoney;
    private String cdkey;

    @Override
    public int getLayoutId()
    {
        return R.layout.aty_pay_share;
    }

    @Override
    public void initView()
    {
    }

    @Override
    public void initPresenter()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SetTranslanteBar();

        courier2 = new Courier2();

        id = getIntent().getStringExtra("id");

        showProgressContent();
        courier2.orderDetails(id, this);//获取订单详情
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // gridShareUtils stays null until the share button is first used. After that, each resume,
        // such as returning from the sharing app, cancels its window.
        if (gridShareUtils != null)
        {
            gridShareUtils.cancel();
        }

    }

    @Event({R.id.ad_imgv_back, R.id.imgv_share})
    private void onViewClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ad_imgv_back:
                finish();
                break;

            case R.id.imgv_share:
                if (isAvilible("com.tencent.mm"))
                {
                    gridShareUtils = new GridShareUtils(this);

                    gridShareUtils.setShareLisen(this);

                    // auctionId is null if the detail reply has not arrived yet, and then the link
                    // carries the text "null".
                    String url_share = UrlCollect.SHRE + "/orderShare/index.html?userId=" + UserUtil.getUserId(this) + "&auctionId=" + auctionId;

                    String nickname = PreferencesUtils.getString(this,"nickName","呆呆橙");

                    // The fallbacks are written back into the fields, so they also apply to later
                    // shares.
                    if(TextUtils.isEmpty(orderMoney)){
                        orderMoney = "1";
                    }

                    if(TextUtils.isEmpty(auctionName)){
                        auctionName = "呆呆橙";
                    }
                    // With nickname "Tom", orderMoney "25" and auctionName "Lamp", the title is
                    // "Tom竟然用25元拍到了Lamp".
                    gridShareUtils.setParams(nickname + "竟然用" + orderMoney + "元拍到了" + auctionName,
                            "“玩拍”发现好货，分享品质",
                            "",
                            url_share);

                    gridShareUtils.shareWindow();
                }
                else
                {
                    showShortToast("未安装微信");
                }

                break;
        }
    }

    /**
     * 判断是否安装了微信、qq
     *
     * @param package_name
     * @return
     */
    public boolean isAvilible(String package_name)
    {
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        // Flag 0 requests only basic package info; the names are copied into pName so that
        // contains() can test them.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // When getInstalledPackages returns null, pName stays empty and the result is false.
        return pName.contains(package_name);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /***
     * 分享成功回调
     */
    @Override
    public void shareScuess()
    {
        showProgressContent();
        // Sends the share-reward request for this order with "2", then closes the screen in the
        // same step.
        courier2.share("2", id, this);
        finish();
    }


    @Override
    public void onComplete(RequestParams params, String result, String who)
    {
        super.onComplete(params, result, who);

        // The progress indicator is removed for every reply, whichever request produced it.
        removeProgressContent();

        if (who.equals("user.share.gold.gain"))
        {
            showShortToast("分享成功");
        }

        if (who.equals("auction.order.detail"))
        {
            // Two-level parse: the "orderDetail" value of the top-level object is parsed again
            // into a flat map.
            orderDetail_map = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(result).get("orderDetail"));

            cdkey = orderDetail_map.get("cdkey");
            auctionId = orderDetail_map.get("auctionId");
            imgUrl = orderDetail_map.get("auctionImageUrl");
            auctionName = orderDetail_map.get("auctionName");
            orderMoney = orderDetail_map.get("orderMoney");

            // A cdkey that is null, empty or the literal text "null" counts as absent, so the code
            // label is hidden.
            if (TextUtils.isEmpty(cdkey) || cdkey.equals("null"))
            {
                tv_05.setText("请耐心等待商家发货");
                tv_06.setText("分享此单可获得金币哦！金币可以参与金币拍");
                tv_pay_share_yqm.setVisibility(View.GONE);
            }
            else
            {
                tv_05.setText("请您尽快去商家处兑换拍品");
                tv_06.setText("分享此单可获得金币哦！金币可以参与金币拍");
                tv_pay_share_yqm.setVisibility(View.VISIBLE);
                tv_pay_share_yqm.setText(cdkey);
            }

            // With no image URL, the view keeps its layout default.
            if (!TextUtils.isEmpty(imgUrl))
            {
                ImagesUtils.disImgRound(this, imgUrl, imgv_goods);
            }

        }

    }

}
