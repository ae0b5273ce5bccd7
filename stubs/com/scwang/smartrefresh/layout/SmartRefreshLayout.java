/*
 * Stand-in for SmartRefreshLayout, which no registry serves under this name: a frame around the
 * content that, while enabled and not refreshing, calls the refresh listener set with
 * setOnRefreshListener() when the user pulls down from the top of the content; finishRefresh()
 * ends the refresh.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int PULL_DISTANCE_DP = 64;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            View content = getChildAt(0);
            // The pull is checked only on release and no header is shown, unlike the library,
            // which tracks the drag and animates a refresh header.
            boolean pulled = event.getY() - mDownY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            if (pulled && isEnabled() && !mRefreshing && mListener != null
                    && (content == null || !content.canScrollVertically(-1))) {
                mRefreshing = true;
                mListener.onRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
