/*
 * Moves one icon straight up from an anchor view's Y to the top of the screen, centred
 * horizontally, while a second trail icon is repositioned near the parent's bottom. start()
 * computes a fixed target point, places both icons, makes them visible and runs a one-second
 * accelerating ValueAnimator. The class is its own update listener, and FlyEvaluator supplies the
 * interpolated frames. targetPoint is shared between start() and onAnimationUpdate, so updates
 * rely on start() having run first. When the animation ends, both icons become invisible.
 */
package com.dormero.cleaner.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.dormero.cleaner.util.DisplayUtils;
import com.rushos.booster.R;

public class FlyIconAnimator extends AnimatorBase implements ValueAnimator.AnimatorUpdateListener {

    private Context context;
    private ViewGroup parentView;
    private View anchorView;
    private ImageView flyingIcon;
    private ImageView trailIcon;
    private ValueAnimator animator;
    private DisplayMetrics metrics;
    /**
     * Set in start() and read on every update to measure how far the flying icon has moved.
     */
    private Point targetPoint;

    public FlyIconAnimator(Context context, ViewGroup parentView, View anchorView, ImageView flyingIcon, ImageView trailIcon) {
        this.context = context;
        this.parentView = parentView;
        this.anchorView = anchorView;
        this.flyingIcon = flyingIcon;
        this.trailIcon = trailIcon;
        this.metrics = DisplayUtils.getDisplayMetrics(context);
    }

    public void start() {
        context.getResources().getDrawable(R.drawable.ex);

        // Centres the icon using its current measured width, so it must already be laid out: a
        // 1080-pixel screen and a 200-pixel icon give x = 440.
        int targetX = (metrics.widthPixels - flyingIcon.getWidth()) / 2;
        int targetY = (int) anchorView.getY();
        targetPoint = new Point(targetX, targetY);

        int startX = targetX;
        int startY = targetY;
        float startAlpha = 1f;
        float startRotation = 0f;
        float startScale = 1f;

        int endX = targetX;
        // Only y changes during the flight; alpha, rotation and scale stay at 1, 0 and 1.
        int endY = 0;
        float endAlpha = 1f;
        float endRotation = 0f;
        float endScale = 1f;

        AnimFrame start = new AnimFrame(startX, startY, startAlpha, startRotation, startScale);
        AnimFrame end = new AnimFrame(endX, endY, endAlpha, endRotation, endScale);

        flyingIcon.setX(start.position.x);
        flyingIcon.setY(start.position.y);
        flyingIcon.setAlpha(start.alpha);
        flyingIcon.setScaleX(start.scale);
        flyingIcon.setScaleY(start.scale);
        // The trail icon starts with its top at the parent's bottom edge, taken as the parent's Y
        // plus its height.
        trailIcon.setY(parentView.getY() + parentView.getHeight());

        flyingIcon.setVisibility(View.VISIBLE);
        trailIcon.setVisibility(View.VISIBLE);

        animator = ValueAnimator.ofObject(new FlyEvaluator(), start, end);
        animator.addUpdateListener(this);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flyingIcon.setVisibility(View.INVISIBLE);
                trailIcon.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        AnimFrame value = (AnimFrame) animation.getAnimatedValue();
        flyingIcon.setX(value.position.x);
        flyingIcon.setY(value.position.y);
        flyingIcon.setAlpha(value.alpha);
        flyingIcon.setScaleX(value.scale);
        flyingIcon.setScaleY(value.scale);
        flyingIcon.invalidate();

        // These values are recomputed every frame from the parent's current bounds.
        int iconBottom = (int) (parentView.getY() + parentView.getHeight());
        int boundary = iconBottom - trailIcon.getHeight();

        // Worked example: parent Y 0 and height 1000 give iconBottom 1000, and a 200-pixel trail
        // gives boundary 800. Target y 600 and a 150-pixel flying icon give stop = 150 - 400 =
        // -250. At y 300 the offset is -300, which becomes -200, so center = -200 + 750 = 550;
        // that is less than 800, so the trail is placed at 800.
        int stop = flyingIcon.getHeight() - (iconBottom - targetPoint.y);
        if (Math.abs(value.position.y - targetPoint.y) > stop) {
            // Integer division happens before the doubling, so offsets truncate toward zero in
            // steps of three: -301 and -300 both give -200.
            int center = (value.position.y - targetPoint.y)/3*2 + (iconBottom + stop);
            // Y is never set below boundary, which keeps the trail's bottom at or below the
            // parent's bottom edge.
            trailIcon.setY(center < boundary ? boundary : center);
        }
    }

    /**
     * The same field-by-field linear blend as BubbleSpawner's evaluator, with x and y truncated to
     * int.
     */
    public class FlyEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (AnimFrame)startValue, (AnimFrame)endValue);
        }

        public AnimFrame interpolate(float fraction, AnimFrame start, AnimFrame end) {

            int x1 = start.position.x, y1 = start.position.y;
            int x2 = end.position.x, y2 = end.position.y;
            int x = (int)(x1 + (x2 - x1) * fraction);
            int y = (int)(y1 + (y2 - y1) * fraction);

            float a1 = start.alpha, a2 = end.alpha;
            float a = a1 + (a2 - a1) * fraction;

            float r1 = start.rotation, r2 = end.rotation;
            float r = r1 + (r2 - r1) * fraction;

            float s1 = start.scale, s2 = end.scale;
            float s = s1 + (s2 - s1) * fraction;

            return new AnimFrame(x, y, a, r, s);
        }
    }

}
