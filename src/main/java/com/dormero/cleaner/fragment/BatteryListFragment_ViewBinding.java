/*
 * Binds the fragment's RecyclerView and CollapsingToolbarLayout from its root view by id, failing
 * if either is missing or of the wrong type; unbind nulls both fields.
 */
package com.dormero.cleaner.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.rushos.booster.R;

public class BatteryListFragment_ViewBinding implements Unbinder {
    private BatteryListFragment target;

    public BatteryListFragment_ViewBinding(BatteryListFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.e9, "field 'mRecyclerView'", RecyclerView.class);
        target.mCollapsingLayout = Utils.findRequiredViewAsType(source, R.id.d_, "field 'mCollapsingLayout'", CollapsingToolbarLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, since the first one clears target.
        BatteryListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mCollapsingLayout = null;
    }
}
