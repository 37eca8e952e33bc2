package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: empty callbacks to override. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    /**
     * The real class also has onAdClosed, which this stub lacks.
     */
    public void onAdClicked() {
    }
}
