/*
 * ViewPager whose onTouchEvent always returns false, so it consumes no touch events itself and
 * swipes passed to it do not change pages.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BatteryFloatViewPager extends ViewPager {

    public BatteryFloatViewPager(Context context) {
        super(context);
    }

    public BatteryFloatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
