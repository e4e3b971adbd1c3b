/*
 * Draws a repeated shelf-background bitmap as horizontal strips behind the grid's rows, one strip
 * per row height, before the grid draws its children.
 */
package com.galvifen.indexShelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

import com.galvifen.en.R;
import com.galvifen.reader.Util;

public class RowGridView extends GridView {

	/**
	 * Mirrors the column count so the number of strips can be worked out.
	 */
	private int columnNum = 2;
	private Bitmap rowBackground;

	public RowGridView(Context context, AttributeSet attrs) {

		super(context, attrs);
		rowBackground = BitmapFactory.decodeResource(getResources(), R.drawable.book_bg);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		columnNum = numColumns;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		int gridViewWidth = getWidth();
		// Rows needed for the visible children, plus two spare strips: 5 children in 2 columns
		// give ceil(2.5) + 2 = 5 strips.
		int itemCount = (int) Math.ceil((double) getChildCount() / columnNum) + 2;
		Rect rect = new Rect(0, 0, rowBackground.getWidth(), rowBackground.getHeight());
		// The first strip starts 60 dp above the grid's top.
		int iBottom = getTop() - Util.dp2px(getContext(), 60.f);

		int iTop = 0;
		for (int i = 0; i < itemCount; i++) {
			iTop = iBottom;
			iBottom = iTop + itemHeight;
			Rect dst = new Rect(0, iTop, gridViewWidth, iBottom);
			canvas.drawBitmap(rowBackground, rect, dst, null);
		}

		super.dispatchDraw(canvas);
	}

}
