/*
 * Draws, on top of the design library's collapsing toolbar, a centred row of number, unit, second
 * number and second unit, with a message line below. A listener, added on attach and removed on
 * detach, tracks the parent AppBarLayout's offset and redraws on each change. draw() turns that
 * offset into a fade. Setters just store a value and redraw, and empty strings take no room in the
 * row.
 */
package com.velbevex.ahmad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;

/**
 * The design library's collapsing toolbar, drawing in its expanded area a big number with its
 * unit, an optional second number and unit, and a message line under them. They fade out as
 * the app bar collapses.
 */
public class CollapsingToolbarLayout extends android.support.design.widget.CollapsingToolbarLayout {

    private String subtitle = "";
    private String subtitleUnit = "";
    private String subtitle2 = "";
    private String subtitle2Unit = "";
    private String messageTitle = "";
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int verticalOffset;

    private final AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            verticalOffset = offset;
            invalidate();
        }
    };

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The header draws its own texts, so the toolbar's title is not drawn a second time here.
        setTitleEnabled(false);
        // A ViewGroup skips its own draw() by default and only draws its children; without this
        // the texts would never appear.
        setWillNotDraw(false);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTypeface(Typeface.DEFAULT_BOLD);
        numberPaint.setTextSize(sp(48));
        unitPaint.setColor(Color.WHITE);
        unitPaint.setTextSize(sp(24));
        messagePaint.setColor(Color.WHITE);
        messagePaint.setTextSize(sp(14));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setSubtitle(CharSequence subtitle) {
        // String.valueOf turns a null argument into the text "null".
        this.subtitle = String.valueOf(subtitle);
        invalidate();
    }

    public void setSubTitleUnit(String unit) {
        subtitleUnit = unit;
        invalidate();
    }

    public void setSubTitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
        invalidate();
    }

    public void setSubTitle2Unit(String unit) {
        subtitle2Unit = unit;
        invalidate();
    }

    public void setUnitTextSize(float px) {
        unitPaint.setTextSize(px);
        invalidate();
    }

    public void setMessageTitle(String message) {
        messageTitle = message;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Only a direct AppBarLayout parent reports offsets. Under any other parent verticalOffset
        // stays 0 and the texts stay fully shown.
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super so the texts lie over the toolbar's background and children.
        super.draw(canvas);
        int range = getHeight() - ViewCompat.getMinimumHeight(this);
        // The offset is 0 when expanded and turns negative as the bar scrolls up. With a height of
        // 600 and a minimum height of 168 the range is 432, so an offset of -108 gives 0.25 and an
        // alpha of 127. A range of 0 or less counts as expanded.
        float collapsed = range > 0 ? Math.min(1f, -verticalOffset / (float) range) : 0f;
        // Gone by the time the bar is half collapsed.
        int alpha = (int) (255 * Math.max(0f, 1f - 2f * collapsed));
        if (alpha == 0) {
            return;
        }
        numberPaint.setAlpha(alpha);
        unitPaint.setAlpha(alpha);
        messagePaint.setAlpha(alpha);

        // The four parts are measured as one run and centred together, so an empty second number
        // leaves the first one centred on its own.
        float width = numberPaint.measureText(subtitle) + unitPaint.measureText(subtitleUnit)
                + numberPaint.measureText(subtitle2) + unitPaint.measureText(subtitle2Unit);
        float x = (getWidth() - width) / 2f;
        // Half the number's text size below the middle puts the big number roughly in the vertical
        // centre; the message sits 1.8 of its own text size lower.
        float baseline = getHeight() / 2f + numberPaint.getTextSize() / 2f;
        x = drawPart(canvas, subtitle, x, baseline, numberPaint);
        x = drawPart(canvas, subtitleUnit, x, baseline, unitPaint);
        x = drawPart(canvas, subtitle2, x, baseline, numberPaint);
        drawPart(canvas, subtitle2Unit, x, baseline, unitPaint);

        float messageX = (getWidth() - messagePaint.measureText(messageTitle)) / 2f;
        canvas.drawText(messageTitle, messageX, baseline + messagePaint.getTextSize() * 1.8f, messagePaint);
    }

    private static float drawPart(Canvas canvas, String text, float x, float baseline, Paint paint) {
        canvas.drawText(text, x, baseline, paint);
        // Returns where the next part starts, so the parts follow each other without gaps.
        return x + paint.measureText(text);
    }
}
