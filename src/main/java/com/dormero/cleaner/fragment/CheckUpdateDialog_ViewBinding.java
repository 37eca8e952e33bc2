/*
 * Binds the update dialog's title, state and info texts and its two layouts by id, and routes
 * clicks on its two buttons to CheckUpdateDialog.onClick through debouncing listeners. The button
 * views are kept so that unbind can detach their listeners; unbind also nulls the dialog's fields
 * and throws if called twice.
 */
package com.dormero.cleaner.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class CheckUpdateDialog_ViewBinding implements Unbinder {
    private CheckUpdateDialog target;
    /**
     * Held only so that unbind can remove this view's click listener.
     */
    private View updateLaterView;
    private View updateNowView;

    public CheckUpdateDialog_ViewBinding(final CheckUpdateDialog target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.et, "field 'mTvTitle'", TextView.class);
        target.mTvCheckState = Utils.findRequiredViewAsType(source, R.id.gb, "field 'mTvCheckState'", TextView.class);
        target.mTvUpdateInfo = Utils.findRequiredViewAsType(source, R.id.gd, "field 'mTvUpdateInfo'", TextView.class);
        target.mLayoutCheckUpdate = Utils.findRequiredView(source, R.id.ga, "field 'mLayoutCheckUpdate'");
        target.mLayoutUpdateInfo = Utils.findRequiredView(source, R.id.gc, "field 'mLayoutUpdateInfo'");
        View view;
        view = Utils.findRequiredView(source, R.id.ge, "method 'onClick'");
        updateLaterView = view;
        // DebouncingOnClickListener ignores taps that follow too closely, so a double tap does not
        // enqueue two downloads or dismiss the dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.gf, "method 'onClick'");
        updateNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second call hits the exception instead of touching views
        // that were already released.
        CheckUpdateDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvTitle = null;
        target.mTvCheckState = null;
        target.mTvUpdateInfo = null;
        target.mLayoutCheckUpdate = null;
        target.mLayoutUpdateInfo = null;

        updateLaterView.setOnClickListener(null);
        updateLaterView = null;
        updateNowView.setOnClickListener(null);
        updateNowView = null;
    }
}
