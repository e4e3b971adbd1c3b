package game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A stick man holding one letter of the word. Shots take from its bleed; at 0 it falls and its
 * letter shows as hit.
 */
public class Bogy {
    private final FrameAnimation frameAnimation;
    private final int width;
    private final int height;
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";
    private float x;
    private float y;
    private int bleed;

    public Bogy(FrameAnimation frameAnimation, int width, int height) {
        this.frameAnimation = frameAnimation;
        this.width = width;
        this.height = height;
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(width * 0.6f);
        letterPaint.setFakeBoldText(true);
    }

    /** x, y: the top left corner. */
    public void setLetter(String letter, float x, float y, int bleed) {
        this.letter = letter;
        this.x = x;
        this.y = y;
        this.bleed = bleed;
    }

    public float getToX() {
        return x + width / 2f;
    }

    public float getToY() {
        return y + height / 2f;
    }

    /** Adds d (a hit is negative) and returns the bleed left, never below 0. */
    public int setBleed(int d) {
        bleed = Math.max(0, bleed + d);
        return bleed;
    }

    public void draw(Canvas canvas) {
        if (bleed > 0) {
            Bitmap frame = frameAnimation.getFrame();
            if (frame != null && !frame.isRecycled()) {
                canvas.drawBitmap(frame, x, y, null);
            }
        }
        letterPaint.setColor(bleed > 0 ? Color.WHITE : Color.YELLOW);
        canvas.drawText(letter, getToX(), y - letterPaint.descent(), letterPaint);
    }
}
