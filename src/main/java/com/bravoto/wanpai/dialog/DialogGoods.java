/*
 * Shows five strings given at construction in a full-width dialog with a close control. The values
 * are fixed when the dialog is made, so new data needs a new dialog.
 */
package com.bravoto.wanpai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoto.wanpai.R;

/**
 * 竞拍信息: the lot's current price, bid count, auction way, cycle and quantity.
 */
public class DialogGoods extends Dialog {

    /**
     * Stored as given, null included; a null nowPrice would show as "null元".
     */
    private String nowPrice;
    private String sumNum;
    private String auctionWay;
    private String auctionCycle;
    private String number;

    public DialogGoods(Context context, String nowPrice, String sumNum, String auctionWay, String auctionCycle, String number) {
        // R.style.dialog supplies the window theme; onCreate then widens the window.
        super(context, R.style.dialog);
        this.nowPrice = nowPrice;
        this.sumNum = sumNum;
        this.auctionWay = auctionWay;
        this.auctionCycle = auctionCycle;
        this.number = number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods);
        // Sets the window to the screen's width, with height following the content of
        // dialog_goods.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_goods_price)).setText(nowPrice + "元");
        ((TextView) findViewById(R.id.tv_goods_sum)).setText(sumNum);
        // "1" is the falling-price auction (BiddenAcitivity), anything else the rising one.
        ((TextView) findViewById(R.id.tv_goods_way)).setText("1".equals(auctionWay) ? "降价拍" : "增价拍");
        ((TextView) findViewById(R.id.tv_goods_cycle)).setText(auctionCycle);
        ((TextView) findViewById(R.id.tv_goods_number)).setText(number);
        // Only this view dismisses the dialog explicitly. Back presses and outside taps keep the
        // Dialog defaults.
        findViewById(R.id.tv_goods_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
