/*
 * A list view whose width is capped by its widest row text, measured each time the list is
 * measured.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.galvifen.en.R;

public class AutoWidthListView extends ListView {

    public AutoWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the list be narrower than the widest text plus padding, but never wider.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                meathureWidthByChilds() + getPaddingLeft() + getPaddingRight(),View.MeasureSpec.AT_MOST);
        super.onMeasure(expandSpec, heightMeasureSpec);
    }

    /**
     * Builds a fresh view for each adapter position and measures its R.id.textView with spec 0,
     * which is UNSPECIFIED. It returns the largest width found, or 0 when there is no adapter or
     * no items. Every row layout must contain R.id.textView, and the cost grows with the item
     * count on every measure.
     */
    public int meathureWidthByChilds() {
        int maxWidth = 0;
        View view = null;
        if (getAdapter() != null) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                view = getAdapter().getView(i, null, this);
                view = view.findViewById(R.id.textView);
                view.measure(0, 0);
                if (view.getMeasuredWidth() > maxWidth) {
                    maxWidth = view.getMeasuredWidth();
                }
            }
        }
        return maxWidth;
    }
}
