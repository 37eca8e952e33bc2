/*
 * Binds BatteryActivity's pager, toolbar and battery image by id, and routes clicks on the image
 * to onClick through a debouncing listener that drops rapid repeat taps. unbind clears these
 * fields and the click listener, and it may be called only once.
 */
package com.dormero.cleaner.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormero.cleaner.view.VerticalViewPager;
import com.rushos.booster.R;

public class BatteryActivity_ViewBinding implements Unbinder {
  private BatteryActivity target;

  private View clickedView;

  public BatteryActivity_ViewBinding(final BatteryActivity target, View source) {
    this.target = target;

    View view;
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.co, "field 'mViewpager'", VerticalViewPager.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.cq, "field 'mToolbar'", Toolbar.class);
    // Fetched as a plain View first so that the same view can be cast into the field and also kept
    // for removing its listener later.
    view = Utils.findRequiredView(source, R.id.cr, "field 'mBatteryImg' and method 'onClick'");
    target.mBatteryImg = Utils.castView(view, R.id.cr, "field 'mBatteryImg'", ImageView.class);
    clickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BatteryActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewpager = null;
    target.mToolbar = null;
    target.mBatteryImg = null;

    clickedView.setOnClickListener(null);
    clickedView = null;
  }
}
