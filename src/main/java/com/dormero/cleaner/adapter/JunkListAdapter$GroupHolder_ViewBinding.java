/*
 * Attaches the views of a junk-list group header to a GroupHolder. It routes taps on the
 * select-all checkbox and on the expand layout to the same GroupHolder.onClick, which tells them
 * apart by view id. The two clickable views are kept so unbind() can detach their listeners after
 * clearing the holder fields. unbind() may run only once.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class JunkListAdapter$GroupHolder_ViewBinding implements Unbinder
{
  private JunkListAdapter.GroupHolder target;

  /**
   * Kept so unbind() can remove the select-all listener.
   */
  private View viewSelectedAll;

  /**
   * Kept so unbind() can remove the expand-layout listener.
   */
  private View viewExpandLayout;

  public JunkListAdapter$GroupHolder_ViewBinding(final JunkListAdapter.GroupHolder target,
                                                 View source)
  {
    this.target = target;

    View view;
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.i5, "field 'ivArrow'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.i2, "field 'tvSize'", TextView.class);
    // The view is looked up first and cast to CheckBox afterwards, so that the same View object
    // can also receive the listener.
    view = Utils.findRequiredView(source, R.id.i6, "field 'mSelectedAll' and method 'onClick'");
    target.mSelectedAll = Utils.castView(view, R.id.i6, "field 'mSelectedAll'", CheckBox.class);
    viewSelectedAll = view;
    // Both listeners call the one onClick, so GroupHolder switches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClick(clicked);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.da, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.i4, "field 'mExpandLayout' and method 'onClick'");
    target.mExpandLayout = Utils.castView(view, R.id.i4, "field 'mExpandLayout'", LinearLayout.class);
    viewExpandLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClick(clicked);
      }
    });
    // Stored as a plain View with no cast, because only its visibility is used.
    target.mBomLine = Utils.findRequiredView(source, R.id.i7, "field 'mBomLine'");
  }

  @Override
  public void unbind()
  {
    JunkListAdapter.GroupHolder target = this.target;
    // A second unbind() fails because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivArrow = null;
    target.tvTitle = null;
    target.tvSize = null;
    target.mSelectedAll = null;
    target.mProgressBar = null;
    target.mExpandLayout = null;
    target.mBomLine = null;

    // Removing the listeners drops the anonymous classes that refer to the holder.
    viewSelectedAll.setOnClickListener(null);
    viewSelectedAll = null;
    viewExpandLayout.setOnClickListener(null);
    viewExpandLayout = null;
  }
}
