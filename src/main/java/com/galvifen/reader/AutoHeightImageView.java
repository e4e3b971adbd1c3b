/*
 * An image view whose measured height follows its measured width in the ratio 8:13.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AutoHeightImageView extends AppCompatImageView {

    private int   widthWeight   = 13;
    private int   heightWeight  = 8;

    public AutoHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The height comes from the width by integer division, which rounds down: width 260 gives
        // 160, and width 100 gives 800/13 = 61.
        int height = heightWeight*width / widthWeight ;
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop()
                + getPaddingBottom());
    }
}
