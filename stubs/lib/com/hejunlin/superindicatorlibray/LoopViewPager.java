// Stand-in for SuperIndicator's LoopViewPager: a ViewPager whose pages go round, the adapter given to
// setAdapter being repeated many times over, and which can turn its pages on by itself every 5 s.
package com.hejunlin.superindicatorlibray;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {
    private static final int ROUNDS = 1000;
    private static final long PERIOD = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else {
                    setCurrentItem(loopAdapter.middle(), false);
                }
            }
            handler.postDelayed(this, PERIOD);
        }
    };
    private LoopAdapter loopAdapter;
    private boolean looping;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.inner.unregisterDataSetObserver(loopAdapter.observer);
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            setCurrentItem(loopAdapter.middle(), false);
        }
    }

    /** Turns the automatic page turn on or off. */
    public void setLooperPic(boolean looping) {
        this.looping = looping;
        handler.removeCallbacks(advance);
        if (looping) {
            handler.postDelayed(advance, PERIOD);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLooperPic(looping);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    /** Shows the wrapped adapter's pages over and over; follows the wrapped adapter's changes. */
    static class LoopAdapter extends PagerAdapter {
        final PagerAdapter inner;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        /** The inner page shown at a pager position. */
        int realPosition(int position) {
            int n = inner.getCount();
            return n == 0 ? position : position % n;
        }

        /** A position showing inner page 0 with many pages on either side. */
        int middle() {
            int n = inner.getCount();
            return n > 1 ? n * (ROUNDS / 2) : 0;
        }

        @Override
        public int getCount() {
            int n = inner.getCount();
            return n > 1 ? n * ROUNDS : n;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, realPosition(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        /** After a change every page is made again, so that new data shows. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
