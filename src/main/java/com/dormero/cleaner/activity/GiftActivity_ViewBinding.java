/*
 * Wires GiftActivity's view fields to views found by id under a given root, and later clears them.
 * The constructor looks up each view as required and keeps the refresh button, so that unbind can
 * drop its click listener. unbind may run only once; a second call throws.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormero.cleaner.view.waterballoon.WaterBalloonSurfaceView;
import com.rushos.booster.R;

/**
 * Binds R.id.h_, h9, h8 and h7 to the activity fields. h_ also forwards clicks to onClick.
 */
public class GiftActivity_ViewBinding implements Unbinder {
  private GiftActivity target;

  private View clickedView;

  public GiftActivity_ViewBinding(GiftActivity target) {
    // With no root given, the activity's window decor view is searched, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public GiftActivity_ViewBinding(final GiftActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.h_, "field 'mRefreshBtn' and method 'onClick'");
    target.mRefreshBtn = Utils.castView(view, R.id.h_, "field 'mRefreshBtn'", ImageView.class);
    clickedView = view;
    // Butter Knife's debouncing listener passes at most one of several quick taps on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.h9, "field 'mAdLayout'", FrameLayout.class);
    target.mBalloonView = Utils.findRequiredViewAsType(source, R.id.h8, "field 'mBalloonView'", WaterBalloonSurfaceView.class);
    target.mBgImg = Utils.findRequiredViewAsType(source, R.id.h7, "field 'mBgImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    GiftActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail the check above instead of clearing the
    // fields again.
    this.target = null;

    target.mRefreshBtn = null;
    target.mAdLayout = null;
    target.mBalloonView = null;
    target.mBgImg = null;

    clickedView.setOnClickListener(null);
    clickedView = null;
  }
}
