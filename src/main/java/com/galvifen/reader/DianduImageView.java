/*
 * Image view that can draw one translucent red rounded rectangle over its picture to mark a tapped
 * read-aloud area. setDianduRect stores and shows the rectangle, setDianduRectClear toggles it,
 * and each triggers a redraw. recycle frees the bitmap and sets a flag that makes onDraw draw
 * nothing; only setImageBitmap clears that flag again.
 */
package com.galvifen.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片框，可在图片上绘制点读区域
 */
public class DianduImageView extends AppCompatImageView{
	
	
	/**
	 * While true, onDraw returns before drawing, so a freed bitmap is never drawn.
	 */
	private boolean isrecycle=false;
	public DianduImageView(Context context) {
		this(context, null);
	}
	
	public DianduImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDianduPaint.setStrokeWidth(2);
		mDianduPaint.setAntiAlias(true);
		// Alpha 50 out of 255 keeps the picture visible under the marked area.
		mDianduPaint.setColor(Color.argb(50, 230, 0, 0));
	}



	//点读元素的区域
		private Paint mDianduPaint = new Paint();
		private RectF mDianDuRect = new RectF();
		boolean showDianduRect = false;
		/**
		 * 设置dianduRect矩形范围。根据这个范围，在Canvas的draw方法中绘制这个范围
		 * @param left
		 * @param top
		 * @param right
		 * @param bottom
		 */
		public void setDianduRect(int left, int top, int right, int bottom){
			// Coordinates are in this view's own canvas pixels.
			mDianDuRect.set(left, top, right, bottom);
			showDianduRect = true;
			invalidate();//需要执行draw 即使imageview图像不需要改变
		}
		
		/**
		 * The stored rectangle is kept, so passing true shows the last area again and false hides
		 * it.
		 */
		public void setDianduRectClear(boolean show){
			this.showDianduRect = show;
			invalidate();
		}

		/**
		 * Only a BitmapDrawable's bitmap is freed, but the flag is set for any drawable, so
		 * drawing stops either way.
		 */
		public void recycle(){
		Drawable d=getDrawable();
		if(d!=null && d instanceof BitmapDrawable){
			Bitmap b=((BitmapDrawable) d).getBitmap();
			if(b!=null && !b.isRecycled()){
				b.recycle();
				System.gc();
			}
		}
		isrecycle=true;
	}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				if(isrecycle){
					return;
				}
				super.onDraw(canvas);
				// RectF.isEmpty is true when left >= right or top >= bottom, so a reversed or
				// zero-size area draws nothing.
				if(showDianduRect && !mDianDuRect.isEmpty()){
					canvas.drawRoundRect(mDianDuRect, 30,30, mDianduPaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void setImageBitmap(Bitmap bm) {
			isrecycle=false;
			super.setImageBitmap(bm);
		}
		
		@Override
		public boolean performClick() {
			return super.performClick();
		}
}
