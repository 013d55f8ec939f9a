/*
 * Routes both gestures to one MyRefreshAndLoadListen: the swipe listener forwards refresh, and a
 * scroll listener on each RecyclerView child fires load-more. The loadingMore flag is the only
 * guard between two load-more calls, so the caller must call finishLoadmore when a page has
 * arrived. finishRefreshing stops the pull spinner.
 */
package com.bravoto.wanpai.Base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh and load more around one list, on SwipeRefreshLayout: pulling down calls
 * refreshStart(), scrolling a RecyclerView child past its end calls loadMoreStart() once until
 * finishLoadmore().
 */
public class MyTwinklingRefreshLayout extends SwipeRefreshLayout {
    private MyRefreshAndLoadListen listen;
    /**
     * On by default; setEnableLoadmore(false) blocks load-more without removing the scroll
     * listener.
     */
    private boolean enableLoadmore = true;
    /**
     * Set when load-more fires and cleared only by finishLoadmore.
     */
    private boolean loadingMore;

    public MyTwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listen != null) {
                    listen.refreshStart();
                }
            }
        });
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // onViewAdded also runs for children inflated from XML, so a RecyclerView declared in the
        // layout gets the listener. Only direct children are checked.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 is a downward scroll, and canScrollVertically(1) false means the list
                    // is at its end. All of the conditions must hold before load-more fires.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && enableLoadmore && !loadingMore
                            && listen != null) {
                        loadingMore = true;
                        listen.loadMoreStart();
                    }
                }
            });
        }
    }

    public void setMyRefreshAndLoadListen(MyRefreshAndLoadListen listen) {
        this.listen = listen;
    }

    public void setEnableRefresh(boolean enable) {
        // Disabling a SwipeRefreshLayout turns off the pull gesture.
        setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        loadingMore = false;
    }
}
