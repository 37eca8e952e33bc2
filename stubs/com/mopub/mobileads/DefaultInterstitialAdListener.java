package com.mopub.mobileads;

/** Stand-in for MoPub's DefaultInterstitialAdListener: empty callbacks to override. */
public class DefaultInterstitialAdListener {

    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    /**
     * The real class also has shown and clicked callbacks, which this stub lacks.
     */
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
