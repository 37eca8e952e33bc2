/*
 * Binds LanguageActivity's RecyclerView by id at construction and clears it in unbind, which
 * throws if it has already run.
 */
package com.dormero.cleaner.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class LanguageActivity_ViewBinding implements Unbinder {
    private LanguageActivity target;

    public LanguageActivity_ViewBinding(LanguageActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.e9, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LanguageActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
