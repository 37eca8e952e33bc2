/*
 * Fills GiftDialog's four bound view fields from the inflated layout and routes both close buttons
 * to onClick; unbind reverses all of it. Each lookup is a required-view call, so a layout missing
 * any of these ids fails at bind time. The failure message names the field or method that could
 * not be bound.
 */
package com.dormero.cleaner.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class GiftDialog_ViewBinding implements Unbinder {
  private GiftDialog target;

  private View otherCloseView;

  private View closeView;

  public GiftDialog_ViewBinding(final GiftDialog target, View source) {
    this.target = target;

    View view;
    // These fields are filled before bind returns, which GiftDialog.onCreateView depends on, since
    // it sets their visibility and widths right afterwards.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.d0, "field 'adLayout'", LinearLayout.class);
    target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.h5, "field 'mFailedLayout'", RelativeLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.h4, "field 'mContentLayout'", FrameLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.f9, "field 'mProgress'", ProgressBar.class);
    // h6 and d6 both go to the same onClick, which never checks the id, so the two buttons behave
    // identically.
    view = Utils.findRequiredView(source, R.id.h6, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.d6, "method 'onClick'");
    otherCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target into a local so its fields can still be cleared after this.target is
    // nulled. A second unbind throws.
    GiftDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields, so any code reading them after unbind sees null.
    target.adLayout = null;
    target.mFailedLayout = null;
    target.mContentLayout = null;
    target.mProgress = null;

    closeView.setOnClickListener(null);
    closeView = null;
    otherCloseView.setOnClickListener(null);
    otherCloseView = null;
  }
}
