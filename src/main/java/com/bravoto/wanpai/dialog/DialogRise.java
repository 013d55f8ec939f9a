/*
 * Presents a dialog that can't be dismissed with back or an outside touch, shown after an auction
 * item has ended. The type passed in picks the message: "流拍" and "成交" each get their own text, and
 * any other value keeps the layout's text. The close icon only cancels the dialog. The home and
 * next buttons cancel it and report a fixed string to RiseListener, but only when a listener has
 * been set; otherwise they do nothing.
 */
package com.bravoto.wanpai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoto.wanpai.R;

/**
 * 返回首页或者进入下一个拍品
 */

public class DialogRise extends Dialog implements View.OnClickListener {

    private  Context context;
    private ImageView imgv_cancel;
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_rise_next;
    private TextView tv_rise_home;
    private String type;
    private RiseListener riseListener;

    /**
     * Must be called before the user taps home or next, or those taps are ignored.
     */
    public void setRiseListener(RiseListener riseListener) {
        this.riseListener = riseListener;
    }

    public DialogRise(Context context,String type) {
        super(context, R.style.dialog);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pay_no);

        imgv_cancel = (ImageView) findViewById(R.id.imgv_dilog_cancel);
        tv_content = (TextView) findViewById(R.id.tv_rise_dilog_content);
        tv_time = (TextView) findViewById(R.id.tv_rise_dilog_time);
        tv_rise_home = (TextView) findViewById(R.id.tv_rise_home);
        tv_rise_next = (TextView) findViewById(R.id.tv_rise_next);

        imgv_cancel.setOnClickListener(this);
        tv_rise_next.setOnClickListener(this);
        tv_rise_home.setOnClickListener(this);

        // Back presses and outside touches are disabled, so the close icon or a listener-backed
        // button is the only way out.
        setCancelable(false);

        // Switching on a String compares with equals, so a null type throws NullPointerException
        // here.
        switch (type){
            case "流拍":
                tv_content.setText("手速无！此拍品竞价结束了哦~");
                break;
            case "成交":
                tv_content.setText("很遗憾！此拍品被隔壁家老王拍走了~");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgv_dilog_cancel:
                cancel();
                break;
            case R.id.tv_rise_home:
                //回首页
                if (riseListener!=null){
                    // The dialog is cancelled before the callback runs, so the listener can start
                    // new screens without the dialog still on top.
                    cancel();
                    riseListener.call("返回首页");
                }
                break;
            case R.id.tv_rise_next:
                //下一个拍品
                if (riseListener!=null){
                    cancel();
                    riseListener.call("next下一个拍品");
                }
                break;
        }

    }

    public interface RiseListener{
        public void call(String type);
    }

}
