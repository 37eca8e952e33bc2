/*
 * Butter Knife binding for PrivacyPolicyActivity that fills mBgImg and mTextView from ids ei and
 * ej when constructed and attaches a debouncing click listener to id ek that forwards to
 * target.onClick. unbind clears both fields and detaches the listener, and may run only once; a
 * second call throws IllegalStateException.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyActivity target;

  /**
   * Holds the button view so unbind can remove its listener.
   */
  private View getStartedView;

  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target, View source) {
    this.target = target;

    target.mBgImg = Utils.findRequiredViewAsType(source, R.id.ei, "field 'mBgImg'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.ej, "field 'mTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ek, "method 'onClick'");
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyPolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBgImg = null;
    target.mTextView = null;

    // Removing the listener first means the button no longer calls into the activity once the
    // reference is dropped.
    getStartedView.setOnClickListener(null);
    getStartedView = null;
  }
}
