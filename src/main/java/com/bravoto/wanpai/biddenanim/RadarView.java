/*
 * Draws three concentric rings, a filled sector from twelve o'clock and a hand on the sector's
 * edge, all sized to half the shorter side of the view. setCircleTime and setStartTime only store
 * values. startScan reads them to set the starting angle and a linear animator that moves the
 * angle to 360 over the remaining seconds, redrawing each frame. The setters do not restart a
 * running scan, so call startScan after them.
 */
package com.bravoto.wanpai.biddenanim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Radar sweep behind the lot: one turn takes the whole auction (circleTime seconds) and a scan
 * starts at the part already elapsed (startTime seconds), so the hand shows how much is gone.
 */
public class RadarView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Defaults to 60 seconds; startScan treats any value below 1 as 1.
     */
    private int circleTime = 60;
    private int startTime;
    private float angle;
    private ValueAnimator animator;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(0x55ffffff);
        sweepPaint.setColor(0x33ffffff);
        handPaint.setStrokeWidth(3);
        handPaint.setColor(0xaaffffff);
    }

    public void setCircleTime(int seconds) {
        circleTime = seconds;
    }

    public void setStartTime(int seconds) {
        startTime = seconds;
    }

    public void startScan() {
        // Cancels any earlier animator first, so repeated starts never leave two animators writing
        // angle.
        stopScan();
        // Values are clamped here. circleTime 60 with startTime 15 gives done 15, angle 90 and 45
        // s to run. A startTime of 90 is capped at 60, giving angle 360 and a zero-length run. A
        // negative startTime counts as 0.
        int total = Math.max(circleTime, 1);
        int done = Math.min(Math.max(startTime, 0), total);
        angle = 360f * done / total;
        animator = ValueAnimator.ofFloat(angle, 360);
        animator.setDuration((total - done) * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the hand where it is.
     */
    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator when the view leaves its window, so updates stop invalidating a
        // detached view.
        stopScan();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px margin keeps the outer ring's stroke inside the view.
        float r = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, ringPaint);
        }
        rect.set(cx - r, cy - r, cx + r, cy + r);
        // -90 starts the sector at twelve o'clock, and a positive angle sweeps clockwise.
        canvas.drawArc(rect, -90, angle, true, sweepPaint);
        // The same -90 shift in radians puts the hand on the sector's leading edge. For example,
        // angle 90 points it at three o'clock.
        double a = Math.toRadians(angle - 90);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), handPaint);
    }
}
