/*
 * Draws one filled half disc that travels from a start point to a target while spinning about its
 * own moving center and fading out. setup must be called before draw: it stores the path ends,
 * builds the paint, fixes the duration at 1000 ms and stamps the start time. draw, progress and
 * isFinished all measure from that start time. Each draw recomputes angle, position and opacity
 * from the elapsed wall-clock time, so frames share no step-by-step state.
 */
package com.dormero.cleaner.view.waterballoon;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcBalloon extends WaterEffect {
    private Camera cam;
    private Matrix worldToScreen;
    private Path arcPath = new Path();
    private RectF rect = new RectF();

    private int startX;
    private int startY;
    private int radius;
    private Paint paint;
    private int targetX;
    private int targetY;

    private float startAngle;

    private long startTime = 0;
    private long duration = 2000;
    /**
     * Multiplies the 135-degree sweep; setup switches it to -1 when clockwise is requested.
     */
    private int direction = 1;
    /**
     * Fraction of the run at which the vertical parabola ends and fading begins.
     */
    private float threshold = 0.6f;

    public final void setup(int startX, int startY, int targetX, int targetY, int color, int radius, float angle,
                            boolean clockwise) {
        this.duration = 1000;
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;

        this.radius = radius;
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);

        this.startAngle = angle;
        this.startTime = System.currentTimeMillis();
        if (clockwise) {
            direction = -1;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (cam == null) {
            cam = new Camera();
            cam.applyToCanvas(canvas);
        }

        if (isFinished()) {
            return;
        }

        cam.save();
        canvas.save();

        // Multiply current world space transformation with view matrix.
        if (worldToScreen == null) {
            worldToScreen = new Matrix();
        }

        //Rotate circle
        float targetAngle = (float) (
                Math.PI * 0.75f * //Rotate 135 degrees over the whole duration,
                        (float) (System.currentTimeMillis() - this.startTime) / duration
        );
        // Example: 500 ms into a 1000 ms run the sweep is 0.375π; with startAngle -π/2 and
        // direction 1 the angle is -0.125π, so deg is -22.5.
        targetAngle = direction * targetAngle;
        targetAngle = startAngle + targetAngle;
        final float deg = (float) Math.toDegrees(targetAngle);

        //Calculate current center X, Y of ripple
        float currentX = startX + (((float) (targetX - startX) * progress()));
        float currentY;

        /*Before the threshold, follow a parabola; afterwards stay at the target height*/
        float yProgress = progress();
        if (yProgress < threshold) {
            //Maps threshold to 1
            float t = yProgress / threshold;
            // As t runs from 0 to 1 the factor goes from -0.016, down to -0.08 at t = 0.2, then up
            // to 0.944 at t = 1. So the arc first dips slightly away from the target, then jumps
            // the last 0.056 to targetY at the threshold.
            currentY = startY + (1.6f * (t - 0.2f) * (t - 0.2f) - 0.08f) * (targetY - startY);
        } else {
            currentY = targetY;
        }

        // Rotating about the Z axis spins the half disc in the screen plane.
        cam.rotate(
                0,
                0,
                deg
        );

        cam.getMatrix(worldToScreen);
        cam.restore();

        // Center cam at anchor point.
        worldToScreen.preTranslate(-currentX, -currentY);
        // Shifting the camera matrix by the current center before and after makes the arc spin in
        // place rather than about the canvas origin.
        worldToScreen.postTranslate(currentX, currentY);

        // Set canvas transformation matrix.
        canvas.concat(worldToScreen);

        //Calculate opacity
        float alphaProgress = progress();
        // Opaque until progress reaches the threshold, then falls linearly to 0 at the end; at
        // progress 0.8 this gives 255 - 127 = 128.
        int opacity = alphaProgress < threshold ? 255 : 255 - (int) (255 * (alphaProgress - threshold) / (1 - threshold));
        paint.setAlpha(opacity);

        float topLeftX = currentX - radius,
                topLeftY = currentY - radius,
                bottomRightX = currentX + radius,
                bottomRightY = currentY + radius;

        //Draw
        arcPath.reset();
        rect.set(topLeftX, topLeftY, bottomRightX, bottomRightY);
        // A 180-degree sweep starting at 0 degrees traces the lower half of the circle; filling
        // the open path closes it along the diameter.
        arcPath.arcTo(rect, 0, (float) Math.toDegrees(Math.PI), false);
        canvas.drawPath(arcPath, paint);
        canvas.restore();
    }

    private float progress() {
        // Modulo keeps the value in [0, 1) even past the duration; isFinished stops drawing once
        // the duration has elapsed.
        return (float) ((System.currentTimeMillis() - startTime) % duration) / duration;
    }

    @Override
    public final boolean isFinished() {
        // Measured from the time setup stamped, so a pooled arc stays finished until setup is
        // called again.
        return System.currentTimeMillis() - startTime > duration;
    }
}
