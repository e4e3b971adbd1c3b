// Stand-in for Android-PullToRefresh's PullToRefreshBase (not served): a LinearLayout hosting the
// refreshable view; a pull down past a quarter of its height (the inner view at its top) or up
// (at its end) calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T mRefreshableView;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        if (mRefreshableView instanceof ListView) {
            // the pull-down loading view, as the library adds it to its lists: a header row that can't be selected
            ((ListView) mRefreshableView).addHeaderView(new FrameLayout(context), null, false);
        }
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
    }

    public void setEmptyView(View emptyView) {
        if (mRefreshableView instanceof AdapterView) {
            ((AdapterView<?>) mRefreshableView).setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null && !mRefreshing) {
            float dy = ev.getY() - mDownY;
            if (dy > getHeight() / 4f && !mRefreshableView.canScrollVertically(-1)) {
                mRefreshing = true;
                mListener.onPullDownToRefresh(this);
            } else if (-dy > getHeight() / 4f && !mRefreshableView.canScrollVertically(1)) {
                mRefreshing = true;
                mListener.onPullUpToRefresh(this);
            }
        }
        return false;
    }
}
