package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize: the banner height in dp. */
public class AdSize {
    /**
     * Only this size, and with no width, while the real one is 300x250 dp.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
