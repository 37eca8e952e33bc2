/*
 * Connects NotificationGuideActivity's view fields to views found by id in the given root, and
 * routes taps on the use button to its onClick. The constructor fills every field at once and
 * fails if a required view is missing or has the wrong type. unbind clears all the fields and the
 * listener, and may be called only once.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class NotificationGuideActivity_ViewBinding implements Unbinder {
  private NotificationGuideActivity target;

  /**
   * Kept so unbind can remove the click listener after the target's own field has been cleared.
   */
  private View btnUseView;

  public NotificationGuideActivity_ViewBinding(final NotificationGuideActivity target,
      View source) {
    this.target = target;

    View view;
    target.layout1 = Utils.findRequiredView(source, R.id.e4, "field 'layout1'");
    target.layout2 = Utils.findRequiredView(source, R.id.e6, "field 'layout2'");
    target.layout3 = Utils.findRequiredView(source, R.id.e5, "field 'layout3'");
    target.layout = Utils.findRequiredView(source, R.id.dx, "field 'layout'");
    target.view1 = Utils.findRequiredView(source, R.id.dy, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.dz, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.e1, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.e0, "field 'view4'");
    target.text = Utils.findRequiredView(source, com.facebook.ads.R.id.text, "field 'text'");
    target.image = Utils.findRequiredView(source, com.facebook.ads.R.id.image, "field 'image'");
    // One lookup serves both the btnUse field, cast to TextView, and the click listener.
    view = Utils.findRequiredView(source, R.id.e7, "field 'btnUse' and method 'onClick'");
    target.btnUse = Utils.castView(view, R.id.e7, "field 'btnUse'", TextView.class);
    btnUseView = view;
    // The debouncing listener ignores repeat taps that come in quick succession before passing a
    // tap on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.dv, "field 'mContentView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NotificationGuideActivity target = this.target;
    // A second call throws, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout1 = null;
    target.layout2 = null;
    target.layout3 = null;
    target.layout = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.text = null;
    target.image = null;
    target.btnUse = null;
    target.mContentView = null;

    btnUseView.setOnClickListener(null);
    btnUseView = null;
  }
}
