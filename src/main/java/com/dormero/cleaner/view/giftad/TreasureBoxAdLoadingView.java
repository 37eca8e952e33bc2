/*
 * Builds a fixed 200 × 220 dp frame in the centre of this view and fills it with flat coloured
 * shapes plus a spark view. Outside code runs animatorSet on these public parts, sets animating
 * and posts message 0 to the handler. reset() undoes all of that, leaving the parts at rest and
 * ready to be animated again.
 */
package com.dormero.cleaner.view.giftad;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rushos.booster.R;

/**
 * The treasure box shown while an ad loads: halo, floating coin, light, box, inner glow, lid and
 * sparks, built in code inside the {@code R.id.gl} frame. The screen animates the parts;
 * {@link #reset()} stops that and puts every part back.
 */
public class TreasureBoxAdLoadingView extends FrameLayout {

    public ImageView haloView;
    public ImageView floatingView;
    public ImageView lightView;
    public ImageView boxView;
    public ImageView innerView;
    public ImageView lidView;
    public TreasureParticleView particleView;
    public AnimatorSet animatorSet;
    public boolean animating;
    /** Message 0: the box and lid have stopped moving, so their hardware layers are dropped. */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checking the flag means a message arriving after reset() leaves the layers alone;
            // reset() also removes any pending ones.
            if (msg.what == 0 && animating) {
                boxView.setLayerType(View.LAYER_TYPE_NONE, null);
                lidView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    };

    public TreasureBoxAdLoadingView(Context context) {
        this(context, null);
    }

    public TreasureBoxAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        frame.setId(R.id.gl);
        addView(frame, new LayoutParams(dp(200), dp(220), Gravity.CENTER));
        // Add order is draw order, so the halo is at the back and the lid in front. The box hides
        // the lower part of the inner glow: the glow spans 120 to 150 dp and the box starts at 140
        // dp.
        haloView = part(frame, GradientDrawable.OVAL, 0x66FFE082, 200, 200, 0);
        lightView = part(frame, GradientDrawable.RECTANGLE, 0xFFFFF59D, 100, 60, 80);
        floatingView = part(frame, GradientDrawable.OVAL, 0xFFFFC107, 40, 40, 40);
        particleView = new TreasureParticleView(context);
        frame.addView(particleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerView = part(frame, GradientDrawable.RECTANGLE, 0xFFFFD54F, 100, 30, 120);
        boxView = part(frame, GradientDrawable.RECTANGLE, 0xFF8D6E63, 120, 70, 140);
        lidView = part(frame, GradientDrawable.RECTANGLE, 0xFF5D4037, 120, 30, 110);
    }

    private ImageView part(FrameLayout frame, int shape, int color, int widthDp, int heightDp, int topDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(drawable);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each part is centred horizontally and placed only by its top margin; FIT_XY stretches
        // the shape to the given size.
        LayoutParams params = new LayoutParams(dp(widthDp), dp(heightDp), Gravity.CENTER_HORIZONTAL);
        params.topMargin = dp(topDp);
        frame.addView(view, params);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 30 dp at a density of 2.625 is 78.75, plus 0.5 gives 79.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void reset() {
        animating = false;
        handler.removeMessages(0);
        // Cancelling before the properties are reset keeps the animator from writing its values
        // back over them.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        particleView.stop();
        for (View view : new View[]{haloView, floatingView, lightView, boxView, innerView, lidView, particleView}) {
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
            view.setTranslationY(0f);
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
