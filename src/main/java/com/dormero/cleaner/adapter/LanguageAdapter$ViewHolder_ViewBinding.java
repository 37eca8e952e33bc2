/*
 * Binds the views of one language row to a LanguageAdapter.ViewHolder and later undoes that
 * binding. The constructor looks up each required view in the inflated row, casts it, and stores
 * it on the holder. Clicks on the radio button and on the surrounding layout both go through a
 * debouncing listener to the holder's single onClick. unbind may run only once: it clears the
 * holder's fields and removes both listeners.
 */
package com.dormero.cleaner.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class LanguageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LanguageAdapter.ViewHolder target;

  /**
   * Kept so unbind can still detach this view's click listener after the holder's fields are
   * nulled.
   */
  private View radioBtnView;

  private View clickLayoutView;

  public LanguageAdapter$ViewHolder_ViewBinding(final LanguageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.hu, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hv, "field 'mRadioBtn' and method 'onClick'");
    target.mRadioBtn = Utils.castView(view, R.id.hv, "field 'mRadioBtn'", RadioButton.class);
    radioBtnView = view;
    // Both clickable views forward to the same onClick, which tells the rows apart by the view's
    // tag rather than by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ht, "field 'mClickLayout' and method 'onClick'");
    target.mClickLayout = Utils.castView(view, R.id.ht, "field 'mClickLayout'", FrameLayout.class);
    clickLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTopView = Utils.findRequiredViewAsType(source, R.id.hs, "field 'mTopView'", TextView.class);
    target.mBomView = Utils.findRequiredViewAsType(source, R.id.hw, "field 'mBomView'", TextView.class);
  }

  @Override
  public void unbind() {
    LanguageAdapter.ViewHolder target = this.target;
    // target is nulled right after this check, so a second unbind call fails here instead of
    // touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRadioBtn = null;
    target.mClickLayout = null;
    target.mTopView = null;
    target.mBomView = null;

    // Removing the listeners drops the anonymous instances that reference the holder.
    radioBtnView.setOnClickListener(null);
    radioBtnView = null;
    clickLayoutView.setOnClickListener(null);
    clickLayoutView = null;
  }
}
