package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for Facebook Audience Network's NativeAdView: renders a native ad as a plain box with the word "Ad". */
public class NativeAdView {

    public enum Type {
        HEIGHT_300(300), HEIGHT_400(400);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /**
     * Nothing of the ad is read, unlike the real render, which shows the ad's own content.
     */
    public static View render(Context context, NativeAd ad, Type type) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setTextSize(24);
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.rgb(84, 110, 122));
        box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (type.heightDp * context.getResources().getDisplayMetrics().density)));
        return box;
    }
}
