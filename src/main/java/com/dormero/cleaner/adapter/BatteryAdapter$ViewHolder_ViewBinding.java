/*
 * Connects a battery list row's icon, title, time, percent, checkbox and left layout to a
 * ViewHolder, and sends checkbox clicks to the holder's onClick. The checkbox view is also kept
 * here so unbind can detach its listener after clearing the holder's fields. unbind works only
 * once.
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

import com.rushos.booster.R;

public class BatteryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BatteryAdapter.ViewHolder target;

  private View checkBoxView;

  public BatteryAdapter$ViewHolder_ViewBinding(BatteryAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is missing or the view has another type.
    // The field description appears in the message.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.d3, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'mTitle'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.eu, "field 'mTime'", TextView.class);
    target.mPercent = Utils.findRequiredViewAsType(source, R.id.ev, "field 'mPercent'", TextView.class);
    // The checkbox is the only view here with a click handler, so it is the only one kept in a
    // local field.
    view = Utils.findRequiredView(source, R.id.ew, "field 'mCheckBox' and method 'onClick'");
    target.mCheckBox = Utils.castView(view, R.id.ew, "field 'mCheckBox'", CheckBox.class);
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The left layout gets no listener; only its alpha is changed during binding.
    target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.es, "field 'mLeftLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BatteryAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first one nulled the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mTime = null;
    target.mPercent = null;
    target.mCheckBox = null;
    target.mLeftLayout = null;

    // The listener holds the ViewHolder, so removing it releases the holder from the checkbox.
    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
  }
}
