/*
 * Draws one dot that glides in a straight line from its start point to its end point while fading
 * from opaque to clear, then marks itself finished. The timer starts on the first draw, so a
 * reused instance needs startTime reset to 0 and finished cleared, as RenderThread does.
 */
package com.dormero.cleaner.view.waterballoon;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class FadingRipple extends WaterEffect {
    int startX;
    int startY;
    int endX;
    int endY;
    int radius;
    Paint paint;
    long startTime = 0;
    long duration = 1000;
    boolean finished = false;

    @Override
    public final void draw(Canvas canvas) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - startTime < duration) {
            // Example: with duration 600 and 300 ms elapsed, alpha is 255 - 76500 / 600 = 128 and
            // progress is 0.5, so the dot sits halfway along its path.
            int alpha = 255 - (int) (255 * ((System.currentTimeMillis() - startTime) % duration) / duration);
            paint.setAlpha(
                    alpha
            );

            canvas.drawCircle(
                    startX + (float) (endX - startX) * progress(),
                    startY + (float) (endY - startY) * progress(),
                    radius,
                    paint
            );
        } else {
            finished = true;
        }
    }

    private float progress() {
        return (float) ((System.currentTimeMillis() - startTime) % duration) / duration;
    }

    @Override
    public final boolean isFinished() {
        return this.finished;
    }
}
