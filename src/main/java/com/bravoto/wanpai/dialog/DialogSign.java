/*
 * Displays a sign-in reward dialog whose text gains a coin amount taken from the constructor's
 * string. The dialog spans the full width and can't be dismissed with back or an outside touch, so
 * only the close icon dismisses it.
 */
package com.bravoto.wanpai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoto.wanpai.R;

/**
 * 签到dialog
 */

public class DialogSign  extends Dialog {

    private  Context context;
    private ImageView imgv_sign_canle;
    private TextView tv_dilog_sign;
    private String data;

    public DialogSign(Context context,String data) {
        super(context, R.style.dialog);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dilog_signs);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgv_sign_canle = (ImageView) findViewById(R.id.imgv_sign_canle);
        tv_dilog_sign = (TextView) findViewById(R.id.tv_dilog_sign);
        tv_dilog_sign.getPaint().setFakeBoldText(true); //字体加粗
        // Empty input and the literal text "null" both keep the layout's default text instead of
        // showing a meaningless amount.
        if (!TextUtils.isEmpty(data)&&!data.equals("null")){
            tv_dilog_sign.setText("获得金币+"+data);
        }

        // With cancelling disabled, the click listener below is the only way to close the dialog.
        setCancelable(false);

        imgv_sign_canle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



    }
}
