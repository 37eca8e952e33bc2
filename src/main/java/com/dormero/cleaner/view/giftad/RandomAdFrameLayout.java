/*
 * A FrameLayout whose only addition is a public, initially empty list of views. Nothing here reads
 * or fills it, so whichever code does owns its contents.
 */
package com.dormero.cleaner.view.giftad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of the ad screen; holds the list of its views that count as clickable.
 */
public class RandomAdFrameLayout extends FrameLayout {

    public List<View> clickableViews = new ArrayList<>();

    public RandomAdFrameLayout(Context context) {
        super(context);
    }

    public RandomAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
