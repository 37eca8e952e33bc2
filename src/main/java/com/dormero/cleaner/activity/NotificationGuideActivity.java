/*
 * Plays a timed introduction animation, then shows a button that turns on notification quieting.
 * onCreate builds the animators and starts AnimationScheduler. That background thread sleeps
 * between steps and posts step numbers 0 to 8 to the handler, which runs each step on the main
 * thread. The volatile destroyed flag, set in onDestroy, stops both the thread and the handler.
 * The button saves the preference and then either asks for listener access or, when access is
 * already granted, opens NotificationManagerActivity; a DataCenter event 19 does the same hand-off
 * once the preference is set.
 */
package com.dormero.cleaner.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.manager.FloatWindowManager;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

public class NotificationGuideActivity extends BaseActivity implements DataCenterListener {
    @BindView(R.id.e4)
    View layout1;
    @BindView(R.id.e6)
    View layout2;
    @BindView(R.id.e5)
    View layout3;
    @BindView(R.id.dx)
    View layout;
    @BindView(R.id.dy)
    View view1;
    @BindView(R.id.dz)
    View view2;
    @BindView(R.id.e1)
    View view3;
    @BindView(R.id.e0)
    View view4;
    @BindView(com.facebook.ads.R.id.text)
    View text;
    @BindView(com.facebook.ads.R.id.image)
    View image;
    @BindView(R.id.e7)
    TextView btnUse;
    @BindView(R.id.dv)
    RelativeLayout mContentView;
    private ObjectAnimator layoutScaleXUp, layoutScaleYUp, layoutScaleXDown, layoutScaleYDown;
    private ScaleAnimation scaleXUpAnimation;
    private TranslateAnimation translateAnimation;
    private AnimationScheduler scheduler;
    /**
     * Volatile because onDestroy writes it on the main thread while the AnimationScheduler thread
     * reads it between sleeps.
     */
    private volatile boolean destroyed = false;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is tied to the main looper. Every step therefore touches views on the UI thread, even
     * though the messages come from the scheduler thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Steps that arrive after onDestroy are dropped.
            if (destroyed) {
                return;
            }
            // Each case is one step of the sequence; the animators and views it uses must already
            // be set up by setupAnimations.
            switch (msg.what) {
                // Step 0 grows the container to 1.2 times wide and 1.15 times tall over 350 ms
                // while the image pops in from zero with an overshoot.
                case 0:
                    layoutScaleXUp.start();
                    layoutScaleYUp.start();

                    image.setVisibility(View.VISIBLE);
                    image.startAnimation(scaleXUpAnimation);
                    break;
                // Steps 1 to 3 fly layout3, layout2 and layout1 into the container in turn, taking
                // 500, 450 and 1000 ms, while view1 to view3 fade in one after another.
                case 1:
                    flyToLayout(layout3, view1, 500);
                    break;
                case 2:
                    revealView(view1);
                    flyToLayout(layout2, view2, 450);
                    break;
                case 3:
                    flyToLayout(layout1, view3, 1000);
                    revealView(view2);
                    break;
                case 4:
                    revealView(view3);
                    break;
                // Step 5 slides view4 in from 28 dp to the left over 700 ms.
                case 5:
                    view4.setVisibility(View.VISIBLE);
                    view4.startAnimation(translateAnimation);
                    break;
                case 6:
                    revealView(text);
                    break;
                // Step 7 reverses step 0, easing the container back to scale 1.0 over 500 ms.
                case 7:

                    layoutScaleXDown.start();
                    layoutScaleYDown.start();
                    break;
                // The button appears last, about a second after the container starts settling.
                case 8:
                    btnUse.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Launches the guide with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister call in onDestroy, so DataCenter stops calling onEvent on a
        // finished screen.
        DataCenter.register(this);
        setContentView(R.layout.a9);
        // setupAnimations reads the bound views, so it comes after setContentView. The scheduler
        // starts only after that, so the animators exist before any step is handled.
        setupAnimations();
        scheduler = new AnimationScheduler();
        scheduler.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
        // From here the scheduler exits at its next check and steps still in the queue are
        // ignored.
        destroyed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("NotificationGuideView");
    }

    /**
     * Turns quieting on first, so that onEvent can see the preference when event 19 arrives later.
     */
    @OnClick(R.id.e7)
    public void onClick(View v) {
        PrefsManager.getInstance(this).setQuietNotifications(true);
        // Without listener access, shows the floating window and asks the service to rebind, and
        // the screen stays open. With access, goes straight to the manager and closes.
        if (!NotificationMonitorService.isListenerEnabled(this)) {
            FloatWindowManager.getInstance().showAnimatedFloatWindow(this);
            NotificationMonitorService.rebindListener(this);
        } else {
            NotificationManagerActivity.start(this, true);
            finish();
        }
    }

    /**
     * Only event 19 is handled, and it has no effect while the quieting preference is off.
     */
    @Override
    public void onEvent(int event, long arg, Object bean) {
        switch (event) {
            case 19:
                if (PrefsManager.getInstance(this).isQuietNotifications()) {
                    NotificationManagerActivity.start(this, true);
                    finish();
                }
        }
    }

    // Posts the guide's animation steps to the handler one after another.
    class AnimationScheduler extends Thread implements Runnable {
        /**
         * Holds the latest step message; only this thread writes it.
         */
        Message message;

        @Override
        public void run() {
            // Steps fire at about 1.0, 2.0, 2.5, 2.8, 3.1, 3.8, 4.3, 4.8 and 5.8 s after start;
            // once the screen is destroyed the thread ends after its current pause.
            // Each step uses a new Message because a message already handed to the queue cannot be
            // sent again.
            super.run();
            SystemClock.sleep(1000);
            if (destroyed) return;
            message = new Message();
            message.what = 0;
            handler.sendMessage(message);

            SystemClock.sleep(1000);
            if (destroyed) return;
            message = new Message();
            message.what = 1;
            handler.sendMessage(message);

            SystemClock.sleep(500);
            if (destroyed) return;
            message = new Message();
            message.what = 2;
            handler.sendMessage(message);

            SystemClock.sleep(300);
            if (destroyed) return;
            message = new Message();
            message.what = 3;
            handler.sendMessage(message);

            SystemClock.sleep(300);
            if (destroyed) return;
            message = new Message();
            message.what = 4;
            handler.sendMessage(message);

            SystemClock.sleep(700);
            if (destroyed) return;
            message = new Message();
            message.what = 5;
            handler.sendMessage(message);

            SystemClock.sleep(500);
            if (destroyed) return;
            message = new Message();
            message.what = 6;
            handler.sendMessage(message);

            SystemClock.sleep(500);
            if (destroyed) return;
            message = new Message();
            message.what = 7;
            handler.sendMessage(message);

            SystemClock.sleep(1000);
            if (destroyed) return;
            message = new Message();
            message.what = 8;
            handler.sendMessage(message);
        }
    }

    /**
     * Sets visibility before starting the animation, since a view that stays INVISIBLE does not
     * draw it.
     */
    private void revealView(View v) {
        v.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.r);
        v.startAnimation(animation);
    }

    /**
     * Builds every animator the handler steps use, hides the pieces that appear later and starts
     * the background colour reveal.
     */
    private void setupAnimations() {
        // Scales from 0 to full size around the view's centre; the overshoot carries it briefly
        // past full size before it settles.
        scaleXUpAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleXUpAnimation.setDuration(500);
        scaleXUpAnimation.setInterpolator(new OvershootInterpolator());
        // Starts 28 dp to the left of the final place. For example, at density 2.0 dpToPx gives
        // 56, so the view moves from -56 px to 0.
        translateAnimation = new TranslateAnimation(-dpToPx(28, getResources()), 0,
                0, 0);
        translateAnimation.setDuration(700);
        // The up and down pairs use matching values, 1.2 and 1.15, so step 7 ends exactly where
        // step 0 began, at scale 1.0.
        layoutScaleXUp = ObjectAnimator.ofFloat(layout, "scaleX", 1.0f, 1.2f);
        layoutScaleXUp.setDuration(350);
        layoutScaleYUp = ObjectAnimator.ofFloat(layout, "scaleY", 1.0f, 1.15f);
        layoutScaleYUp.setDuration(350);
        layoutScaleXDown = ObjectAnimator.ofFloat(layout, "scaleX", 1.2f, 1.0f);
        layoutScaleXDown.setDuration(500);
        layoutScaleYDown = ObjectAnimator.ofFloat(layout, "scaleY", 1.15f, 1.0f);
        layoutScaleYDown.setDuration(500);
        // The hidden views stay INVISIBLE rather than GONE, so they keep their measured size and
        // place for the later steps; the button is GONE until step 8.
        hideViews();
        btnUse.setVisibility(View.GONE);
        // On Lollipop and later the reveal is posted so it runs after layout, when the content
        // view has a width and height for the radius. Older versions just set the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    revealBackground(mContentView, R.color.ai);
                }
            });
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.ai));
        }
    }

    /**
     * The reveal always grows from the view's top-left corner, point 0,0.
     */
    private void revealBackground(ViewGroup view, int color) {
        int cy = (view.getTop() + view.getBottom());
        startCircularReveal(view, color, 0, 0);
    }

    /**
     * Precondition: the animator is only built on Lollipop and later, and the only caller reaches
     * this method on that branch.
     */
    private Animator startCircularReveal(final ViewGroup view, int endColor, int cx, int cy) {
        // The diagonal is the farthest distance from a corner, so a circle of that radius drawn
        // from 0,0 covers the whole view; a 1080 by 1920 view gives about 2203 px.
        float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator revealAnim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealAnim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
        }

        // The new colour is set before the animation starts, so the growing circle shows it while
        // the rest of the view stays hidden.
        view.setBackgroundColor(ContextCompat.getColor(this, endColor));
        revealAnim.setDuration(getResources().getInteger(R.integer.d));
        revealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnim.start();
        return revealAnim;
    }

    /**
     * Moves from onto the container while it shrinks to zero and fades out, by starting several
     * animators together that share the given duration.
     */
    private void flyToLayout(final View from, View to, int durations) {
        float toHeight = to.getHeight();
        float toWidth = to.getWidth();
        float layoutHeight = from.getHeight();
        float layoutWidth = from.getWidth();
        int location[] = {9, 9};
        int locationBase[] = {9, 9};
        ObjectAnimator alpha;
        // The arrays are overwritten with screen positions, and the translation lifts from by the
        // vertical gap between its top and the container's top.
        from.getLocationOnScreen(location);
        layout.getLocationOnScreen(locationBase);
        ObjectAnimator.ofFloat(from, "translationY", from.getTranslationY(), from.getTranslationY() - (location[1] - locationBase[1])).setDuration(durations).start();
        ObjectAnimator.ofFloat(from, "scaleX", 1.0f, 0.0f).setDuration(durations).start();
        ObjectAnimator.ofFloat(from, "scaleY", 1.0f, 0.0f).setDuration(durations).start();
        // The fade runs 200 ms longer than the motion, so the view is not yet fully transparent
        // when it arrives; for example, 500 becomes 700 ms.
        alpha = ObjectAnimator.ofFloat(from, "alpha", 1.0F, 0.0F).setDuration(durations + 200);
        alpha.start();
        // The horizontal end offset is 40 dp for layout1, 20 dp for layout2 and none for any other
        // view, so the pieces land at different x positions; at density 2.0 that is 80, 40 and 0
        // px.
        float offset = 0;
        if (from == layout1) {
            offset = getResources().getDisplayMetrics().density * 40;
        } else if (from == layout2) {
            offset = getResources().getDisplayMetrics().density * 20;
        }
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(durations);
        // The end point is the container's x plus the offset, with y set half the container's
        // height above its top. The half uses integer division, so a 301 px container gives 150.
        valueAnimator.setObjectValues(new PointF(from.getX(), from.getY()),
                new PointF(offset + layout.getX(),
                        layout.getY() - layout.getHeight() / 2));
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Captured once, so every frame of the arc uses the container's x as it was at the start.
        final float layoutX = layout.getX();
        // Moves linearly in y while bending sideways along a half sine arc in x.
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                point.x = (float) (endValue.x - Math.sin(Math.PI * fraction) * layoutX);
                point.y = startValue.y + (endValue.y - startValue.y) * fraction;
                return point;
            }
        });
        // Applies each computed point straight to the view's x and y.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                from.setX(point.x);
                from.setY(point.y);
            }
        });
        valueAnimator.start();
    }

    /**
     * INVISIBLE keeps each view's layout space, so positions stay fixed when the views are
     * revealed.
     */
    private void hideViews() {
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
        image.setVisibility(View.INVISIBLE);
    }

    /**
     * Converts density-independent pixels to pixels and drops the fraction; 28 dp at density 1.5
     * gives 42.
     */
    public static int dpToPx(float dip, Resources r) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

}
