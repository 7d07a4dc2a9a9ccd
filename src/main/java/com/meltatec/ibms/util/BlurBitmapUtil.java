/*
 * Scales a bitmap and blurs a mutable ARGB copy of it on the CPU, working on an int array of its
 * packed pixels. Each of the two passes runs a horizontal box blur into a scratch array and a
 * vertical one back. Repeating the box blur softens its blocky look.
 */
package com.meltatec.ibms.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap (a box blur run twice each way), scaled to the size asked for.
 */
public class BlurBitmapUtil {

    /**
     * @param radius blur radius in pixels, 1 to 25
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, float radius, int outWidth, int outHeight) {
        // Sizes below 1 are raised to 1 so the bitmap and arrays can always be made.
        int w = Math.max(1, outWidth);
        int h = Math.max(1, outHeight);
        // copy gives a mutable ARGB_8888 bitmap, which setPixels needs, with each pixel as one
        // packed int.
        Bitmap out = Bitmap.createScaledBitmap(image, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // Rounded, then clamped, e.g. 0.3 becomes 1 and 40 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // The second boxBlur of each pass writes back into pixels, so that array holds the result
        // when the loop ends.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its r neighbours on each side along a row (horizontal) or a column.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the edges, so edge pixels average fewer neighbours and
                // n counts them; e.g. i = 0 with r = 2 averages 3 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha from sign-extending, so it stays 0 to 255.
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Integer division truncates each channel's mean.
                dst[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
