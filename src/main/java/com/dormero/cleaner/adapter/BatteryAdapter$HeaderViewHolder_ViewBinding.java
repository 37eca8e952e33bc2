/*
 * Connects the battery list header's title, count text and select-all checkbox to a
 * HeaderViewHolder, and sends checkbox clicks to the holder's onClick. unbind clears those fields
 * and detaches the listener. It can run once; a second call throws.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class BatteryAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private BatteryAdapter.HeaderViewHolder target;

  private View selectedAllView;

  public BatteryAdapter$HeaderViewHolder_ViewBinding(BatteryAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.tvChildCount = Utils.findRequiredViewAsType(source, R.id.i8, "field 'tvChildCount'", TextView.class);
    // The untyped view is kept for unbind, while castView throws if that view is not a CheckBox.
    view = Utils.findRequiredView(source, R.id.i6, "field 'mSelectedAll' and method 'onClick'");
    target.mSelectedAll = Utils.castView(view, R.id.i6, "field 'mSelectedAll'", CheckBox.class);
    selectedAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Captures the constructor parameter, so the holder stays reachable through this listener
        // until unbind removes it.
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BatteryAdapter.HeaderViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvChildCount = null;
    target.mSelectedAll = null;

    // Detaching the listener drops the last reference from the checkbox back to the holder.
    selectedAllView.setOnClickListener(null);
    selectedAllView = null;
  }
}
