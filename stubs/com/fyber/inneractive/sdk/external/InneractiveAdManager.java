package com.fyber.inneractive.sdk.external;

import android.content.Context;

/** Stand-in for Fyber Inneractive's InneractiveAdManager: start-up needs nothing here. */
public class InneractiveAdManager {

    /**
     * The app id is ignored, unlike the real SDK set-up.
     */
    public static void initialize(Context context, String appId) {
    }
}
