package com.dormero.cleaner.animation;

/**
 * Common base of the screen-animation helpers ({@link BubbleSpawner}, {@link FlyIconAnimator}).
 */
public abstract class AnimatorBase {
}
