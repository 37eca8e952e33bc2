/*
 * Shows the running processes in an expandable list and lets the user check which ones to stop.
 * The checked ones are then killed directly (boost), killed slowly under a bubble animation
 * (cooldown), or handed to SuperManager through the accessibility service. A process scan starts
 * in onCreate, and its results reach onEvent through DataCenter: event 17 merges partial results,
 * and event 9 installs the final group, ends the scanning state and may start a boost or cooldown
 * on its own when the screen was opened from a notification. BoostTask does the killing off the UI
 * thread, then schedules BoostResultActivity and finishes this screen. The receiver and DataCenter
 * listener registered in onCreate are released in onDestroy.
 */
package com.dormero.cleaner.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.dormero.cleaner.adapter.MemoryBoostListAdapter;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.animation.BubbleSpawner;
import com.dormero.cleaner.animation.FlyIconAnimator;
import com.dormero.cleaner.bean.AppCategory;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.fragment.SuperSpeedDialog;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.DialogHelper;
import com.dormero.cleaner.manager.FloatWindowManager;
import com.dormero.cleaner.manager.ProcessCleaner;
import com.dormero.cleaner.manager.SuperManager;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.service.CommonService;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.util.ThreadManager;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Main Memory Boost Feature
 */
public class MemoryBoostActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, DataCenterListener {

    @BindView(R.id.dc)
    ExpandableListView mListView; // List of running processes
    @BindView(R.id.dq)
    ImageView mIvBoost; // Circular Boost Button
    @BindView(R.id.dr)
    ViewGroup mLayoutAnimCooldown; // layout container cooldown button animation
    @BindView(R.id.ds)
    ViewGroup mLayoutAnimBoost; // layout container boost button animation
    @BindView(R.id.dt)
    ImageView mIvAnimRocket;
    @BindView(R.id.du)
    ImageView mIvAnimCloud; // Clouds
    @BindView(R.id.dn)
    TextView mSelectAppText; // Count of selected apps
    @BindView(R.id.d_)
    CollapsingToolbarLayout mToolBarLayout; // Collapsing toolbar when scrolled
    @BindView(R.id.dp)
    ImageView mProgressImg; // Progressbar
    @BindView(R.id.progressbar)
    FrameLayout mProgressLayout; // Progressbar

    /**
     * Base wait in ms before the cooldown result screen opens; onBoostDone adds 200 ms for each
     * leftover bubble plus one.
     */
    private static int RESULT_DISPLAY_DELAY = 600;
    /**
     * Default pause in ms between kills during a cooldown, and also the longest pause doBoost will
     * use.
     */
    private static int SCANNING_DELAY = 200;
    /**
     * Total time budget in ms for a cooldown's kills, divided by the checked count to get the
     * pause per kill.
     */
    private static int DELAY_CAP = 5000;

    /**
     * Handler with no custom messages. Created on the main thread in onCreate, it is used only to
     * post delayed Runnables, so they run on the UI thread and may touch views.
     */
    class BoostHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private BoostHandler handler;
    private MemoryBoostListAdapter listAdapter;
    private BoostTask boostTask;
    private BubbleSpawner cooldownAnimation;
    private FlyIconAnimator boostAnimation;
    private ObjectAnimator progressAnimator;
    private DialogHelper toaster;
    /**
     * Memory use percent read when the scan finishes; the cooldown result reports it minus the
     * percent read after killing.
     */
    private int percentBefore;
    private SuperSpeedDialog superSpeedDialog = null;
    /**
     * True from startScan until event 9 arrives; startBoost does nothing while it is set.
     */
    private boolean scanning = false;
    /**
     * Set in runBoostTask and never cleared in this class, so one boost or cooldown task runs per
     * screen instance; each task path ends with finish.
     */
    private boolean running = false;
    private boolean fromNotification = false; // true if called from Notification Bar Shortcut Buttons
    private boolean fromCpuNotification = false;// true if called from CPU Notification Bar Shortcut Buttons
    private SuperManager superManager = null;
    /**
     * Lets the super speed dialog appear at most once; after that, a tap on the boost button goes
     * straight to startBoost.
     */
    private boolean superSpeedShown = false;
    /**
     * Stops a repeated event 4 from opening the result screen twice.
     */
    private boolean resultShown = false;
    private ProcessCleaner processScanner = null;
    private Dialog adDialog = null;

    public static void launch(Context context) {
        Intent in = new Intent(context, MemoryBoostActivity.class);
        context.startActivity(in);
    }

    private IntentFilter intentFilter = null;
    /**
     * Handles broadcasts from the accessibility flow; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("booster.accessibility.connected")) {
                /**
                 * Once As Accessibility is Enabled proceed to The Killing Process
                 */

                /**
                 * Float Ad Creation upon Boosting
                 */

                AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(),
                        "YOUR_AD_PLACEMENT_ID_MEMORY");

                // Once the service reports connected, the whole app group list is passed to a new
                // SuperManager, the same way the direct accessibility path in onClick does it.
                superManager = new SuperManager(MemoryBoostActivity.this,
                        listAdapter.getAppGroup().items,
                        SuperManager.TYPE.memory);
                superManager.startScan();
                superManager.enableAccessibility();
            } else if (intent.getAction().equals("booster.action.openusage")) {
                if (superManager != null) {
                    superManager.startFirstItem();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        Toolbar toolbar = (Toolbar) findViewById(R.id.cq);

        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setStatusBarColor(getResources().getColor(R.color.a1));

        // Constructed here on the main thread so that every Runnable posted to it runs there.
        handler = new BoostHandler();
        toaster = new DialogHelper(this);

        listAdapter = new MemoryBoostListAdapter(this);

        mListView.setAdapter(listAdapter);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);

        // Scanner whose results come back as events 17 and 9 in onEvent.
        processScanner = new ProcessCleaner(this, false);
        /**
         * Progressbar Here Only when ready
         */
        progressAnimator = ObjectAnimator.ofFloat(mProgressImg, "rotation", 0f, 360f);
        // One full turn every 1.5 s, repeated until case 9 of onEvent cancels it. Linear keeps
        // the speed constant.
        progressAnimator.setDuration(1500);
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());

        // Fills the header before any scan data arrives, from whatever group the new adapter
        // returns.
        updateHeader();

        // The scan starts before the notification extras below are read; those flags only matter
        // once event 9 is handled.
        startScan();

        /* Determine if this activity was called from clicking the Memory Notification Bar */
        if (getIntent().hasExtra("memory_notification_click")) {
            if (getIntent().getBooleanExtra("memory_notification_click", false)) {
                // A memory shortcut click records its time and makes the finished scan start a
                // boost by itself.
                PrefsManager.getInstance(this).recordMemoryClickTime();
                fromNotification = true;
            }

        }

        if (getIntent().hasExtra("notification_from_click")) {
            if (getIntent().getBooleanExtra("notification_from_click", false)) {
                // A second extra key with the same effect on fromNotification, but no click time
                // is recorded.
                fromNotification = true;
            }
        }

        /* Determine if this activity was called from clicking the CPU Notification Bar */
        if (getIntent().hasExtra("cpu_notification_click")) {
            if (getIntent().getBooleanExtra("cpu_notification_click", false)) {
                // Only records the CPU click time; the automatic cooldown depends on the separate
                // extra checked next.
                PrefsManager.getInstance(this).recordCpuClickTime();
            }
        }

        if (getIntent().hasExtra("notification_cpu_click")) {
            // When true, the finished scan starts a cooldown one second later, and the result
            // screen gets false as its last argument.
            fromCpuNotification = getIntent().getBooleanExtra("notification_cpu_click", false);
        }

        if (getIntent().hasExtra("notification_click_event_action")) {
            EventTracker.getInstance(this).trackButtonClick(getIntent().getStringExtra("notification_click_event_action"));
        }

        intentFilter = new IntentFilter();
        intentFilter.addAction("booster.accessibility.connected");
        intentFilter.addAction("booster.action.openusage");
        // Receives the two accessibility actions for the lifetime of the activity.
        registerReceiver(stateReceiver, intentFilter);

        // Subscribes onEvent to DataCenter events; paired with unregister in onDestroy.
        DataCenter.register(this);

        showAdDialog();
    }

    /**
     * Shows an ad dialog only when AdManager already holds an ad view; otherwise nothing happens.
     * The close view inside the ad dismisses the dialog, and the time it was shown is stored under
     * "dialog_ad" in the default preferences.
     */
    private void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = AdManager.getInstance().getAdView();
        if (view != null) {
            builder.setView(view);
            View closeClick = view.findViewById(R.id.d6);
            closeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.dismiss();
                    }
                }
            });

            // Dismissal by any path, including case 33 of onEvent, clears the ad view in
            // AdManager.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AdManager.getInstance().clearAdView();
                }
            });
            PreferenceManager.getDefaultSharedPreferences(MemoryBoostActivity.this)
                    .edit().putLong("dialog_ad", System.currentTimeMillis()).apply();
            adDialog = builder.create();
            // Sets the window animation style before show so it applies to the first appearance.
            adDialog.getWindow().getAttributes().windowAnimations = R.style.fy;
            adDialog.show();
        }
    }

    // Track this screen in Analytics
    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("MemoryBoost");
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*
        cancel task
         */
        ThreadManager.cancelTask(boostTask, true);
        processScanner.stopScan();

        unregisterReceiver(stateReceiver);
        DataCenter.unregister(this);
    }

    /* Create Menu Item */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also stops a scan that is still running.
        processScanner.stopScan();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up navigation stops the scan and closes the screen, like back.
                processScanner.stopScan();
                finish();
                return true;
            case R.id.jw:
                // Opens the ignore list; its entries are filtered out of later scan results in
                // event 17.
                IgnoreListActivity.start(this);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the checked entries of the adapter's app group by walking its items, and returns 0
     * for a null list. It is recounted on each call, separately from group.count.
     */
    private int countSelected() {
        int c = 0;

        for (int i = 0; listAdapter.getAppGroup().items != null && i < listAdapter.getAppGroup().items.size(); i++) {
            AppItem2 item = listAdapter.getAppGroup().items.get(i);
            if (item.checked) {
                c++;
            }
        }

        return c;
    }

    /**
     * A tap does nothing when no app is checked. On API 16 and up, and only until the super speed
     * dialog has been shown once, it either shows that dialog (accessibility off) or starts
     * SuperManager (accessibility on). In every other case it starts a plain boost.
     */
    @OnClick({R.id.dq})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dq:
                if (countSelected() == 0) {
                    // Nothing selected
                    break;
                }

                if (!superSpeedShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    /*
                     Check if accessibility is enabled
                     if enabled no need to display the dialog
                    */
                    if (!BoosterAccessibilityService.isAccessibilityEnabled(this)) {
                        // Confirm optionally adds the shortcut, opens the accessibility settings
                        // and shows a floating window 300 ms later; SuperManager is created only
                        // if the connected broadcast later reaches stateReceiver. Skip runs a
                        // plain boost instead.
                        superSpeedDialog = new SuperSpeedDialog(new SuperSpeedDialog.SpeedDialogListener() {
                            @Override
                            public void onConfirm() {
                                /*
                                 check for switch if checked them enable Super Speed Shortcut
                                */
                                if (superSpeedDialog.isCheckBoxChecked()) {
                                    CommonService.sendAction(MemoryBoostActivity.this, "addSuperShortcut");
                                }

                                SuperManager.openAccessibilitySettings(MemoryBoostActivity.this);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatWindowManager.showAnimatedFloatWindowAlt(MemoryBoostActivity.this);
                                    }
                                }, 300);

                            }

                            @Override
                            public void onSkip() {
                                startBoost();
                            }

                            @Override
                            public void onDismiss() {

                            }

                        }, true);
                        superSpeedDialog.show(getSupportFragmentManager(), "SuperSpeedDialog");
                        //super speed dialog shown
                        superSpeedShown = true;
                    } else {

                        /**
                         * AD Float Creation Upon Boosting
                         */
                        AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(),
                                "YOUR_AD_PLACEMENT_ID_MEMORY");

                        // With accessibility already on, the whole app group list goes to
                        // SuperManager. Its finish is handled in case 4 of onEvent.
                        superManager = new SuperManager(this,
                                listAdapter.getAppGroup().items,
                                SuperManager.TYPE.memory);
                        superManager.startScan();
                        superManager.enableAccessibility();

                    }
                } else {
                    startBoost();
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppItem2 item = listAdapter.getChild(groupPosition, childPosition);
        if (item.type == 0) {
            AppCategory group = listAdapter.getGroup(groupPosition);
            if (item.checked) {
                item.checked = false;
                group.count--;
            } else {
                item.checked = true;
                group.count++;
            }
            listAdapter.notifyDataSetChanged();
            updateHeader();

            return true;
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // do nothing and consume event - we don't want group collapse to occur in this class
        // event consumed by returning true
        return true;
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    startScan();
                } else {
                    // permission denied
                    toaster.notifyAppState(R.string.b8);
                }
                break;
            }
            default:
                super.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /*Update the header,
    Header shows the total memory size of the listed processes
    and the number of selected items
      */
    @SuppressLint("StringFormatMatches")
    public void updateHeader() {
        long totalSize = 0;
        AppCategory group = listAdapter.findAppGroup();

        if (group != null && group.items.size() > 0) {
            for (AppItem2 item : group.items) {
                totalSize += item.size;
            }
        }

        String format = DisplayUtils.formatSize(totalSize);

        String sizeValue = "";
        String sizeUnit = "";
        // The trailing L makes the product a long: 1024^4 = 1,099,511,627,776 would overflow an
        // int.
        if (totalSize >= 1024 * 1024 * 1024 * 1024L) {
            sizeValue = format.substring(0, format.length() - 2);
            sizeUnit = "TB";
        } else if (totalSize >= 1024 * 1024 * 1024) {
            sizeValue = format.substring(0, format.length() - 2);
            sizeUnit = "GB";
        } else if (totalSize >= 1024 * 1024) {
            sizeValue = format.substring(0, format.length() - 2);
            sizeUnit = "MB";
        } else if (totalSize >= 1024L) {
            sizeValue = format.substring(0, format.length() - 2);
            sizeUnit = "KB";
        } else {
            sizeValue = format.substring(0, format.length() - 1);
            sizeUnit = "B";
        }

        mToolBarLayout.setSubtitle(DisplayUtils.formatNumber(sizeValue));
        mToolBarLayout.setSubTitleUnit(sizeUnit);
        mToolBarLayout.setMessageTitle("    " + getString(R.string.bn));

        int count = group.count;
        mSelectAppText.setText(String.format(getString(R.string.d0), count));
    }

    public void startCooldown() {
        // Cooldown is gated on the scanner itself rather than on the scanning flag.
        if (!processScanner.isScanning()) {
            mLayoutAnimCooldown.setVisibility(View.VISIBLE);
            // Bubble container that BoostTask fills with one bubble per killed process.
            cooldownAnimation = new BubbleSpawner(this, mLayoutAnimCooldown, null);

            // Mode 1 selects cooldown: pauses between kills, bubbles and a percent-drop result.
            runBoostTask(1);
            EventTracker.getInstance(this).trackButtonClick("BtnCoolDown");

            AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(),
                    "YOUR_AD_PLACEMENT_ID_COOLING");
        }
    }

    public void startBoost() {
        // scanning stays true from startScan until the scan-finished event, so a boost cannot
        // start on a list that is still being built.
        if (!scanning) {
            // Shows the rocket container and builds the animator that onBoostDone starts; mode 0
            // kills without pausing.
            mLayoutAnimBoost.setVisibility(View.VISIBLE);
            boostAnimation = new FlyIconAnimator(this, mLayoutAnimBoost, mIvBoost, mIvAnimRocket, mIvAnimCloud);

            runBoostTask(0);
            EventTracker.getInstance(this).trackButtonClick("BtnMemoryBoost");
            /**
             * AD Float Creation upon Boosting
             */
            AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(),
                    "YOUR_AD_PLACEMENT_ID_MEMORY");
        }
    }

    /**
     * Starts BoostTask at most once: running blocks a second start, the boost button is hidden,
     * any earlier task is cancelled, and the new task runs on the shared cached executor with mode
     * 0 (boost) or 1 (cooldown).
     */
    private void runBoostTask(int mode) {
        if (!running) {
            running = true;

            mIvBoost.setVisibility(View.INVISIBLE);
            ThreadManager.cancelTask(boostTask, true);
            boostTask = new BoostTask();
            boostTask.executeOnExecutor(ThreadManager.getInstance().getCachedExecutor(), mode);
        }
    }

    // Inner class BoostTask
    class BoostTask extends AsyncTask<Integer, String, Long> {
        private int mode;
        private int percentAfter;
        /**
         * Number of processes killed; onBoostDone uses it to top the bubbles up to five.
         */
        private int killedCount = 0;

        @Override
        protected Long doInBackground(Integer... values) {
            return doBoost(values);
        }

        @Override
        protected void onPostExecute(Long result) {
            onBoostDone(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onBoostProgress(values);
        }

        /**
         * Runs off the UI thread. It kills each checked item through
         * ActivityManager.killBackgroundProcesses by package name and returns the sum of their
         * sizes. In cooldown mode it also pauses between kills and reads the memory percent at the
         * end.
         */
        protected Long doBoost(Integer... values) {
            mode = values[0];

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            AppCategory group = listAdapter.findAppGroup();
            PrefsManager.getInstance(getApplicationContext()).isGrantRootPermission();
            long result = 0;
            long delay = SCANNING_DELAY;

            if (group != null) {
                // spread the kills over about 5 seconds, at most 200 ms per process
                long sleep;
                // With no checked items the pause is 200 ms. Otherwise it is 5000 / count, and it
                // is used only when below 200: 10 checked gives 500, so delay stays 200, while 50
                // checked gives 100.
                if (group.count == 0) {
                    sleep = SCANNING_DELAY;
                } else {
                    sleep = DELAY_CAP / group.count;
                }
                if (sleep < SCANNING_DELAY) {
                    delay = sleep;
                }

                for (AppItem2 item : group.items) {
                    if (item.checked) {
                        am.killBackgroundProcesses(item.name);
                        result = result + item.size;

                        // Each name produces one onProgressUpdate call, which becomes one bubble
                        // in cooldown mode.
                        publishProgress(item.name);

                        killedCount++;

                        if (mode == 1) {
                            // cooldown is based on the delay, boost has no delay

                            try {
                                // Since cooldown covers the entire screen the killing of
                                // processes can be shown to the user from bottom to top
                                // rather than on top of each other.
                                Thread.sleep(delay);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            if (mode == 1) {
                // Read after the kills so the result can show the drop from percentBefore.
                percentAfter = DisplayUtils.getMemoryPercent(getApplicationContext());
            }

            return Long.valueOf(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread; in cooldown mode it spawns one bubble per killed process, and
         * boost mode ignores progress.
         */
        protected void onBoostProgress(String... values) {
            super.onProgressUpdate(values);

            if (mode == 1) {
                // cooldown
                cooldownAnimation.spawnBubble();
            }
        }

        /**
         * Cooldown tops the bubbles up to five, then opens result type 2 with the percent drop and
         * finishes. Boost plays the rocket animation and, 1200 ms later, opens result type 0 with
         * the freed bytes. The last argument is false when the screen was opened from a
         * notification.
         */
        protected void onBoostDone(final Long result) {
            super.onPostExecute(result);

            if (mode == 1) {
                int left = 0;

                // show the remaining bubbles depending on how many were killed
                if (killedCount < 5) {
                    // For example, 2 kills leave 3 bubbles, posted at 0, 200 and 400 ms; 5 or more
                    // kills leave none.
                    left = 5 - killedCount;
                }

                for (int i = 0; i < left; i++) {
                    // spawn next bubble at 200 ms intervals
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cooldownAnimation.spawnBubble();
                        }
                    }, i * 200);
                }

                // hide bubble container and display the results of the cooldown
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after 600 + (left + 1) * 200 ms; with 3 leftover bubbles that is
                        // 1400 ms, after the last bubble at 400 ms.
                        mLayoutAnimCooldown.setVisibility(View.GONE);

                        // Points of memory percent freed; for example, 72 before and 65 after
                        // gives "7".
                        String data = String.valueOf(percentBefore - percentAfter);
                        BoostResultActivity.start(MemoryBoostActivity.this,
                                2,
                                data,
                                !fromCpuNotification && !fromNotification);
                        finish();
                    }
                }, RESULT_DISPLAY_DELAY + ((left + 1) * 200));
            } else {
                // boost
                boostAnimation.start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutAnimBoost.setVisibility(View.GONE);

                        String data = String.valueOf(result);
                        BoostResultActivity.start(MemoryBoostActivity.this,
                                0,
                                data,
                                !fromCpuNotification && !fromNotification);
                        finish();
                    }
                }, 1200);
            }
        }
    }

    /**
     * Dispatches DataCenter events by number. 4 ends a SuperManager run, 17 merges partial scan
     * results, 9 installs the finished scan, 8 replaces the group and refreshes the header, and 33
     * closes the ad dialog.
     */
    @Override
    public void onEvent(int event, long param, Object data) {
        ArrayList<AppItem2> result = null;
        AppCategory group;


        switch (event) {
            case 4:
                // super speed finished
                if (superManager != null && data != null) {
                    // Stops SuperManager monitoring, closes the accessibility settings and sums
                    // the sizes of the items it reports as killed; the result screen opens 400 ms
                    // later.
                    superManager.pauseMonitoring();
                    SuperManager.closeAccessibilitySettings(this);
                    long size = 0;
                    ArrayList<AppItem2> selectedItems = superManager.getKilledItems();
                    for (int i = 0; selectedItems != null && i < selectedItems.size(); i++) {
                        size += selectedItems.get(i).size;
                    }

                    final String sizeText = String.valueOf(size);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A repeated event will not open a second result screen, but finish
                            // still runs each time.
                            if (!resultShown) {
                                resultShown = true;

                                BoostResultActivity.start(MemoryBoostActivity.this,
                                        0,
                                        sizeText,
                                        true);
                            }

                            finish();
                        }
                    }, 400);


                }
                break;
            case 17:
                // merge the scanned processes that are neither ignored nor listed yet
                if (processScanner != null) {
                    result = processScanner.getResults();
                    ArrayList<IgnoreItem> ignoreApps = IgnoreItem.queryAll(this); // LoadAll Ignored Items here;
                    group = listAdapter.findAppGroup();
                    // A result is added only if its name is in neither the ignore list nor the
                    // group, so repeated events add no duplicates.
                    for (int i = 0; result != null && i < result.size(); i++) {
                        // check if process is not ignored as per query
                        if (!isIgnored(ignoreApps, result.get(i).name)) {

                            if (!containsProcess(group.items, result.get(i).name)) {
                                group.items.add(result.get(i));
                            }

                        }
                    }

                    // Collections.sort is stable, so checked items move to the front while each
                    // half keeps its earlier order.
                    Collections.sort(group.items, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareProcesses((AppItem2) o1, (AppItem2) o2);
                        }

                        public int compareProcesses(AppItem2 p1, AppItem2 p2) {
                            return p1.checked == p2.checked ? 0 : (p1.checked ? -1 : +1);
                        }
                    });
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case 9:
                // scan finished: show the list and hide the loading progress
                scanning = false;
                mIvBoost.setVisibility(View.VISIBLE);
                // data is the finished AppCategory; it becomes the adapter's group before it is
                // sorted.
                group = (AppCategory) data;
                listAdapter.replaceGroup(group);
                Collections.sort(group.items, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareProcesses((AppItem2) o1, (AppItem2) o2);
                    }

                    public int compareProcesses(AppItem2 p1, AppItem2 p2) {
                        return p1.checked == p2.checked ? 0 : (p1.checked ? -1 : +1);
                    }
                });
                // Baseline for the cooldown result, which subtracts the percent read after
                // killing.
                percentBefore = DisplayUtils.getMemoryPercent(this);
                listAdapter.setMemoryProgress(percentBefore);
                listAdapter.notifyDataSetChanged();

                // display child node
                listAdapter.setHideGroupCheck(false); // do not hide the checkbox of group processes

                int groupCount = listAdapter.getGroupCount();

                // expand all groups by default
                for (int i = 0; i < groupCount; i++) {
                    mListView.expandGroup(i);
                }

                mListView.expandGroup(1);

                progressAnimator.cancel();
                mProgressLayout.setVisibility(View.GONE);

                // called from Notification Shortcut Buttons
                if (fromNotification) {
                    // perform BOOST device
                    startBoost();
                }


                // If both flags are set, the boost starts first and the cooldown a second later
                // finds running already set, so no second task starts.
                if (fromCpuNotification) {

                    // perform COOLDOWN of the system, delayed by 1 second
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCooldown();
                        }
                    }, 1000);
                }


                break;
            case 8:
                // Replaces the group outside the scan flow, refreshes the header and expands the
                // first group.
                group = (AppCategory) data;
                listAdapter.replaceGroup(group);
                updateHeader();
                mListView.expandGroup(0);
                break;
            case 33:
                // Closing here also fires the dismiss listener, which clears AdManager's ad view.
                if (adDialog != null && adDialog.isShowing()) {
                    adDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Linear search by name; a null list counts as not found.
     */
    public boolean containsProcess(ArrayList<AppItem2> list, String packageName) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).name.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same linear check against the package names in the ignore list; a null list means
     * nothing is ignored.
     */
    public boolean isIgnored(ArrayList<IgnoreItem> ignoredItems, String packageName) {
        for (int i = 0; ignoredItems != null && i < ignoredItems.size(); i++) {
            if (ignoredItems.get(i).pkgName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marks scanning, stops any earlier scan so two do not overlap, shows the spinner and starts
     * the scanner; results come back as events 17 and 9.
     */
    private void startScan() {
        scanning = true;
        processScanner.stopScan();

        mProgressLayout.setVisibility(View.VISIBLE);
        progressAnimator.start();
        processScanner.startScan();
    }
}
