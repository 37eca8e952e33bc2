package com.mopub.mobileads;

/** Stand-in for MoPub's MoPubErrorCode (the stand-in never fails a load). */
public enum MoPubErrorCode {
    /**
     * Only NO_FILL here, while the real enum has many more codes.
     */
    NO_FILL
}
