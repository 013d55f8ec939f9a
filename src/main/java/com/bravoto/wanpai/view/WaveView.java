/*
 * While running, a posted runnable records the current uptime as the start of a new ring every
 * SPEED ms. onDraw drops rings older than duration and draws each remaining one. Its radius grows
 * and its alpha fades with its age, shaped by the interpolator. Drawing repeats about every 16 ms
 * while any ring remains. start begins the cycle, and detaching from the window stops it.
 */
package com.bravoto.wanpai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Concentric circles that grow from the centre to maxRadius and fade out over duration; a new
 * one starts every SPEED ms while the view is running.
 */
public class WaveView extends View {

    private static final long SPEED = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start times in uptime milliseconds, oldest first; each entry is one ring.
     */
    private final List<Long> circles = new ArrayList<>();
    private long duration = 2000;
    /**
     * A value of 0 or less means half the view's shorter side is used instead.
     */
    private float maxRadius;
    private int color = Color.WHITE;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean running;

    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            // The flag makes a run that was already posted do nothing once the view has stopped.
            if (running) {
                removeFinished(SystemClock.uptimeMillis());
                circles.add(SystemClock.uptimeMillis());
                invalidate();
                postDelayed(this, SPEED);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void start() {
        // The guard prevents a second posting loop, which would double the ring rate.
        if (!running) {
            running = true;
            createCircle.run();
        }
    }

    private void removeFinished(long now) {
        Iterator<Long> it = circles.iterator();
        while (it.hasNext()) {
            // Using >= drops a ring as soon as its age reaches duration, before its fraction could
            // go past 1.
            if (now - it.next() >= duration) {
                it.remove();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(createCircle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        removeFinished(now);
        float max = maxRadius > 0 ? maxRadius : Math.min(getWidth(), getHeight()) / 2f;
        for (Long start : circles) {
            // With duration 2000 and an age of 500, the fraction is 0.25 under the linear
            // interpolator, so the radius is a quarter of max and the alpha is 75% of the
            // colour's.
            float f = interpolator.getInterpolation((now - start) / (float) duration);
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
        }
        if (!circles.isEmpty()) {
            // Redrawing goes on only while rings remain, so after stopping, the last rings finish
            // fading and then drawing ends.
            postInvalidateDelayed(16);
        }
    }
}
