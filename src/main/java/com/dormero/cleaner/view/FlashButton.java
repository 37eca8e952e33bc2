/*
 * Button that sweeps a shine image across its face on a repeating 1450 ms cycle. onSizeChanged
 * scales the shine to the view height and builds a white mask the size of the view. The animator
 * moves shineX and invalidates, and onDraw blends shine and mask in an offscreen layer so the
 * shine shows only within the bounds. Attaching to a window starts the cycle, detaching cancels
 * it, and the press state read at each repeat can hide the shine.
 */
package com.dormero.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.dormero.cleaner.util.BitmapUtil;
import com.rushos.booster.R;

public class FlashButton extends AppCompatButton {

    private Bitmap shineBitmap;
    private Bitmap maskBitmap;
    private float shineWidth;
    private float shineX;
    /**
     * Keeps startAnimation from building a second animator; once it is cleared, the repeat
     * listener cancels the running animator.
     */
    public boolean animating = false;
    /**
     * It is read only when startAnimation builds the animator, so change it before starting.
     */
    private int repeatCount = ValueAnimator.INFINITE;
    private PorterDuffXfermode shineXfermode;
    /**
     * Set by touch events but read only when the animation repeats, so a press changes the drawing
     * from the next cycle on.
     */
    private boolean pressed;

    private ValueAnimator animator = null;
    private Paint paint;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shineBitmap = BitmapUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.g_));
        shineX = -shineBitmap.getWidth();
        shineXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void cancelAnimation() {
        if (animator != null)
            animator.cancel();
        animating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach resets the count to infinite, replacing any value set earlier through
        // setRepeatCount.
        setRepeatCount(ValueAnimator.INFINITE);
        startAnimation();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public final void startAnimation() {
        if (!animating) {
            animating = true;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    //只在0-0.31之间是动画在运行
                    if (valueAnimator.getAnimatedFraction() < 0.31034482f) {
                        // Only fractions below 0.31034482, about 450 ms of each cycle, move the
                        // shine. There the fraction times 3.2222223 nears 1, so shineX runs from
                        // minus the shine width to w plus the shine width. For example, w 300 and
                        // a 40 px shine give shineWidth 380 and a sweep from -40 to 340.
                        shineX = (-shineBitmap.getWidth() + shineWidth * valueAnimator.getAnimatedFraction() * 3.2222223f);
                        //核心就是这一句
                        invalidate();
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationRepeat(Animator animation) {
                    // While still animating, the press state picks the next cycle's blend mode:
                    // CLEAR wipes the layer so no shine shows, and SRC_IN draws it.
                    if (FlashButton.this.animating) {
                        FlashButton.this.shineXfermode = new PorterDuffXfermode(FlashButton.this.pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
                    } else {
                        animation.cancel();
                    }
                }
            });

            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setDuration(1450).setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn over the button until onSizeChanged has built the mask.
        if (null != maskBitmap) {
            // The mask is drawn with SRC_IN onto a layer holding only the shine, leaving white
            // where the shine has alpha. The mode is reset afterwards because the same paint draws
            // the mask in onSizeChanged.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(shineBitmap, shineX, 0, paint);
            paint.setXfermode(shineXfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 计算高宽
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            float ratio = h / (float) shineBitmap.getHeight();
            // Heights over ten times the shine's are skipped, keeping the previous shine and mask.
            // For example, a 20 px shine in a 120 px button gives ratio 6 and is scaled to 120 px
            // tall with six times its width.
            if (ratio <= 10) {
                Bitmap bitmap = shineBitmap;
                int newWidth = (int) (ratio * shineBitmap.getWidth());
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                float scaleWidth = ((float) newWidth) / originalWidth;
                float scaleHeight = ((float) h) / originalHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                shineBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                // Travel distance that carries the shine from fully left of the view to fully
                // right of it.
                shineWidth = w + shineBitmap.getWidth() * 2;
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskBitmap);
                maskCanvas.drawRect(new RectF(0, 0, w, h), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only unmasked down, up and cancel actions change the press flag, and every event still
        // reaches the button.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }
}
