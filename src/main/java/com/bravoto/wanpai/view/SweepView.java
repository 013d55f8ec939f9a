package com.bravoto.wanpai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a translucent pie wedge from twelve o'clock, clockwise over the given angle, over the
 * countdown digit. The caller turns it by calling setSweep repeatedly.
 */
public class SweepView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int sweep;

    public SweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The wedge's angle in degrees.
     */
    public void setSweep(int sweep) {
        this.sweep = sweep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawArc(rect, -90, sweep, true, paint);
    }
}
