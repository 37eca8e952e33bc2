package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' MobileAds: start-up needs nothing here. */
public class MobileAds {

    /**
     * The app id is ignored, while the real call starts the SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
