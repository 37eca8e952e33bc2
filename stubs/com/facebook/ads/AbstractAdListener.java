package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AbstractAdListener: empty callbacks to override. */
public abstract class AbstractAdListener {

    public void onError(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad) {
    }

    /**
     * The real class also has onLoggingImpression, which this stub lacks.
     */
    public void onAdClicked(Ad ad) {
    }
}
