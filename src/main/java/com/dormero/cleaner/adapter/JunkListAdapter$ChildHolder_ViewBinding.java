/*
 * Attaches the four views of a junk-list child row (title, icon, size, checkbox) to a ChildHolder.
 * No listeners are set, so unbind() only clears the fields. It may run only once.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class JunkListAdapter$ChildHolder_ViewBinding implements Unbinder
{
  private JunkListAdapter.ChildHolder target;

  public JunkListAdapter$ChildHolder_ViewBinding(JunkListAdapter.ChildHolder target, View source)
  {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.d3, "field 'ivIcon'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.i2, "field 'tvSize'", TextView.class);
    target.mSelected = Utils.findRequiredViewAsType(source, R.id.ew, "field 'mSelected'", CheckBox.class);
  }

  @Override
  public void unbind()
  {
    JunkListAdapter.ChildHolder target = this.target;
    // A second unbind() fails because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivIcon = null;
    target.tvSize = null;
    target.mSelected = null;
  }
}
