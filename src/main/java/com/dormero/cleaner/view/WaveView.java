/*
 * Draws water whose surface is two sine waves, clipped to a circle or a square inset by the border
 * width, with an optional outline drawn over it. An endless linear animator moves one shared phase
 * from 0 to 1 every 1.5 s and redraws on each step. It runs only while the view is attached. The
 * setters just store a value and redraw, so they can be called in any order.
 */
package com.dormero.cleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Water filled up to a level, with two moving waves (one behind the other) on its surface,
 * inside a circle or a square.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private float waterLevelRatio = 0.5f;
    private float shift = 0f;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private final ValueAnimator shiftAnimator = ValueAnimator.ofFloat(0f, 1f);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setColor(0x2828AFFF);
        frontPaint.setColor(0x3C28AFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        // One full turn of phase per cycle. A wave spans exactly one wavelength, so the jump from
        // 1 back to 0 draws the same shape and shows no seam.
        shiftAnimator.setDuration(1500);
        shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shiftAnimator.setInterpolator(new LinearInterpolator());
        shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shiftAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        shiftAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Waits until the view has a size, which also keeps x / w in drawWave from dividing by
        // zero.
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - border, Path.Direction.CW);
        } else {
            clip.addRect(border, border, w - border, h - border, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        // Height of the surface, measured from the top. With h = 200 and a ratio of 0.5 the level
        // is 100 and the waves swing 10 px around it; a ratio of 1 puts it at the top and 0 at the
        // bottom.
        float level = h * (1f - waterLevelRatio);
        float amplitude = h * 0.05f;
        // The behind wave is a quarter wavelength off the front one and keeps that distance as
        // both move.
        drawWave(canvas, w, h, level, amplitude, shift + 0.25f, behindPaint);
        drawWave(canvas, w, h, level, amplitude, shift, frontPaint);
        canvas.restore();
        if (border > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The stroke is centred on its line, so drawing it half a width in keeps it inside
                // the view. With a 4 px border it covers 0 to 4, ending where the clip begins.
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - border / 2f, borderPaint);
            } else {
                canvas.drawRect(border / 2f, border / 2f, w - border / 2f, h - border / 2f, borderPaint);
            }
        }
    }

    /** One wave length across the width; phase in whole turns. */
    private void drawWave(Canvas canvas, int w, int h, float level, float amplitude, float phase, Paint paint) {
        path.reset();
        // Starting at the bottom-left lets close() fill everything under the wave.
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / w + phase)));
        }
        // The loop steps by 4 px and can stop short of w (for w = 10 it ends at 8), so the right
        // edge is added at its exact height.
        path.lineTo(w, level + amplitude * (float) Math.sin(2 * Math.PI * (1 + phase)));
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
