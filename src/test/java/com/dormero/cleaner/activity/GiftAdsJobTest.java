/*
 * Covers the gift screen, the gift dialog, the treasure box screen and the ad placements that
 * AdManager hands out. Tests reach each screen through tapOnHome, which dismisses the first-run
 * consent, builds MainActivity and taps one of its buttons. The started activity is then built
 * from the recorded intent. Time moves only through idle, which advances the main looper's clock,
 * so delayed ad requests and animations run exactly when a test says. WallpaperShadow lets the
 * gift screen read the wallpaper each test sets. The @Before and @After methods reset
 * ButterKnife's process-wide click switch, the home activity and AdManager's ad view.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.DebouncingOnClickListener;

import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.view.waterballoon.RenderThread;
import com.dormero.cleaner.view.waterballoon.WaterBalloonSurfaceView;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.rushos.booster.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the gift screen, the gift dialog, the treasure box and the ad placements, on the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GiftAdsJobTest.WallpaperShadow.class)
public class GiftAdsJobTest {

    /** Robolectric keeps a set wallpaper but does not hand it out through getDrawable. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Hands back the bitmap the test stored with setBitmap, wrapped with the app's
            // resources so that density matches the screens.
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;

    private static void idle(long ms) {
        // Runs every task due within ms on the main looper's clock. idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home screen with its first-run consent already given; returns it after a tap on the given button. */
    private MainActivity tapOnHome(int id) {
        // Dismissed before the activity is built, so no consent dialog appears. Later tests rely
        // on ShadowDialog.getLatestDialog returning the screen's own dialog.
        PrefsManager.getInstance(app).dismissPrivacyPolicy();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever setup posted before the tap happens.
        idle(0);
        home.get().findViewById(id).performClick();
        return home.get();
    }

    @Before
    public void enableClicks() {
        // ButterKnife re-enables clicks by a post that an earlier test's looper may have dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void leaveNoListenerOrAd() {
        // DataCenter and AdManager live for the process: no later test may reach this test's home or ad.
        if (home != null) home.destroy();
        AdManager.getInstance().clearAdView();
    }

    /** The Facebook stand-in answers its pending loads on the main looper; this fails them instead, as an unfilled request does. */
    private static void failFacebookLoads() {
        // Walks the main looper's queue through its private mMessages head and each message's next
        // link, without running anything.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Only messages whose callback is an inner class of NativeAd are treated as pending
            // load answers.
            if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == NativeAd.class) {
                // this$0 is the outer NativeAd instance that the inner callback belongs to. Its
                // private listener is read from it next.
                NativeAd ad = ReflectionHelpers.getField(m.getCallback(), "this$0");
                AbstractAdListener listener = ReflectionHelpers.getField(ad, "listener");
                ad.destroy();
                listener.onError(ad, new AdError());
            }
        }
    }

    @Test
    public void fallbackBannersRefreshInPlace() {
        AdManager.getInstance().loadFacebookAdView(app);
        AdManager.getInstance().loadFloatingNativeAd(app, "YOUR_PLACEMENT_ID");
        // Both loads are failed before idle runs the queue, so the Facebook answers never arrive
        // and the AdMob banners take their place.
        failFacebookLoads();
        idle(0);
        // Two frames are checked: the view d0 inside AdManager's ad view, and the floating banner
        // container.
        ViewGroup[] frames = {AdManager.getInstance().getAdView().findViewById(R.id.d0), AdManager.getInstance().getBannerContainer()};
        for (ViewGroup frame : frames) {
            View banner = frame.getChildAt(0);
            // The AdMob banner refreshes: its loaded callback comes again.
            ReflectionHelpers.<AdListener>getField(banner, "listener").onAdLoaded();
            // After a second onAdLoaded the frame still holds exactly one child, and it is the
            // same banner, so a refresh neither adds a copy nor moves it.
            assertEquals(1, frame.getChildCount());
            assertSame(frame, banner.getParent());
        }
        // The refresh did not rebuild the ad view either: d0 is still the same frame.
        assertSame(frames[0], AdManager.getInstance().getAdView().findViewById(R.id.d0));
    }

    @Test
    public void giftScreenShowsAnAdAfterTheBalloonAndRefreshesAgain() throws Exception {
        // A 60×60 wallpaper with columns 0 to 29 white and 30 to 59 black, so pixel (30, 30) lies
        // on the boundary.
        Bitmap wallpaper = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff000000);
        for (int y = 0; y < 60; y++) for (int x = 0; x < 30; x++) wallpaper.setPixel(x, y, 0xffffffff);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        tapOnHome(R.id.main_gift);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class, intent).setup();
        GiftActivity gift = controller.get();
        // Black beside white: the wallpaper shows blurred, grey at the edge.
        int edge = ((BitmapDrawable) gift.mBgImg.getDrawable()).getBitmap().getPixel(30, 30);
        // Any blur mixes the two halves there, giving a pixel that is neither pure black nor pure
        // white. Alpha must stay fully opaque. The hex value serves as the failure message.
        assertTrue(Integer.toHexString(edge), edge != 0xff000000 && edge != 0xffffffff && edge >>> 24 == 0xff);

        // 1100 ms passes the one-second point at which the gift screen asks for its ad, so the
        // balloon is over and exactly one ad is showing.
        idle(1100);
        assertEquals(View.VISIBLE, gift.mAdLayout.getVisibility());
        assertEquals(1, gift.mAdLayout.getChildCount());
        assertEquals(View.GONE, gift.mBalloonView.getVisibility());
        assertEquals(View.VISIBLE, gift.mRefreshBtn.getVisibility());

        // The refresh tap resets the screen at once: the balloon is back and the ad is hidden.
        gift.mRefreshBtn.performClick();
        assertEquals(View.VISIBLE, gift.mBalloonView.getVisibility());
        assertEquals(View.GONE, gift.mAdLayout.getVisibility());
        // A second tap while the balloon plays is ignored: one reset, one new ad.
        gift.onClick(gift.mRefreshBtn);
        idle(1100);
        // One child, not two: the ignored tap asked for no extra ad, and the previous ad was
        // removed.
        assertEquals(1, gift.mAdLayout.getChildCount());
        assertEquals(View.VISIBLE, gift.mRefreshBtn.getVisibility());
        assertEquals(View.GONE, gift.mBalloonView.getVisibility());
    }

    @Test
    public void balloonPostsEveryCanvasItLocksAndOneBuiltInCodeCyclesNoColor() throws Exception {
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        tapOnHome(R.id.main_gift);
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The view's own render thread is stopped, so only the thread built below draws.
        gift.mBalloonView.stopRendering();
        // The surface hands out canvases before its created callback has reached the view.
        final int[] locked = new int[1];
        // Each lockCanvas adds one and each unlockCanvasAndPost subtracts one, so 0 at the end
        // means every locked canvas was posted.
        RenderThread thread = new RenderThread(gift.mBalloonView, new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                locked[0]++;
                return new Canvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                locked[0]--;
            }
        });
        gift.mBalloonView.renderThread = thread;
        thread.start();
        // 300 ms lets the render loop lock and post several frames.
        Thread.sleep(300);
        // running is cleared and the thread joined, so the count is read only after the loop has
        // fully exited.
        thread.running = false;
        thread.join();
        assertEquals(0, locked[0]);
        // A view constructed directly in code, without layout attributes, has no colours to cycle,
        // so nextColor gives null.
        assertNull(new WaterBalloonSurfaceView(gift).nextColor());
    }

    @Test
    public void giftScreenAndTreasureBoxLeftAtOnceAskForNoAd() throws Exception {
        // Endless animations would run the clock ahead: it moves only as the test says.
        ShadowChoreographer.setPaused(true);
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        tapOnHome(R.id.main_gift);
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The gift screen is torn down right away, before its one-second ad request is due.
        gift.pause().stop().destroy();
        home.get().findViewById(R.id.main_treasure).performClick();
        ActivityController<RandomFbAdsActivity> box = Robolectric.buildActivity(RandomFbAdsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The box gets 500 ms to open before d6 is tapped and the screen is torn down.
        idle(500);
        box.get().findViewById(R.id.d6).performClick();
        box.pause().stop().destroy();
        // The ad requests due 1 s and 1.8 s after opening never go out.
        idle(2000);
        // Both ad frames stay empty, so leaving the screens cancelled their delayed requests.
        assertEquals(0, gift.get().mAdLayout.getChildCount());
        assertEquals(0, ((ViewGroup) box.get().findViewById(R.id.gk)).getChildCount());
    }

    @Test
    public void giftDialogKeepsItsAdPastTheTimeoutAndBurstsOnClose() {
        MainActivity home = tapOnHome(R.id.main_gift_box);
        // Lets the dialog opened by main_gift_box show before it is read.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup ad = (ViewGroup) dialog.findViewById(R.id.d0);
        // Ten seconds is far past the timeout named in the test, yet the ad must still be visible.
        idle(10000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(2, ad.getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.h5).getVisibility());

        dialog.findViewById(R.id.d6).performClick();
        // Closing is not immediate. The dialog is still up right after the tap and is gone only
        // after 1100 ms.
        assertTrue(dialog.isShowing());
        idle(1100);
        assertFalse(dialog.isShowing());
        // No fragment tagged GiftDialog is left in the home's fragment manager, so the dialog was
        // removed as a fragment and not merely hidden.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("GiftDialog"));
    }

    @Test
    public void treasureBoxOpensOntoAnAdAndLeavingEndsIt() {
        tapOnHome(R.id.main_treasure);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<RandomFbAdsActivity> controller = Robolectric.buildActivity(RandomFbAdsActivity.class, intent).setup();
        RandomFbAdsActivity box = controller.get();
        // 2000 ms passes the 1.8 s point at which the box asks for its ad.
        idle(2000);
        ViewGroup frame = (ViewGroup) box.findViewById(R.id.gk);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(1, frame.getChildCount());
        assertEquals(View.GONE, box.findViewById(R.id.gh).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.gj).getVisibility());
        // Going to the background (as a clicked ad does) ends the screen for good.
        controller.pause().stop();
        assertTrue(box.isFinishing());
    }

    @Test
    public void boostDialogShowsTheAdPreloadedOnHomeAndResultBackRequestsAnInterstitial() {
        // Tapping boost on the home screen preloads AdManager's ad view. The boost screen's dialog
        // shows that view.
        tapOnHome(R.id.main_boost);
        assertNotNull(AdManager.getInstance().getAdView());
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MemoryBoostActivity> boost = Robolectric.buildActivity(MemoryBoostActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Closing the dialog releases the ad view, so AdManager holds none afterwards.
        dialog.findViewById(R.id.d6).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertNull(AdManager.getInstance().getAdView());

        // As the boost does before its result: the floating ad, then the result screen.
        AdManager.getInstance().loadFloatingNativeAd(app, "YOUR_AD_PLACEMENT_ID_MEMORY");
        // Type 0 with 1,048,576 bytes, exactly 1024 × 1024, and backToMain false.
        BoostResultActivity.start(boost.get(), 0, "1048576", false);
        BoostResultActivity result = Robolectric.buildActivity(BoostResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The interstitial loads and is shown on the way out; the stand-in reports it opened.
        result.onBackPressed();
        idle(0);
        // The result screen finishes once the interstitial has been shown.
        assertTrue(result.isFinishing());
        // The boost activity is destroyed so that nothing of it outlives the test.
        boost.pause().stop().destroy();
    }
}
