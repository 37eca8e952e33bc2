package com.velbevex.ahmad.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;

class ViewOffsetHelper {
    private final View view;

    private int layoutTop;//layout top
    private int layoutLeft;//layout left
    private int topOffset;//top offset
    private int leftOffset;//left offset

    public ViewOffsetHelper(View view) {
        this.view = view;

    }

    /**
     * 记录当前布局位置并应用偏移
     */
    public void onViewLayout() {

        // Now grab the intended layout
        layoutTop = view.getTop();
        // Records the layout position as the baseline before offsets are reapplied.
        layoutLeft = view.getLeft();
        // And finally apply the offsets
        applyOffsets();
    }

    /**
     * 应用偏移
     */
    private void applyOffsets() {
        // The value passed is the offset still missing from the recorded layout position, so
        // repeated calls never add up. For example, layoutTop 100, current top 105 and topOffset
        // 10 give 5.
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - layoutLeft));
    }

    /**
     * 设置topOffset
     *
     * @param offset 新的topOffset
     * @return true:offset发生改变;false:offset未改变
     */
    public boolean setTopOffset(int offset) {
        // Reapplies only on a real change, and the return value reports whether one happened.
        if (this.topOffset != offset) {
            this.topOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getLayoutTop() {
        return layoutTop;
    }

}
