/*
 * Fills the six view fields of a MemoryBoostListAdapter.ChildHolder from an inflated app row and
 * clears them again on unbind. Every lookup is required, so a layout missing one of the ids fails
 * at construction, and the error message names the field. No click listeners are attached, so
 * unbind only nulls the fields. A second unbind call throws.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class MemoryBoostListAdapter$ChildHolder_ViewBinding implements Unbinder {
  private MemoryBoostListAdapter.ChildHolder target;

  public MemoryBoostListAdapter$ChildHolder_ViewBinding(MemoryBoostListAdapter.ChildHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.d3, "field 'ivIcon'", ImageView.class);
    target.tvRuntime = Utils.findRequiredViewAsType(source, R.id.eu, "field 'tvRuntime'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.i3, "field 'tvSize'", TextView.class);
    target.mSelected = Utils.findRequiredViewAsType(source, R.id.ew, "field 'mSelected'", CheckBox.class);
    target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.es, "field 'mLeftLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MemoryBoostListAdapter.ChildHolder target = this.target;
    // target is nulled right after this check, so any later call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivIcon = null;
    target.tvRuntime = null;
    target.tvSize = null;
    target.mSelected = null;
    target.mLeftLayout = null;
  }
}
