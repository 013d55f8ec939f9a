/*
 * Draws a load-state panel built in code: a spinner above one line of text, both switched by
 * setLoadingTip, which also hides the whole view once loading is finished. A single tap handler,
 * set on both the panel and the text, picks the reload or login listener from the current status.
 * Taps in the loading or finish states do nothing.
 */
package com.bravoto.wanpai.Base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load state over a screen's content: loading shows a spinner, finish hides the tip, error and
 * empty show a text whose tap calls reload(), lar asks to log in and its tap calls lar().
 */
public class LoadingTip extends LinearLayout {

    public enum LoadStatus {
        /**
         * lar is the not-logged-in state, whose tap goes to onLarListener instead of reload.
         */
        loading, finish, error, empty, lar
    }

    public interface onReloadListener {
        void reload();
    }

    public interface onLarListener {
        void lar();
    }

    private final ProgressBar progressBar;
    private final TextView tv_tip;
    /**
     * Read by the tap handler; it always holds the state from the last setLoadingTip call.
     */
    private LoadStatus status = LoadStatus.finish;
    private onReloadListener reloadListener;
    private onLarListener larListener;

    public LoadingTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A background set in XML is kept; white is only a fallback, and either way the content
        // behind the tip does not show through.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        progressBar = new ProgressBar(context);
        addView(progressBar);
        tv_tip = new TextView(context);
        tv_tip.setTextColor(0xFF666666);
        // The one-argument setTextSize is in sp, so this is 15sp.
        tv_tip.setTextSize(15);
        tv_tip.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this is 20px above and below the text.
        tv_tip.setPadding(0, 20, 0, 20);
        addView(tv_tip);
        OnClickListener tap = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((status == LoadStatus.error || status == LoadStatus.empty) && reloadListener != null) {
                    reloadListener.reload();
                } else if (status == LoadStatus.lar && larListener != null) {
                    larListener.lar();
                }
            }
        };
        setOnClickListener(tap);
        // The same handler is set on the text, so a tap on the text acts like a tap on the panel.
        tv_tip.setOnClickListener(tap);
        // Starting in finish keeps the tip GONE until a screen asks for a state.
        setLoadingTip(LoadStatus.finish);
    }

    public void setLoadingTip(LoadStatus loadStatus) {
        status = loadStatus;
        // Only finish hides the view; every other state keeps it VISIBLE over the content. For
        // example, error gives a visible view, a GONE spinner and the text "加载失败，点击重试".
        setVisibility(loadStatus == LoadStatus.finish ? GONE : VISIBLE);
        progressBar.setVisibility(loadStatus == LoadStatus.loading ? VISIBLE : GONE);
        switch (loadStatus) {
            case loading:
                tv_tip.setText("加载中...");
                break;
            case error:
                tv_tip.setText("加载失败，点击重试");
                break;
            case empty:
                tv_tip.setText("暂无数据，点击重试");
                break;
            case lar:
                tv_tip.setText("您还没有登录，点击登录/注册");
                break;
            default:
                // Only finish reaches this branch, and the view is GONE then anyway.
                tv_tip.setText("");
        }
    }

    public void setOnReloadListener(onReloadListener listener) {
        reloadListener = listener;
    }

    public void setLarListener(onLarListener listener) {
        larListener = listener;
    }
}
