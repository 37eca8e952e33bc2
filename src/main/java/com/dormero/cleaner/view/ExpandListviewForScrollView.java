/*
 * Expandable list that measures to the full height of all its rows instead of a scrolling window,
 * so an enclosing scroll container does the scrolling.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可扩展的ExpandableListView
 * <p>
 */
public class ExpandListviewForScrollView extends ExpandableListView {

    public ExpandListviewForScrollView(Context context) {
        super(context);
    }

    public ExpandListviewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListviewForScrollView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 不支持Scroll,在ScrolllView中,不用滚动条.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec's 30 size bits can hold, and
        // with AT_MOST the list takes its content height rather than the parent's.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
