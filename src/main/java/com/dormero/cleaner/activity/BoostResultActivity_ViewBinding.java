/*
 * Connects BoostResultActivity's view fields to the inflated layout. The constructor looks up each
 * of seven ids under the given root and stores the typed view on the target, and unbind later sets
 * the same fields to null. The binding holds the target only until unbind, and a second unbind
 * throws IllegalStateException.
 */
package com.dormero.cleaner.activity;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormero.cleaner.view.LineFireworkView;
import com.rushos.booster.R;

public class BoostResultActivity_ViewBinding implements Unbinder {
  private BoostResultActivity target;

  public BoostResultActivity_ViewBinding(BoostResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view is not of the requested class,
    // so a layout mismatch shows up at bind time rather than at first use.
    target.mResultTitleText = Utils.findRequiredViewAsType(source, R.id.cu, "field 'mResultTitleText'", TextView.class);
    target.mResultUnitText = Utils.findRequiredViewAsType(source, R.id.cv, "field 'mResultUnitText'", TextView.class);
    target.mResultDesText = Utils.findRequiredViewAsType(source, R.id.cw, "field 'mResultDesText'", TextView.class);
    target.mFireView = Utils.findRequiredViewAsType(source, R.id.cy, "field 'mFireView'", LineFireworkView.class);
    target.mFireView2 = Utils.findRequiredViewAsType(source, R.id.cz, "field 'mFireView2'", LineFireworkView.class);
    target.mFireView3 = Utils.findRequiredViewAsType(source, R.id.cs, "field 'mFireView3'", LineFireworkView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.d0, "field 'mAdLayout'", CardView.class);
  }

  @Override
  public void unbind() {
    BoostResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResultTitleText = null;
    target.mResultUnitText = null;
    target.mResultDesText = null;
    target.mFireView = null;
    target.mFireView2 = null;
    target.mFireView3 = null;
    target.mAdLayout = null;
  }
}
