/*
 * Derives colors from bitmaps, either as an average over the top tenth of an image or over a 16 by
 * 16 downscale, and tunes them for use behind the status bar. Results can be kept in a static map
 * keyed by cover URL string, and getCachedColor reads them back. The blending overload mixes every
 * sample with a background color before averaging and keeps that background's alpha. The other
 * extractors return fully opaque colors.
 */
package com.galvifen.reader;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ColorUtils {
    /**
     * A fraction of full opacity: 0.14 becomes 36 out of 255 once passed through applyAlpha.
     */
    public static float bgAlpha = 0.14f;

    // 颜色缓存映射，以免重复计算
    public static Map<String, Integer> colorCache = new HashMap<>();

    /**
     * Returns white on a miss, so a miss cannot be told apart from a cached white.
     */
    public static int getCachedColor(String bookCoverUrl) {
        if (colorCache.containsKey(bookCoverUrl)) {
            return colorCache.get(bookCoverUrl);
        }
        return Color.WHITE;
    }

    public static void setColorCache(String bookCoverUrl, Integer color) {
        colorCache.put(bookCoverUrl, color);
    }

    /**
     * 提取图片顶部10%区域的平均颜色，并与背景色混合
     * @param bitmap 源图片
     * @param backgroundColor 背景色（已转换为ARGB格式）
     * @param blendFactor 混合因子（0.0-1.0），值越大图片颜色占比越高
     * @return 融合后的颜色
     */
    public static int extractTopEdgeColor(Bitmap bitmap, int backgroundColor, float blendFactor) {
        if (bitmap == null) {
            return backgroundColor;
        }

        try {
            // 计算顶部10%区域的高度
            int height = bitmap.getHeight();
            // Example: a 95-pixel-high bitmap gives 9 rows, and with the step of 10 only row 0 is
            // read; bitmaps under 10 pixels high still get one row.
            int topRegionHeight = Math.max(1, height / 10); // 至少取1像素

            // 提取背景色的RGB分量和alpha
            int bgR = Color.red(backgroundColor);
            int bgG = Color.green(backgroundColor);
            int bgB = Color.blue(backgroundColor);
            // This local bgAlpha is the background color's own alpha, which the result keeps; it
            // hides the static field of the same name.
            int bgAlpha = Color.alpha(backgroundColor);

            // 采样减少计算量
            int redSum = 0, greenSum = 0, blueSum = 0;
            int sampleCount = 0;
            // With a width of 100 the x loop reads columns 0 to 90, which gives ten samples for
            // each sampled row.
            int width = bitmap.getWidth();

            // 采样步长：横向和纵向均每10像素取一个
            int xStep = 10;
            int yStep = 10;

            // 收集顶部区域的像素颜色
            for (int x = 0; x < width; x += xStep) {
                for (int y = 0; y < topRegionHeight; y += yStep) {
                    int pixelColor = bitmap.getPixel(x, y);

                    // 累加像素的RGB分量
                    int pixelR = Color.red(pixelColor);
                    int pixelG = Color.green(pixelColor);
                    int pixelB = Color.blue(pixelColor);

                    // 按混合因子混合图片颜色和背景色
                    int blendedR = (int) (pixelR * blendFactor + bgR * (1 - blendFactor));
                    int blendedG = (int) (pixelG * blendFactor + bgG * (1 - blendFactor));
                    int blendedB = (int) (pixelB * blendFactor + bgB * (1 - blendFactor));

                    redSum += blendedR;
                    greenSum += blendedG;
                    blueSum += blendedB;
                    sampleCount++;
                }
            }

            if (sampleCount == 0) {
                return backgroundColor; // 避免除零错误
            }

            // 计算平均颜色（使用背景色的alpha值）
            int avgR = Math.min(255, redSum / sampleCount);
            int avgG = Math.min(255, greenSum / sampleCount);
            int avgB = Math.min(255, blueSum / sampleCount);

            return Color.argb(bgAlpha, avgR, avgG, avgB);
        } catch (Exception e) {
            // Any failure while sampling comes out as an unchecked RuntimeException instead of
            // falling back to the background color.
            throw new RuntimeException(e);
        }
    }

    /**
     * 提取位图的主色调（简单版本：计算所有像素的平均颜色）
     */
    public static int extractDominantColor(Bitmap bitmap) {
        if (bitmap == null) {
            return Color.TRANSPARENT;
        }

        // 压缩图片以提高计算速度
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 16, 16, false);

        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        int totalPixels = width * height;

        int redSum = 0, greenSum = 0, blueSum = 0;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = scaledBitmap.getPixel(x, y);
                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
            }
        }

        // 计算平均颜色
        int avgRed = redSum / totalPixels;
        int avgGreen = greenSum / totalPixels;
        int avgBlue = blueSum / totalPixels;

        return Color.rgb(avgRed, avgGreen, avgBlue);
    }

    /**
     * 获取图片顶部10%高度范围内像素的平均颜色
     *
     * @param bitmap 输入的Bitmap图片
     * @return 顶部边缘区域的平均颜色（ARGB格式）
     */
    public static int extractTopEdgeColor(Bitmap bitmap) {
        if (bitmap == null) {
            return Color.TRANSPARENT; // 无效图片返回透明
        }

        // 计算顶部10%的高度（至少1像素）
        int height = bitmap.getHeight();
        int topEdgeHeight = Math.max(1, height / 10);
        int width = bitmap.getWidth();

        // 优化计算：降低图片采样率提高性能
        int sampleStep = 10;
        int redSum = 0, greenSum = 0, blueSum = 0;
        int sampleCount = 0;

        // 遍历顶部区域的像素
        for (int x = 0; x < width; x += sampleStep) {
            for (int y = 0; y < topEdgeHeight; y += sampleStep) {
                int pixel = bitmap.getPixel(x, y);

                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
                sampleCount++;
            }
        }

        // 计算平均颜色（避免除零错误）
        if (sampleCount == 0) {
            // Guards the division when nothing was sampled; unlike the blending overload, this
            // returns opaque black rather than a background color.
            return Color.BLACK;
        }

        int avgRed = redSum / sampleCount;
        int avgGreen = greenSum / sampleCount;
        int avgBlue = blueSum / sampleCount;

        return Color.rgb(avgRed, avgGreen, avgBlue);
    }

    /**
     * 调整颜色使其适合作为状态栏颜色
     */
    public static int prepareForStatusBar(int color, float bgAlpha) {
        float[] hsv = new float[3];
        // Works in HSV. Saturation is raised by a fifth and capped at 1 (0.5 becomes 0.6, 0.9
        // becomes 1.0), and value is cut to 80 percent before the alpha is applied.
        Color.colorToHSV(color, hsv);

        // 增加饱和度以突出颜色
        hsv[1] = Math.min(hsv[1] * 1.2f, 1.0f);

        // 降低明度以避免过亮
        hsv[2] *= 0.8f;

        int newColor = Color.HSVToColor(hsv);
        return applyAlpha(newColor, bgAlpha);
    }

    public static int applyAlpha(int color, float alpha) {
        // The alpha is a 0 to 1 fraction, scaled to 0 to 255 and rounded, so 0.14 gives 35.7,
        // stored as 36; the RGB channels are kept and any existing alpha is replaced.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
