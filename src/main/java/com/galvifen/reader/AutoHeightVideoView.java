/*
 * A video view whose measured height follows its measured width in the ratio 8:13.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AutoHeightVideoView extends VideoView {

    private int   widthWeight   = 13;
    private int   heightWeight  = 8;

    public AutoHeightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // A width of 520 gives 8*520/13 = 320; any remainder of the division is dropped.
        int height = heightWeight*width / widthWeight ;
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop()
                + getPaddingBottom());
    }
}
