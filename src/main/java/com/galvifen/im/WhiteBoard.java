package com.galvifen.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galvifen.en.R;

/**
 * The drawing surface of the notes and the live lecture: ink is kept in a transparent bitmap over
 * the page. Pen strokes get thinner as the pen moves faster (SignaturePad's penColor, minWidth,
 * maxWidth and velocityFilterWeight); lines, arrows and rectangles come as segments of four
 * floats; the eraser clears a circle. The border shows the IM link: 1 error (red), 2 ok (green).
 */
public class WhiteBoard extends View {
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private final float minWidth;
    private final float maxWidth;
    private final float velocityFilterWeight;
    private Bitmap inkBitmap;
    private Canvas inkCanvas;
    private TimedPoint lastPoint;
    private float lastVelocity;
    private float lastWidth;
    private boolean isEmpty = true;
    private int borderColor = 0;
    private final Rect dirtyRect = new Rect();

    public WhiteBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignaturePad);
        penPaint.setColor(a.getColor(R.styleable.SignaturePad_penColor, Color.BLACK));
        minWidth = a.getDimension(R.styleable.SignaturePad_minWidth, 3);
        maxWidth = a.getDimension(R.styleable.SignaturePad_maxWidth, 7);
        velocityFilterWeight = a.getFloat(R.styleable.SignaturePad_velocityFilterWeight, 0.9f);
        a.recycle();
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        lastWidth = (minWidth + maxWidth) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = inkBitmap;
        inkBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        inkCanvas = new Canvas(inkBitmap);
        if (old != null) {
            inkCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    private Canvas ink() {
        if (inkCanvas == null) {
            onSizeChanged(Math.max(1, getWidth()), Math.max(1, getHeight()), 0, 0);
        }
        return inkCanvas;
    }

    /** A new pen stroke starts at (x, y). */
    public void touchDown(int x, int y) {
        lastPoint = null;
        lastVelocity = 0;
        lastWidth = (minWidth + maxWidth) / 2;
        dirtyRect.set(x, y, x, y);
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /** Grows the area that the stroke has touched since the last redraw, and redraws it. */
    public void resetDirtyRect(int x, int y) {
        dirtyRect.union(x, y);
        int pad = (int) Math.ceil(maxWidth);
        invalidate(dirtyRect.left - pad, dirtyRect.top - pad, dirtyRect.right + pad, dirtyRect.bottom + pad);
        dirtyRect.set(x, y, x, y);
    }

    public void setBorderColor(int state) {
        borderColor = state == 1 ? Color.RED : state == 2 ? Color.GREEN : 0;
        invalidate();
    }

    public void addPenPoint(TimedPoint point) {
        if (lastPoint != null) {
            float velocity = velocityFilterWeight * point.velocityFrom(lastPoint) + (1 - velocityFilterWeight) * lastVelocity;
            float width = Math.max(maxWidth / (velocity + 1), minWidth);
            penPaint.setStrokeWidth((lastWidth + width) / 2);
            ink().drawLine(lastPoint.x, lastPoint.y, point.x, point.y, penPaint);
            lastVelocity = velocity;
            lastWidth = width;
        } else {
            penPaint.setStrokeWidth(lastWidth);
            ink().drawPoint(point.x, point.y, penPaint);
        }
        lastPoint = point;
        isEmpty = false;
        invalidate();
    }

    /** Segments of four floats each: x1, y1, x2, y2. */
    private void addSegments(float[] segments) {
        penPaint.setStrokeWidth((minWidth + maxWidth) / 2);
        ink().drawLines(segments, penPaint);
        isEmpty = false;
        invalidate();
    }

    public void addLine(float[] f) {
        addSegments(f);
    }

    public void addArrow(float[] f) {
        addSegments(f);
    }

    public void addRectangle(float[] f) {
        addSegments(f);
    }

    /** x, y and radius. */
    public void erraser(float[] f) {
        ink().drawCircle(f[0], f[1], f[2], erasePaint);
        invalidate();
    }

    public void clear() {
        ink().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        lastPoint = null;
        isEmpty = true;
        invalidate();
    }

    /** A copy of the ink on a transparent background. */
    public Bitmap getTransparentBitmap() {
        ink();
        return inkBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Replaces the ink with a saved image, scaled to the board. */
    public void initData(Bitmap bitmap) {
        clear();
        Canvas c = ink();
        c.drawBitmap(bitmap, null, new Rect(0, 0, inkBitmap.getWidth(), inkBitmap.getHeight()), null);
        isEmpty = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inkBitmap != null) {
            canvas.drawBitmap(inkBitmap, 0, 0, null);
        }
        if (borderColor != 0) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
