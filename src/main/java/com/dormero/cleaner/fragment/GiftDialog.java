/*
 * Shows a full-screen translucent dialog that loads a native ad into a panel. If no view has been
 * added to that panel within ten seconds, a failure panel replaces it. show() starts the timeout,
 * and a hierarchy listener on the ad panel clears adPending when a child is added. The timeout
 * runnable swaps panels only while adPending is still true. Either close button calls a on the
 * ExplosionField obtained in onAttach and dismisses about a second later, or dismisses at once
 * when no field exists.
 */
package com.dormero.cleaner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.manager.AdManager;
import com.rushos.booster.R;

import explosionfield.ExplosionField;

public class GiftDialog extends DialogFragment {
    /**
     * Null until onAttach receives a non-null activity; onClick checks it before use.
     */
    private ExplosionField explosionField;
    @BindView(R.id.d0)
    LinearLayout adLayout;
    @BindView(R.id.h5)
    RelativeLayout mFailedLayout;
    @BindView(R.id.h4)
    FrameLayout mContentLayout;
    @BindView(R.id.f9)
    ProgressBar mProgress;
    private ViewGroup rootView;
    /**
     * True while waiting for an ad. It is reset in onCreateView, cleared by the first child added
     * to adLayout, and read by hideAdRunnable.
     */
    private boolean adPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams window_params = window.getAttributes();
        // A dim amount of zero leaves whatever is behind the transparent window undimmed.
        window_params.dimAmount = 0.0f;
        window.setAttributes(window_params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // The timeout is started only through this show override, 10000 ms after showing. If an ad
        // child arrives first, adPending is false and the runnable does nothing.
        adHandler.postDelayed(hideAdRunnable, 10000);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        adHandler.removeCallbacks(hideAdRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback here as well covers dismissal paths that never cancel, such as the
        // close buttons.
        adHandler.removeCallbacks(hideAdRunnable);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context != null) {
            // Keeps whatever ExplosionField.a returns for this activity; onClick uses it only when
            // it is non-null.
            this.explosionField = ExplosionField.a(context);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootView = (ViewGroup) inflater.inflate(R.layout.b_, container);
        ButterKnife.bind(this, rootView);
        // INVISIBLE rather than GONE keeps the ad panel's space in the layout while loading. The
        // failure panel stays GONE until the timeout.
        adLayout.setVisibility(View.INVISIBLE);
        mFailedLayout.setVisibility(View.GONE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both panels take 90% of the screen width, truncated to an int; for example, a
        // 1080-pixel-wide screen gives 972 pixels.
        mFailedLayout.getLayoutParams().width = (int) (0.9 * dm.widthPixels);
        adLayout.getLayoutParams().width = (int) (0.9 * dm.widthPixels);

        // Resetting here makes a recreated view wait for a fresh ad even if an earlier view had
        // received one.
        adPending = true;
        // The ad landing in its panel ends the wait, so the timeout leaves it shown.
        adLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                adPending = false;
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Only a child being added to adLayout ends the wait, whichever code adds it.
        AdManager.getInstance().loadNativeAdInto(getActivity(), adLayout, "YOUR_FACEBOOK_PLACEMENT_ID",
                "YOUR_ADMOB_AD_UNIT_ID");

        return rootView;
    }


    @OnClick({R.id.h6, R.id.d6})
    public void onClick(View view) {
        mProgress.setVisibility(View.INVISIBLE);
        if (explosionField != null) {
            explosionField.a(mContentLayout);
            // The content layout stays on screen for 1024 ms after the call to a, and then
            // dismissRunnable closes the dialog.
            dismissHandler.postDelayed(dismissRunnable, 1024);
        } else {
            dismiss();
        }
    }

    /**
     * Posted on adHandler, which belongs to the looper of the thread that constructs the fragment.
     */
    Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (adPending) {
                // hide ad and show the failed layout
                adLayout.setVisibility(View.GONE);
                mFailedLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    Handler adHandler = new Handler();
    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };
    Handler dismissHandler = new Handler();
}
