package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Fyber Inneractive's InneractiveAdSpot: no network; every request succeeds once on the main looper. */
public class InneractiveAdSpot {
    private Object controller;
    private RequestListener listener;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    InneractiveAdSpot() {
    }

    /**
     * Keeps only the last controller. The real spot can hold several and selects the one that fits
     * the returned ad.
     */
    public void addUnitController(Object controller) {
        this.controller = controller;
    }

    public Object getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
