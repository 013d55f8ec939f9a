/*
 * A TextView that draws a translucent filled pie wedge over its text, growing clockwise from the
 * top. Each call to start() runs a ValueAnimator that raises mAngel from 0 to 1800 degrees over
 * COUNT seconds and redraws on each frame. onDraw takes the angle modulo 360, so the wedge fills
 * and restarts five times in each run.
 */
package com.bravoto.wanpai.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bravoto.wanpai.WanPaiApplication;

import java.util.Timer;

public class CountDownCircleView extends TextView {
    private ValueAnimator mValueAnimator;

    /**
     * Run length in seconds. setCount only changes the next call to start(), not a run already in
     * progress.
     */
    private int COUNT = 5;

    /**
     * Insets the wedge by 1dp so that it stays inside the view's edges.
     */
    final float PADDING = dip2px(1);

    Paint mPaint = new Paint();

    float mAngel = 0;

    public CountDownCircleView(Context context) {
        super(context);
        init();
    }

    public void setCount(int COUNT) {
        this.COUNT = COUNT;
    }

    public CountDownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts dp to pixels using the application's display metrics and truncates the result to an
     * int.
     */
    public static int dip2px(float dpValues) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValues, WanPaiApplication.getApplication().getResources().getDisplayMetrics());
    }

    private Timer mTimer;

    private void init() {
        mPaint.setColor(0x55FFFFFF);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private volatile int countDownMilli = 0;

    public void start() {
        countDownMilli = COUNT + 1;
        mAngel = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Cancels any earlier run, so that only one animator writes mAngel.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        // The sweep is always five full turns whatever COUNT is. With COUNT 5 each turn takes one
        // second; with COUNT 10 each takes two.
        mValueAnimator = ValueAnimator.ofFloat(0, 360 * 5);
        mValueAnimator.setDuration(COUNT * 1000);
        mValueAnimator.setInterpolator(new LinearInterpolator());


        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngel = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rectF = new RectF(PADDING, PADDING, getWidth() - PADDING, getHeight() - PADDING);
        // Starts at -90 degrees (the top). The modulo wraps the angle, so 450 draws a 90-degree
        // wedge and 360 draws nothing. Passing true for useCenter makes the arc a pie slice.
        canvas.drawArc(rectF, -90, mAngel % 360, true, mPaint);
    }
}
