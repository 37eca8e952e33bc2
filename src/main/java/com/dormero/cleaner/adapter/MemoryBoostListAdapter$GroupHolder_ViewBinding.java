/*
 * Binds a group header's title, its child-count text and its select-all checkbox to a
 * MemoryBoostListAdapter.GroupHolder. The checkbox is the only clickable view, and its click goes
 * to the holder's onClick. The checkbox view is also kept here so unbind can remove that listener
 * after nulling the three fields.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class MemoryBoostListAdapter$GroupHolder_ViewBinding implements Unbinder {
  private MemoryBoostListAdapter.GroupHolder target;

  private View selectedAllView;

  public MemoryBoostListAdapter$GroupHolder_ViewBinding(final MemoryBoostListAdapter.GroupHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.tvChildCount = Utils.findRequiredViewAsType(source, R.id.i8, "field 'tvChildCount'", TextView.class);
    // Fetched as a plain View first, so the same reference can be cast into the field and also
    // receive the listener.
    view = Utils.findRequiredView(source, R.id.i6, "field 'mSelectedAll' and method 'onClick'");
    target.mSelectedAll = Utils.castView(view, R.id.i6, "field 'mSelectedAll'", CheckBox.class);
    selectedAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MemoryBoostListAdapter.GroupHolder target = this.target;
    // A second unbind throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvChildCount = null;
    target.mSelectedAll = null;

    selectedAllView.setOnClickListener(null);
    selectedAllView = null;
  }
}
