/*
 * Connects BoosterShortcutActivity to its inflated layout. The constructor resolves two typed and
 * two plain required views, then attaches debouncing click listeners to two more ids that forward
 * to the activity's onClick. The click views are kept in fields so that unbind can remove their
 * listeners after setting the activity's view fields to null. A second unbind throws
 * IllegalStateException.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class BoosterShortcutActivity_ViewBinding implements Unbinder {
  private BoosterShortcutActivity target;

  /**
   * Held only so that unbind can detach the listener installed on this view.
   */
  private View viewD6;

  private View viewD1;

  public BoosterShortcutActivity_ViewBinding(final BoosterShortcutActivity target, View source) {
    this.target = target;

    View view;
    target.mLayoutAdContainer = Utils.findRequiredViewAsType(source, R.id.cx, "field 'mLayoutAdContainer'", ViewGroup.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.d3, "field 'mIvIcon'", ImageView.class);
    // findRequiredView throws if the id is absent. No class check is needed here because mainView
    // and mEndView are plain View fields.
    target.mainView = Utils.findRequiredView(source, R.id.d2, "field 'mainView'");
    target.mEndView = Utils.findRequiredView(source, R.id.d4, "field 'mEndView'");
    view = Utils.findRequiredView(source, R.id.d6, "method 'onClick'");
    viewD6 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a fast double tap normally reaches
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.d1, "method 'onClick'");
    viewD1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BoosterShortcutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutAdContainer = null;
    target.mIvIcon = null;
    target.mainView = null;
    target.mEndView = null;

    viewD6.setOnClickListener(null);
    viewD6 = null;
    viewD1.setOnClickListener(null);
    viewD1 = null;
  }
}
