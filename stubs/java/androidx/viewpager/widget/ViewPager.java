// Stand-in for androidx.viewpager's ViewPager (Google's repository only): keeps the current page and
// its neighbours instantiated through the adapter, shows the current one, switches pages on
// setCurrentItem or a horizontal fling, and reports to the page-change listeners.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    private PagerAdapter mAdapter;
    private int mCurItem;
    /** Page-switch animation; ViewPagerScroller replaces it to set the duration. */
    private Scroller mScroller;
    private final TreeMap<Integer, Object> mItems = new TreeMap<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final GestureDetector mGestures;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                // Any horizontal fling switches the page at once. The library's ViewPager also
                // follows a finger dragging sideways, which this stub does not do.
                setCurrentItem(mCurItem + (vx < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (Integer p : new ArrayList<>(mItems.keySet())) {
                mAdapter.destroyItem(this, p, mItems.remove(p));
            }
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored, so the page switches at once. Listeners get scrolled, selected and
     * idle in one go, and they get scrolled and idle even when the item is unchanged. The library
     * animates the switch and returns with no callbacks for an unchanged item.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrolled(item, 0, 0);
            if (changed) {
                l.onPageSelected(item);
            }
            l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private void dataSetChanged() {
        for (Integer p : new ArrayList<>(mItems.keySet())) {
            Object o = mItems.get(p);
            if (mAdapter.getItemPosition(o) == PagerAdapter.POSITION_NONE || p >= mAdapter.getCount()) {
                mItems.remove(p);
                mAdapter.destroyItem(this, p, o);
            }
        }
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
    }

    /**
     * Unlike the library, no startUpdate, setPrimaryItem or finishUpdate call frames this work. An
     * adapter that commits its changes in finishUpdate therefore sees no such call.
     */
    private void populate() {
        int count = mAdapter.getCount();
        for (Integer p : new ArrayList<>(mItems.keySet())) {
            if (Math.abs(p - mCurItem) > 1) {
                mAdapter.destroyItem(this, p, mItems.remove(p));
            }
        }
        for (int p = mCurItem - 1; p <= mCurItem + 1; p++) {
            if (p >= 0 && p < count && !mItems.containsKey(p)) {
                mItems.put(p, mAdapter.instantiateItem(this, p));
            }
        }
        Object current = mItems.get(mCurItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && mAdapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Object current = mItems.get(mCurItem);
        child.setVisibility(current == null || mAdapter.isViewFromObject(child, current) ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This never intercepts, so a child that handles touches keeps horizontal drags. The
        // library's ViewPager takes over a drag once it moves sideways past the touch slop.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestures.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every page fills the view from the origin, and only visibility tells the pages
            // apart. The library places pages side by side and scrolls between them.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
