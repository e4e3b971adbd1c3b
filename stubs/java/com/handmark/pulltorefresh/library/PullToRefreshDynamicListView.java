// Stand-in for Android-PullToRefresh's PullToRefreshDynamicListView (not served): hosts a DynamicListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class PullToRefreshDynamicListView extends PullToRefreshBase<DynamicListView> {
    public PullToRefreshDynamicListView(Context context) {
        super(context);
    }

    public PullToRefreshDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DynamicListView createRefreshableView(Context context, AttributeSet attrs) {
        return new DynamicListView(context);
    }
}
