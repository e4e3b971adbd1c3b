package game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bullet of the pool: shot from the muzzle towards a bogy at speed px per ms. draw returns its
 * point: exactly the start on its first frame, exactly the target on the frame it arrives (then it
 * is free again), null while it is free.
 */
public class Bullet {
    private final int width;
    private final int height;
    private Bitmap bitmap;
    private boolean recycled = true;
    private boolean started;
    private float x, y, toX, toY, speed, angle;

    public Bullet(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    public void updateBitmap(Bitmap bitmap) {
        if (this.bitmap != null && this.bitmap != bitmap && !this.bitmap.isRecycled()) this.bitmap.recycle();
        this.bitmap = bitmap;
    }

    public void shoot(float fromX, float fromY, float toX, float toY, float speed, float angle) {
        this.x = fromX;
        this.y = fromY;
        this.toX = toX;
        this.toY = toY;
        this.speed = speed;
        this.angle = angle;
        started = false;
        recycled = false;
    }

    public FloatPoint draw(Canvas canvas, long span) {
        if (recycled) return null;
        if (started) {
            float dx = toX - x;
            float dy = toY - y;
            float dist = (float) Math.hypot(dx, dy);
            float step = speed * Math.max(1, span);
            if (dist <= step) {
                recycle();
                return new FloatPoint(toX, toY, angle);
            }
            x += dx * step / dist;
            y += dy * step / dist;
        }
        started = true;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - width / 2f, y - height / 2f, null);
        }
        return new FloatPoint(x, y, angle);
    }
}
