/*
 * Looks up the loading screen's five battery bars, its background, footer and magnifier by id in
 * the root view and assigns them to the fragment, failing if a view is missing or of the wrong
 * type; unbind nulls every one of these fields.
 */
package com.dormero.cleaner.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rushos.booster.R;

public class BatteryLoadFragment_ViewBinding implements Unbinder {
    private BatteryLoadFragment target;

    /**
     * The bars and the footer are bound as plain Views, while the background and the magnifier
     * must be ImageViews.
     */
    public BatteryLoadFragment_ViewBinding(BatteryLoadFragment target, View source) {
        this.target = target;

        target.mBatteryAnim1 = Utils.findRequiredView(source, R.id.f3, "field 'mBatteryAnim1'");
        target.mBatteryAnim2 = Utils.findRequiredView(source, R.id.f2, "field 'mBatteryAnim2'");
        target.mBatteryAnim3 = Utils.findRequiredView(source, R.id.f1, "field 'mBatteryAnim3'");
        target.mBatteryAnim4 = Utils.findRequiredView(source, R.id.f0, "field 'mBatteryAnim4'");
        target.mBatteryAnim5 = Utils.findRequiredView(source, R.id.ez, "field 'mBatteryAnim5'");
        target.mBgImage = Utils.findRequiredViewAsType(source, R.id.ei, "field 'mBgImage'", ImageView.class);
        target.mFooterView = Utils.findRequiredView(source, R.id.ex, "field 'mFooterView'");
        target.magnifierImg = Utils.findRequiredViewAsType(source, R.id.f4, "field 'magnifierImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second call throws, because the first one clears target.
        BatteryLoadFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBatteryAnim1 = null;
        target.mBatteryAnim2 = null;
        target.mBatteryAnim3 = null;
        target.mBatteryAnim4 = null;
        target.mBatteryAnim5 = null;
        target.mBgImage = null;
        target.mFooterView = null;
        target.magnifierImg = null;
    }
}
