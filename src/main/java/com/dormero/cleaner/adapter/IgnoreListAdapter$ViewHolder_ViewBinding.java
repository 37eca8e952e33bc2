/*
 * Attaches the views of an ignore-list row to its ViewHolder fields and routes taps on the content
 * view to the holder's onClick. The constructor does the binding and unbind() undoes it. unbind()
 * may run only once per binding.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class IgnoreListAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private IgnoreListAdapter.ViewHolder target;

  /**
   * Kept only so unbind() can detach the click listener that the constructor set on this view.
   */
  private View viewContent;

  public IgnoreListAdapter$ViewHolder_ViewBinding(final IgnoreListAdapter.ViewHolder target,
                                                  View source)
  {
    this.target = target;

    View view;
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.d3, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'tvTitle'", TextView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, com.facebook.ads.R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.hy, "field 'mContent' and method 'onClick'");
    target.mContent = view;
    viewContent = view;
    // The ButterKnife debouncing listener forwards each accepted tap to the holder, so
    // IgnoreListAdapter.ViewHolder.onClick gets the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClick(clicked);
      }
    });
    target.mIndex = Utils.findRequiredViewAsType(source, R.id.app_index, "field 'mIndex'", TextView.class);
  }

  @Override
  public void unbind()
  {
    IgnoreListAdapter.ViewHolder target = this.target;
    // A second unbind() fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.mCheckbox = null;
    target.mContent = null;
    target.mIndex = null;

    // Detaching the listener drops the anonymous class, which still refers to the holder.
    viewContent.setOnClickListener(null);
    viewContent = null;
  }
}
