/*
 * While attached, adds an image every two seconds at a random horizontal spot near the bottom and
 * animates it upward with growing scale and opacity, driven by one runnable that reschedules
 * itself on the handler. Each finished image is removed and queued, and the next spawn reuses it
 * with its stored animation instead of creating a new view. Attaching restarts the loop and
 * decodes the bitmap again if it was recycled; detaching clears the images, stops the loop and
 * recycles the bitmap.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rushos.booster.R;

import java.util.LinkedList;

public class BatteryFloatAnimView extends FrameLayout {

    private Bitmap bitmap;
    private int screenWidth;
    private int maxTop;
    private Context context;
    private int floatSize;
    /**
     * Delay in milliseconds between spawns.
     */
    private final int interval = 2000;
    /**
     * Images whose animation finished; each keeps its AnimationSet in its tag for reuse.
     */
    private LinkedList<ImageView> recycledViews = new LinkedList<>();
    private Handler handler = new Handler();

    /**
     * Runs from both constructors. Example: density 2 and height 1920 give maxTop
     * 1420 and floatSize 120.
     */
    private void init(Context context) {
        this.context = context;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ei);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        maxTop = (int) (getResources().getDisplayMetrics().heightPixels - 250 * getResources().getDisplayMetrics().density);
        floatSize = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public BatteryFloatAnimView(Context context) {
        super(context);
        init(context);
    }

    public BatteryFloatAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears images left from an earlier attachment before the loop starts again.
        removeAllViews();
        // The bitmap is recycled on detach, so a view attached again decodes it anew.
        if (bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ei);
        }
        handler.postDelayed(floatRunnable, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllViews();
        handler.removeCallbacks(floatRunnable);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private Runnable floatRunnable = new Runnable() {

        @Override
        public void run() {
            if (recycledViews.peek() == null) {
                final ImageView floatView = new ImageView(context);
                floatView.setImageBitmap(bitmap);
                final LayoutParams params = new LayoutParams(floatSize, floatSize);
                // Random left edge from 0 up to just under screenWidth - floatSize, keeping the
                // image inside the width.
                params.leftMargin = (int) (Math.random() * (screenWidth - floatSize));
                params.topMargin = maxTop;
                // Start scale 0.1 to 0.4 and duration 10 to 15 seconds; the image grows to full
                // size about its centre.
                float scale = (float) (0.1f + Math.random() * 0.3f);
                long duration = (long) (10000 + Math.random() * 5000);
                //动画集类
                ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(duration);
                scaleAnimation.setInterpolator(new LinearInterpolator());
                // Starts at a random opacity from 0 up to 1.
                AlphaAnimation alphaAnimation = new AlphaAnimation((float) Math.random(), 1.0f);
                alphaAnimation.setDuration(duration);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                // Rises by maxTop + floatSize, so an image starting at top maxTop ends with its
                // top at -floatSize; e.g. maxTop 1420 and floatSize 120 give a 1540 px rise.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        floatView.getTranslationX(), floatView.getTranslationX(),
                        floatView.getTranslationY(), floatView.getTranslationY() - maxTop - floatSize);
                translateAnimation.setDuration(duration);
                translateAnimation.setInterpolator(new LinearInterpolator());
                // True makes the three animations share the set's linear interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted so it runs after the end callback returns; any
                        // exception there is only printed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    removeView(floatView);
                                    recycledViews.add(floatView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Stored so a reused image replays this set with its original random scale,
                // opacity and duration; only the horizontal position is new.
                floatView.setTag(animationSet);
                floatView.startAnimation(animationSet);
                addView(floatView, params);
            } else {
                ImageView floatView = recycledViews.poll();
                LayoutParams params = new LayoutParams(floatSize, floatSize);
                params.leftMargin = (int) (Math.random() * (screenWidth - floatSize));
                params.topMargin = maxTop;
                // Rebinding picks up a bitmap decoded again after a reattach.
                floatView.setImageBitmap(bitmap);
                floatView.startAnimation((Animation) floatView.getTag());
                addView(floatView, params);
            }
            // removeCallbacks in onDetachedFromWindow is what ends this loop.
            handler.postDelayed(floatRunnable, interval);
        }
    };
}
