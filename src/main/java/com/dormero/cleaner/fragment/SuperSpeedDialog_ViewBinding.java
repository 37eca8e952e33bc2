/*
 * Binds SuperSpeedDialog's checkbox field and routes its two buttons, jt and ik, to onClick, then
 * clears all three on unbind. The checkbox id comes from one R class and the button ids from
 * another, matching the ids the dialog itself uses.
 */
package com.dormero.cleaner.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.R;

public class SuperSpeedDialog_ViewBinding implements Unbinder {
  private SuperSpeedDialog target;

  private View cancelView;

  private View okView;

  public SuperSpeedDialog_ViewBinding(SuperSpeedDialog target, View source) {
    this.target = target;

    View view;
    // This is a required lookup, so a layout without this checkbox fails here even when
    // showCheckBox is false; hiding happens later, in onActivityCreated.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, com.rushos.booster.R.id.jt, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // ik is the confirm path in SuperSpeedDialog.onClick and jt the skip path, but both share one
    // listener method.
    view = Utils.findRequiredView(source, com.rushos.booster.R.id.ik, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SuperSpeedDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once this is cleared, the dialog's checkbox state can no longer be read through
    // isCheckBoxChecked.
    target.mCheckBox = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
