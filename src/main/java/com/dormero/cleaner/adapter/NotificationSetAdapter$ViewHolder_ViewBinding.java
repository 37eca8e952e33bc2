/*
 * Connects a NotificationSetAdapter.ViewHolder to the views of one app row. The constructor fills
 * icon, name, checkbox and content from source, and debounced clicks on content go to the holder's
 * onClick. Only the content view gets a listener, so tapping anywhere in that layout goes through
 * onClick. unbind clears the fields and that listener once; a second call throws
 * IllegalStateException.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.R;

public class NotificationSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationSetAdapter.ViewHolder target;

  /**
   * Kept so that unbind can take the listener off the same view.
   */
  private View contentView;

  public NotificationSetAdapter$ViewHolder_ViewBinding(final NotificationSetAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.rushos.booster.R.id.iw, "field 'name'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // The content lookup serves as both the field and the click source, so its error text names
    // both.
    view = Utils.findRequiredView(source, com.rushos.booster.R.id.hy, "field 'content' and method 'onClick'");
    target.content = Utils.castView(view, com.rushos.booster.R.id.hy, "field 'content'", LinearLayout.class);
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationSetAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat unbind fail at the check above.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.checkbox = null;
    target.content = null;

    contentView.setOnClickListener(null);
    contentView = null;
  }
}
