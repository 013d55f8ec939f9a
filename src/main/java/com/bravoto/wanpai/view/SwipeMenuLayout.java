/*
 * onMeasure gives the content the full width and takes the row's height from it. Each visible menu
 * child gets its natural width at that height, and their widths add up to menuWidth. onLayout puts
 * the menu just outside one edge. Touch moves scrollX within the range between 0 and menuWidth on
 * the menu's side, and release snaps the row open or closed.
 */
package com.bravoto.wanpai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row: the first child is the content and fills the width; the other children form a menu
 * beside it (on the right when swiping left, else on the left). Dragging sideways reveals the
 * menu; on release the row opens fully when more than half of the menu shows, else it closes.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * The horizontal distance, in pixels, a finger must travel before the row takes the gesture
     * away from its children.
     */
    private final int touchSlop;
    /**
     * true puts the menu past the right edge, opened by a positive scrollX; false puts it before
     * the left edge, opened by a negative scrollX.
     */
    private boolean leftSwipe = true;
    /**
     * Recomputed on every onMeasure, counting only the menu children that are not GONE.
     */
    private int menuWidth;
    private float downX;
    private float lastX;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        // Closing first keeps an offset from the old side from being carried over to the new one.
        quickClose();
        requestLayout();
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        menuWidth = 0;
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Menu items may be as wide as they like but take the content's height, so a
                // content of zero height gives a menu of zero height.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec);
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        // For example, with width 400 and menuWidth 150 the menu spans 400 to 550 when leftSwipe
        // is true, else -150 to 0; a scroll of 150 or -150 brings it into view.
        int left = leftSwipe ? width : -menuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + child.getMeasuredWidth(), height);
                left += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is checked. Once past the slop, the parent is told not to
                // intercept and this row takes the rest of the gesture; lastX is reset so the row
                // does not jump by the slop.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: with lastX 200, the finger now at 180
                // and scrollX 0, x is 20, which is then clamped to the open range on the menu's
                // side.
                int x = getScrollX() + (int) (lastX - ev.getX());
                int min = leftSwipe ? 0 : -menuWidth;
                int max = leftSwipe ? menuWidth : 0;
                scrollTo(Math.max(min, Math.min(max, x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row opens only when more than half of the menu shows: with menuWidth 150 it
                // opens at 76 px or more and closes at 75.
                if (Math.abs(getScrollX()) > menuWidth / 2) {
                    scrollTo(leftSwipe ? menuWidth : -menuWidth, 0);
                } else {
                    quickClose();
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this row.
        return true;
    }
}
