/*
 * Turns drawables into bitmaps and blurs bitmaps in software. drawableToBitmap renders into a
 * fresh ARGB_8888 bitmap and puts the drawable's bounds back afterwards, and scaleDrawable wraps
 * that bitmap again as a drawable. blurBitmap copies the pixels into an int array and runs boxBlur
 * six times. Each pass blurs rows and writes them out transposed, so two passes in a row blur both
 * directions and end in the source orientation.
 */
package com.dormero.cleaner.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawable and bitmap helpers.
 */
public class BitmapUtil {

    /**
     * Draws the drawable into a new bitmap of this size; the drawable keeps its bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // A width or height below 1 makes createBitmap throw, which is why the one-argument
        // overload clamps both to 1.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds are saved and restored because draw uses the current bounds, and the same
        // drawable may be drawn elsewhere at its own size.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * At the drawable's own size (1 px for a drawable that has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, such as
        // a plain color, and max turns that into 1.
        return drawableToBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()));
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        // The bitmap is wrapped with the system resources, so its density is the system's, not the
        // app's.
        return new BitmapDrawable(Resources.getSystem(), drawableToBitmap(drawable, width, height));
    }

    /**
     * A blurred copy: three box blurs of this radius across and down, which come close to a Gaussian.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // There are two buffers of the same length because each pass reads one and writes the
        // other transposed, so a non-square image still fits, just read with width and height
        // swapped.
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // After the second call of each round, pixels is back in the source orientation, so after
        // three rounds it holds the result.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, turned, width, height, radius);
            boxBlur(turned, pixels, height, width, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs each row of in (width x height) with a sliding window and writes it turned, as a column
     * of out (height x width). Pixels past the edges repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {
        // This is the window length, and each output is the truncated mean of size pixels; radius
        // 1, for example, averages 3.
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for x = 0, with negative positions clamped to the first pixel.
            // With radius 1 and the row 10, 20, 30 it sums 10 + 10 + 20 = 40, which gives 13.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha positive, since the top byte holds the sign bit
                // of the int.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writing to x * height + y turns row y into column y of out, so the next pass can
                // again run over rows.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slides the window one step: the pixel radius + 1 to the right comes in and the
                // one radius to the left goes out, both clamped to the row. In the example the
                // sums go 40, 60, 80, giving 13, 20 and 26.
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int drop = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
