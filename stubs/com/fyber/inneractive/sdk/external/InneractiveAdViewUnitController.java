package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for Fyber Inneractive's banner unit controller: binds a loaded banner as a plain box with the word "Ad". */
public class InneractiveAdViewUnitController {

    /**
     * Needs no loaded ad, unlike the real bindView, and each call adds one more box.
     */
    public void bindView(ViewGroup layout) {
        TextView box = new TextView(layout.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.rgb(84, 110, 122));
        layout.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * layout.getResources().getDisplayMetrics().density)));
    }
}
