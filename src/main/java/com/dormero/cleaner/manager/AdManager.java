/*
 * Loads ads for several screens, each through a chain of ad libraries where a failure in one
 * starts a request in the next. Results reach callers in three ways: a view stored in the adView
 * field and read later through getAdView, a FrameLayout from getBannerContainer that fills in
 * later, or an AdCallback that receives whichever ad object loaded first. The banner and
 * interstitial chains stop quietly when their last library fails, so a callback may never fire.
 * Every load method returns at once and its listeners run later, and the shared singleton keeps
 * only the latest stored view and frame.
 */
package com.dormero.cleaner.manager;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.dormero.cleaner.activity.BoosterShortcutActivity;
import com.dormero.cleaner.activity.MainActivity;
import com.dormero.cleaner.datacenter.DataCenter;
import com.rushos.booster.R;

import java.lang.ref.WeakReference;

/**
 * 广告管理类
 */

public class AdManager
{
    /**
     * Wrapper inflated from R.layout.c0 that holds the ad loaded by loadFacebookAdView. It is null
     * until a load succeeds and again after clearAdView, so callers must poll it or handle null.
     */
    private View adView;

    /**
     * Frame created by the latest loadFloatingNativeAd call. Each call replaces it, and listeners
     * add ad views to it later.
     */
    private FrameLayout bannerContainer;

    private static AdManager instance = null;

    /**
     * Double-checked lazy creation. The unlocked test skips the monitor once the instance exists,
     * and the second test inside the lock stops two racing threads from both constructing one.
     */
    public static AdManager getInstance()
    {
        if (instance == null)
        {
            synchronized (AdManager.class)
            {
                if (instance == null)
                {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Run this before any load method, so both libraries hold their application ids when requests
     * are made.
     */
    public void initSdks(Context context)
    {
        MobileAds.initialize(context, "ADMOB_APP_ID");
        InneractiveAdManager.initialize(context, "FYBER_APP_ID");
    }

    public View getAdView()
    {
        return adView;
    }

    /**
     * Only drops the reference. A listener still in flight from an earlier load can set the field
     * again.
     */
    public void clearAdView()
    {
        adView = null;
    }

    /**
     * Tries a NativeAd first and, on its error, falls back to a medium-rectangle AdView. Either
     * result ends up inside the R.id.d0 frame of a fresh R.layout.c0 wrapper stored in the adView
     * field. Nothing is returned, so the caller reads getAdView once a load has had time to
     * finish.
     */
    public void loadFacebookAdView(final Context context)
    {
        final NativeAd nativeAd = new NativeAd(context, "FACEBOOK_PLACEMENT_ID");

        nativeAd.setAdListener(new AbstractAdListener()
        {
            @Override
            public void onError(final Ad ad, AdError error)
            {
                super.onError(ad, error);

                // This local AdView shadows the field, which is why the listener writes through
                // AdManager.this.adView.
                final AdView adView = new AdView(context);
                adView.setAdUnitId("ADMOB_AD_UNIT_ID_1");
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClicked()
                    {
                        super.onAdClicked();
                        // Clicks from both the native path and the fallback path report the same
                        // event id 33 with no payload.
                        DataCenter.sendEvent(33, 0L, null);
                    }

                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        // A refresh reloads the banner in place: it already sits in its layout.
                        if (adView.getParent() != null)
                            return;
                        AdManager.this.adView = LayoutInflater.from(context).inflate(R.layout.c0, null);
                        ((FrameLayout) AdManager.this.adView.findViewById(R.id.d0)).addView(adView);
                    }
                });

                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                super.onAdLoaded(ad);
                // Each success inflates a new wrapper and replaces any view stored earlier instead
                // of reusing it.
                AdManager.this.adView = LayoutInflater.from(context).inflate(R.layout.c0, null);
                ((FrameLayout) AdManager.this.adView.findViewById(R.id.d0)).addView(NativeAdView.render(context,
                        nativeAd, NativeAdView.Type.HEIGHT_400));
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                super.onAdClicked(ad);
                DataCenter.sendEvent(33, 0L, null);
            }
        });

        nativeAd.loadAd();
    }

    /**
     * Banner chain: a MoPubView is tried with moPubId, and on failure an InneractiveAdSpot is
     * requested with fyberId. The callback receives either a MoPubView or an InneractiveAdSpot, so
     * the caller must check the type. If both fail, the callback is never called.
     */
    public void loadBannerAd(final Context context, String moPubId, final String fyberId, final AdCallback callback)
    {
        final MoPubView mPubBannerAdView = new MoPubView(context);
        mPubBannerAdView.setAdUnitId(moPubId);
        mPubBannerAdView.setBannerAdListener(new MoPubView.BannerAdListener()
        {
            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
            {
                Log.e("Admanager", errorCode.toString());
                // The failed banner is destroyed here because only the fallback spot is handed on
                // from this point.
                banner.destroy();

                final InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
                InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
                spot.addUnitController(controller);

                InneractiveAdRequest request = new InneractiveAdRequest(fyberId);
                spot.setRequestListener(new InneractiveAdSpot.RequestListener()
                {
                    @Override
                    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot)
                    {
                        // Only the spot created in this call is passed on; a success reported for
                        // any other spot is ignored.
                        if (adSpot == spot)
                        {
                            Log.e("Admanager", "onInneractiveSuccessfulAdRequest");
                            callback.onResult(spot);
                        }
                    }

                    @Override
                    public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode)
                    {
                        Log.e("Admanager", errorCode.toString());
                        // A failure ends the chain: the spot is destroyed and the callback is not
                        // invoked.
                        adSpot.destroy();
                    }
                });

                // The flag is written as soon as the fallback starts, before anyone knows whether
                // its request succeeds.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ShowFacebookBanner", true)
                        .apply();

                spot.requestAd(request);
            }

            @Override
            public void onBannerLoaded(MoPubView banner)
            {
                // The loaded MoPubView itself is handed over, and the caller must attach it to a
                // layout.
                callback.onResult(banner);
                Log.e("Admanager", "banner");
            }

            @Override
            public void onBannerExpanded(MoPubView banner)
            {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner)
            {

            }

            @Override
            public void onBannerClicked(MoPubView banner)
            {

            }
        });

        mPubBannerAdView.loadAd();
    }

    /**
     * Fills container with a 300-high native ad, or, on error, with a medium-rectangle AdView
     * built from adMobId, and then makes it visible. If both fail, container stays as it was. On
     * both paths a load from MainActivity records main_ad_time, and a click from
     * BoosterShortcutActivity finishes that screen.
     */
    public void loadNativeAdInto(final Context context, final ViewGroup container, String facebookId,
                                 final String adMobId)
    {
        final NativeAd nativeAd = new NativeAd(context, facebookId);
        nativeAd.setAdListener(new AbstractAdListener()
        {
            @Override
            public void onError(Ad ad, AdError error)
            {
                super.onError(ad, error);

                final com.google.android.gms.ads.AdView smallAdView = new com.google.android.gms.ads.AdView(context);
                smallAdView.setAdUnitId(adMobId);
                smallAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                smallAdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();

                        // Timestamp of the last successful load. It is written only when the ad
                        // was requested from MainActivity.
                        if (context instanceof MainActivity)
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putLong("main_ad_time", System.currentTimeMillis()).apply();

                        // The fallback clears the container first so that only this view shows.
                        // The native success path below adds its view without clearing.
                        container.removeAllViews();
                        container.addView(smallAdView);
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked()
                    {
                        super.onAdClicked();

                        // A click from the shortcut screen closes that screen.
                        if (context instanceof BoosterShortcutActivity)
                            ((BoosterShortcutActivity) context).finish();
                    }
                });

                smallAdView.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                super.onAdLoaded(ad);

                if (context instanceof MainActivity)
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("main_ad_time", System.currentTimeMillis()).apply();

                View nativeAdView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                container.addView(nativeAdView);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                super.onAdClicked(ad);

                if (context instanceof BoosterShortcutActivity)
                    ((BoosterShortcutActivity) context).finish();
            }
        });

        nativeAd.loadAd();
    }

    /**
     * Builds a new empty frame, stores it for getBannerContainer, and loads a 400-high native ad
     * into it, falling back to an AdView with a fixed unit id. Each added view fades in from alpha
     * 0 to 1 over 1000 ms. If both loads fail, the frame stays empty.
     */
    public void loadFloatingNativeAd(final Context context, String facebookId)
    {
        bannerContainer = new FrameLayout(context);
        bannerContainer.removeAllViews();
        // The callbacks fill this call's frame, even after a later call replaces the field.
        final FrameLayout container = bannerContainer;
        final NativeAd nativeAd = new NativeAd(context, facebookId);
        nativeAd.setAdListener(new AbstractAdListener()
        {

            @Override
            public void onError(final Ad ad, AdError error)
            {
                super.onError(ad, error);

                final AdView adView = new AdView(context);
                adView.setAdUnitId("ADMOB_AD_UNIT_ID_2");
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        // A refresh reloads the banner in place: it already sits in the frame.
                        if (adView.getParent() != null)
                            return;
                        // The fallback banner fades in over one second from fully transparent, the
                        // same way as the native view.
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(adView, "alpha",
                                new float[] { 0f, 1f });
                        alphaAnimator.setDuration(1000l);
                        alphaAnimator.start();
                        container.addView(adView);
                    }
                });

                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                super.onAdLoaded(ad);
                View nativeAdView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_400);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(nativeAdView, "alpha", new float[] { 0f, 1f });
                alphaAnimator.setDuration(1000l);
                alphaAnimator.start();
                container.addView(nativeAdView);
            }
        });

        nativeAd.loadAd();
    }

    /**
     * Interstitial chain: an InterstitialAd with googleId, then on failure a MoPubInterstitial
     * with moPubId, then on its failure an InneractiveAdSpot with fyberId. The callback receives
     * the first one that loads, and the caller shows it. If all three fail, nothing is reported.
     */
    public void showInterstitialAd(final WeakReference<Activity> activityRef, String googleId, final String moPubId,
                                   final String fyberId, final AdCallback callback)
    {
        final InterstitialAd interstitialAd = new InterstitialAd(activityRef.get());
        interstitialAd.setAdUnitId(googleId);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                callback.onResult(interstitialAd);
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();

                // Opening the ad finishes the calling activity. This is skipped when the reference
                // was cleared or the activity is already finishing.
                if (activityRef.get() != null)
                {
                    Activity activity = activityRef.get();

                    if (!activity.isFinishing())
                    {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);

                // The MoPub fallback needs a live activity. If the reference was cleared, the
                // chain stops here.
                if (activityRef.get() != null)
                {
                    final MoPubInterstitial interstitial = new MoPubInterstitial(activityRef.get(), moPubId);
                    interstitial.setInterstitialAdListener(new DefaultInterstitialAdListener()
                    {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial loadedInterstitial)
                        {
                            super.onInterstitialLoaded(loadedInterstitial);
                            callback.onResult(interstitial);
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial loadedInterstitial,
                                                         MoPubErrorCode errorCode)
                        {
                            super.onInterstitialFailed(loadedInterstitial, errorCode);

                            // The last step uses a fullscreen unit controller, where the banner
                            // chain uses a view controller.
                            final InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
                            final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                            final InneractiveAdRequest request = new InneractiveAdRequest(fyberId);

                            spot.addUnitController(controller);
                            spot.setRequestListener(new InneractiveAdSpot.RequestListener()
                            {
                                @Override
                                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot)
                                {
                                    // Unlike the banner chain, there is no check of spot identity
                                    // here. A failure below reports nothing to the caller.
                                    callback.onResult(spot);
                                }

                                @Override
                                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot,
                                                                         InneractiveErrorCode errorCode)
                                {

                                }
                            });

                            spot.requestAd(request);
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial loadedInterstitial)
                        {
                            super.onInterstitialDismissed(loadedInterstitial);

                            // Closing the MoPub interstitial finishes the calling activity, just
                            // as opening the InterstitialAd does.
                            if (activityRef.get() != null)
                            {
                                Activity activity = activityRef.get();

                                if (!activity.isFinishing())
                                {
                                    activity.finish();
                                }
                            }

                        }
                    });

                    interstitial.load();
                }
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Receives an untyped ad object. Its class depends on which chain step succeeded, so
     * implementations branch on its runtime type.
     */
    public interface AdCallback
    {
        void onResult(Object ad);
    }

    /**
     * Returns the frame from the most recent loadFloatingNativeAd call, or null before the first
     * call. Ad views arrive in it later.
     */
    public FrameLayout getBannerContainer()
    {
        return bannerContainer;
    }
}
