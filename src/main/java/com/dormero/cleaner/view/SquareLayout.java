/*
 * A square frame that animates decorative child views and shows memory use. After inflation,
 * setupViews looks up the children and builds endless animators: five rings rotating at different
 * speeds and directions, and three pulse views that grow from 0.6 to full size while fading,
 * started at staggered delays. These run only between attach and detach. updatePercent writes the
 * used share of RAM into the centre text. spawnIcon adds short-lived icons at random spots that
 * shrink and fade over 3 s, and their views are then pooled for reuse.
 */
package com.dormero.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormero.cleaner.util.DisplayUtils;
import com.rushos.booster.R;

import java.util.LinkedList;

public class SquareLayout extends FrameLayout
{
    // 中间文字
    private TextView    percentText;
    private ImageView   ringOne;
    private ImageView   ringFour;
    private ObjectAnimator ringOneRotation, ringFourRotation;
    private ImageView   ringTwo;
    private ImageView   ringThree;
    private ObjectAnimator  ringTwoRotation, ringThreeRotation;
    private ImageView   pulseOne;
    private ImageView   pulseTwo;
    private ImageView   pulseThree;
    private AnimatorSet pulseOneSet;
    private AnimatorSet pulseTwoSet;
    private AnimatorSet pulseThreeSet;
    private ImageView   ringFive;
    private ObjectAnimator  ringFiveRotation;

    private int iconSize = 0;
    private int innerSize = 0;

    /**
     * Icon views that finished and were removed, waiting for spawnIcon to reuse them; each still
     * carries its animator as its tag.
     */
    private LinkedList<ImageView> recycledIcons = new LinkedList<>();
    /**
     * Bound to the constructing thread's looper; it runs the icon cleanup as a later message
     * instead of inside the animator callback.
     */
    private Handler handler = new Handler();

    public SquareLayout(Context context) { super(context); }
    public SquareLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Every view and animator field is set here, so the layout must be inflated with these child
     * ids before onAttachedToWindow or updatePercent run; a view built only in code leaves them
     * null.
     */
    @Override
    protected void onFinishInflate() { super.onFinishInflate(); setupViews(); }

    private void setupViews()
    {
        iconSize = (int)getResources().getDimension(R.dimen.eq);
        innerSize = (int)getResources().getDimension(R.dimen.er);

        percentText = (TextView)findViewById(R.id.h2);
        ringOne = (ImageView)findViewById(R.id.gx);
        ringTwo = (ImageView)findViewById(R.id.gy);
        ringThree = (ImageView)findViewById(R.id.gz);
        ringFour = (ImageView)findViewById(R.id.h0);
        pulseOne = (ImageView)findViewById(R.id.gu);
        pulseTwo = (ImageView)findViewById(R.id.gv);
        pulseThree = (ImageView)findViewById(R.id.gw);
        ringFive = (ImageView)findViewById(R.id.h1);

        // Rings alternate direction and use periods of 6, 5, 4 and 3 s, so they drift against each
        // other; linear timing with endless repeats keeps the speed steady across the wrap from
        // 360 to 0.
        ringOneRotation = ObjectAnimator.ofFloat(ringOne, "rotation", 0f, 360f);
        ringOneRotation.setDuration(6000);
        ringOneRotation.setInterpolator(new LinearInterpolator());
        ringOneRotation.setRepeatCount(ObjectAnimator.INFINITE);

        ringFourRotation = ObjectAnimator.ofFloat(ringFour, "rotation", 360f, 0f);
        ringFourRotation.setDuration(5000);
        ringFourRotation.setInterpolator(new LinearInterpolator());
        ringFourRotation.setRepeatCount(ObjectAnimator.INFINITE);

        ringTwoRotation = ObjectAnimator.ofFloat(ringTwo, "rotation", 0f, 360f);
        ringTwoRotation.setDuration(4000);
        ringTwoRotation.setInterpolator(new LinearInterpolator());
        ringTwoRotation.setRepeatCount(ObjectAnimator.INFINITE);

        ringThreeRotation = ObjectAnimator.ofFloat(ringThree, "rotation", 360f, 0f);
        ringThreeRotation.setDuration(3000);
        ringThreeRotation.setInterpolator(new LinearInterpolator());
        ringThreeRotation.setRepeatCount(ObjectAnimator.INFINITE);

        // One 5 s pulse shape, offset by 0.5, 1.8 and 3 s so the three run out of phase.
        pulseOneSet = createPulseAnimator(pulseOne, 500L);
        pulseTwoSet = createPulseAnimator(pulseTwo, 1800L);
        pulseThreeSet = createPulseAnimator(pulseThree, 3000L);

        ringFiveRotation = ObjectAnimator.ofFloat(ringFive, "rotation", 0.0f, 360.0f);
        ringFiveRotation.setDuration(5000L);
        ringFiveRotation.setRepeatCount(ObjectAnimator.INFINITE);
        ringFiveRotation.setInterpolator(new LinearInterpolator());

        updatePercent();
    }

    public void updatePercent()
    {
        long totalRam = DisplayUtils.getTotalMemory(getContext());
        long availRam = DisplayUtils.getAvailableMemory(getContext());
        if(totalRam == 0)
        {
            totalRam = 100;
        }
        // The long arithmetic runs before the cast: total 4000 and available 1000 give
        // 100·3000/4000 = 75. A zero total is replaced by 100 so the division cannot fail.
        final int percent = (int)(100 * (totalRam - availRam) / totalRam);
        final String percentString = percent + "%\n";
        String string = percentString + getResources().getString(R.string.ao);

        final SpannableString spannablePercentInfo = new SpannableString(string);
        // The first span covers "75%\n" including its newline with size es, and the second covers
        // the label after it with size et; getDimension and AbsoluteSizeSpan both work in pixels.
        spannablePercentInfo.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.es)), 0, percentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePercentInfo.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.et)), percentString.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentText.setText(spannablePercentInfo);


    }

    private AnimatorSet createPulseAnimator(View target, long startDelay)
    {
        // An AnimatorSet passes its duration and interpolator to every child, so scaleX and scaleY
        // both run linearly over 5 s.
        final AnimatorSet scale = new AnimatorSet();
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.6f, 1.0f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.6f, 1.0f);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scale.setDuration(5000L);
        scale.setInterpolator(new LinearInterpolator());
        scale.play(scaleX).with(scaleY);

        final ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0.0F);
        alpha.setDuration(5000L);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setInterpolator(new LinearInterpolator());

        // Every child repeats on its own without end, so this set never finishes and is stopped
        // only by cancel; the start delay comes once, before the first cycle.
        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scale);
        set.setStartDelay(startDelay);

        return set;
    }

    public void spawnIcon(final Drawable icon)
    {
        // A view and animator are built only when the pool is empty; otherwise a pooled view is
        // reused together with its stored animator.
        if (null == recycledIcons.peek())
        {
            final ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(icon);

            final AnimatorSet iconScale = new AnimatorSet();
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0F, 0.0F);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0F, 0.0F);
            iconScale.setDuration(3000L);
            iconScale.setInterpolator(new LinearInterpolator());
            iconScale.play(scaleXAnimator).with(scaleYAnimator);
            final ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(iconView, "alpha", 1.0F, 0.0F);
            iconAlpha.setDuration(3000L);
            iconAlpha.setInterpolator(new LinearInterpolator());
            final AnimatorSet iconSet = new AnimatorSet();
            iconSet.play(iconAlpha).with(iconScale);
            iconSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A view enters the pool only after it has left this layout, so a
                            // later addView can take it again.
                            try
                            {
                                removeView(iconView);
                                recycledIcons.add(iconView);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            // The tag holds the animator so that reuse can restart it and clearIcons can find and
            // cancel it.
            iconView.setTag(iconSet);
            iconSet.start();

            final LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
            // A random top-left corner that keeps the icon inside: width 500 and iconSize 60 give
            // a left margin from 0 to 439.
            layoutParams.leftMargin = (int)(Math.random() * (getWidth() - iconSize));
            layoutParams.topMargin = (int)(Math.random() * (getHeight() - iconSize));
            this.addView(iconView, layoutParams);
        }
        else
        {
            final ImageView recycledView = recycledIcons.poll();
            // Restarting plays the stored animator from full size and opacity again, since each
            // animator starts from its first value.
            recycledView.setImageDrawable(icon);
            ((Animator)recycledView.getTag()).start();

            final LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
            layoutParams.leftMargin = (int)(Math.random() * (getWidth() - iconSize));
            layoutParams.topMargin = (int)(Math.random() * (getHeight() - iconSize));
            this.addView(recycledView, layoutParams);
        }
    }

    /**
     * Removes the spawned icons (the children whose tag is their animator) at once. Cancelling
     * the animator fires its end callback, which returns the view to the pool.
     */
    public void clearIcons()
    {
        // Walking from the last child down means removing one never shifts the index of a child
        // still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            View child = getChildAt(i);
            if (child.getTag() instanceof Animator)
            {
                ((Animator)child.getTag()).cancel();
                removeView(child);
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Each animator started here is cancelled again in onDetachedFromWindow.
        ringOneRotation.start();
        ringFourRotation.start();
        ringTwoRotation.start();
        ringThreeRotation.start();
        pulseOneSet.start();
        pulseTwoSet.start();
        pulseThreeSet.start();
        ringFiveRotation.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ringOneRotation.cancel();
        ringFourRotation.cancel();
        ringTwoRotation.cancel();
        ringThreeRotation.cancel();
        pulseOneSet.cancel();
        pulseTwoSet.cancel();
        pulseThreeSet.cancel();
        ringFiveRotation.cancel();

        // Only a request; the runtime may skip the collection.
        System.gc();
    }

    /**
     * The width spec is reused as the height spec, so an exact width yields the same exact height,
     * e.g. 300 px wide gives 300 px tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 保持正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
