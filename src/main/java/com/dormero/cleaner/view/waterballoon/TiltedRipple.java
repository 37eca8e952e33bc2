/*
 * Draws an expanding stroked circle that fades out as it grows. It is tilted 60 degrees about the
 * horizontal axis through the canvas center, so it reads as a flattened ring. Callers set the
 * fields, startTime and active before adding it; draw does nothing while active is false.
 */
package com.dormero.cleaner.view.waterballoon;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class TiltedRipple extends WaterEffect {
    private Camera cam;
    private Matrix worldToScreen;

    long duration = 1000;
    long startTime;
    int centerX = 0;
    int centerY = 0;
    Paint paint;
    int maxRadius = 0;
    boolean active = false;

    @Override
    public final void draw(Canvas canvas) {
        if (active) {
            if (cam == null) {
                cam = new Camera();
                cam.applyToCanvas(canvas);
            }

            // Radius grows linearly: with maxRadius 600, duration 1500 and 750 ms elapsed it is
            // 300.
            int radius = (int) (maxRadius * (System.currentTimeMillis() - startTime) / duration);

            cam.save();
            canvas.save();

            // Multiply current world space transformation with view matrix.
            if (worldToScreen == null) {
                worldToScreen = new Matrix();
            }

            //Always rotate the same way, 60 degrees
            final float degrees = 60;
            // Rotating about the X axis foreshortens the circle vertically.
            cam.rotate(degrees, 0, 0);
            cam.getMatrix(worldToScreen);
            cam.restore();

            // Center cam at anchor point.
            worldToScreen.preTranslate(-canvas.getWidth() >> 1, -canvas.getHeight() >> 1);
            // Translating by half the canvas size before and after pivots the tilt around the
            // canvas center instead of its top-left corner.
            worldToScreen.postTranslate(canvas.getWidth() >> 1, canvas.getHeight() >> 1);

            // Set canvas transformation matrix.
            canvas.concat(worldToScreen);

            //Fade
            long now = System.currentTimeMillis();
            // Example: 750 of 1500 ms gives 255 - 127 = 128; from the end of the duration alpha is
            // forced to 0.
            paint.setAlpha(now - startTime >= duration ? 0 : 255 - (int) ((now - startTime) % duration * 255 / duration));

            canvas.drawCircle(
                    centerX,
                    centerY,
                    radius,
                    paint
            );

            canvas.restore();
        }
    }

    @Override
    public final boolean isFinished() {
        // The ripple stays in the effect list until its duration has passed.
        return System.currentTimeMillis() - startTime > duration;
    }
}
