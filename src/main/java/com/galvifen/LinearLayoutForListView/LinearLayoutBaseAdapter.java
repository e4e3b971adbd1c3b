/*
 * Supplies a LinearLayoutForListView with its rows from a list of maps. The layout asks getCount,
 * then getView for each index, and getItem when a row is clicked.
 */
package com.galvifen.LinearLayoutForListView;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * The adapter of a LinearLayoutForListView: one row view per item of the list.
 */
public abstract class LinearLayoutBaseAdapter {

    protected List<? extends Map<String, ?>> mList;
    protected Context mContext;

    public LinearLayoutBaseAdapter(Context context, List<? extends Map<String, ?>> list) {
        this.mContext = context;
        this.mList = list;
    }

    public int getCount() {
        // A null list counts as empty, so the layout adds no rows.
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public abstract View getView(int position);
}
