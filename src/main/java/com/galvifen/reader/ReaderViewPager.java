/*
 * Reports each settled page change to one ChangeViewCallback by comparing the new position with
 * the last one seen. Only onPageSelected does any work, so the three callbacks fire together and
 * in order after a selection, not during a drag.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The novel's page pager. It tells its callback when a page turn starts and ends (left is a turn
 * back, right a turn forward) and which position it settled on.
 */
public class ReaderViewPager extends ViewPager {

    private ChangeViewCallback changeViewCallback;
    /**
     * Starts at 0, so the first page is assumed at the start; a first selection at position 5
     * reports a forward turn.
     */
    private int lastPos = 0;

    public ReaderViewPager(Context context) {
        this(context, null);
    }

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // left and right are never both true; both are false only when the position equals
                // lastPos.
                boolean left = position < lastPos;
                boolean right = position > lastPos;
                // Updated before the callbacks run, so a callback that changes the page again is
                // compared with this position.
                lastPos = position;
                if (changeViewCallback != null) {
                    changeViewCallback.changeViewStart(left, right);
                    changeViewCallback.changeView(left, right);
                    changeViewCallback.getCurrentPageIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setChangeViewCallback(ChangeViewCallback changeViewCallback) {
        this.changeViewCallback = changeViewCallback;
    }

    public interface ChangeViewCallback {
        void changeViewStart(boolean left, boolean right);

        void changeView(boolean left, boolean right);

        void getCurrentPageIndex(int pos);
    }
}
