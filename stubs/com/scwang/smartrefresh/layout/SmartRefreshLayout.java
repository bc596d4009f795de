/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), not served by Maven Central: a FrameLayout around one scrolling child; pulling down at its top refreshes, pulling up at its end loads more; only the members this app calls. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * No header or footer view is drawn, unlike the library, which shows them and keeps them open
 * until finishRefresh or finishLoadMore. Here only the child moves, by half the drag, and it
 * springs back on release even while the refresh or load goes on.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /** Starts a refresh as if pulled, once the current setup code has run. */
    public void autoRefresh() {
        post(this::refresh);
    }

    public void autoRefresh(int delayed) {
        postDelayed(this::refresh, delayed);
    }

    public void finishRefresh() {
        refreshing = false;
        noMoreData = false;
    }

    public void finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, delayed);
    }

    public void finishLoadMore() {
        loading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private void refresh() {
        if (refreshing || !enableRefresh) return;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void loadMore() {
        if (loading || refreshing || noMoreData || !enableLoadMore) return;
        loading = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    private float pull(MotionEvent e) {
        float dy = e.getY() - downY;
        View child = getChildAt(0);
        if (child == null) return 0;
        if (dy > slop && enableRefresh && !child.canScrollVertically(-1)) return dy;
        if (dy < -slop && enableLoadMore && !noMoreData && !child.canScrollVertically(1)) return dy;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View child = getChildAt(0);
        float dy = pull(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (child != null) child.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                if (dy > slop * 6) refresh();
                else if (dy < -slop * 6) loadMore();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (child != null) child.setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
