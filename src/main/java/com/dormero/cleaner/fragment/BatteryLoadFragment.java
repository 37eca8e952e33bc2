/*
 * Plays a scanning animation while a BatteryManager scan runs, and halts it when DataCenter
 * delivers event 7. onActivityCreated starts the scan, a Handler loop that lights the battery bars
 * one by one, and an endless magnifier bob. Event 7 stops the bars and the magnifier and fades out
 * the footer. onDestroy stops the scan, cancels the animations and unregisters from DataCenter.
 */
package com.dormero.cleaner.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.manager.BatteryManager;
import com.rushos.booster.R;

public class BatteryLoadFragment extends Fragment implements DataCenterListener {
    @BindView(R.id.ez)
    View mBatteryAnim5;
    @BindView(R.id.f0)
    View mBatteryAnim4;
    @BindView(R.id.ei)
    ImageView mBgImage;
    @BindView(R.id.ex)
    View mFooterView;
    @BindView(R.id.f4)
    ImageView magnifierImg;
    @BindView(R.id.f3)
    View mBatteryAnim1;
    @BindView(R.id.f2)
    View mBatteryAnim2;
    @BindView(R.id.f1)
    View mBatteryAnim3;

    private Handler handler = new Handler();
    /**
     * Number of bars to show on the next frame; it cycles from 0 to 5.
     */
    private int animStep = 0;
    private BatteryManager batteryManager = null;
    private ObjectAnimator magnifierAnimator;
    private ObjectAnimator footerAnimator;


    /**
     * Step k shows the first k bars, so the cycle runs through empty, 1, 2, 3, 4 and 5 bars and
     * back to empty: six frames of 300 ms, 1.8 s in all. The runnable reposts itself, so only
     * removeCallbacks stops it.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            mBatteryAnim1.setVisibility(animStep >= 1 ? View.VISIBLE : View.INVISIBLE);
            mBatteryAnim2.setVisibility(animStep >= 2 ? View.VISIBLE : View.INVISIBLE);
            mBatteryAnim3.setVisibility(animStep >= 3 ? View.VISIBLE : View.INVISIBLE);
            mBatteryAnim4.setVisibility(animStep >= 4 ? View.VISIBLE : View.INVISIBLE);
            mBatteryAnim5.setVisibility(animStep >= 5 ? View.VISIBLE : View.INVISIBLE);

            if (++animStep > 5) {
                animStep = 0;
            }
            handler.postDelayed(animationRunnable, 300);
        }
    };

    public static BatteryLoadFragment newInstance() {
        return new BatteryLoadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCenter.register(this);
    }

    /**
     * Undoes onActivityCreated by stopping the scan and both loops it started, and drops the
     * DataCenter registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
        magnifierAnimator.cancel();
        magnifierImg.clearAnimation();

        batteryManager.stopScan();
        handler.removeCallbacks(animationRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ah, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()) {
            batteryManager = new BatteryManager(getActivity().getApplicationContext());
            batteryManager.startScan();
            // The first frame comes after 10 ms, and later frames come every 300 ms.
            handler.postDelayed(animationRunnable, 10);

            // A rise of 100 dp converted to pixels, for example 200 px at density 2.
            float targetY = magnifierImg.getTranslationY() - getResources().getDisplayMetrics().density * 100.0f;
            magnifierAnimator = ObjectAnimator.ofFloat(magnifierImg, "translationY", magnifierImg.getTranslationY(), targetY);
            footerAnimator = ObjectAnimator.ofFloat(mFooterView, "alpha", 1.0F, 0.0F);
            footerAnimator.setDuration(1400);

            magnifierAnimator.setDuration(1000);
            // Combined with REVERSE, the magnifier bobs up and down
            // until cancelled.
            magnifierAnimator.setRepeatCount(ValueAnimator.INFINITE);
            magnifierAnimator.setRepeatMode(ValueAnimator.REVERSE);
            magnifierAnimator.start();

        }
    }

    /**
     * Event 7 freezes the bar loop and the magnifier where they stand and fades the footer over
     * 1.4 s; the scan itself is left for onDestroy to stop.
     */
    @Override
    public void onEvent(int event, long arg, Object data) {
        switch (event) {
            case 7:
                footerAnimator.start();
                magnifierAnimator.cancel();
                magnifierImg.clearAnimation();
                handler.removeCallbacks(animationRunnable);
                break;
        }
    }
}
