/*
 * Connects a NotificationAdapter.ViewHolder to the views of one inflated row. The constructor
 * looks up each required view in source and stores it in the holder's fields. It also sends clicks
 * on the content text through a debouncing listener to the holder's onClick. unbind undoes this
 * once by clearing the fields and the listener; a second call throws IllegalStateException because
 * target is already null.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.R;

public class NotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.ViewHolder target;

  /**
   * Kept so that unbind can take the click listener off the same view it was set on.
   */
  private View contentView;

  public NotificationAdapter$ViewHolder_ViewBinding(final NotificationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // One lookup serves both the content field and the click source, so its error text names both.
    view = Utils.findRequiredView(source, com.rushos.booster.R.id.hy, "field 'content' and method 'onClick'");
    target.content = Utils.castView(view, com.rushos.booster.R.id.hy, "field 'content'", TextView.class);
    contentView = view;
    // The debouncing listener drops taps that come right after an accepted one, so a quick double
    // tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content_layout = Utils.findRequiredViewAsType(source, com.rushos.booster.R.id.h4, "field 'content_layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NotificationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.icon = null;
    target.title = null;
    target.content = null;
    target.time = null;
    target.content_layout = null;

    contentView.setOnClickListener(null);
    contentView = null;
  }
}
