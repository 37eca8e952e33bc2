/*
 * Battery screen built on a two-page vertical pager, with a loading page and a list page of apps.
 * It listens to DataCenter events. Type 7 moves to the list page and animates in a battery button.
 * Type 4 carries the app usage list, whose ratios are summed and passed to the result screen
 * before this activity closes. Tapping the button either sends the user to accessibility settings
 * or, when the accessibility service is on, hands the list items to a SuperManager that scans and
 * works through them. A broadcast receiver lets the service start that same flow once it connects
 * and later advance it to the first item.
 */
package com.dormero.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.internal.os.PowerProfile;
import com.dormero.cleaner.adapter.BatteryViewPagerAdapter;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.fragment.BatteryListFragment;
import com.dormero.cleaner.fragment.BatteryLoadFragment;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.FloatWindowManager;
import com.dormero.cleaner.manager.SuperManager;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.view.FixedSpeedScroller;
import com.dormero.cleaner.view.VerticalViewPager;
import com.rushos.booster.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BatteryActivity extends BaseActivity implements DataCenterListener {

    @BindView(R.id.co)
    VerticalViewPager mViewpager = null;
    @BindView(R.id.cq)
    Toolbar mToolbar;
    @BindView(R.id.cr)
    ImageView mBatteryImg;

    private BatteryViewPagerAdapter batteryAdapter = null;
    private BatteryLoadFragment loadFragment = null;
    private BatteryListFragment listFragment = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private AnimatorSet animatorSet = null;
    private Handler handler = new Handler();
    private SuperManager superManager = null;

    private IntentFilter intentFilter = null;

    /**
     * Makes sure the usage list is handled once; later type 4 events are ignored even if they
     * arrive before the delayed finish.
     */
    private boolean resultShown = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while the activity
     * exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("booster.accessibility.connected")) {
                // When the service reports it is connected, the same start sequence as a button
                // tap runs, but only if the list page holds at least one item.
                if (listFragment.getItems().size() > 0) {
                    AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
                    superManager = new SuperManager(BatteryActivity.this, listFragment.getItems(), SuperManager.TYPE.battery);
                    superManager.startScan();
                    superManager.enableAccessibility();
                }
            } else if (intent.getAction().equals("booster.action.openusage")) {
                // The advance is ignored when no SuperManager has been started yet.
                if (superManager != null) {
                    superManager.startFirstItem();
                }
            }
        }
    };

    public static void start(Context context) {
        Intent i = new Intent(context, BatteryActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏颜色
        setStatusBarColor(getResources().getColor(R.color.n));

        DataCenter.register(this);

        intentFilter = new IntentFilter();
        intentFilter.addAction("booster.accessibility.connected");
        intentFilter.addAction("booster.action.openusage");

        registerReceiver(receiver, intentFilter);

        new PowerProfile(this);

        // Must come before any use of the bound views, because BaseActivity binds mViewpager,
        // mToolbar and mBatteryImg here.
        setContentView(R.layout.a1);


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With a limit of 2, both pages stay created, so listFragment can be queried while the
        // loading page is still shown.
        mViewpager.setOffscreenPageLimit(2);

        try {
            // replace the pager's scroller so page changes animate at a fixed speed
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            Interpolator polator = new AccelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, polator, 1500);
            f.set(mViewpager, scroller);

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadFragment = BatteryLoadFragment.newInstance();
        listFragment = BatteryListFragment.newInstance();

        // The add order sets the page indices: 0 is the loading page and 1 is the list page that
        // event 7 scrolls to.
        fragments.add(loadFragment);
        fragments.add(listFragment);


        batteryAdapter = new BatteryViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewpager.setAdapter(batteryAdapter);

        // Hidden until the animation starts, when onAnimationStart makes it visible.
        mBatteryImg.setAlpha(0.f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mBatteryImg, "alpha", 0.f, 1.f);
        alpha.setDuration(1500);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBatteryImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Slides up from 100 dp below its resting place; at density 2.0 that is 200 px, ending at
        // the original translation.
        ObjectAnimator translate = ObjectAnimator.ofFloat(mBatteryImg, "translationY", mBatteryImg.getTranslationY() + 100 * getResources().getDisplayMetrics().density, mBatteryImg.getTranslationY());
        translate.setDuration(1500);

        animatorSet = new AnimatorSet();
        // Fade and slide run together for 1500 ms. The set is started by event 7 and cancelled in
        // onDestroy.
        animatorSet.play(translate).with(alpha);

        // This extra marks a launch from the notification, which is tracked as its own click.
        if (getIntent().hasExtra("notification_from_click")) {
            EventTracker.getInstance(this).trackButtonClick("BtnNotificationBattery");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("Battery");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
        unregisterReceiver(receiver);
        animatorSet.cancel();
    }

    /**
     * Sum of per-app ratios from the usage event, kept as a field so the delayed runnable can read
     * it.
     */
    double totalDrain = 0.00f;

    @Override
    public void onEvent(int type, long resultSize, Object resultData) {

        switch (type) {
            case 7:
                mViewpager.setCurrentItem(1, true);
                animatorSet.start();
                break;
            case 4:

                if (!resultShown) {
                    resultShown = true;

                    ArrayList<AppItem> usageList = (ArrayList<AppItem>) resultData;
                    totalDrain = 0.00f;

                    // A null list leaves the total at 0. Each app without a positive ratio adds 1,
                    // so ratios 2.5, 0 and 1.0 give 2.5 + 1 + 1.0 = 4.5.
                    for (int i = 0; usageList != null && i < usageList.size(); i++) {

                        if (usageList.get(i).ratio > 0) {
                            totalDrain += usageList.get(i).ratio;
                        } else
                            totalDrain += 1;
                    }


                    // After 400 ms the result screen opens with mode 3, the total as text (for
                    // example "4.5") and true, then this activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resultShown = true;
                            BoostResultActivity.start(BatteryActivity.this, 3, String.valueOf(totalDrain), true);
                            finish();
                        }
                    }, 400);

                }
                break;
        }
    }

    @OnClick({R.id.cr})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cr: {

                EventTracker.getInstance(this).trackButtonClick("BtnBattery");

                // Without the accessibility service, the user is sent to its settings page and,
                // 500 ms later, the float window is shown over it.
                if (!BoosterAccessibilityService.isAccessibilityEnabled(this)) {

                    SuperManager.openAccessibilitySettings(this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.showAnimatedFloatWindowAlt(BatteryActivity.this);
                        }
                    }, 500);

                } else {
                    AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID");

                    // A new SuperManager replaces any earlier one, and nothing starts when the
                    // list is null or empty.
                    if (listFragment.getItems() != null && listFragment.getItems().size() > 0) {
                        superManager = new SuperManager(BatteryActivity.this, listFragment.getItems(), SuperManager.TYPE.battery);
                        superManager.startScan();
                        superManager.enableAccessibility();
                    }
                }
            }
            break;
        }
    }
}
