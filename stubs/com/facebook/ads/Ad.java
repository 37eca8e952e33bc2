package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: any loaded ad. */
public interface Ad {
}
