/*
 * Draws a burst effect: on each animation frame, twelve rotated groups of line segments are
 * redrawn into an offscreen bitmap. That bitmap is used as the shader of a ring stroke whose radii
 * grow during the run, so the lines show only inside the moving ring. onSizeChanged creates the
 * bitmap, its canvas and the shader; until it has run with a non-empty size, drawFrame and onDraw
 * draw nothing. playFirework drives drawFrame and the radius fields from a 760 ms animator and
 * then invalidates, and onDraw reads the radii.
 */
package com.dormero.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.rushos.booster.R;

/**
 * 烟花效果
 */
public class LineFireworkView extends View
{
    // 圆环内半径
    private float       innerRadius;
    // 圆环外半径
    private float       outerRadius;
    // 固定的LinePaint参数
    private float       centerRatio;    // 线段起点相对半宽的比例
    private float       lineLength;     // 射出线长短
    private float       segmentLength;  // 第一段线长
    private float       spacing;        // 第二段线长
    private float       innerGap;       // 两段线之间的间距
    private float       centerOffset;   // 线段起点的X坐标
    /**
     * Sine and cosine of 15 degrees, used in drawFrame to tilt the outer line of each group about
     * the view centre.
     */
    private float       sinStep, cosStep;
    // 画线的画笔
    private Paint       linePaint = new Paint();
    // 画边的画笔
    private Paint       arcPaint = new Paint();
    // 清空画布的画笔
    private Paint       clearPaint = new Paint();
    // 由线条位图生成的Shader
    private BitmapShader shader;
    // 动画过程中逐帧画
    private Canvas      bitmapCanvas;
    // arc矩形范围
    private RectF       arcBounds = new RectF();


    /**
     * Set from the start of playFirework until its animator ends; while it is true, further
     * playFirework calls are ignored, and while it is false, onDraw draws nothing.
     */
    private boolean     animating;

    public LineFireworkView(Context context) { super(context); initialize(context, null);}
    public LineFireworkView(Context context, AttributeSet attrs) { super(context, attrs); initialize(context, attrs); }
    public LineFireworkView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); initialize(context, attrs); }

    private void initialize(Context context, AttributeSet attrs)
    {
        // Sizes are given in dp and converted to pixels; at density 2 the stroke is 2.4 px,
        // lineLength and segmentLength are 20 px, spacing is 16 px and innerGap is 10 px.
        final float density = context.getResources().getDisplayMetrics().density;
        final float strokeWidth = 1.2f * density;
        if (attrs == null)
        {
            centerRatio = 0.5f;
            lineLength = 10.0f * density;
            segmentLength = 10.0f * density;
            spacing = 8.0f * density;
            innerGap = 5.0f * density;
        }
        else
        {
            centerRatio = 0.5f;
            lineLength = 10.0f * density;
            segmentLength = 10.0f * density;
            spacing = 8.0f * density;
            innerGap = 5.0f * density;
        }


        sinStep = (float)Math.sin(15.0 * Math.PI / 180.0);
        cosStep = (float)Math.cos(15.0 * Math.PI / 180.0);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(Color.GREEN);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(getResources().getColor(R.color.ai));
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void drawFrame(float percent)
    {
        if (null == bitmapCanvas)
            return;

        // Wipes the previous frame: the CLEAR mode sets every bitmap pixel to transparent instead
        // of painting over it.
        bitmapCanvas.drawPaint(clearPaint);
        // 逐帧画，根据percent参数画一个方向的线，然后让画布旋转12次画其他的条子
        float x = centerOffset - (1.0F - percent) * (segmentLength + innerGap + spacing) + (lineLength - 2) * percent;
        // x moves the collinear pair outward as percent grows. With w = 400 and the density-2
        // sizes, centerOffset is 300, so x is 300 - 46 = 254 at percent 0, where the pair ends
        // exactly at centerOffset, and 300 + 18 = 318 at percent 1; the bare 2 is in pixels.
        float left1 = x;
        float right1 = x + segmentLength;
        float left2 = right1 + innerGap;
        float right2 = left2 + spacing;
        float centerY = getHeight() / 2.0f;
        // 射出线：从r1到r2，相对中心偏转15度
        float r1 = centerOffset + segmentLength + innerGap + spacing;
        // Rotates the point at distance r right of the centre by 15 degrees upward: r1 = 346 with
        // w = 400 is 146 px out, giving x1 ≈ 200 + 146·0.966 ≈ 341 and y1 ≈ centre − 37.8. This
        // line does not depend on percent.
        float x1 = (r1 - getWidth() / 2.0f) * cosStep + getWidth() / 2.0f;
        float y1 = getHeight() / 2.0f - (r1 - getWidth() / 2.0f) * sinStep;
        float r2 = r1 + lineLength;
        float x2 = (r2 - getWidth() / 2.0f) * cosStep + getWidth() / 2.0f;
        float y2 = getHeight() / 2.0f - (r2 - getWidth() / 2.0f) * sinStep;


        // 一次旋转30度，旋转12次
        for (int i = 0; i < 12; i++)
        {
            // save/restore stops the rotations from accumulating, so group i sits at exactly i·30
            // degrees and the twelve groups go once round.
            bitmapCanvas.save();
            final int degree = i * 30;
            bitmapCanvas.rotate(degree,
                    getWidth() / 2.0f,
                    getHeight() / 2.0f);

            bitmapCanvas.drawLine(left1, centerY, right1, centerY, linePaint);
            bitmapCanvas.drawLine(left2, centerY, right2, centerY, linePaint);
            bitmapCanvas.drawLine(x1, y1, x2, y2, linePaint);
            bitmapCanvas.restore();
        }

        // The ring paint takes its pixels from this bitmap rather than from its colour.
        arcPaint.setShader(shader);
    }

    public final void playFirework(long delay)
    {
        if (animating)
            return;

        animating = true;
        // p runs linearly from 0 to 1; easing is applied per radius in the listener instead.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delay);
        animator.setDuration(760L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            // With default factors, accelerate maps t to t² and decelerate maps t to 1 − (1 − t)².
            private AccelerateInterpolator  accelerateInterpolator = new AccelerateInterpolator();
            private DecelerateInterpolator  decelerateInterpolator = new DecelerateInterpolator();
            @Override
            public final void onAnimationUpdate(ValueAnimator animation)
            {
                final float p = (float)animation.getAnimatedValue();

                // 计算此帧要画的线段在X轴中的位置
                drawFrame(p);

                final float lineRange = lineLength;
                final float segmentRange = segmentLength + innerGap + spacing;
                final float maxRadius = lineRange + segmentRange;

                // Until p = 0.75 the inner edge stays 100 px from the centre (w = 400) while the
                // outer edge decelerates outward, e.g. to 100 + 0.75·66 = 149.5 at p = 0.5. In the
                // last quarter the inner edge accelerates after it, and at p = 1 both are 166, so
                // the band closes.
                final float end = 0.75f;
                final float lastStretch = 1.0f - end;
                if (p < end)
                    innerRadius = centerOffset - getWidth() / 2.0f;
                else
                    innerRadius = centerOffset + accelerateInterpolator.getInterpolation((p - end) / lastStretch) * maxRadius - getWidth() / 2.0f;
                outerRadius = centerOffset + decelerateInterpolator.getInterpolation(p) * maxRadius - getWidth() / 2.0f;

                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public final void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!animating)
            return;

        if (bitmapCanvas != null)
        {
            // The stroke is centred on the mean radius and is as wide as the band, so it covers
            // innerRadius to outerRadius: 100 and 149.5 give radius 124.75, stroked 49.5 px wide.
            float centerRadius = (outerRadius + innerRadius) / 2.0F;
            arcBounds.set(getWidth() / 2.0F - centerRadius, getHeight() / 2 - centerRadius,
                    getWidth() / 2.0F + centerRadius, getHeight() / 2.0F + centerRadius);
            arcPaint.setStrokeWidth(outerRadius - innerRadius);
            canvas.drawArc(arcBounds, 0.0F, 360.0F, true, arcPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A bitmap cannot be created with a zero side, so such sizes keep the previous bitmap.
        if (w <= 0 || h <= 0)
            return;

        // At ratio 0.5, w = 400 gives 1.5·400/2 = 300, i.e. halfway between centre and right edge.
        centerOffset = (1 + centerRatio) * w / 2.0f;

        innerRadius = centerOffset - w / 2.0f;
        // Resting radii before any run; the first animation update overwrites both.
        outerRadius = innerRadius + segmentLength + innerGap + spacing;

        // Sized like the view so shader pixels line up with view pixels; reallocated on every size
        // change.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }
}
