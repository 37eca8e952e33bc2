/*
 * Hosts the animation on a transparent SurfaceView drawn above the window. It holds the shared
 * scene state and color queue that RenderThread reads and updates every frame. The surface
 * callbacks only toggle the render thread's ready flag, so renderThread must be assigned before
 * the surface is created. Only the two-argument constructor registers the callbacks and fills the
 * colors; the other constructors do neither.
 */
package com.dormero.cleaner.view.waterballoon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class WaterBalloonSurfaceView extends SurfaceView {
    private Queue<Integer> colors = new LinkedBlockingDeque<Integer>();
    public RenderThread renderThread;
    /**
     * Created by RenderThread on the first measured frame, which then sets balloonCreated.
     */
    RisingBalloon balloon;
    boolean balloonCreated = false;
    int unitSize = 50;
    /**
     * Last balloon state that triggered a tilted ripple; starting at RISING lets the first
     * WOBBLING fire one.
     */
    int lastState = RisingBalloon.RISING;
    /**
     * True once the settled balloon has split; RenderThread resets it when the balloon leaves
     * SETTLED.
     */
    boolean split = false;

    public SurfaceHolder holder;

    public WaterBalloonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public final void surfaceCreated(SurfaceHolder holder) {
                renderThread.setSurfaceReady(true);
            }

            @Override
            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public final void surfaceDestroyed(SurfaceHolder holder) {
                renderThread.setSurfaceReady(false);
            }

        });
        colors.add(Color.parseColor("#7271fa"));
        colors.add(Color.parseColor("#ffc549"));
        colors.add(Color.parseColor("#31cc81"));
        colors.add(Color.parseColor("#f46455"));

        // Transparent format plus top Z-order lets whatever lies behind show through cleared
        // pixels.
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
    }

    public WaterBalloonSurfaceView(Context context) {
        super(context);
    }

    public WaterBalloonSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void stopRendering() {
        if (renderThread != null) {
            renderThread.running = false;
        }
    }

    public final Integer peekColor() {
        // The head of the queue is the current color; it is not removed.
        return colors.peek();
    }

    public final Integer nextColor() {
        Integer color = colors.poll();
        // A view built without colors has none to cycle.
        if (color != null) {
            // Moving the head to the tail cycles the colors endlessly: A, B, C, D becomes B, C, D,
            // A.
            colors.add(color);
        }
        return color;
    }
}
