/*
 * Hands out recycled effects of three kinds from static queues, creating a new one only when its
 * queue is empty. A new effect is tagged with the queue it came from, and RenderThread.drawEffects
 * adds it back there once it is finished. The next obtain call then returns it with its old field
 * values, which callers overwrite before reuse.
 */
package com.dormero.cleaner.view.waterballoon;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public final class EffectPool {
    private static Queue<WaterEffect> ripplePool = new LinkedBlockingDeque<WaterEffect>();
    private static Queue<WaterEffect> tiltedPool = new LinkedBlockingDeque<WaterEffect>();
    private static Queue<WaterEffect> arcPool = new LinkedBlockingDeque<WaterEffect>();

    public static FadingRipple obtainRipple() {
        if (ripplePool.size() != 0) {
            return (FadingRipple) ripplePool.poll();
        } else {
            FadingRipple ripple = new FadingRipple();
            ripple.pool = ripplePool;
            return ripple;
        }
    }

    public static TiltedRipple obtainTiltedRipple() {
        if (tiltedPool.size() != 0) {
            return (TiltedRipple) tiltedPool.poll();
        } else {
            TiltedRipple tiltedRipple = new TiltedRipple();
            tiltedRipple.pool = tiltedPool;
            return tiltedRipple;
        }
    }

    public static ArcBalloon obtainArc() {
        if (arcPool.size() != 0) {
            return (ArcBalloon) arcPool.poll();
        } else {
            ArcBalloon arc = new ArcBalloon();
            arc.pool = arcPool;
            return arc;
        }
    }

}
