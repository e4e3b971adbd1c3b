// Stand-in for androidx.swiperefreshlayout's SwipeRefreshLayout (Google's repository only): holds its
// child, keeps the refreshing flag and calls the listener when the user pulls down.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * No refresh spinner is drawn in this stub, unlike androidx.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Empty here, so no colours reach a progress indicator, unlike androidx.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing
                && ev.getY() - mDownY > getHeight() / 4f && !canChildScrollUp()) {
            mRefreshing = true;
            if (mListener != null) {
                mListener.onRefresh();
            }
        }
        return false;
    }

    private boolean canChildScrollUp() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }
}
