// Stand-in: small replacement of the blur effect library, written from the callers.
package com.npi.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps with a box blur.
 */
public class Blur {

    /**
     * A blurred copy of the bitmap: each pixel becomes the mean of the pixels within radius of it,
     * along the row and then along the column. The source is left as it was.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        // context is unused here and this box blur always runs; the library's fastblur uses
        // context for a RenderScript blur on newer systems.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] rowBlurred = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, rowBlurred, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(rowBlurred, pixels, x, width, height, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Box-blurs length pixels from start, step apart, of src into dst; the window stops at the ends. */
    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
        long a = 0;
        long r = 0;
        long g = 0;
        long b = 0;
        int count = 0;
        // The window for position 0 holds positions 0..radius.
        for (int i = 0; i <= radius && i < length; i++) {
            int pixel = src[start + i * step];
            a += pixel >>> 24;
            r += (pixel >> 16) & 0xff;
            g += (pixel >> 8) & 0xff;
            b += pixel & 0xff;
            count++;
        }
        for (int i = 0; i < length; i++) {
            dst[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
                    | (int) (g / count) << 8 | (int) (b / count);
            int leaving = i - radius;
            if (leaving >= 0) {
                int pixel = src[start + leaving * step];
                a -= pixel >>> 24;
                r -= (pixel >> 16) & 0xff;
                g -= (pixel >> 8) & 0xff;
                b -= pixel & 0xff;
                count--;
            }
            int entering = i + radius + 1;
            if (entering < length) {
                int pixel = src[start + entering * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
                count++;
            }
        }
    }
}
