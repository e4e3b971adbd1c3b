// Stand-in for VisibilityUtils' SingleListViewItemActiveCalculator (not served): keeps the most
// visible list item active.
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {
    private final Callback<ListItem> mCallback;
    private final List<? extends ListItem> mItems;
    private int mCurrent = -1;
    private View mCurrentView;

    public interface Callback<T extends ListItem> {
        void activateNewCurrentItem(T item, View view, int position);

        void deactivateCurrentItem(T item, View view, int position);
    }

    public SingleListViewItemActiveCalculator(Callback<ListItem> callback, List<? extends ListItem> items) {
        mCallback = callback;
        mItems = items;
    }

    /**
     * Empty here, so only an idle list or a click changes the active item; the library's
     * calculator also switches the active item while the list is being touch-scrolled.
     */
    @Override
    public void onScroll(ItemsPositionGetter getter, int firstVisibleItem, int visibleItemCount, int scrollState) {
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter getter, int firstVisiblePosition, int lastVisiblePosition) {
        int best = -1;
        int bestPercents = 0;
        View bestView = null;
        for (int i = 0; i < getter.getChildCount(); i++) {
            int position = firstVisiblePosition + i;
            if (position >= mItems.size()) {
                break;
            }
            View view = getter.getChildAt(i);
            int percents = mItems.get(position).getVisibilityPercents(view);
            if (percents > bestPercents) {
                best = position;
                bestPercents = percents;
                bestView = view;
            }
        }
        if (best >= 0 && best != mCurrent) {
            activate(best, bestView);
        }
    }

    @Override
    public void listViewItemClickChangeActive(ItemsPositionGetter getter, int position, View view) {
        if (position >= 0 && position < mItems.size() && position != mCurrent) {
            activate(position, view);
        }
    }

    @Override
    public void resetCurrentItem() {
        mCurrent = -1;
        mCurrentView = null;
    }

    private void activate(int position, View view) {
        if (mCurrent >= 0 && mCurrent < mItems.size()) {
            mCallback.deactivateCurrentItem(mItems.get(mCurrent), mCurrentView, mCurrent);
        }
        mCurrent = position;
        mCurrentView = view;
        mCallback.activateNewCurrentItem(mItems.get(position), view, position);
    }
}
