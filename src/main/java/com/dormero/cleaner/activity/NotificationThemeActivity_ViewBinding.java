/*
 * Butter Knife binding for NotificationThemeActivity that fills its switch, two checkboxes and
 * theme layout from ids ec, ef, eh and ed when constructed. It attaches debouncing click listeners
 * to ids eb, ee and eg, and each forwards to target.onClick, which tells them apart by view id.
 * unbind clears the four fields and detaches the three listeners, and may run only once.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class NotificationThemeActivity_ViewBinding implements Unbinder {
  private NotificationThemeActivity target;

  /**
   * Kept only so unbind can remove the listeners from the same views it attached them to.
   */
  private View themeToggleView;
  private View blackThemeView;
  private View whiteThemeView;

  public NotificationThemeActivity_ViewBinding(NotificationThemeActivity target, View source) {
    this.target = target;

    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.ec, "field 'mSwitch'", Switch.class);
    target.mBlackSwitch = Utils.findRequiredViewAsType(source, R.id.ef, "field 'mBlackSwitch'", CheckBox.class);
    target.mWhiteSwitch = Utils.findRequiredViewAsType(source, R.id.eh, "field 'mWhiteSwitch'", CheckBox.class);
    target.mThemeLayout = Utils.findRequiredViewAsType(source, R.id.ed, "field 'mThemeLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.eb, "method 'onClick'");
    themeToggleView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on the toggle
    // flips the setting once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ee, "method 'onClick'");
    blackThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.eg, "method 'onClick'");
    whiteThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationThemeActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitch = null;
    target.mBlackSwitch = null;
    target.mWhiteSwitch = null;
    target.mThemeLayout = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    themeToggleView.setOnClickListener(null);
    themeToggleView = null;
    blackThemeView.setOnClickListener(null);
    blackThemeView = null;
    whiteThemeView.setOnClickListener(null);
    whiteThemeView = null;
  }
}
