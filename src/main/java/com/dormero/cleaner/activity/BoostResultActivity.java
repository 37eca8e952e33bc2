/*
 * Shows the result of a finished clean-up task. The launch intent carries an integer type and a
 * string value, and onCreate uses the type to pick the action-bar title, the analytics suffix and
 * one of four renderers. Types 0, 1 and 5 show a byte size split into number and unit, 2 shows a
 * temperature, 3 shows a battery time given in minutes, and 4 shows a fixed message. After
 * rendering, a shared banner container slides up into the card and three firework views play one
 * after another. onStart logs the screen with the suffix that onCreate chose, and pressing back
 * runs the default handling and then asks the ad manager for an interstitial.
 */
package com.dormero.cleaner.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.view.LineFireworkView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.rushos.booster.R;

import java.lang.ref.WeakReference;

public class BoostResultActivity extends BaseActivity {


    @BindView(R.id.cu)
    TextView mResultTitleText;

    @BindView(R.id.cv)
    TextView mResultUnitText;

    @BindView(R.id.cw)
    TextView mResultDesText;

    @BindView(R.id.cy)
    LineFireworkView mFireView;
    @BindView(R.id.cz)
    LineFireworkView mFireView2;
    @BindView(R.id.cs)
    LineFireworkView mFireView3;
    @BindView(R.id.d0)
    CardView mAdLayout;

    /**
     * Result kind read from the "type" extra. It is 0 when the extra is absent, which renders the
     * memory result.
     */
    private int type;
    /**
     * Appended to "Result" to form the analytics view name in onStart. It stays "_memory" when the
     * type matches no branch.
     */
    private String suffix = "_memory";
    private boolean canBackHome = false;

    /**
     * With backToMain set, the main screen is started first, so the result opens above it. value
     * is parsed according to type, so for types 0, 1, 2 and 5 it must hold a whole number.
     */
    public static void start(Context context, int type, String value, boolean backToMain) {
        if (backToMain) {
            MainActivity.start(context);
        }
        Intent intent = new Intent(context, BoostResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CanShowSwipe", false);
        intent.putExtra("value", value);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        type = getIntent().getIntExtra("type", 0);
        final String value = getIntent().getStringExtra("value");
        canBackHome = getIntent().getBooleanExtra("canbackhome", false);

        try {
            long l = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both views that show numbers use the bundled digit font; the description keeps the
        // layout's font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/booster_number_font.otf");
        this.mResultTitleText.setTypeface(typeface);
        this.mResultUnitText.setTypeface(typeface);

        // Temperature result: value must parse as an int or Integer.valueOf throws. Readings below
        // 1 are shown as 1, so "0" or "-3" displays "1". A CpuTempType setting of 0 picks one unit
        // string, and any other value picks the other.
        if (type == 2) {
            suffix = "_cool";
            getSupportActionBar().setTitle(getString(R.string.dh));

            int temp = Integer.valueOf(value);
            if (temp < 1) {
                temp = 1;
            }
            String decs = getResources().getString(R.string.ay);
            String unit;
            if (PrefsManager.getInstance(this).getCpuTempType() == 0) {
                unit = getString(R.string.db);
            } else {
                unit = getString(R.string.dc);
            }
            mResultTitleText.setText(String.valueOf(temp));
            mResultUnitText.setText(unit);
            mResultDesText.setText(decs);
        } else if (type == 1) {
            suffix = "_junk";
            getSupportActionBar().setTitle(getString(R.string.ae));
            // For this branch value must be a decimal long, or parseLong throws out of onCreate.
            showSizeResult(Long.parseLong(value), getResources().getString(R.string.ag));
        } else if (type == 0) {
            suffix = "_memory";
            getSupportActionBar().setTitle(getString(R.string.dm));
            showSizeResult(Long.parseLong(value), getResources().getString(R.string.ab));
        } else if (type == 3) {
            suffix = "_battery";
            getSupportActionBar().setTitle(getString(R.string.a6));
            showBatteryResult(value);
        } else if (type == 4) {
            suffix = "_notification";
            getSupportActionBar().setTitle(getString(R.string.bz));
            showSimpleResult(value);
        } else if (type == 5) {
            suffix = "_super_memory";
            // Type 5 reuses the memory title and description and differs from type 0 only in the
            // analytics suffix.
            getSupportActionBar().setTitle(getString(R.string.dm));
            showSizeResult(Long.parseLong(value), getResources().getString(R.string.ab));
        }


        showAdLayout();

        // Delays of 300, 600 and 900 ms make the three bursts go off one after another, starting
        // with mFireView3.
        mFireView3.playFirework(300L);
        mFireView.playFirework(600L);
        mFireView2.playFirework(900L);


    }

    /**
     * Ignores value. Only the unit view stays visible, and it holds a fixed message string.
     */
    private void showSimpleResult(String value){
        mResultTitleText.setVisibility(View.GONE);
        mResultDesText.setVisibility(View.GONE);
        mResultUnitText.setText(getString(R.string.bv));
    }

    /**
     * value is a duration in minutes; if it does not parse, 10 minutes is used instead.
     */
    private void showBatteryResult(String value) {
        double time = 10;
        try {
            time = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // timeH is the duration in hours as a float, and timeM is the leftover fraction in
        // minutes, truncated. For example, 135 gives 2.25 h, shown as 2 h and 15 min. A whole
        // number of hours gives timeM 0, which is raised to 1, so 120 shows 2 h 1 min.
        float timeH = (float) (time / 60);
        int timeM = (int) (60 * (timeH - (int) timeH));
        if (timeM <= 0) {
            timeM = 1;
        }

        String hString = getString(R.string.ch);
        String mString = getString(R.string.cj);

        String value1 = (int) timeH + hString;
        String value2 = " " + timeM + mString;

        // Each string gets the eo size over its full length, then an ep size span from the start
        // of the unit label to the end. This lets the digits and the label be sized separately.
        SpannableString spannableString1 = new SpannableString(value1);
        spannableString1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.eo)), 0, value1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.ep)), value1.indexOf(hString), value1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultTitleText.setText(spannableString1);
        SpannableString spannableString2 = new SpannableString(value2);
        spannableString2.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.eo)), 0, value2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.ep)), value2.indexOf(mString), value2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultUnitText.setText(spannableString2);


        mResultDesText.setText(R.string.a9);
    }

    /**
     * The title and unit are cut from DisplayUtils.formatSize, which ends in the unit letters
     * chosen on the same 1024 steps: two for KB and above, one for bytes.
     */
    private void showSizeResult(long size, String title) {

        // The size thresholds below decide both the unit letters and how many trailing characters
        // to strip from the formatted text. formatNumber then reformats the numeric part that
        // remains.
        String temp = DisplayUtils.formatSize(size);

        String sizeValue = "";
        String sizeUnit = "";


        // The trailing L makes the product a long. As int arithmetic, 1024^4 wraps to 0 and every
        // size would land in the TB branch. A size of 2048, for example, is at least 1024 but
        // below 1024*1024, so it takes the KB branch.
        if (size >= 1024 * 1024 * 1024 * 1024L) {
            sizeValue = temp.substring(0, temp.length() - 2);
            sizeUnit = "TB";
        } else if (size >= 1024 * 1024 * 1024) {
            sizeValue = temp.substring(0, temp.length() - 2);
            sizeUnit = "GB";
        } else if (size >= 1024 * 1024) {
            sizeValue = temp.substring(0, temp.length() - 2);
            sizeUnit = "MB";
        } else if (size >= 1024) {
            sizeValue = temp.substring(0, temp.length() - 2);
            sizeUnit = "KB";
        } else {
            sizeValue = temp.substring(0, temp.length() - 1);
            sizeUnit = "B";
        }


        mResultTitleText.setText(DisplayUtils.formatNumber(sizeValue));
        mResultUnitText.setText(sizeUnit);
        mResultDesText.setText(title);
    }


    @Override
    public void onBackPressed() {
        // super runs first, so the default back handling has already happened when the ad is
        // requested. The weak reference lets the ad manager reach the activity without keeping it
        // alive.
        super.onBackPressed();
        // Leaving the result shows an interstitial on the way out.
        AdManager.getInstance().showInterstitialAd(new WeakReference<Activity>(this), "YOUR_ADMOB_AD_UNIT_ID",
                "YOUR_MOPUB_AD_UNIT_ID", "YOUR_INNERACTIVE_SPOT_ID", new AdManager.AdCallback() {
                    @Override
                    public void onResult(Object ad) {
                        // Only the two interstitial classes tested here are shown; any other
                        // result, including null, is dropped.
                        if (ad instanceof InterstitialAd) {
                            ((InterstitialAd) ad).show();
                        } else if (ad instanceof MoPubInterstitial) {
                            ((MoPubInterstitial) ad).show();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has set suffix, so type 1 logs "Result_junk".
        EventTracker.getInstance(this).trackViewOpen("Result" + suffix);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The shared banner container is placed into the card. removeAllViews runs first so that
     * repeated calls do not stack views. The card then starts a full screen height below its place
     * and eases in over one second.
     */
    private void showAdLayout() {
        mAdLayout.removeAllViews();
        FrameLayout frameLayout = AdManager.getInstance().getBannerContainer();
        mAdLayout.addView(frameLayout);

        int height = getResources().getDisplayMetrics().heightPixels;

        ObjectAnimator positionAnim = ObjectAnimator.ofFloat(mAdLayout,
                "translationY", height, mAdLayout.getTranslationX());
        positionAnim.setDuration(1000);
        positionAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        positionAnim.start();
    }
}
