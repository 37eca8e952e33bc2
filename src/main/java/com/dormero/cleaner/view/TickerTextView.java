/*
 * Animates every text change over 350 ms: setText keeps the previous text and restarts the
 * animator, whose value drives onDraw. While that value is below 1, onDraw draws the old and new
 * text itself, right-aligned, column by column. A column rolls through the character list from its
 * old character to its new one. When either character is missing from the list, the old one slides
 * up and the new one slides in from below. Only the first line is handled, and at 1 the normal
 * TextView drawing takes over.
 */
package com.dormero.cleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * A text view whose characters roll through the character list to their new value when the
 * text changes, like a counter.
 */
public class TickerTextView extends TextView {

    /**
     * The digits, for counters; setCharacterList accepts this or any other ordering.
     */
    public static class CharacterSets {
        public static char[] getDefaultList() {
            return "0123456789".toCharArray();
        }
    }

    /**
     * Stays empty until setCharacterList is called, so every column slides instead of rolling.
     */
    private String characterList = "";
    private String fromText = "";
    /**
     * Runs from 0 to 1 during the animation, and 1 means done.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public TickerTextView(Context context) {
        this(context, null);
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(350);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setCharacterList(char[] list) {
        characterList = new String(list);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The text is read before super.setText replaces it, so it becomes the starting text.
        CharSequence old = getText();
        super.setText(text, type);
        // The first call comes from TextView's constructor, before the animator exists.
        if (animator == null) {
            return;
        }
        fromText = old == null ? "" : old.toString();
        // On a quick second change the animation starts over from 0, from the previously set text
        // rather than from the half-rolled frame.
        animator.cancel();
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (progress >= 1f || layout == null) {
            super.onDraw(canvas);
            return;
        }
        String to = getText().toString();
        // Both texts are left-padded with spaces to the same length so columns line up from the
        // right: from "9" to "10" the columns are " 9" and "10".
        int columns = Math.max(fromText.length(), to.length());
        String from = pad(fromText, columns);
        to = pad(to, columns);

        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float[] widths = new float[columns];
        float total = 0;
        for (int i = 0; i < columns; i++) {
            // Each column takes the wider of its two characters so neither overlaps the next.
            widths[i] = Math.max(paint.measureText(from, i, i + 1), paint.measureText(to, i, i + 1));
            total += widths[i];
        }
        float lineHeight = getLineHeight();
        float baseline = getBaseline();
        // Starts total to the left of the first line's right edge, so the drawn text ends where
        // the laid-out text ends.
        float x = getCompoundPaddingLeft() + layout.getLineRight(0) - total;

        canvas.save();
        // Clips to one line's ascent and descent so characters rolled above or below are cut off.
        canvas.clipRect(0, baseline + paint.ascent(), getWidth(), baseline + paint.descent());
        for (int i = 0; i < columns; i++) {
            char fromChar = from.charAt(i);
            char toChar = to.charAt(i);
            int fromIndex = characterList.indexOf(fromChar);
            int toIndex = characterList.indexOf(toChar);
            if (fromIndex >= 0 && toIndex >= 0) {
                // Roll through every character between the old and the new one.
                float pos = fromIndex + (toIndex - fromIndex) * progress;
                int low = (int) Math.floor(pos);
                float frac = pos - low;
                canvas.drawText(characterList, low, low + 1, x, baseline - frac * lineHeight, paint);
                // At the last character of the list there is no next one to draw.
                if (low + 1 < characterList.length()) {
                    canvas.drawText(characterList, low + 1, low + 2, x, baseline + (1 - frac) * lineHeight, paint);
                }
            } else {
                // A space, or any character outside the list, moves up a line while the new one
                // comes up from below as progress grows.
                canvas.drawText(from, i, i + 1, x, baseline - progress * lineHeight, paint);
                canvas.drawText(to, i, i + 1, x, baseline + (1 - progress) * lineHeight, paint);
            }
            x += widths[i];
        }
        canvas.restore();
    }

    private static String pad(String text, int length) {
        StringBuilder sb = new StringBuilder();
        // Adds spaces in front; text already at or past the length comes back unchanged.
        for (int i = text.length(); i < length; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }
}
