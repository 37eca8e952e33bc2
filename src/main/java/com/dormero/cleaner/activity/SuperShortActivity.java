/*
 * Runs a one-shot memory boost in a transparent window, driven by a floating window plus
 * broadcasts and DataCenter events. If the accessibility service is off, a dialog offers to open
 * its settings; otherwise ProcessCleaner starts a scan right away. Event 9 delivers the scanned
 * apps. Unchecked ones are dropped and the rest go to a SuperManager, which is started with
 * startScan and enableAccessibility. Event 4 ends with a result screen after a short delay, and
 * event 6 cancels. The DataCenter registration and the broadcast receiver are both set up in
 * onCreate and released in onDestroy.
 */
package com.dormero.cleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.AppCategory;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.fragment.SuperSpeedDialog;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.FloatWindowManager;
import com.dormero.cleaner.manager.ProcessCleaner;
import com.dormero.cleaner.manager.SuperManager;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.util.DisplayUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SuperShortActivity extends BaseActivity implements DataCenterListener {

    /**
     * Stays null until event 9 arrives. The receiver uses null to mean that no scan result exists
     * yet.
     */
    private ArrayList<AppItem2> processList = null;
    /**
     * Created during field initialisation on the main thread, so the delayed runnables below run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until a non-empty list is handed over. Event 4 and the openusage broadcast both
     * check for null.
     */
    private SuperManager superManager = null;
    private IntentFilter intentFilter = null;
    private ProcessCleaner boostManager = null;
    /**
     * Keeps the result screen from opening more than once if event 4 is delivered again.
     */
    private boolean resultShown = false;
    private SuperSpeedDialog speedDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent content background makes only the dialog and the floating window visible.
        getWindow().findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
        // Events are delivered to onEvent until onDestroy unregisters the activity.
        DataCenter.register(this);
        boostManager = new ProcessCleaner(this.getApplicationContext(), false);
        intentFilter = new IntentFilter();
        intentFilter.addAction("booster.accessibility.connected");
        intentFilter.addAction("booster.action.openusage");
        // Must stay paired with unregisterReceiver in onDestroy. Both actions are handled in
        // actionReceiver.
        registerReceiver(actionReceiver, intentFilter);
        // Only when the window manager's runtime class has exactly this name, its private
        // mHardwareAccelerated flag is set to false by reflection. Any failure is printed and
        // ignored so the screen still opens.
        try {
            WindowManager wm = getWindow().getWindowManager();
            if (wm.getClass().getName().equals("android.view.Window$LocalWindowManager")) {
                Field fd = Class.forName("android.view.Window$LocalWindowManager")
                        .getDeclaredField("mHardwareAccelerated");
                fd.setAccessible(true);
                fd.setBoolean(wm, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long total = DisplayUtils.getTotalMemory(this);
        int percent = (int) ((total - DisplayUtils.getAvailableMemory(this)) * 100L / total);

        // Without the service, the boost waits for the user. The connected broadcast later calls
        // startBoost because processList is still null.
        if (!BoosterAccessibilityService.isAccessibilityEnabled(this)) {
            speedDialog = new SuperSpeedDialog(new SuperSpeedDialog.SpeedDialogListener() {
                @Override
                public void onConfirm() {
                    // Opens the accessibility settings, then shows the animated floating window
                    // over them 500 ms later.
                    SuperManager.openAccessibilitySettings(SuperShortActivity.this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager.showAnimatedFloatWindowAlt(SuperShortActivity.this);
                        }
                    }, 500);
                }

                @Override
                public void onSkip() {
                    // Skipping or dismissing the dialog ends the activity without a scan.
                    finish();
                }

                @Override
                public void onDismiss() {
                    finish();
                }
            }, false);
            speedDialog.show(getSupportFragmentManager(), "SuperSpeedDialog");
        } else {
            startBoost();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result for request code 32 comes back and the service is still off, nothing
        // more can happen, so the screen closes.
        if (requestCode == 32 && !BoosterAccessibilityService.isAccessibilityEnabled(this)) {
            finish();
        }
    }

    private void startBoost() {
        // Calling stopScan before startScan restarts any scan already in progress, so a repeat
        // call does not run two scans.
        AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        FloatWindowManager.getInstance().showSuperWindow(this.getApplicationContext(), superManager);
        boostManager.stopScan();
        boostManager.startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("SuperShortCutBoost");
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If no scan result exists yet, the scan is started now. Otherwise the same path as
            // event 9 follows: an empty list closes everything, and a non-empty one gets a fresh
            // SuperManager.
            if (intent.getAction().equals("booster.accessibility.connected")) {
                if (processList == null) {
                    startBoost();
                } else {
                    FloatWindowManager.getInstance().showSuperFinished();
                    if (processList.size() == 0) {
                        FloatWindowManager.getInstance().removeSuperWindow();
                        finish();
                    } else {
                        AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
                        superManager = new SuperManager(SuperShortActivity.this, processList, SuperManager.TYPE.memory);
                        superManager.startScan();
                        superManager.enableAccessibility();
                    }
                }
            } else if (intent.getAction().equals("booster.action.openusage")) {
                // Ignored if no SuperManager exists yet, apart from the ad load.
                AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
                if (superManager != null) {
                    superManager.startFirstItem();
                }
            }
        }
    };

    @Override
    public void onEvent(final int event, long arg, Object data) {
        switch (event) {
            case 9:
                FloatWindowManager.getInstance().showSuperFinished();
                // processList is the same list object as the category's items, so the removals
                // below also change that category.
                processList = ((AppCategory) data).items;
                // drop unchecked entries and restart the scan after each removal
                for (int i = 0; processList != null && i < processList.size(); i++) {
                    if (processList.get(i).checked == false) {
                        processList.remove(i);
                        // Setting i to -1 lets the loop's i++ bring it back to 0. For example,
                        // [checked, unchecked, unchecked] loses index 1 twice and ends as
                        // [checked].
                        i = -1;
                    }
                }
                // With nothing left to stop, the floating window is removed and the screen closes.
                if (processList == null || processList.size() == 0) {
                    FloatWindowManager.getInstance().removeSuperWindow();
                    finish();
                } else {
                    superManager = new SuperManager(this, processList, SuperManager.TYPE.memory);
                    superManager.startScan();
                    superManager.enableAccessibility();
                }
                break;
            case 6:
                // Cancels any running scan before closing.
                if (boostManager != null) {
                    boostManager.stopScan();
                }
                finish();
                break;
            case 4:
                // Sums the sizes of the items SuperManager reports as killed. For example, sizes
                // 100 and 250 become the text "350" passed to the result screen.
                if (superManager != null && data != null) {
                    superManager.pauseMonitoring();
                    SuperManager.closeAccessibilitySettings(SuperShortActivity.this);
                    long totalSize = 0;
                    ArrayList<AppItem2> selectedItems = superManager.getKilledItems();
                    for (int i = 0; selectedItems != null && i < selectedItems.size(); i++) {
                        totalSize += selectedItems.get(i).size;
                    }
                    final String sizeText = String.valueOf(totalSize);

                    // After 400 ms the result screen opens once, and the activity finishes either
                    // way.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!resultShown) {
                                BoostResultActivity.start(SuperShortActivity.this, 0, sizeText, false);
                                resultShown = true;
                            }
                            finish();
                        }
                    }, 400);
                } else {
                    // With no SuperManager or no data, the screen just closes.
                    finish();
                }
                break;
        }
    }
}
