/*
 * The adapter side of row moves and swipes, taking adapter positions.
 */
package com.dormero.cleaner.view.ItemTouch;

/**
 * An adapter whose rows can be moved or swiped away through {@link NotificationItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
