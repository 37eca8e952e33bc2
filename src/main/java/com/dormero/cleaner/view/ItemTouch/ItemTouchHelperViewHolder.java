/*
 * Lets a row change its look while a gesture holds it.
 */
package com.dormero.cleaner.view.ItemTouch;

/**
 * A row told when a drag or swipe picks it up and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
