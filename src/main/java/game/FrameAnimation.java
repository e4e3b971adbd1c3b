package game;

import android.graphics.Bitmap;

/**
 * Frames shown one after another from the last reset; durations[i] is the time of frame i in ms,
 * and the last duration serves the frames after it. A looping animation starts over, the other
 * kind ends after its last frame.
 */
public class FrameAnimation {
    private final Bitmap[] frames;
    private final int[] durations;
    private final boolean loop;
    private long startTime;

    public FrameAnimation(Bitmap[] frames, int[] durations, boolean loop) {
        this.frames = frames;
        this.durations = durations;
        this.loop = loop;
        this.startTime = System.currentTimeMillis();
    }

    public int frameCount() {
        return frames.length;
    }

    public void reset() {
        startTime = System.currentTimeMillis();
    }

    private int duration(int i) {
        return Math.max(1, durations[Math.min(i, durations.length - 1)]);
    }

    /** The frame for the time since the reset; null once an animation that does not loop has ended. */
    public Bitmap getFrame() {
        if (frames.length == 0) return null;
        long t = System.currentTimeMillis() - startTime;
        if (loop) {
            long total = 0;
            for (int i = 0; i < frames.length; i++) total += duration(i);
            t %= total;
        }
        for (int i = 0; i < frames.length; i++) {
            t -= duration(i);
            if (t < 0) return frames[i];
        }
        return null;
    }

    public void recycle() {
        for (Bitmap bm : frames) {
            if (bm != null && !bm.isRecycled()) bm.recycle();
        }
    }
}
