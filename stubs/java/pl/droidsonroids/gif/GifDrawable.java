// Stand-in for android-gif-drawable's GifDrawable (not served; its decoder is native): reads a GIF
// asset with android.graphics.Movie to count its frames and
// render a frame into a Bitmap.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private final Movie movie;
    private final int frames;
    private final Bitmap current;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data;
        try (InputStream in = assets.open(assetName)) {
            data = in.readAllBytes();
        }
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null) {
            throw new IOException("not a GIF: " + assetName);
        }
        frames = countFrames(data);
        current = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
    }

    /** Counts the image descriptors of the GIF stream. */
    private static int countFrames(byte[] d) {
        int n = 0;
        int p = 13;
        if ((d[10] & 0x80) != 0) {
            p += 3 * (1 << ((d[10] & 7) + 1));
        }
        while (p < d.length) {
            int b = d[p] & 0xFF;
            if (b == 0x3B) {
                break;
            } else if (b == 0x21) {
                p += 2;
                while (p < d.length && d[p] != 0) {
                    p += (d[p] & 0xFF) + 1;
                }
                p++;
            } else if (b == 0x2C) {
                n++;
                int flags = d[p + 9] & 0xFF;
                p += 10;
                if ((flags & 0x80) != 0) {
                    p += 3 * (1 << ((flags & 7) + 1));
                }
                p++;
                while (p < d.length && d[p] != 0) {
                    p += (d[p] & 0xFF) + 1;
                }
                p++;
            } else {
                break;
            }
        }
        return Math.max(1, n);
    }

    public int getNumberOfFrames() {
        return frames;
    }

    public Bitmap seekToFrameAndGet(int frameIndex) {
        int duration = Math.max(1, movie.duration());
        movie.setTime(duration * frameIndex / frames);
        Bitmap bm = current.copy(Bitmap.Config.ARGB_8888, true);
        bm.eraseColor(0);
        movie.draw(new Canvas(bm), 0, 0);
        return bm;
    }

    @Override
    public void draw(Canvas canvas) {
        movie.draw(canvas, 0, 0);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
