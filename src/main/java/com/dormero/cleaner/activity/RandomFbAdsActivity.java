/*
 * Shows a treasure-box loading animation, then fills a frame with an ad: a Facebook native ad
 * first, and an AdMob medium-rectangle banner if that request reports an error. onCreate starts
 * the animation at once and sends the ad request 1800 ms later through the shared Handler, so the
 * box is already opening when the request goes out. Whichever ad loads calls reset on the box,
 * hides the loading overlay and shows the ad frame; if the banner also fails, a tappable image
 * appears that restarts the whole request. A click on either ad, a tap on the d6 view or the
 * activity stopping each end the activity, and onDestroy drops the pending request and destroys
 * the native ad.
 */
package com.dormero.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dormero.cleaner.view.giftad.RandomAdFrameLayout;
import com.dormero.cleaner.view.giftad.TreasureBoxAdLoadingView;
import com.rushos.booster.R;

public class RandomFbAdsActivity extends Activity {

    /**
     * Holds the animated child views plus the AnimatorSet, Handler and animating flag that
     * startAnimations fills in and starts.
     */
    private TreasureBoxAdLoadingView treasureBox;
    private ImageView fallbackImage;
    /**
     * Created with the activity on the main thread, so the delayed ad request runs on the UI
     * thread; onDestroy empties its queue.
     */
    private Handler handler = new Handler();
    private final String placementId = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * The current native ad: each loadNativeAd call replaces it, and onDestroy destroys whichever
     * one is left.
     */
    private NativeAd nativeAd;
    /**
     * Starts GONE in onCreate and is made visible only from an onAdLoaded callback, so an empty
     * frame is never shown.
     */
    private FrameLayout adFrame;
    private RandomAdFrameLayout adContainer;
    private View loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b6);
        adFrame = (FrameLayout) findViewById(R.id.gk);
        adFrame.setVisibility(View.GONE);
        adContainer = (RandomAdFrameLayout) findViewById(R.id.gg);
        loadingOverlay = findViewById(R.id.gh);
        treasureBox = (TreasureBoxAdLoadingView) findViewById(R.id.gi);
        fallbackImage = (ImageView) findViewById(R.id.gj);
        // The fallback image appears only after both ad sources fail, so a tap on it retries
        // starting from the native ad.
        fallbackImage.setOnClickListener(v -> {
            loadNativeAd();
        });
        startAnimations();
        // The 700 ms pop-in is finished by the time this runs; if the activity is destroyed first,
        // onDestroy removes this callback.
        handler.postDelayed(() -> {
            loadNativeAd();
        }, 1800);
        // Adds the ad frame and the fallback image to the container's clickableViews list; the
        // null check skips any view the layout does not provide.
        View[] views = {adFrame, fallbackImage};
        for (View view : views) {
            if (view != null) {
                adContainer.clickableViews.add(view);
            }
        }
        findViewById(R.id.d6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads a native ad, falling back to an AdMob banner if it fails.
     */
    private void loadNativeAd() {

        // Each call destroys the previous NativeAd and builds a new one, which onDestroy later
        // destroys.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(this, placementId);
        nativeAd.setAdListener(new AbstractAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // A native-ad error of any kind leads to a fresh AdMob banner being built here, so
                // each retry that fails this way builds another one.
                super.onError(ad, error);

                AdView mAdView = new AdView(RandomFbAdsActivity.this);
                mAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                final AdRequest request = new AdRequest.Builder().build();
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        treasureBox.reset();
                        loadingOverlay.setVisibility(View.GONE);
                        adFrame.setVisibility(View.VISIBLE);
                        // Index 0 puts the banner beneath any children the frame already has.
                        adFrame.addView(mAdView,0);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Both sources have failed here, so the fallback image becomes the only
                        // way to start another request.
                        fallbackImage.setVisibility(View.VISIBLE);
                        treasureBox.reset();
                        loadingOverlay.setVisibility(View.GONE);
                        adFrame.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A banner click closes the screen, the same as a click on the native ad.
                        finish();
                    }
                });
                mAdView.loadAd(request);
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                treasureBox.reset();
                loadingOverlay.setVisibility(View.GONE);
                adFrame.setVisibility(View.VISIBLE);
                // Renders the loaded ad with the library's 400-height template and inserts it at
                // index 0, below the frame's other children.
                View adView = NativeAdView.render(RandomFbAdsActivity.this, nativeAd, NativeAdView.Type.HEIGHT_400);
                adFrame.addView(adView, 0);
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad request still pending from onCreate is dropped.
        handler.removeCallbacksAndMessages(null);
        // Remember to call destroy() on the NativeAd when finished with it
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Once the screen is no longer visible, the overlay is hidden and the activity finishes,
        // so returning to the app does not bring this screen back.
        hideLoading();
        finish();
    }

    private void hideLoading() {
        // INVISIBLE keeps the overlay's layout space, unlike the GONE used when an ad loads.
        loadingOverlay.setVisibility(View.INVISIBLE);
        treasureBox.reset();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: density 2.0 with 30 dp gives
     * 60.5, so 60; density 1.5 with 10 dp gives 15.5, so 15.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp + .5f);
    }

    /**
     * Builds and starts one sequence of three phases: a 700 ms pop-in, a 2000 ms opening and then
     * endlessly repeating loops from 2700 ms on.
     */
    private void startAnimations() {
        loadingOverlay.setVisibility(View.VISIBLE);
        TreasureBoxAdLoadingView box = treasureBox;
        box.findViewById(R.id.gl).setVisibility(View.VISIBLE);
        box.reset();
        // The halo and floating view start hidden so their fade-ins begin from nothing; the light
        // starts opaque.
        box.haloView.setAlpha(0f);
        box.floatingView.setAlpha(0f);
        box.lightView.setAlpha(1f);
        // Hardware layers let the GPU redraw cached layers while alpha, scale and rotation change;
        // the end listener below resets most of them to NONE.
        box.haloView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        box.floatingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        box.lightView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        box.boxView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        box.innerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        box.lidView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Box pops in
        ObjectAnimator boxScaleX = ObjectAnimator.ofFloat(box.boxView, View.SCALE_X, 0f, 1.5f, 1f).setDuration(700);
        ObjectAnimator boxScaleY = ObjectAnimator.ofFloat(box.boxView, View.SCALE_Y, 0f, 1.5f, 1f).setDuration(700);
        AnimatorSet popInSet = new AnimatorSet();
        popInSet.playTogether(boxScaleX, boxScaleY);
        popInSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // This clears the layer type of the box container itself, not of the child views
                // given hardware layers above.
                treasureBox.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        // Lid wobbles, then swings open
        box.lidView.setPivotX(0f);
        // With the pivot at the lid's left edge, 30 dp down, the 10-degree wobble rocks the lid
        // around that corner.
        box.lidView.setPivotY(dpToPx(box.getContext(), 30f));
        ObjectAnimator lidWobble = ObjectAnimator.ofFloat(box.lidView, View.ROTATION, 0f, -10f, 0f);
        lidWobble.setDuration(1000);
        lidWobble.setInterpolator(new AccelerateInterpolator());
        lidWobble.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Moves the pivot far to the left before the lid opens, so the -180 degree turn
                // swings the lid in a wide arc; for example, width 1080 px at density 3 gives 48
                // dp = 144 px and a pivot X of -(540 - 144) = -396.
                treasureBox.lidView.setPivotX(-(getResources().getDisplayMetrics().widthPixels / 2
                        - dpToPx(treasureBox.getContext(), 48f)));
                treasureBox.lidView.setPivotY(dpToPx(treasureBox.getContext(), 30f));
                treasureBox.lightView.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        ObjectAnimator lidOpen = ObjectAnimator.ofFloat(box.lidView, View.ROTATION, 0f, -180f);
        lidOpen.setDuration(500);
        lidOpen.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet lidSet = new AnimatorSet();
        // The 1000 ms wobble plus the 500 ms opening take 1500 ms, which fits inside the 2000 ms
        // opening phase.
        lidSet.playSequentially(lidWobble, lidOpen);

        // The inner view and the light both finish 10 dp higher; the loop phase starts from that
        // offset.
        ObjectAnimator innerRise = ObjectAnimator.ofFloat(box.innerView, View.TRANSLATION_Y,
                0f, -dpToPx(box.getContext(), 10f)).setDuration(2000);
        ObjectAnimator lightRise = ObjectAnimator.ofFloat(box.lightView, View.TRANSLATION_Y,
                0f, -dpToPx(box.getContext(), 10f)).setDuration(2000);
        ObjectAnimator lightFadeIn = ObjectAnimator.ofFloat(box.lightView, View.ALPHA, 0f, 1f).setDuration(2000);
        AnimatorSet riseSet = new AnimatorSet();
        riseSet.playTogether(innerRise, lightRise, lightFadeIn);

        ObjectAnimator floatRise = ObjectAnimator.ofFloat(box.floatingView, View.TRANSLATION_Y,
                0f, -dpToPx(box.getContext(), 10f)).setDuration(2000);
        ObjectAnimator floatFadeIn = ObjectAnimator.ofFloat(box.floatingView, View.ALPHA, 0f, 1f).setDuration(2000);
        AnimatorSet floatSet = new AnimatorSet();
        floatSet.playTogether(floatRise, floatFadeIn);

        // The halo grows from 1 to 1.8 while fading in and stays at 1.8 afterwards, since the loop
        // phase only pulses its alpha.
        ObjectAnimator haloScaleX = ObjectAnimator.ofFloat(box.haloView, View.SCALE_X, 1f, 1.8f).setDuration(2000);
        ObjectAnimator haloScaleY = ObjectAnimator.ofFloat(box.haloView, View.SCALE_Y, 1f, 1.8f).setDuration(2000);
        ObjectAnimator haloFadeIn = ObjectAnimator.ofFloat(box.haloView, View.ALPHA, 0f, 1f).setDuration(2000);
        AnimatorSet haloSet = new AnimatorSet();
        haloSet.playTogether(haloScaleX, haloScaleY, haloFadeIn);

        AnimatorSet openSet = new AnimatorSet();
        // All four sets start together, so this phase lasts as long as its longest children, 2000
        // ms.
        openSet.playTogether(lidSet, riseSet, floatSet, haloSet);

        // Endless bobbing and pulsing once the box is open
        ObjectAnimator floatBob = ObjectAnimator.ofFloat(box.floatingView, View.TRANSLATION_Y,
                -dpToPx(box.getContext(), 10f), 0f, -dpToPx(box.getContext(), 10f));
        floatBob.setDuration(4000);
        floatBob.setRepeatCount(ValueAnimator.INFINITE);
        floatBob.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator particleBob = ObjectAnimator.ofFloat(box.particleView, View.TRANSLATION_Y,
                -dpToPx(box.getContext(), 10f), 0f, -dpToPx(box.getContext(), 10f));
        particleBob.setDuration(4000);
        particleBob.setRepeatCount(ValueAnimator.INFINITE);
        particleBob.setRepeatMode(ValueAnimator.REVERSE);
        // Each pulse starts at alpha 1, where the fade-ins end, and dips to 0.5 halfway through.
        ObjectAnimator floatPulse = ObjectAnimator.ofFloat(box.floatingView, View.ALPHA, 1f, 0.5f, 1f);
        floatPulse.setDuration(4000);
        floatPulse.setRepeatCount(ValueAnimator.INFINITE);
        floatPulse.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator haloPulse = ObjectAnimator.ofFloat(box.haloView, View.ALPHA, 1f, 0.5f, 1f);
        haloPulse.setDuration(4000);
        haloPulse.setRepeatCount(ValueAnimator.INFINITE);
        haloPulse.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator innerBob = ObjectAnimator.ofFloat(box.innerView, View.TRANSLATION_Y,
                -dpToPx(box.getContext(), 10f), 0f, -dpToPx(box.getContext(), 10f));
        innerBob.setDuration(4000);
        innerBob.setRepeatCount(ValueAnimator.INFINITE);
        innerBob.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator lightBob = ObjectAnimator.ofFloat(box.lightView, View.TRANSLATION_Y,
                -dpToPx(box.getContext(), 10f), 0f, -dpToPx(box.getContext(), 10f));
        lightBob.setDuration(4000);
        lightBob.setRepeatCount(ValueAnimator.INFINITE);
        lightBob.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator lightPulse = ObjectAnimator.ofFloat(box.lightView, View.ALPHA, 1f, 0.5f, 1f);
        lightPulse.setDuration(4000);
        lightPulse.setRepeatCount(ValueAnimator.INFINITE);
        lightPulse.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet loopSet = new AnimatorSet();
        loopSet.playTogether(floatBob, particleBob, floatPulse, haloPulse, innerBob, lightBob, lightPulse);
        loopSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {}

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        // Both particle messages are due at 4000 ms, which is 1300 ms after the loop phase begins
        // at 2700 ms.
        treasureBox.particleView.running = true;
        treasureBox.particleView.handler.sendMessageDelayed(treasureBox.particleView.handler.obtainMessage(1), 4000);
        treasureBox.particleView.handler.sendMessageDelayed(treasureBox.particleView.handler.obtainMessage(2), 4000);

        box.animatorSet = new AnimatorSet();
        // Each phase begins only after the previous one ends: pop-in from 0 to 700 ms, opening
        // from 700 to 2700 ms, then the loops.
        box.animatorSet.playSequentially(popInSet, openSet, loopSet);
        box.animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                treasureBox.boxView.setScaleY(1f);
                treasureBox.boxView.setScaleX(1f);
                treasureBox.lidView.setRotation(0f);
                treasureBox.innerView.setTranslationY(0f);
                treasureBox.lightView.setAlpha(1f);
                treasureBox.lightView.setTranslationY(0f);
                treasureBox.floatingView.setTranslationY(0f);
                treasureBox.haloView.setScaleX(1f);
                treasureBox.haloView.setScaleY(1f);
                treasureBox.haloView.setLayerType(View.LAYER_TYPE_NONE, null);
                treasureBox.floatingView.setLayerType(View.LAYER_TYPE_NONE, null);
                treasureBox.lightView.setLayerType(View.LAYER_TYPE_NONE, null);
                treasureBox.innerView.setLayerType(View.LAYER_TYPE_NONE, null);
                treasureBox.lidView.setLayerType(View.LAYER_TYPE_NONE, null);
                treasureBox.particleView.stop();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        box.animatorSet.start();
        box.animating = true;
        // The message is due at 3500 ms, 800 ms into the loop phase.
        box.handler.sendEmptyMessageDelayed(0, 3500);
    }
}
