package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for MoPub's MoPubInterstitial: a load succeeds once on the main looper; show reports it dismissed. */
public class MoPubInterstitial {
    private DefaultInterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(DefaultInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    /**
     * Reports dismissed at once, with no shown callback first, unlike a real full-screen ad.
     */
    public void show() {
        listener.onInterstitialDismissed(this);
    }
}
