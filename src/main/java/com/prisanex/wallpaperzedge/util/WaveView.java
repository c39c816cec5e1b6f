package com.prisanex.wallpaperzedge.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws filled sine waves along the bottom of the view, one over another, each moving sideways by
 * one wavelength per its duration once startAnimation() is called.
 */
public class WaveView extends View {

    private final List<WaveData> waves = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private long startTime;
    /**
     * Until startAnimation, each wave is drawn once and stands still at its phase.
     */
    private boolean animating;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addWaveData(WaveData data) {
        waves.add(data);
        invalidate();
    }

    public void startAnimation() {
        startTime = SystemClock.uptimeMillis();
        animating = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Time since startAnimation; it is used only while animating.
        long time = SystemClock.uptimeMillis() - startTime;
        for (WaveData wave : waves) {
            // The wave's middle line lies offsetY above the bottom; it swings height / 2 up and down.
            float middle = h - wave.offsetY, amplitude = wave.height / 2;
            float shift = wave.phase;
            if (animating) {
                // time % duration keeps the shift within one wavelength, e.g. width 400, duration
                // 2000, at 500 ms gives 100 px. duration must not be 0, or the long modulo throws.
                shift += (wave.toRight ? 1 : -1) * (time % wave.duration) * wave.width / wave.duration;
            }
            path.reset();
            // Starting at the bottom-left makes the closed path fill the area under the curve.
            path.moveTo(0, h);
            // A point every 10 px, continuing past the right edge so the curve reaches it.
            for (int x = 0; x < w + 10; x += 10) {
                // Screen y grows downward, so positive sine values dip below the middle line.
                path.lineTo(x, middle + amplitude * (float) Math.sin(2 * Math.PI * (x - shift) / wave.width));
            }
            path.lineTo(w + 10, h);
            path.close();
            // A new gradient per wave and frame, running from the crest line to the bottom.
            paint.setShader(new LinearGradient(0, middle - amplitude, 0, h, wave.startColor, wave.endColor, Shader.TileMode.CLAMP));
            // Set after the shader so it scales the gradient's opacity; e.g. 0.5 gives 127.
            paint.setAlpha((int) (wave.alpha * 255));
            canvas.drawPath(path, paint);
        }
        if (animating) {
            // Schedules the next frame, so the view redraws every frame while animating.
            postInvalidateOnAnimation();
        }
    }

    public static class WaveData {
        final float width, height, offsetY, phase, alpha;
        final int startColor, endColor;
        final long duration;
        final boolean toRight;

        /**
         * @param width      wavelength in px
         * @param height     crest-to-trough height in px
         * @param offsetY    height of the wave's middle line above the view's bottom, in px
         * @param phase      initial sideways shift in px
         * @param startColor colour at the crests, fading to endColor at the bottom
         * @param alpha      0..1
         * @param duration   ms to move one wavelength
         * @param toRight    direction of the movement
         */
        public WaveData(float width, float height, float offsetY, float phase, int startColor, int endColor,
                        float alpha, long duration, boolean toRight) {
            this.width = width;
            this.height = height;
            this.offsetY = offsetY;
            this.phase = phase;
            this.startColor = startColor;
            this.endColor = endColor;
            this.alpha = alpha;
            this.duration = duration;
            this.toRight = toRight;
        }
    }
}
