package game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A one-off animation (a shot, a burst, a click) centred on a point. It is free for reuse
 * ("recycled") until resetFrameAnimation plays it, and again once its frames have run out.
 */
public class Effect {
    private final FrameAnimation frameAnimation;
    private final int width;
    private final int height;
    private float x;
    private float y;
    private boolean recycled = true;

    public Effect(FrameAnimation frameAnimation, int width, int height) {
        this.frameAnimation = frameAnimation;
        this.width = width;
        this.height = height;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void resetFrameAnimation() {
        frameAnimation.reset();
        recycled = false;
    }

    public void draw(Canvas canvas) {
        if (recycled) return;
        Bitmap frame = frameAnimation.getFrame();
        if (frame == null || frame.isRecycled()) {
            recycled = true;
            return;
        }
        canvas.drawBitmap(frame, x - width / 2f, y - height / 2f, null);
    }
}
