/*
 * Connects a NotificationSetAdapter.HeadViewHolder to the views of the header row. The constructor
 * fills content, checkbox and stateText from source and sends debounced clicks on content to the
 * holder's onClick. unbind clears those fields and the listener and may run only once; afterwards
 * target is null and a further call throws IllegalStateException.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class NotificationSetAdapter$HeadViewHolder_ViewBinding implements Unbinder {
  private NotificationSetAdapter.HeadViewHolder target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View contentView;

  public NotificationSetAdapter$HeadViewHolder_ViewBinding(final NotificationSetAdapter.HeadViewHolder target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves as both the content field and the click source.
    view = Utils.findRequiredView(source, R.id.iu, "field 'content' and method 'onClick'");
    target.content = Utils.castView(view, R.id.iu, "field 'content'", LinearLayout.class);
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // checkbox is bound as a Switch, matching the field's type in HeadViewHolder.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.hz, "field 'checkbox'", Switch.class);
    target.stateText = Utils.findRequiredViewAsType(source, R.id.iv, "field 'stateText'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationSetAdapter.HeadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat unbind fail at the check above.
    this.target = null;

    target.content = null;
    target.checkbox = null;
    target.stateText = null;

    contentView.setOnClickListener(null);
    contentView = null;
  }
}
