// Stand-in for VisibilityUtils' ListItemsVisibilityCalculator (not served).
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

public interface ListItemsVisibilityCalculator {
    void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem, int visibleItemCount, int scrollState);

    void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, int lastVisiblePosition);

    void listViewItemClickChangeActive(ItemsPositionGetter itemsPositionGetter, int position, View view);

    void resetCurrentItem();
}
