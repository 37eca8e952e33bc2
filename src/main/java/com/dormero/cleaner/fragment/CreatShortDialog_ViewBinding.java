/*
 * Connects CreatShortDialog's two buttons to its onClick method and undoes that on unbind. The
 * constructor looks up both views in the inflated layout, which must contain them. It keeps
 * references to them so unbind can clear the listeners.
 */
package com.dormero.cleaner.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class CreatShortDialog_ViewBinding implements Unbinder {
  private CreatShortDialog target;

  private View shortcutView;

  private View superShortcutView;

  public CreatShortDialog_ViewBinding(CreatShortDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fm, "method 'onClick'");
    shortcutView = view;
    // The debouncing listener ignores a click that arrives before the main thread has moved past
    // the previous one, so a quick double tap does not send the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fo, "method 'onClick'");
    superShortcutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails fast here, since the view fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    shortcutView.setOnClickListener(null);
    shortcutView = null;
    superShortcutView.setOnClickListener(null);
    superShortcutView = null;
  }
}
