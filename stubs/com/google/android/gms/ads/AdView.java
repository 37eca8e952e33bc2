package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for Google Mobile Ads' banner AdView: no network; a load succeeds once on the main looper and shows a plain box with the word "Ad". */
public class AdView extends TextView {
    private AdSize adSize;
    private AdListener listener;

    /**
     * A TextView here, while the real AdView is a ViewGroup that holds the ad.
     */
    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is ignored, while the real AdView needs it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
                setTextSize(24);
                setGravity(Gravity.CENTER);
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(84, 110, 122));
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (adSize.heightDp * getResources().getDisplayMetrics().density)));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
