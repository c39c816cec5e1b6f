package com.prisanex.wallpaperzedge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Blurs a bitmap into an ImageView: a quarter-size copy is box-blurred twice in each direction
 * (close to a gaussian blur), with a radius of half the intensity in the small copy's pixels.
 */
public class BlurImage {

    private Bitmap bitmap;
    /**
     * The default of 10 gives a radius of 5 px in the quarter-size copy.
     */
    private int intensity = 10;
    private boolean async;

    /**
     * context is not used; each call returns a new builder.
     */
    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BlurImage intensity(int intensity) {
        this.intensity = intensity;
        return this;
    }

    /**
     * Off by default, and then into() blurs on the calling thread.
     */
    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    public void into(ImageView view) {
        if (!async) {
            view.setImageBitmap(blur(bitmap, intensity));
            return;
        }
        // A new thread per call. The result is set through the main looper because views may only
        // be changed on the main thread.
        new Thread(() -> {
            Bitmap blurred = blur(bitmap, intensity);
            new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(blurred));
        }).start();
    }

    private static Bitmap blur(Bitmap source, int intensity) {
        // Quarter size cuts the work about 16-fold, e.g. 1080x1920 becomes 270x480. Math.max keeps
        // at least 1x1. The mutable ARGB_8888 copy allows setPixels and gives 32-bit pixels.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4),
                Math.max(1, source.getHeight() / 4), true).copy(Bitmap.Config.ARGB_8888, true);
        // Intensity 0 to 3 still gives radius 1.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, intensity / 2);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, w, h, r, 1, w); // rows
            // For columns, len is h and lines is w; neighbours are w apart and columns are 1
            // apart.
            pixels = boxBlur(pixels, h, w, r, w, 1); // columns
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Replaces each pixel by the mean of the 2r+1 around it along `lines` lines of `len` pixels
    // (`step` apart in a line, lines `stride` apart), repeating the edge pixels past the ends.
    private static int[] boxBlur(int[] in, int len, int lines, int r, int step, int stride) {
        int[] out = new int[in.length];
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * stride, a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                // Seeds the sums with the window around pixel 0. With r=2 the indexes read are 0,
                // 0, 0, 1, 2.
                int p = in[start + clamp(k, len) * step];
                // >>> keeps alpha unsigned; >> would make it negative for opaque pixels.
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each mean is rounded down. Sums stay small, at most 255 times n.
                out[start + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
                // Slides the window: adds the pixel entering at i+r+1 and drops the one leaving at
                // i-r.
                int add = in[start + clamp(i + r + 1, len) * step], rem = in[start + clamp(i - r, len) * step];
                a += (add >>> 24) - (rem >>> 24);
                red += ((add >> 16) & 0xff) - ((rem >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((rem >> 8) & 0xff);
                b += (add & 0xff) - (rem & 0xff);
            }
        }
        return out;
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }
}
