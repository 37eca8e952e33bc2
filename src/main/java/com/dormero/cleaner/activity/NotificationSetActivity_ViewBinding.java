/*
 * Butter Knife binding that puts the view with id e9 into NotificationSetActivity.mRecyclerView
 * when constructed and clears that field on unbind. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.dormero.cleaner.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class NotificationSetActivity_ViewBinding implements Unbinder {
  private NotificationSetActivity target;

  public NotificationSetActivity_ViewBinding(NotificationSetActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.e9, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NotificationSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
