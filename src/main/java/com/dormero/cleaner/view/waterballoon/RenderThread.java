/*
 * Runs the animation loop on its own thread: about every 16 ms it reads the view's size, spawns
 * effects from the rising balloon's state and draws every live effect onto the surface. The view's
 * fields (balloon, unitSize, lastState, split, balloonCreated) carry scene state between frames.
 * New effects go into the list of view.renderThread, which drawEffects walks. Nothing is drawn
 * until the view has been measured and setSurfaceReady(true) has been called; clearing running
 * ends the loop after the current frame.
 */
package com.dormero.cleaner.view.waterballoon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RenderThread extends Thread {
    /**
     * Checked once per frame; WaterBalloonSurfaceView.stopRendering clears it.
     */
    public volatile boolean running = true;
    private SurfaceHolder surfaceHolder;
    private WaterBalloonSurfaceView view;
    private int backgroundColor = 0;
    /**
     * Drawn in insertion order, so the balloon, added first, sits beneath later ripples and arcs.
     */
    private List<WaterEffect> effects = new ArrayList<WaterEffect>();
    /**
     * Volatile because the surface callbacks set it on another thread while run reads it each
     * frame.
     */
    private volatile boolean surfaceReady = false;

    public void setSurfaceReady(boolean ready) {
        surfaceReady = ready;
    }

    @Override
    public final synchronized void start() {
        super.start();
        long frameStartTime = System.currentTimeMillis();
    }

    public RenderThread(WaterBalloonSurfaceView view, SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.view = view;
    }

    @Override
    public final void run() {
        while (running) {
            long frameChangedTimer = 16;
            try {
                // An interrupt is only logged; the loop keeps going until running is false.
                Thread.sleep(frameChangedTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //Calculate frame time
            long frameStartTime = System.currentTimeMillis();
            //Update view dimens
            Integer measured = null;
            if (view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
                measured = 1;
                // Sizes scale with the view: a 1200-pixel-wide view gives unitSize 100.
                view.unitSize = view.getMeasuredWidth() / 12;

                int centerY = view.getMeasuredHeight() / 2, centerX = view.getMeasuredWidth() / 2;

                if (!view.balloonCreated) {
                    view.balloon = new RisingBalloon();
                    int balloonColor = view.peekColor();
                    view.balloon.duration = 1500;
                    view.balloon.centerX = view.getMeasuredWidth() / 2;
                    // With unitSize 100 and height 2000 (centerY 1000) the balloon moves between
                    // bottomY 500 and topY 900.
                    view.balloon.bottomY = centerY - view.unitSize * 5;
                    view.balloon.topY = centerY - view.unitSize;
                    view.balloon.radius = view.unitSize;
                    view.balloon.paint = new Paint();
                    view.balloon.paint.setColor(balloonColor);

                    view.renderThread.effects.add(view.balloon);

                    view.balloonCreated = true;
                }

                // Fires each time the balloon enters WOBBLING or SETTLED. lastState is updated
                // only here, so passing through BOUNCING or RISING doesn't trigger it, and each
                // cycle yields two tilted ripples.
                if (view.lastState != view.balloon.state &&
                        (view.balloon.state == RisingBalloon.WOBBLING || view.balloon.state == RisingBalloon.SETTLED)) {

                    TiltedRipple ripple = EffectPool.obtainTiltedRipple();
                    int color = view.peekColor();
                    ripple.centerX = centerX;
                    ripple.centerY = centerY;
                    ripple.duration = 1500;
                    // The ripple grows to half the view width.
                    ripple.maxRadius = centerX;
                    ripple.paint = new Paint();
                    ripple.paint.setColor(color);
                    ripple.paint.setStyle(Paint.Style.STROKE);
                    ripple.paint.setStrokeWidth(4);
                    ripple.active = true;
                    ripple.startTime = System.currentTimeMillis();
                    view.renderThread.effects.add(ripple);

                    view.lastState = view.balloon.state;
                }

                if (view.balloon != null && view.balloon.state == RisingBalloon.SETTLED) {
                    // Two drops are spawned every frame while settled and currentY exceeds centerY
                    // / 4. In the example settled currentY runs from 900 to 500, always past the
                    // 250 cut-off.
                    if (view.balloon.currentY > centerY / 2 / 2) {
                        //Drop ripples
                        for (int i = 0; i < 2; i++) {
                            FadingRipple ripple = EffectPool.obtainRipple();

                            int startX =
                                    view.balloon.centerX,
                                    startY = (int) view.balloon.currentY + view.unitSize,
                                    endX = centerX / 2 + (int) (Math.random() * centerX),
                                    endY = (int) view.balloon.currentY + (view.unitSize << 1) + (int) (Math.random() * 100);
                            int color = view.peekColor();
                            int radius = 2 + (int) (Math.random() * 10);

                            ripple.duration = 600;
                            ripple.startX = startX;
                            ripple.startY = startY;
                            ripple.endX = endX;
                            ripple.endY = endY;
                            ripple.radius = radius;
                            ripple.paint = new Paint();
                            ripple.paint.setColor(color);
                            // Resets the pooled ripple so FadingRipple restarts its clock on the
                            // next draw.
                            ripple.startTime = 0;
                            ripple.finished = false;

                            view.renderThread.effects.add(ripple);
                        }
                    }
                }

                if (view.balloon != null && view.balloon.state == RisingBalloon.SETTLED) {
                    //Split balloon
                    if (view.balloon.currentY < centerY - view.unitSize * 3 && !view.split) {
                        ArcBalloon leftArc = EffectPool.obtainArc();
                        int startX = view.balloon.centerX;
                        int startY = (int) view.balloon.currentY;
                        int peekColor = view.peekColor();
                        // The left arc heads two units left and down to centerY, starting at -π/2
                        // with direction 1; the right one mirrors it.
                        leftArc.setup(startX, startY, startX - (view.unitSize << 1), centerY,
                                peekColor, view.unitSize, (float) -Math.PI / 2, false);
                        view.renderThread.effects.add(leftArc);

                        // Created directly, so its pool stays null and drawEffects drops it when
                        // finished instead of recycling it.
                        ArcBalloon rightArc = new ArcBalloon();
                        rightArc.setup(startX, startY, startX + (view.unitSize << 1), centerY,
                                peekColor, view.unitSize, (float) Math.PI / 2, true);
                        view.renderThread.effects.add(rightArc);

                        view.split = true;
                        //Change the next bubble to a new color
                        view.nextColor();
                        Integer newColor = view.peekColor();
                        view.balloon.paint.setColor(newColor);
                    }
                } else {
                    view.split = false;
                }
            }

            //Render
            if (measured != null && surfaceReady) {
                Canvas canvas = this.surfaceHolder.lockCanvas();
                // A canvas is locked only while the surface is reported ready, and each one
                // obtained is drawn and posted.
                if (canvas != null) {
                    //Clear
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawColor(backgroundColor);
                    drawEffects(canvas);
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void drawEffects(Canvas canvas) {
        if (effects != null) {
            for (Iterator<WaterEffect> it = effects.iterator(); it.hasNext(); ) {
                WaterEffect effect = it.next();

                // Finished effects go back to their pool and leave the list in the same pass, so
                // each is recycled once; RisingBalloon never finishes and stays.
                if (effect.isFinished()) {
                    //Back to pool
                    if (effect.pool != null) {
                        effect.pool.add(effect);
                    }

                    //Remove
                    it.remove();
                } else {
                    effect.draw(canvas);
                }
            }
        }
    }
}
