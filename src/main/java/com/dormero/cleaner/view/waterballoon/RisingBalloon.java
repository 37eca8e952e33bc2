/*
 * Animates a disc moving vertically through a four-phase cycle timed by the wall clock modulo
 * duration, with no start time of its own. It publishes the phase in state for RenderThread to
 * react to. draw recomputes currentY and state each frame, and isFinished is always false, so the
 * effect list keeps it.
 */
package com.dormero.cleaner.view.waterballoon;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class RisingBalloon extends WaterEffect {
    int centerX;
    int bottomY;
    int topY;
    int radius;
    Paint paint;

    long duration = 2000;
    float currentY = 0;
    public int state = 0;
    public static int RISING = 1;
    public static int WOBBLING = 2;
    private static int BOUNCING = 3;
    public static int SETTLED = 4;

    private float computePosition() {
        // Phases as fractions of a cycle: 0-0.375 RISING from bottomY to topY, 0.375-0.5 WOBBLING
        // halfway back, 0.5-0.625 BOUNCING returning to topY, and 0.625-1 SETTLED moving from topY
        // to bottomY. With duration 1500 these last 562.5, 187.5, 187.5 and 562.5 ms.
        float r = (float) ((System.currentTimeMillis() % duration)) / duration;
        float result = 0;
        if (r > 0.625f) { //Ending position, 0.625 to 1
            r = (r - 0.625f) / .375f;
            // At r = 0.25 the disc is halfway back, e.g. 700 for topY 900 and bottomY 500.
            result = (1 - (float) Math.sqrt(r)) *
                    (topY - bottomY)
                    + bottomY;
            state = SETTLED;
        } else if (r > 0.5f) { //Bounce back 0.5 to 0.625
            r = (r - 0.5f) / 0.125f;
            result = r * (float) Math.sqrt(r) *
                    (topY - bottomY) / 2.0f
                    + (bottomY + (topY - bottomY) / 2);
            state = BOUNCING;
        } else if (r > 0.375f) { //Fall side 0.375 to 0.5
            r = (r - 0.375f) / 0.125f;
            result = ((1 - (float) Math.sqrt(r)) *
                    (topY - bottomY) / 2)
                    + (bottomY + (topY - bottomY) / 2);
            state = WOBBLING;
        } else { //Rising side 0 to 0.375
            r = r / 0.375f;
            result = (r * (float) Math.sqrt(r)) *
                    (topY - bottomY)
                    + bottomY;
            state = RISING;
        }

        return result;
    }

    @Override
    public final void draw(Canvas canvas) {
        currentY = computePosition();

        paint.setAntiAlias(true);

        canvas.drawCircle(
                centerX,
                currentY,
                radius,
                paint
        );
    }

    @Override
    public final boolean isFinished() {
        return false;//Will always rise back up
    }
}
