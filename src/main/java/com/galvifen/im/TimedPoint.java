package com.galvifen.im;

/**
 * A point of a pen stroke with the time it was drawn, so the stroke width can follow the pen's
 * speed; "x,y,t" is its form in an IM message.
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        this(x, y, System.currentTimeMillis());
    }

    public TimedPoint(int x, int y, long t) {
        this((float) x, (float) y, t);
    }

    private TimedPoint(float x, float y, long t) {
        this.x = x;
        this.y = y;
        this.timestamp = t;
    }

    /** Pixels per millisecond from start to this point. */
    public float velocityFrom(TimedPoint start) {
        long dt = Math.max(1, timestamp - start.timestamp);
        return (float) Math.hypot(x - start.x, y - start.y) / dt;
    }

    public String getString() {
        return (int) x + "," + (int) y + "," + timestamp;
    }
}
