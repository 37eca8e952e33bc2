/*
 * Connects NotificationManagerActivity's list, button, empty-text and data-layout fields to views
 * found by id in the given root, and routes taps on the clean-all button to its onClick. A missing
 * or mistyped view fails in the constructor. unbind clears every field and the listener, and
 * throws on a second call.
 */
package com.dormero.cleaner.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class NotificationManagerActivity_ViewBinding implements Unbinder {
  private NotificationManagerActivity target;

  /**
   * Held so unbind can detach the listener once the target's button field is cleared.
   */
  private View cleanAllBtnView;

  public NotificationManagerActivity_ViewBinding(final NotificationManagerActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.e9, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup feeds both the button field, cast to Button, and the click listener.
    view = Utils.findRequiredView(source, R.id.e_, "field 'mCleanAllBtn' and method 'onClick'");
    target.mCleanAllBtn = Utils.castView(view, R.id.e_, "field 'mCleanAllBtn'", Button.class);
    cleanAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mNoNotificationText = Utils.findRequiredViewAsType(source, R.id.ea, "field 'mNoNotificationText'", TextView.class);
    target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.e8, "field 'mDataLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NotificationManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCleanAllBtn = null;
    target.mNoNotificationText = null;
    target.mDataLayout = null;

    cleanAllBtnView.setOnClickListener(null);
    cleanAllBtnView = null;
  }
}
