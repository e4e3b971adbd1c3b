/*
 * Draws outlined text by pairing this view with a second TextView built from the same attributes,
 * whose paint strokes instead of filling. Layout params, text, measurement and layout are mirrored
 * onto that twin. onDraw paints the twin first, so the normal filled text lands on top of its
 * stroke.
 */
package com.galvifen.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.galvifen.en.R;

public class StrokeTextView extends AppCompatTextView {

    private TextView outlineTextView = null;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The twin is created before init() runs, because init() configures its paint and colour.
        outlineTextView = new TextView(context, attrs, defStyleAttr);

        init(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        // 获取描边颜色，线宽
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // When the attributes are absent, the stroke defaults to opaque white with a width of 2.
        int strokeColor = a.getColor(R.styleable.StrokeTextView_stroke_color, 0xFFFFFFFF);
        float strokeWidth = a.getDimension(R.styleable.StrokeTextView_stroke_width, 2);
        a.recycle();

        // 设置描边
        TextPaint tp = outlineTextView.getPaint();
        tp.setStrokeWidth(strokeWidth);
        tp.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(strokeColor);
        // Gravity is copied once here, so later gravity changes on this view are not passed to the
        // twin.
        outlineTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence cs = outlineTextView.getText();
        // Text is synced during measurement rather than in setText, so the twin picks up changes
        // at the next measure; postInvalidate then requests a redraw with the new outline.
        if (null == cs || !cs.equals(getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the stroke first keeps it beneath the filled glyphs drawn by super.onDraw.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
