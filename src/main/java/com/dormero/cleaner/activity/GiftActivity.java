/*
 * Shows a gift screen over a blurred copy of the wallpaper, with a water-balloon surface animating
 * while an ad is fetched. onCreate and each accepted refresh click hide the ad frame and button,
 * set mIsRefreshing and post mHideRunnable to run one second later. That runnable clears the
 * frame, slides the refresh button in and requests a native ad into the frame. When the ad view is
 * added, the balloon is hidden and the frame scales in. onDestroy cancels any pending runnable,
 * stops rendering and recycles the wallpaper copy.
 */
package com.dormero.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.util.BitmapUtil;
import com.dormero.cleaner.view.waterballoon.RenderThread;
import com.dormero.cleaner.view.waterballoon.WaterBalloonSurfaceView;
import com.rushos.booster.R;

public class GiftActivity extends BaseActivity {


    @BindView(R.id.h_)
    ImageView mRefreshBtn;

    @BindView(R.id.h9)
    FrameLayout mAdLayout;
    @BindView(R.id.h8)
    WaterBalloonSurfaceView mBalloonView;
    @BindView(R.id.h7)
    ImageView mBgImg;

    private Bitmap wallpaperBitmap = null;
    private Handler mHandler = new Handler();

    private AnimatorSet mAnimatorSet = null;

    /**
     * True from the start of a refresh until mHideRunnable runs. While it is set, taps on the
     * refresh button are ignored.
     */
    private boolean mIsRefreshing = false;

    private ObjectAnimator mRefreshAnimator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.ba);

        // A render thread already on the view is asked to stop by clearing its running flag before
        // a new thread is created and started.
        if (mBalloonView.renderThread != null && mBalloonView.renderThread.isAlive()) {
            mBalloonView.renderThread.running = false;
        }
        mBalloonView.renderThread = new RenderThread(mBalloonView, mBalloonView.holder);
        mBalloonView.renderThread.start();

        // The wallpaper drawable is cast to BitmapDrawable and copied as a mutable ARGB_8888
        // bitmap; onDestroy recycles this copy.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) WallpaperManager.getInstance(this).getDrawable();
        this.wallpaperBitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (wallpaperBitmap != null) {
            // Blurs with radius 25. If blurring runs out of memory, the unblurred copy is shown
            // instead.
            try {
                mBgImg.setImageBitmap(BitmapUtil.blurBitmap(this, wallpaperBitmap, 25));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mBgImg.setImageBitmap(wallpaperBitmap);
            }
        }


        // Fades the background in from fully transparent over 800 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mBgImg, "alpha", 0f, 1f);
        animator.setDuration(800);
        animator.start();
        // 启动硬件加速
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBgImg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBgImg.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Slides the button up into place from 100 dp below its resting position; with density 3
        // it starts 300 px lower.
        mRefreshAnimator = ObjectAnimator.ofFloat(mRefreshBtn, "translationY", mRefreshBtn.getTranslationY() + getResources().getDisplayMetrics().density * 100, mRefreshBtn.getTranslationY());
        mRefreshAnimator.setDuration(800);

        mAnimatorSet = new AnimatorSet();
        // The ad frame grows from zero to full size on both axes together over 800 ms, using a
        // hardware layer only while the animation runs.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mAdLayout, "scaleX", 0, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mAdLayout, "scaleY", 0, 1f);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.play(animatorX).with(animatorY);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAdLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAdLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // An ad landing in the frame takes the balloon's place and grows in.
        mAdLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                mBalloonView.setVisibility(View.GONE);
                mAnimatorSet.start();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        mAdLayout.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
        mIsRefreshing = true;
        mHandler.postDelayed(mHideRunnable, 1000);
    }

    /**
     * Posted one second after each refresh start; this is the only place mIsRefreshing is cleared.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            resetViews();
            // The reset ends the block: the refresh button slides in and a new ad is requested.
            mIsRefreshing = false;
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshAnimator.start();
            AdManager.getInstance().loadNativeAdInto(GiftActivity.this, mAdLayout, "YOUR_FACEBOOK_PLACEMENT_ID",
                    "YOUR_ADMOB_AD_UNIT_ID");
        }
    };

    /**
     * Empties the frame so the next ad starts from an empty container, whose next added child
     * triggers the scale-in.
     */
    private void resetViews() {
        mAdLayout.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
        mAdLayout.removeAllViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("GiftShortCutView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from touching views or loading an ad after the
        // screen is gone.
        mHandler.removeCallbacks(mHideRunnable);
        mBalloonView.stopRendering();
        if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
            wallpaperBitmap.recycle();
            wallpaperBitmap = null;
        }
    }

    @OnClick(R.id.h_)
    public void onClick(View v) {
        // Repeats the start sequence from onCreate, but first shows the balloon again, which the
        // previous ad had hidden.
        if (!mIsRefreshing) {
            mBalloonView.setVisibility(View.VISIBLE);
            EventTracker.getInstance(this).trackButtonClick("BtnGiftShortRefresh");
            mAdLayout.setVisibility(View.GONE);
            mRefreshBtn.setVisibility(View.GONE);
            mIsRefreshing = true;
            mHandler.postDelayed(mHideRunnable, 1000);
        }
    }

}
