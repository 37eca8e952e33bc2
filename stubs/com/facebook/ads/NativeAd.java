package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Facebook Audience Network's NativeAd: no network, every load succeeds once on the main looper. */
public class NativeAd implements Ad {
    private AbstractAdListener listener;

    /**
     * The placement id is ignored here, while the real class requests ads for it.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
