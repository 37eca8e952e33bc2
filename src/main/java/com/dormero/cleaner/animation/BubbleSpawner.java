/*
 * Spawns short-lived image views that travel vertically inside a container, and can keep a
 * separate spinner view turning. The constructor starts the spinner's endless rotation. Each
 * spawnBubble call builds a Bubble and adds it to both the bubbles list and the container. It then
 * gives the Bubble a random start frame and an end frame at the spinner's top or the container's
 * bottom, and starts it. Each Bubble drives itself with a ValueAnimator that uses BubbleEvaluator
 * to blend AnimFrame values, and removes itself from the list and its parent when it finishes.
 */
package com.dormero.cleaner.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dormero.cleaner.util.DisplayUtils;
import com.rushos.booster.R;

import java.util.ArrayList;

public class BubbleSpawner extends AnimatorBase {

    private Context context;
    private ViewGroup container;
    private ImageView spinner;
    /**
     * Bubbles still animating; each is added in spawnBubble and removed when its own animation
     * ends.
     */
    private ArrayList<Bubble> bubbles = new ArrayList<>();

    public BubbleSpawner(Context context, ViewGroup container, ImageView spinner) {
        this.context = context;
        this.container = container;
        this.spinner = spinner;
        // A null spinner is accepted; spawnBubble then aims bubbles at the container's bottom
        // instead.
        if (this.spinner != null) {
            this.spinner.setImageResource(R.drawable.ey);
            // One full turn every 2000 ms, repeated without end at constant speed because of the
            // linear interpolator.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this.spinner, "rotation", 0f, 360f);
            rotation.setDuration(2000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        }
    }

    public void spawnBubble() {
        Bubble bubble = new Bubble(context);
        bubble.setImageResource(R.drawable.ey);
        // The bubble must be in both the list and the container before startAnimation, because the
        // end listener removes it from both.
        bubbles.add(bubble);
        container.addView(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.ey);
        // Random x keeps the icon's intrinsic width on screen: with a 1080-pixel-wide screen and a
        // 120-pixel icon, x falls in [0, 960).
        int startX = (int)(Math.random() * (metrics.widthPixels - iconDrawable.getIntrinsicWidth()));
        // Start y lies between one eighth and one quarter of screen height: for 1920 pixels, 1920
        // * r / 8 is in [0, 240), and adding 240 gives [240, 480).
        int startY = (int)((metrics.heightPixels * Math.random())/8 + (metrics.heightPixels / 8));
        // Alpha in [0.25, 1) and scale in [0.5, 1) stay fixed for the whole flight, because the
        // start and end frames share them.
        float alpha = (float)(0.25 + Math.random() * 0.75);
        float scale = (float)(0.5 + Math.random() * 0.5);
        AnimFrame startState = new AnimFrame(startX, startY, alpha, 0f, scale);
        bubble.setStartState(startState);

        // Bubbles end at the spinner's Y as read at spawn time when a spinner exists, otherwise at
        // the container's Y plus its height; x is unchanged, so the path is vertical.
        int endY = spinner == null ? (int)container.getY() + container.getHeight() : (int)spinner.getY();
        AnimFrame endState = new AnimFrame(startX, endY, alpha, 0f, scale);
        bubble.setEndState(endState);

        bubble.startAnimation();
    }

    /**
     * Blends two AnimFrames field by field for ValueAnimator.ofObject; the fraction it receives
     * has already passed through the animator's interpolator.
     */
    public class BubbleEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (AnimFrame)startValue, (AnimFrame)endValue);
        }

        public AnimFrame interpolate(float fraction, AnimFrame start, AnimFrame end) {

            int x1 = start.position.x, y1 = start.position.y;
            int x2 = end.position.x, y2 = end.position.y;
            // Positions are truncated to int: at fraction 0.5 from y 300 to y 1001 the exact value
            // 650.5 becomes 650.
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

    /**
     * An image view that animates once from startState to endState and then detaches itself; both
     * states must be set before startAnimation.
     */
    private class Bubble extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {

        private AnimFrame startState;
        private AnimFrame endState;
        private ValueAnimator animator;

        protected Bubble(Context context) {
            super(context);
        }

        protected void setStartState(AnimFrame state) {
            startState = state;
        }

        protected void setEndState(AnimFrame state) {
            endState = state;
        }

        protected void startAnimation() {
            // Without both frames there is nothing to animate, so the call does nothing and the
            // bubble stays attached.
            if (startState == null || endState == null) {
                return;
            }
            // Applying the start frame first keeps the view from showing at its layout position
            // before the first update arrives.
            setX(startState.position.x);
            setY(startState.position.y);
            setAlpha(startState.alpha);
            setRotation(startState.rotation);
            setScaleX(startState.scale);
            setScaleY(startState.scale);

            animator = ValueAnimator.ofObject(new BubbleEvaluator(), startState, endState);
            animator.addUpdateListener(this);
            // 600 ms on an accelerating curve, so the bubble starts slowly and speeds up toward
            // its end Y.
            animator.setDuration(600);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The bubble is removed from the list first, then from whichever parent
                    // currently holds the view.
                    bubbles.remove(Bubble.this);
                    ((ViewGroup)getParent()).removeView(Bubble.this);
                }
            });
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Copies every field of the interpolated frame onto the view, including rotation,
            // which stays 0 for frames built by spawnBubble.
            AnimFrame value = (AnimFrame) animation.getAnimatedValue();
            setX(value.position.x);
            setY(value.position.y);
            setAlpha(value.alpha);
            setRotation(value.rotation);
            setScaleX(value.scale);
            setScaleY(value.scale);
            invalidate();
        }
    }

}
