package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber Inneractive's InneractiveAdRequest: a request for one spot id. */
public class InneractiveAdRequest {

    /**
     * The spot id is dropped, while the real request keeps it.
     */
    public InneractiveAdRequest(String spotId) {
    }
}
