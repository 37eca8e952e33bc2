/*
 * Binds MemoryBoostActivity's view fields from a root view; each id must exist and have the
 * expected type, or the Utils lookup fails with a message naming the field. The boost button also
 * gets a debouncing click listener that forwards to the activity's onClick. unbind reverses this
 * by clearing every field and detaching the listener, and a second unbind throws.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.rushos.booster.R;

public class MemoryBoostActivity_ViewBinding implements Unbinder {
  private MemoryBoostActivity target;

  /**
   * Kept so that unbind can remove the click listener added below.
   */
  private View boostButton;

  public MemoryBoostActivity_ViewBinding(final MemoryBoostActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.dc, "field 'mListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.dq, "field 'mIvBoost' and method 'onClick'");
    target.mIvBoost = Utils.castView(view, R.id.dq, "field 'mIvBoost'", ImageView.class);
    boostButton = view;
    // The debouncing listener drops a tap that follows another too quickly, before it can reach
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLayoutAnimCooldown = Utils.findRequiredViewAsType(source, R.id.dr, "field 'mLayoutAnimCooldown'", ViewGroup.class);
    target.mLayoutAnimBoost = Utils.findRequiredViewAsType(source, R.id.ds, "field 'mLayoutAnimBoost'", ViewGroup.class);
    target.mIvAnimRocket = Utils.findRequiredViewAsType(source, R.id.dt, "field 'mIvAnimRocket'", ImageView.class);
    target.mIvAnimCloud = Utils.findRequiredViewAsType(source, R.id.du, "field 'mIvAnimCloud'", ImageView.class);
    target.mSelectAppText = Utils.findRequiredViewAsType(source, R.id.dn, "field 'mSelectAppText'", TextView.class);
    target.mToolBarLayout = Utils.findRequiredViewAsType(source, R.id.d_, "field 'mToolBarLayout'", CollapsingToolbarLayout.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressLayout'", FrameLayout.class);
    target.mProgressImg = Utils.findRequiredViewAsType(source, R.id.dp, "field 'mProgressImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    MemoryBoostActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mIvBoost = null;
    target.mLayoutAnimCooldown = null;
    target.mLayoutAnimBoost = null;
    target.mIvAnimRocket = null;
    target.mIvAnimCloud = null;
    target.mSelectAppText = null;
    target.mToolBarLayout = null;
    target.mProgressLayout = null;
    target.mProgressImg = null;

    boostButton.setOnClickListener(null);
    boostButton = null;
  }
}
