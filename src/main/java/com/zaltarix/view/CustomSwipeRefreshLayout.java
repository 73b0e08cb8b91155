/*
 * Customises the pull-to-refresh layout with colours from resources and a fixed pull distance. It
 * passes horizontal gestures through to its children. It forwards the refresh callback to a
 * LoadMoreAdapter.OnLoadMoreListener. The listener must be set through setOnRefreshEvent, which
 * also registers the layout as its own OnRefreshListener, before a swipe or forceRefreshState can
 * reach it.
 */
package com.zaltarix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaltarix.R;

import app.recycler2.LoadMoreAdapter;

import java.lang.reflect.Field;

/**
 * Custom SwipeRefreshLayout,Alter below progress
 */

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private int touchSlop;
    private float downX;
    private LoadMoreAdapter.OnLoadMoreListener refreshListener;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColorSchemeColors(getResources().getColor(R.color.swipe_refresh_scheme));
        setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.swipe_refresh_background));
        //设置进度View下拉的距离
        int defaultTargetHeight = (int) (64 * getResources().getDisplayMetrics().density + 0.5f);
        setProgressViewEndTarget(true, defaultTargetHeight);

        final ViewConfiguration config = ViewConfiguration.get(getContext());
        // The scaled touch slop is the pixel distance a finger must move before it counts as a
        // horizontal drag in onInterceptTouchEvent.
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remembers where the gesture started, so later moves are measured against it.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger drifts sideways past the slop, the layout stops intercepting, so
                // horizontally scrolling children keep the gesture. For example, with a slop of 24
                // px, moving from x=100 to x=130 gives 30 > 24, and the layout returns false.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setOnRefreshEvent(LoadMoreAdapter.OnLoadMoreListener load) {
        this.refreshListener = load;
        setOnRefreshListener(this);
    }

    /**
     * 强制刷新，自动显示刷新状态
     */
    public void forceRefreshState() {
        //反射修改，执行onRefresh回调方法
        try {
            setRefreshing(true);
            // setRefreshing(true) alone only shows the spinner and does not call the refresh
            // listener. Setting the library's private mNotify flag to true makes it report the
            // refresh as well.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mNotify");
            field.setAccessible(true);
            field.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            //反射执行报错时再次强制执行一下回调
            if (refreshListener != null) {
                // If the reflection throws, the listener is called directly so the refresh still
                // happens.
                refreshListener.onLoadMore();
            }
        }
    }
}
