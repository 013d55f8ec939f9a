/*
 * The caller builds it with an activity, may set a listener and calls setParams, then calls
 * shareWindow. shareWindow checks for WeChat and shows the bottom grid. A tap on either share item
 * closes the grid and sends a webpage message with the stored title, text and url, using the scene
 * that matches the tapped item.
 */
package com.bravoto.wanpai.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravoto.wanpai.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat: a bottom grid offers 微信好友 and 朋友圈. The listener hears of a
 * share that WeChat accepted.
 */
public class GridShareUtils implements View.OnClickListener {

    // The app id that wxapi.WXPayEntryActivity registers with.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private Activity activity;
    /**
     * Optional: when it is null, a share is still sent and simply no one is told.
     */
    private shareListen shareLisen;
    private String title;
    private String text;
    private String url;
    private Dialog dialog;

    public GridShareUtils(Activity activity) {
        this.activity = activity;
    }

    public void setShareLisen(shareListen shareLisen) {
        this.shareLisen = shareLisen;
    }

    /**
     * imageUrl is not sent: every caller passes "", and WeChat takes a thumbnail only as bytes.
     */
    public void setParams(String title, String text, String imageUrl, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }

    public void shareWindow() {
        // The check runs before any dialog is built, so without WeChat the user sees only a toast
        // and nothing opens.
        if (!WXAPIFactory.createWXAPI(activity, WX_APP_ID).isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new Dialog is made on each call, and the field keeps only the latest one, which is the
        // one cancel() closes.
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.share_grid);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        InitView.initBottomDialog(dialog);
        dialog.findViewById(R.id.tv_share_friend).setOnClickListener(this);
        dialog.findViewById(R.id.tv_share_circle).setOnClickListener(this);
        dialog.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The grid closes on every button, cancel included; only the two share ids go on to send.
        cancel();
        switch (view.getId()) {
            case R.id.tv_share_friend:
                share(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.tv_share_circle:
                share(SendMessageToWX.Req.WXSceneTimeline);
                break;
        }
    }

    private void share(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        // A fresh IWXAPI is created for each share, so the app id is registered on it before
        // sendReq.
        api.registerApp(WX_APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current millisecond clock, which keeps
        // successive requests apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // A true result from sendReq only means WeChat took the request, not that the user
        // finished sharing; that is the moment the listener hears.
        if (api.sendReq(req) && shareLisen != null) {
            shareLisen.shareScuess();
        }
    }

    public void cancel() {
        // Does nothing before shareWindow has run or once the grid is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface shareListen {
        void shareScuess();
    }
}
