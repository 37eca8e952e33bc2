/*
 * Lets an expandable list take part in nested scrolling with a parent view. The five
 * NestedScrollingChild methods overridden here forward to one NestedScrollingChildHelper.
 * onTouchEvent drives them on each move: it starts a vertical nested scroll, offers the finger
 * delta to the parent first, passes the shifted event to the list, reports any downward drag the
 * list did not use, then stops the nested scroll. lastMotionY and nestedScrollOffsetY carry state
 * from ACTION_DOWN through the later moves of one gesture.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView 滑动兼容，兼容 小于 5.0 版本的滑动兼容处理
 *
 */
public class CompatExpandListView extends ExpandableListView implements NestedScrollingChild
{
    /**
     * Holds the enabled flag and the link to the current nested-scrolling parent.
     */
    private NestedScrollingChildHelper nestedScrollHelper = new NestedScrollingChildHelper(this);
    private final int[] scrollOffsetInWindow = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int lastMotionY;
    /**
     * Total vertical shift added to events in the current gesture after the parent takes part of a
     * scroll. It is reset on ACTION_DOWN so each gesture starts unshifted.
     */
    private int nestedScrollOffsetY;

    public CompatExpandListView(Context context)
    {
        super(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setNestedScrollingEnabled(true);
        }
    }

    public CompatExpandListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setNestedScrollingEnabled(true);
        }
        else
        {
            ViewCompat.setNestedScrollingEnabled(this, true);
        }
    }

    public CompatExpandListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setNestedScrollingEnabled(true);
        }
        else
        {
            ViewCompat.setNestedScrollingEnabled(this, true);
        }
    }
    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes)
    {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll()
    {
        nestedScrollHelper.stopNestedScroll();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow)
    {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = MotionEventCompat.getActionMasked(event);
        boolean ret = false;
        if (action == MotionEvent.ACTION_DOWN)
        {
            nestedScrollOffsetY = 0;
        }
        // The y is read before the offset is applied, so lastMotionY and deltaY work in unshifted
        // positions.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedScrollOffsetY);

        // Other actions, such as a second pointer going down, skip the list's own handling and
        // return false.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                ret = super.onTouchEvent(event);
                lastMotionY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
            {
                // This is positive when the finger moves up and negative when it moves down. For
                // example, lastMotionY 500 and eventY 470 give 30.
                int deltaY = lastMotionY - eventY;

                int oldY = getScrollY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                // The parent sees the whole delta before the list does. If it takes part, deltaY
                // shrinks by element 1 of the first array, and the event and the running offset
                // move by element 1 of the second.
                if (dispatchNestedPreScroll(0, deltaY, scrollOffsetInWindow, scrollConsumed))
                {
                    deltaY -= scrollOffsetInWindow[1];
                    event.offsetLocation(0, -scrollConsumed[1]);
                    nestedScrollOffsetY += scrollConsumed[1];
                }

                ret = super.onTouchEvent(event);

                lastMotionY = eventY - scrollConsumed[1];

                // Only a downward drag is reported as leftover. With oldY 0 and deltaY -30,
                // newScrollY clamps to 0, so dyConsumed is 0 and all -30 goes to the parent as
                // unconsumed.
                if (deltaY < 0)
                {
                    int newScrollY = Math.max(0, oldY + deltaY);
                    int dyConsumed = newScrollY - oldY;
                    int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed,
                            0, dyUnconsumed, scrollConsumed))
                    {
                        event.offsetLocation(0, scrollConsumed[1]);
                        nestedScrollOffsetY += scrollConsumed[1];
                        lastMotionY -= scrollConsumed[1];
                    }
                }

                // The nested scroll is started and stopped within each move, so the parent link is
                // released after every move event.
                stopNestedScroll();
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ret = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }

        return ret;
    }
}
