/*
 * Lays out every adapter row in one vertical LinearLayout with no view recycling, so a list can
 * sit inside a scroll view. setAdapter and notifyDataSetChanged both remove all child views and
 * ask the adapter for fresh ones. Each new row gets a click handler that reports its own view, its
 * item and its position to the registered listener.
 */
package com.galvifen.LinearLayoutForListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of its adapter at once, for lists inside a scroll
 * view. notifyDataSetChanged rebuilds the rows.
 */
public class LinearLayoutForListView extends LinearLayout {

    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public LinearLayoutForListView(Context context) {
        this(context, null);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void notifyDataSetChanged() {
        // Rebuilds from scratch on every call: no rows are reused, so the cost grows with
        // getCount.
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A per-iteration copy of the index, because the click handler runs later and needs
            // this row's position.
            final int position = i;
            final View view = adapter.getView(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after the rows were
                    // built still gets clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(view, adapter.getItem(position), position);
                    }
                }
            });
            addView(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(View v, Object item, int position);
    }
}
