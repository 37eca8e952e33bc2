/*
 * Binds JunkClearActivity's views by id and routes taps on the clear icon to its onClick through a
 * debouncing listener, as ButterKnife does for @BindView and @OnClick fields. The constructor
 * fills all six fields and the listener; unbind clears them and throws if the binding was already
 * cleared.
 */
package com.dormero.cleaner.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.dormero.cleaner.view.AnimatedExpandableListView;
import com.rushos.booster.R;

public class JunkClearActivity_ViewBinding implements Unbinder {
    private JunkClearActivity target;

    /**
     * Kept so unbind can remove the listener from the same view it was set on.
     */
    private View clearView;

    public JunkClearActivity_ViewBinding(final JunkClearActivity target, View source) {
        this.target = target;

        View view;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.dc, "field 'mListView'", AnimatedExpandableListView.class);
        target.mToolBarLayout = Utils.findRequiredViewAsType(source, R.id.d_, "field 'mToolBarLayout'", CollapsingToolbarLayout.class);
        target.mTvSelectedInfo = Utils.findRequiredViewAsType(source, R.id.db, "field 'mTvSelectedInfo'", TextView.class);
        // The clear icon is looked up once as a plain View and then cast, so the field and the
        // click listener share one instance.
        view = Utils.findRequiredView(source, R.id.de, "field 'mIvClear' and method 'onClick'");
        target.mIvClear = Utils.castView(view, R.id.de, "field 'mIvClear'", ImageView.class);
        clearView = view;
        // DebouncingOnClickListener ignores clicks that arrive right after one it has passed on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.d8, "field 'mRootView'", ViewGroup.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.da, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        JunkClearActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mToolBarLayout = null;
        target.mTvSelectedInfo = null;
        target.mIvClear = null;
        target.mRootView = null;
        target.mProgressBar = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
