/*
 * Shows a transparent full-screen guide whose hand image slides back and forth across the screen
 * until the close button dismisses it. The animator is built and started in onActivityCreated,
 * once the view exists, and cancelled in onDestroy.
 */
package com.dormero.cleaner.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rushos.booster.R;

public class GuideDialog extends DialogFragment {

    /**
     * Holds the looping animator from onActivityCreated so that onDestroy can cancel it.
     */
    private ObjectAnimator animator = null;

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
        window_params.dimAmount = 0.0f;
        window.setAttributes(window_params);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.c3, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView hand = (ImageView) getView().findViewById(R.id.ij);
        float density = getResources().getDisplayMetrics().density;
        // The translationX target is the screen width minus 210 dp. For example, a density of 2.0
        // and a width of 1080 px give 1080 - 420 = 660 px.
        float endX = getResources().getDisplayMetrics().widthPixels - density * 210;
        animator = ObjectAnimator.ofFloat(hand, "translationX", hand.getTranslationX(), endX);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        // INFINITE with REVERSE moves the hand from start to end in 1500 ms and back in another
        // 1500 ms, with no end until it is cancelled.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the endless repeat so it does not keep animating the view after
        // destruction.
        animator.cancel();
    }


    @OnClick(R.id.ik)
    public void onClick(View v) {
        // Only ik is bound, so the switch has a single case.
        switch (v.getId()) {
            case R.id.ik:
                dismiss();
                break;
        }
    }
}
