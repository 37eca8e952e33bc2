/*
 * Home screen that sends each feature button to its screen, tracks app opens and notification
 * taps, and asks for privacy consent on first launch. It listens on DataCenter from onCreate to
 * onDestroy: event 1 shows the update dialog with the UpdateInfo sent, and event 18 recreates the
 * activity. start brings an existing instance forward, so onNewIntent must record and track the
 * new intent too.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.fragment.CheckUpdateDialog;
import com.dormero.cleaner.fragment.GiftDialog;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

/**
 * Home screen: one entry to each feature, the first-run privacy consent, the update dialog and a
 * native ad.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DataCenterListener {

    private static final int REQUEST_PRIVACY = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands the intent to
        // onNewIntent instead of making a new one; NEW_TASK lets a context that is not an activity
        // start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : new int[]{R.id.main_boost, R.id.main_cpu, R.id.main_junk, R.id.main_battery,
                R.id.main_notification, R.id.main_settings, R.id.main_gift, R.id.main_gift_box, R.id.main_treasure}) {
            findViewById(id).setOnClickListener(this);
        }
        DataCenter.register(this);
        EventTracker.getInstance(this).trackAppOpen();
        trackClick(getIntent());
        // Checking savedInstanceState keeps the consent screen from opening again when the
        // activity is recreated, for instance by event 18 or by rotation.
        if (savedInstanceState == null && PrefsManager.getInstance(this).isShowPrivacyPolicy()) {
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), REQUEST_PRIVACY);
        }
        AdManager.getInstance().loadNativeAdInto(this, (ViewGroup) findViewById(R.id.main_ad),
                "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        // Preloads the ad that the boost screen shows in its dialog.
        AdManager.getInstance().loadFacebookAdView(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent(intent);
        trackClick(intent);
    }

    private void trackClick(Intent intent) {
        // Only intents that carry the notification action extra are counted, so an ordinary launch
        // tracks nothing here.
        if (intent.hasExtra("notification_click_event_action")) {
            EventTracker.getInstance(this).trackButtonClick(intent.getStringExtra("notification_click_event_action"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 512 starts BackService and 768 closes the home screen; any other result, such as
        // the user backing out, changes nothing.
        if (requestCode == REQUEST_PRIVACY && resultCode == 512) {
            BackService.launch(this);
        } else if (requestCode == REQUEST_PRIVACY && resultCode == 768) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_boost:
                MemoryBoostActivity.launch(this);
                break;
            case R.id.main_cpu:
                // Opens the same screen as main_boost and differs from it only by the
                // notification_cpu_click extra.
                startActivity(new Intent(this, MemoryBoostActivity.class).putExtra("notification_cpu_click", true));
                break;
            case R.id.main_junk:
                JunkClearActivity.start(this);
                break;
            case R.id.main_battery:
                BatteryActivity.start(this);
                break;
            case R.id.main_notification:
                NotificationGuideActivity.start(this);
                break;
            case R.id.main_settings:
                SettingsActivity.open(this);
                break;
            case R.id.main_gift:
                startActivity(new Intent(this, GiftActivity.class));
                break;
            case R.id.main_gift_box:
                new GiftDialog().show(getSupportFragmentManager(), "GiftDialog");
                break;
            case R.id.main_treasure:
                startActivity(new Intent(this, RandomFbAdsActivity.class));
                break;
        }
    }

    @Override
    public void onEvent(int event, long arg, Object data) {
        if (event == 1) {
            // Sent by CommonService from its update check's response, on the main thread.
            CheckUpdateDialog dialog = CheckUpdateDialog.newInstance(this);
            // commitAllowingStateLoss lets the dialog be added even when the event arrives after
            // the state was saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().add(dialog, "CheckUpdateDialog").commitAllowingStateLoss();
            dialog.showUpdate((UpdateInfo) data);
        } else if (event == 18) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DataCenter holds its listeners statically, so without this a destroyed activity would
        // keep receiving events and stay in memory.
        DataCenter.unregister(this);
    }
}
