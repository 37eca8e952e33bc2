/*
 * Runs a translucent boost popup that opens over the tapped home-screen icon. onCreate registers
 * for DataCenter events, places a spinning view at the launcher's source bounds, requests a native
 * ad and starts a process scan. When event 9 arrives, showEndState swaps the spinner for an end
 * view, but no earlier than three seconds after launch. Tapping either click target explodes the
 * end view and finishes the screen about a second later. onDestroy unregisters the listener and
 * stops the scan.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.ProcessCleaner;
import com.rushos.booster.R;

import explosionfield.ExplosionField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BoosterShortcutActivity extends BaseActivity implements DataCenterListener {

    @BindView(R.id.cx)
    ViewGroup mLayoutAdContainer;

    @BindView(R.id.d2)
    View mainView;

    @BindView(R.id.d3)
    ImageView mIvIcon;
    @BindView(R.id.d4)
    View mEndView;


    private ExplosionField explosionField;
    /**
     * Used only to post the delayed retry of showEndState; handleMessage acts on no message codes.
     */
    private ShortcutHandler timerHandler;
    private ProcessCleaner boostManager;

    /**
     * Wall-clock time set in onCreate; showEndState measures the minimum display time from it.
     */
    private long startTime;

    /**
     * Posts finishTask once the explosion has started.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy.
        DataCenter.register(this);

        // When the window manager is the inner local window manager class, reflection forces its
        // private mHardwareAccelerated flag to false. Any failure is logged and setup carries on.
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            if (windowManager.getClass().getName().equals("android.view.Window$LocalWindowManager")) {
                Class localcls = Class.forName("android.view.Window$LocalWindowManager");
                Field field = localcls.getDeclaredField("mHardwareAccelerated");
                field.setAccessible(true);
                field.setBoolean(windowManager, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the content background before inflating, so only the layout's own views cover
        // what lies behind the window.
        getWindow().findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
        setContentView(R.layout.a3);

        explosionField = ExplosionField.attach2Window(this);
        timerHandler = new ShortcutHandler();
        boostManager = new ProcessCleaner(this, true);

        // A touch outside the window finishes the popup at any stage.
        setFinishOnTouchOutside(true);

        mEndView.setVisibility(View.GONE);
        positionMainView();
        startTime = System.currentTimeMillis();

        AdManager.getInstance().loadNativeAdInto(this, mLayoutAdContainer,
                "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        startAnimations(mainView);
        boostManager.startScan();

        EventTracker.getInstance(this).trackViewOpen("ShortCutBoost");
    }

    /**
     * Reads the status bar height from the platform's internal dimen class by reflection, leaving
     * 0 if that fails. It then measures mainView unconstrained and sizes it to 110% of that
     * measurement.
     */
    public void positionMainView() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelOffset(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        mainView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int vw = (int) (1.1f * mainView.getMeasuredWidth());
        int vh = (int) (1.1f * mainView.getMeasuredHeight());

        Intent launchIntent = getIntent();
        // The launcher-supplied bounds of the tapped icon, in screen pixels. When the launch
        // supplied none, this is null and the view is centred instead.
        Rect rect = launchIntent.getSourceBounds();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(vw, vh);
        boolean kitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // From KitKat on, translucent status and navigation bars let the content start at the top
        // of the screen, so the bounds are used as they are. Earlier versions shift them up by the
        // status bar height.
        if (kitkat) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (rect != null) {

            if (!kitkat) {
                rect.top -= statusBarHeight;
                rect.bottom -= statusBarHeight;
            }
            int w = rect.width();
            int h = rect.height();
            int top = rect.top;
            // Centres the view horizontally on the icon. With left 100, width 144 and vw 220, left
            // becomes 100 - 38 = 62, so both centres sit at 172.
            int left = rect.left - (vw - w) / 2;
            // On the ZTE Blade S6 launcher the view is aligned to the bottom of the icon bounds
            boolean dockFlag = false;
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && "Blade S6".equalsIgnoreCase(model)) {
                String launcherPackage = getLauncherPackage(this);
                if (!TextUtils.isEmpty(launcherPackage) && "com.zte.lqsoft.launcher".equals(launcherPackage)) {
                    dockFlag = true;
                }
            }

            // When the flag is set, the view's bottom edge lines up with the icon's bottom plus
            // the status bar height. Otherwise the view's top matches the icon's top.
            if (dockFlag) {
                lp.topMargin = statusBarHeight + (h - vh + top);
            } else {
                lp.topMargin = top;
            }
            lp.leftMargin = left;
        } else {
            // Without bounds the view is centred on screen. On a 1080 x 1920 screen with a 220 x
            // 220 view, the margins are 850 top and 430 left.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenW = displayMetrics.widthPixels;
            int screenH = displayMetrics.heightPixels;

            lp.topMargin = screenH / 2 - vh / 2;
            lp.leftMargin = screenW / 2 - vw / 2;
        }
        mainView.setLayoutParams(lp);
    }

    /**
     * Uses reflection through AppGlobals to ask IPackageManager which activity was last chosen for
     * the HOME intent. It returns that activity's package, or null when no choice is recorded or
     * any reflective step throws, because the catch swallows everything.
     */
    public String getLauncherPackage(Context context) {
        String launcherPackage = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            Class<?> appGlobalCls = Class.forName("android.app.AppGlobals");
            Method getPackageManager = appGlobalCls.getMethod("getPackageManager");
            Object invoker = getPackageManager.invoke(appGlobalCls, (Object[]) null);

            Class<?> pkManServiceCls = Class.forName("android.content.pm.IPackageManager");
            Method getLastChosenActivity = pkManServiceCls.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            Object resultInfo = getLastChosenActivity.invoke(invoker, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), PackageManager.MATCH_DEFAULT_ONLY);
            if (resultInfo != null) {
                ResolveInfo resolveInfo = (ResolveInfo) resultInfo;
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    launcherPackage = resolveInfo.activityInfo.packageName;
                }
            }
        } catch (Exception e) {
        }
        return launcherPackage;
    }

    /**
     * Unregistering stops further DataCenter events from reaching this activity, and the scan is
     * stopped after that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
        boostManager.stopScan();
    }

    @OnClick({R.id.d6, R.id.d1})
    public void onClick(View view) {
        explosionField.explode(mEndView);
        handler.postDelayed(finishTask, 1024);
    }

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Spins the view one full turn every 500 ms without end and grows it to 132% over one second,
     * both about its centre and held at their end state. Passing false to AnimationSet lets each
     * child keep its own interpolator.
     */
    private void startAnimations(View mainView) {
        RotateAnimation rotate1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate1.setDuration(500);
        rotate1.setInterpolator(new LinearInterpolator());
        rotate1.setRepeatCount(Animation.INFINITE);
        rotate1.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.32f, 1.0f, 1.32f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotate1);

        mainView.startAnimation(animationSet);
    }

    /**
     * Only event 9 is acted on; total and extra are not read, and every other code is ignored.
     */
    @Override
    public void onEvent(int event, long total, Object extra) {
        switch (event) {
            case 9:
                showEndState();
                break;
        }
    }

    /**
     * Enforces a minimum spinner time. If under 3000 ms have passed, the method reschedules itself
     * for 4000 ms after start. For example, an event at 1000 ms waits 3000 ms, reruns at 4000 ms
     * and then passes the check.
     */
    private void showEndState() {
        long total = 4000;
        if (System.currentTimeMillis() - startTime < 3000) {
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEndState();
                }
            }, total - (System.currentTimeMillis() - startTime));
            return;
        }

        // The rotation repeats indefinitely, so it has to be cleared explicitly before the end
        // view replaces the spinner.
        mainView.clearAnimation();
        mIvIcon.clearAnimation();
        mEndView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }

    class ShortcutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }
}
