/*
 * Draws a fixed set of translucent bubbles that rise from the bottom edge through the share of the
 * height given by progress out of max, fading as they go. Each bubble's column, size, speed and
 * start phase are chosen at random once. After that its height depends only on the clock. onDraw
 * asks for the next frame itself, so the animation runs until progress or max is 0.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Progress shown as a height: bubbles rise from the bottom up to the progress level and start
 * again, for as long as the view is shown.
 */
public class BubblesView extends View {

    private static final int BUBBLES = 14;

    private int max = 100;
    private int progress = 0;
    /**
     * Per-bubble values: x as a share of the width, radius in pixels, and speed and phase as
     * shares of the rise.
     */
    private final float[] xs = new float[BUBBLES];
    private final float[] radii = new float[BUBBLES];
    private final float[] speeds = new float[BUBBLES];
    private final float[] phases = new float[BUBBLES];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubblesView(Context context) {
        this(context, null);
    }

    public BubblesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        Random random = new Random();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < BUBBLES; i++) {
            xs[i] = random.nextFloat();
            // Gives 2 to 6 dp, converted to pixels.
            radii[i] = (2 + random.nextInt(5)) * density;
            // Share of the filled height travelled per second.
            speeds[i] = 0.2f + random.nextFloat() * 0.4f;
            // Sets the start offset within the rise, so the bubbles are spread out instead of
            // leaving together.
            phases[i] = random.nextFloat();
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setBeerProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max <= 0 || progress <= 0) {
            return;
        }
        int h = getHeight();
        // Progress past max is capped, so bubbles never rise above the full height.
        float filled = h * Math.min(progress, max) / (float) max;
        float seconds = SystemClock.uptimeMillis() / 1000f;
        for (int i = 0; i < BUBBLES; i++) {
            // Fraction of the way up, wrapping to 0 at the top: speed 0.5 and phase 0.3 at 1 s
            // give 0.8.
            float rise = (seconds * speeds[i] + phases[i]) % 1f;
            float y = h - rise * filled;
            // Bubbles fade while rising; at 0.8 the alpha is 0x99 × 0.2, about 30.
            paint.setAlpha((int) (0x99 * (1f - rise)));
            canvas.drawCircle(xs[i] * getWidth(), y, radii[i], paint);
        }
        // Requests the next frame. The early return skips this, which stops the loop until a
        // setter invalidates again.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
