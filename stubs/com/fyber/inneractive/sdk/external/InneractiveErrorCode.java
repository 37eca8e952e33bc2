package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber Inneractive's InneractiveErrorCode (the stand-in never fails a request). */
public enum InneractiveErrorCode {
    /**
     * Only NO_FILL here, while the real enum has many more codes.
     */
    NO_FILL
}
