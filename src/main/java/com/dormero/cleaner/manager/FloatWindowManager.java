/*
 * Shows and removes full-screen overlay windows through the system WindowManager. It has four
 * kinds of window: a progress window with a counter and spawned icons, a paged window that steps
 * through a list of app items behind a wave and bubble gauge, and two static looping icon
 * animations. A lazily created singleton holds the progress and pager views and the last manager
 * passed in, so a show call must come before the progress and page updates, which dereference
 * those fields. The window manager and layout params are static and shared by every show method.
 * Dismissing posts the removal 300 ms later, reports the manager's killed items to DataCenter at
 * once, and turns the accessibility service switch off.
 */
package com.dormero.cleaner.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormero.cleaner.App;
import com.dormero.cleaner.adapter.BatteryFloatViewPagerAdapter;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.util.RomUtils;
import com.dormero.cleaner.view.BubblesView;
import com.dormero.cleaner.view.CubeOutTransformer;
import com.dormero.cleaner.view.FixedSpeedScroller;
import com.dormero.cleaner.view.FloatView;
import com.dormero.cleaner.view.SquareLayout;
import com.dormero.cleaner.view.TickerTextView;
import com.dormero.cleaner.view.WaveView;
import com.rushos.booster.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 用于统一管理所的纯净版，省电管理的浮窗
 */

public class FloatWindowManager {

    /**
     * Created with no Looper argument, so it binds to the thread that first builds the singleton;
     * both dismiss methods post their delayed removals through it.
     */
    private Handler handler = new Handler();

    private static FloatWindowManager instance = null;

    /**
     * Shared by the instance and static methods; showSuperWindowDetailed fetches it only when
     * null, while the other show methods overwrite it on every call.
     */
    private static WindowManager windowManager = null;
    /**
     * Rebuilt from scratch on every show call, so no method relies on values left by an earlier
     * one.
     */
    private static WindowManager.LayoutParams layoutParams = null;

    /**
     * Inflated once and reused across shows; it and the three child references below stay null
     * until showSuperWindowDetailed first runs.
     */
    private FloatView superView = null;
    private TickerTextView superTicker = null;
    private TextView superTotalText = null;
    private SquareLayout superLayout = null;

    /**
     * Replaced on every showBatteryWindow call along with the pager, ticker, texts, gauge views
     * and adapter, so dismissBatteryWindow and setBatteryPage act only on the newest window.
     */
    private FloatView batteryView = null;
    private ViewPager batteryPager = null;
    private TickerTextView batteryTicker = null;
    private TextView batteryTotalText = null;
    private WaveView waveView = null;
    private BubblesView bubblesView = null;

    private BatteryFloatViewPagerAdapter batteryAdapter = null;

    /**
     * The last manager passed to either show method; both dismiss methods read its killed items
     * and fall back to null when it was never set.
     */
    private SuperManager superManager;

    public static FloatWindowManager getInstance() {

        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }

        return instance;

    }

    /**
     * Reuses the detailed path with no icon and a total of 0, which skips the counter branch, then
     * blanks both counter texts and sets the title. The title lookup relies on superView existing,
     * which the call above guarantees.
     */
    public void showSuperWindow(final Context context, SuperManager manager) {

        showSuperWindowDetailed(context, null, 0, manager);
        superTicker.setText("");
        superTotalText.setText("");
        TextView titleView = (TextView) superView.findViewById(R.id.eo);
        titleView.setText(R.string.d_);
    }

    /**
     * Only swaps the title text, and needs superView to have been created by a prior show call.
     */
    public void showSuperFinished() {
        TextView titleView = (TextView) superView.findViewById(R.id.eo);
        titleView.setText(R.string.d8);
    }

    public void showSuperWindowDetailed(final Context context, final Drawable drawable,final int total, SuperManager manager) {

        this.superManager = manager;
        // The close listener is attached once and outlives this call because superView is reused,
        // so it holds only a weak reference to the application context for tracking.
        final WeakReference<Context> appRef = new WeakReference<>(context.getApplicationContext());
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = RomUtils.getOverlayWindowType(false);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // NOT_TOUCH_MODAL lets touches outside the view reach windows behind it, and NOT_FOCUSABLE
        // keeps the overlay from taking input focus.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Inflation and listener setup happen only on the first call; later calls reuse the same
        // view and listeners and only refresh the counter and icon.
        if (superView == null) {

            superView = (FloatView) LayoutInflater.from(context).inflate(R.layout.ak, null);

            superLayout = (SquareLayout) superView.findViewById(R.id.gt);
            superTicker = (TickerTextView) superView.findViewById(R.id.eq);
            superTicker.setCharacterList(TickerTextView.CharacterSets.getDefaultList());
            superTotalText = (TextView) superView.findViewById(R.id.er);

            superView.setFocusableInTouchMode(true);
            superView.setOnBackClickListener(new FloatView.BackClickListener() {
                @Override
                public void onBackClick() {
                    dismissSuperWindow();
                }
            });
            // Any key event, down or up, dismisses the window; returning false leaves the event
            // unconsumed.
            superView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    dismissSuperWindow();
                    return false;
                }
            });
            superView.findViewById(R.id.d6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSuperWindow();

                    if (appRef.get() != null) {
                        EventTracker.getInstance(appRef.get()).trackButtonClick("BtnPureSuperClose");
                    }

                }
            });


        }

        // For example, a total of 5 shows "1" in the ticker and "/5" beside it; with 0 or less the
        // previous texts are left as they were.
        if(total > 0) {
            superTotalText.setText("/" + total);
            superTicker.setText("1");
        }

        if (drawable != null) {
            superLayout.spawnIcon(drawable);
        }

        // Adding the reused view while it is still attached throws, and that failure is only
        // printed, so the window stays as it was.
        try {
            windowManager.addView(superView, layoutParams);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the progress window, this inflates a fresh view and adapter on every call and always
     * refetches the window manager.
     */
    public void showBatteryWindow(final Context context, ArrayList<AppItem> itemModels, SuperManager manager) {

        this.superManager = manager;

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = RomUtils.getOverlayWindowType(false);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        batteryView = (FloatView) LayoutInflater.from(context).inflate(R.layout.ae, null);

        TextView tvBackArrow = (TextView) batteryView.findViewById(R.id.eo);
        tvBackArrow.setSelected(true);

        batteryView.setFocusableInTouchMode(true);
        batteryView.setOnBackClickListener(new FloatView.BackClickListener() {
            @Override
            public void onBackClick() {
                dismissBatteryWindow();
            }
        });
        batteryView.findViewById(R.id.el).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking uses the caller's context directly rather than a weak application
                // reference.
                EventTracker.getInstance(context).trackButtonClick("BtnBatterySuperClose");
                dismissBatteryWindow();
            }
        });

        batteryTotalText = (TextView) batteryView.findViewById(R.id.er);
        bubblesView = (BubblesView) batteryView.findViewById(R.id.en);
        batteryTicker = (TickerTextView) batteryView.findViewById(R.id.eq);
        batteryTicker.setCharacterList(TickerTextView.CharacterSets.getDefaultList());
        batteryPager = (ViewPager) batteryView.findViewById(R.id.ep);

        waveView = (WaveView) batteryView.findViewById(R.id.em);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setBorder(0, 0);
        waveView.setWaveColor(context.getResources().getColor(R.color.l), context.getResources().getColor(R.color.m));

        // Keeps up to three pages on each side of the current one alive, so the cube transition
        // has neighbouring pages to draw.
        batteryPager.setOffscreenPageLimit(3);
        // Replace the pager's scroller so page changes animate slower
        try {
            // Reflection on a private field of ViewPager; if the field is missing or inaccessible,
            // the exception is printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context, new AccelerateInterpolator(), 1000);
            mScroller.set(batteryPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        batteryAdapter = new BatteryFloatViewPagerAdapter(context.getApplicationContext(), itemModels);
        batteryPager.setAdapter(batteryAdapter);

        // A failure here is only printed, and paging then runs without the cube transform.
        try {
            batteryPager.setPageTransformer(true, new CubeOutTransformer());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The gauge starts at the first of N items: with 4 items the wave level is 0.25 and the
        // bubbles show 25 of 100. An empty list makes 1/0f infinite, so the wave gets Infinity and
        // the cast gives Integer.MAX_VALUE; a null list leaves the counters and gauge at their
        // layout defaults.
        if(itemModels != null) {
            batteryTotalText.setText("/" + itemModels.size());
            batteryTicker.setText("1");

            waveView.setWaterLevelRatio(1.0f / (itemModels.size() * 1.0f));
            bubblesView.setMax(100);
            bubblesView.setBeerProgress((int)(1.0f / (itemModels.size() * 1.0f) * 100));
        }

        try {
            windowManager.addView(batteryView, layoutParams);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a zero-based page index. With page 2 and an adapter count of 4, the ticker shows "3",
     * the wave level is 0.75 and the bubbles show 75. Requires showBatteryWindow to have run,
     * since every field used here is set there.
     */
    public void setBatteryPage(final int pageNumber) {
        batteryTicker.setText(String.valueOf(pageNumber + 1));
        batteryPager.setCurrentItem(pageNumber);

        waveView.setWaterLevelRatio((pageNumber + 1) / (batteryAdapter.getCount() * 1.0f));
        bubblesView.setBeerProgress((int)((pageNumber + 1) / (batteryAdapter.getCount() * 1.0f) * 100));
    }

    /**
     * The ticker shows remains exactly as passed. Icons are cleared before spawning, so only the
     * newest drawable is displayed.
     */
    public void updateSuperProgress(Drawable drawable, int remains) {
        superTicker.setText(String.valueOf(remains));
        superLayout.clearIcons();
        superLayout.spawnIcon(drawable);
    }

    /**
     * Removes the progress window at once, with no delay, no DataCenter event and no accessibility
     * switch change, unlike dismissSuperWindow.
     */
    public void removeSuperWindow() {

        try {
            windowManager.removeViewImmediate(superView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 300 ms delay lets the window stay visible briefly, while the event and switch-off below
     * run immediately, before the view is gone. If the view is not attached when the runnable
     * runs, the exception is only printed.
     */
    public void dismissSuperWindow() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(superView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        DataCenter.sendEvent(4, 0, superManager != null ? superManager.getKilledItems() : null);
        BoosterAccessibilityService.sendSwitchState(App.getInstance(), false);
    }

    /**
     * Mirrors dismissSuperWindow for the pager window, and reads the same superManager field that
     * showBatteryWindow sets.
     */
    public void dismissBatteryWindow() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(batteryView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        DataCenter.sendEvent(4, 0, superManager != null ? superManager.getKilledItems() : null);
        BoosterAccessibilityService.sendSwitchState(App.getInstance(), false);

    }

    /**
     * Unlike the instance windows, this one omits NOT_FOCUSABLE, so it can take focus and the back
     * key reaches the key listener below. Each call builds an independent view whose animations
     * and close handlers are held only by local closures.
     */
    public static void showAnimatedFloatWindow(final Context context) {

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = RomUtils.getOverlayWindowType(false);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        final View view = LayoutInflater.from(context).inflate(R.layout.c5, null);
        view.setFocusableInTouchMode(true);
        final ImageView iconView = (ImageView) view.findViewById(R.id.ij);

        final View overlayView = view.findViewById(R.id.in);

        // The overlay stays fully transparent until the first flash begins.
        overlayView.setAlpha(0f);

        // Each flash goes from 0.2 to 0.6 alpha in 100 ms and reverses once, 200 ms in all; the
        // end callback drops it back to 0 so it vanishes between flashes.
        final ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 0.2f, 0.6f);
        overlayAnimator.setRepeatMode(ValueAnimator.REVERSE);
        overlayAnimator.setRepeatCount(1);
        overlayAnimator.setDuration(100);
        overlayAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The icon starts 80 dp below its resting spot and rises to it over 1200 ms; at a density
        // of 2.0 that is 160 px.
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(iconView, "translationY", iconView.getTranslationY() + 80 * context.getResources().getDisplayMetrics().density, iconView.getTranslationY());
        translateAnimator.setDuration(1200);
        // X and Y shrink to 0.6 together over 600 ms and reverse once, so each pulse takes 1200 ms
        // with decelerating easing.
        AnimatorSet animatorSetScale = new AnimatorSet();
        final ObjectAnimator animationX = ObjectAnimator.ofFloat(iconView, "scaleX", 1f, 0.6f);
        animationX.setDuration(600);
        animationX.setRepeatCount(1);
        animationX.setRepeatMode(ValueAnimator.REVERSE);
        final ObjectAnimator animationY = ObjectAnimator.ofFloat(iconView, "scaleY", 1f, 0.6f);
        animationY.setDuration(600);
        animationY.setRepeatCount(1);
        animationY.setRepeatMode(ValueAnimator.REVERSE);
        animatorSetScale.setInterpolator(new DecelerateInterpolator());
        animatorSetScale.play(animationX).with(animationY);
        final AnimatorSet animatorSet = new AnimatorSet();
        // One cycle is the 1200 ms rise followed by the 1200 ms pulse, 2400 ms in all.
        animatorSet.play(animatorSetScale).after(translateAnimator);
        animatorSet.start();
        // A one-element array so the anonymous listener can change the flag; a captured local must
        // be effectively final.
        final boolean[] cancelled = {false};
        // Restarting the whole set when the Y pulse ends makes the rise and pulse loop. The repeat
        // callback fires at the pulse midpoint, when the icon is smallest, and triggers the
        // overlay flash.
        animationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled[0]) {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled[0] = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                overlayAnimator.start();
            }
        });

        // Each back event, down and up, tries to remove the view, and a second removal fails and
        // is only printed. Cancelling the set sets the flag through animationY's cancel callback,
        // which stops the restart loop.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    animatorSet.cancel();
                    iconView.clearAnimation();

                }
                return false;
            }
        });

        // A tap anywhere on the root view closes the window in the same way as back.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animatorSet.cancel();
                iconView.clearAnimation();

            }
        });

        // A third close path, taken through FloatView's own back callback, with the same removal
        // and cancel steps.
        FloatView floatView = (FloatView) view.findViewById(R.id.im);
        floatView.setFocusable(true);
        floatView.setOnBackClickListener(new FloatView.BackClickListener() {
            @Override
            public void onBackClick() {
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animatorSet.cancel();
                iconView.clearAnimation();
            }
        });

        // The animations were already started above, so they run whether or not this add succeeds;
        // a failure is only printed.
        try {
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same looping overlay as showAnimatedFloatWindow, but it inflates a different layout and uses
     * the application context throughout for inflation, resources and the window manager.
     */
    public static void showAnimatedFloatWindowAlt(final Context context) {

        final Context applicationContext = context.getApplicationContext();
        windowManager = (WindowManager) applicationContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = RomUtils.getOverlayWindowType(false);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Inflating with the application context means the view is themed from the application
        // rather than from the caller's context.
        final View view = LayoutInflater.from(applicationContext).inflate(R.layout.cm, null);
        view.setFocusableInTouchMode(true);
        final ImageView iconView = (ImageView) view.findViewById(R.id.ij);

        final View overlayView = view.findViewById(R.id.in);

        overlayView.setAlpha(0f);

        final ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 0.2f, 0.6f);
        overlayAnimator.setRepeatMode(ValueAnimator.REVERSE);
        overlayAnimator.setRepeatCount(1);
        overlayAnimator.setDuration(100);
        overlayAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The 80 dp offset is converted with the application context's display density, the same
        // scale as in the other variant.
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(iconView, "translationY", iconView.getTranslationY() + 80 * applicationContext.getResources().getDisplayMetrics().density, iconView.getTranslationY());
        translateAnimator.setDuration(1200);
        AnimatorSet animatorSetScale = new AnimatorSet();
        final ObjectAnimator animationX = ObjectAnimator.ofFloat(iconView, "scaleX", 1f, 0.6f);
        animationX.setDuration(600);
        animationX.setRepeatCount(1);
        animationX.setRepeatMode(ValueAnimator.REVERSE);
        final ObjectAnimator animationY = ObjectAnimator.ofFloat(iconView, "scaleY", 1f, 0.6f);
        animationY.setDuration(600);
        animationY.setRepeatCount(1);
        animationY.setRepeatMode(ValueAnimator.REVERSE);
        animatorSetScale.setInterpolator(new DecelerateInterpolator());
        animatorSetScale.play(animationX).with(animationY);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorSetScale).after(translateAnimator);
        animatorSet.start();
        final boolean[] cancelled = {false};
        // Same loop as the other variant: the end callback restarts the set unless the cancel
        // callback ran, and each midpoint repeat starts one overlay flash.
        animationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled[0]) {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled[0] = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                overlayAnimator.start();
            }
        });

        // Back, taps and the FloatView callback each close the window, and each one removes it
        // before cancelling the animation set.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    animatorSet.cancel();
                    iconView.clearAnimation();

                }
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animatorSet.cancel();
                iconView.clearAnimation();

            }
        });

        FloatView floatView = (FloatView) view.findViewById(R.id.im);
        floatView.setFocusable(true);
        floatView.setOnBackClickListener(new FloatView.BackClickListener() {
            @Override
            public void onBackClick() {
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animatorSet.cancel();
                iconView.clearAnimation();
            }
        });

        // Failures are printed only, leaving the started animation set running on a detached view.
        try {
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
