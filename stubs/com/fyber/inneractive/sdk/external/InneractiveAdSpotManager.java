package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber Inneractive's InneractiveAdSpotManager: hands out new ad spots. */
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
