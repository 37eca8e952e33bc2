/*
 * Routes GuideDialog's ik button to onClick through a debouncing listener and detaches it again on
 * unbind. The layout must contain ik, or binding throws.
 */
package com.dormero.cleaner.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class GuideDialog_ViewBinding implements Unbinder {
  private GuideDialog target;

  private View closeView;

  public GuideDialog_ViewBinding(GuideDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ik, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
