package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * Stand-in for the overscroll-decor library (vertical only): a drag past either end of a list or
 * scroll view moves the view with the finger at half speed, and on release it springs back.
 */
public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;

    /**
     * The orientation is ignored, so a horizontal list still gets vertical overscroll, unlike the
     * real helper.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        attach(recyclerView);
    }

    public static void setUpOverScroll(ScrollView scrollView) {
        attach(scrollView);
    }

    private static void attach(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastY = Float.NaN;
            private float offset;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // A child may have taken the DOWN: the first move seen only marks the start.
                        float delta = Float.isNaN(lastY) ? 0 : event.getRawY() - lastY;
                        lastY = event.getRawY();
                        if (offset == 0 && (delta == 0 || v.canScrollVertically(delta > 0 ? -1 : 1))) {
                            return false;
                        }
                        // Moves the view by half the finger's travel. The real decorator by
                        // default divides by 3 when pulling out and by 1 when going back.
                        float next = offset + delta / 2;
                        // Crossing back over the rest position hands the drag back to the view.
                        offset = offset != 0 && Math.signum(next) != Math.signum(offset) ? 0 : next;
                        v.setTranslationY(offset);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastY = Float.NaN;
                        if (offset != 0) {
                            offset = 0;
                            v.animate().translationY(0).setDuration(300)
                                    .setInterpolator(new DecelerateInterpolator()).start();
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
