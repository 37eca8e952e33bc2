/*
 * Replaces the duration of every scroll with the one given to the constructor, so a ViewPager
 * using it changes pages in that time whatever duration it asks for.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls always take the same time, put into a ViewPager so page changes run
 * at a fixed speed.
 */
public class FixedSpeedScroller extends Scroller {

    private int duration;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, a call without a duration would take Scroller's default instead
        // of the fixed one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
