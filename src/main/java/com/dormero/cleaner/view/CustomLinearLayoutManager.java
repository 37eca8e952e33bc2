/*
 * Linear layout manager whose vertical scrolling can be switched off while running; the flag
 * starts true and can only narrow the parent class's answer.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollingEnabled = true;

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }
}
