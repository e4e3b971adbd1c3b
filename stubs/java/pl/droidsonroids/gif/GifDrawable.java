// Stand-in for android-gif-drawable's GifDrawable (not served; its decoder is native): the frames
// are decoded by Glide's served GIF decoder (com.github.bumptech.glide:gifdecoder).
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifDrawable extends Drawable {
    private final StandardGifDecoder decoder;
    private Bitmap current;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data;
        try (InputStream in = assets.open(assetName)) {
            data = in.readAllBytes();
        }
        GifHeaderParser parser = new GifHeaderParser().setData(data);
        com.bumptech.glide.gifdecoder.GifHeader header = parser.parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() == 0) {
            throw new IOException("not a GIF: " + assetName);
        }
        decoder = new StandardGifDecoder(new Provider(), header, ByteBuffer.wrap(data));
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** A copy of the frame, which the caller may recycle. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        decoder.resetFrameIndex();
        Bitmap bm = null;
        for (int i = 0; i <= frameIndex; i++) {
            decoder.advance();
            bm = decoder.getNextFrame();
        }
        current = bm;
        return bm.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Frees the decoder's frames; the drawable draws nothing afterwards. */
    public void recycle() {
        decoder.clear();
        current = null;
    }

    /**
     * Draws the last sought frame unscaled at the top-left and does not animate; the library's
     * GifDrawable fits frames to its bounds and plays them.
     */
    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            canvas.drawBitmap(current, 0, 0, null);
        }
    }

    /**
     * Ignored here; the library applies the alpha when drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Ignored here, unlike the library.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static class Provider implements GifDecoder.BitmapProvider {
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        public void release(Bitmap bitmap) {
        }

        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        public void release(byte[] bytes) {
        }

        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        public void release(int[] array) {
        }
    }
}
