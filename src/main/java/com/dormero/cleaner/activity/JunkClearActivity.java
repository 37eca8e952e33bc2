/*
 * Shows junk found on the device in an expandable list, lets the user tick entries, and runs the
 * clean through the JunkManager singleton. onCreate builds the adapter, starts the cloud fetch and
 * calls requestScan, which runs the DB load once storage reading is allowed. When that load ends,
 * mScanListener calls startScanWithPermissions, which starts the scan after the needed permissions
 * are granted. Progress arrives in onEvent from DataCenter and is passed to mHandler, which
 * refreshes the adapter groups and the toolbar summary. A tap on the clear icon starts the clean
 * 1.5 s later, and event 16 opens the result screen and finishes; mDestroyed and releaseResources
 * keep late callbacks away from views.
 */
package com.dormero.cleaner.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velbevex.ahmad.widget.CollapsingToolbarLayout;
import com.dormero.cleaner.adapter.JunkListAdapter;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.JunkCategory;
import com.dormero.cleaner.bean.JunkGroup;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.manager.DialogHelper;
import com.dormero.cleaner.manager.JunkManager;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.view.AnimatedExpandableListView;
import com.rushos.booster.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the list's child and group click listener and as a DataCenter listener, registered in
 * onCreate and unregistered in onDestroy.
 */
public class JunkClearActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, DataCenterListener {

    @BindView(R.id.dc)
    AnimatedExpandableListView mListView;
    @BindView(R.id.d_)
    CollapsingToolbarLayout mToolBarLayout;
    @BindView(R.id.db)
    TextView mTvSelectedInfo;
    @BindView(R.id.de)
    ImageView mIvClear;
    @BindView(R.id.d8)
    ViewGroup mRootView;
    @BindView(R.id.da)
    ProgressBar mProgressBar;

    private JunkListAdapter mAdapter;
    /**
     * Used only to post the delayed clean-start and finish runnables, so releaseResources can drop
     * both with one removeCallbacksAndMessages(null).
     */
    private ClearHandler mClearHandler;
    /**
     * Shows the progress dialog during a clean and the state message when a permission is denied.
     */
    private DialogHelper mToastManager;
    /**
     * True from startClean until event 16 arrives; while set, taps on the clear icon are ignored.
     */
    private boolean mCleaning = false;
    /**
     * Holds the scan flag while the code 1 permission request is open, so
     * onRequestPermissionsResult can retry the scan with it.
     */
    private boolean mPendingScan = false;
    private boolean mPendingStart = false;
    /**
     * Set when the user leaves by back or up; each view-touching callback checks it together with
     * isFinishing().
     */
    private boolean mDestroyed = false;
    /**
     * 扫描垃圾的监听.
     */
    JunkManager.JunkLoadListener mScanListener = new JunkManager.JunkLoadListener() {
        @Override
        public void onLoadStart() {
            // Refreshes the size summary and the bottom text as soon as the DB load begins.
            if (!isFinishing() && !mDestroyed) {
                updateSummary(true);
            }
        }

        @Override
        public void onLoadFinished(Integer junkCount) {
            if (!isFinishing() && !mDestroyed) {
                // A positive count shows the clear icon at once; the scan is started either way,
                // with true only when junkCount > 0, so 3 passes true and 0 passes false.
                if (junkCount > 0) {
                    updateSummary(true);
                    mIvClear.setVisibility(View.VISIBLE);
                }
                startScanWithPermissions(junkCount > 0 ? true : false);
            }
        }
    };

    /**
     * Created with the activity on the main thread, so events 24, 32 and 25 forwarded from onEvent
     * update the list there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 is onEvent's arg cast to int and is used as the bar percentage; arr[0] is
                // the current file path, and a null or empty path skips the progress text.
                case 24:
                    if (!isFinishing() && !mDestroyed) {
                        Object[] arr = (Object[]) msg.obj;
                        String file = (String) arr[0];
                        if (null != file && file.length() > 0) {
                            updateProgress(msg.arg1, file);
                        }
                        // arr[1], arr[2] and arr[3] are handed to the adapter in this order, so
                        // the sender must keep the same slots.
                        JunkCategory systemCache = (JunkCategory) arr[1];
                        JunkCategory thumbnail = (JunkCategory) arr[2];
                        JunkCategory advertisement = (JunkCategory) arr[3];
                        mAdapter.updateGroups(systemCache, thumbnail, advertisement);
                        updateSummary(false);
                    }
                    break;
                // Same group refresh as 24, without progress or a file name; arr[0] is not read.
                case 32:
                    if (!isFinishing() && !mDestroyed) {
                        Object[] arr = (Object[]) msg.obj;
                        JunkCategory systemCache = (JunkCategory) arr[1];
                        JunkCategory thumbnail = (JunkCategory) arr[2];
                        JunkCategory advertisement = (JunkCategory) arr[3];
                        mAdapter.updateGroups(systemCache, thumbnail, advertisement);
                        updateSummary(false);
                    }
                    break;
                // Ends the scanning display: shows the clear icon, resets the bar to 0, rewrites
                // the bottom text and turns off the adapter's loading rows.
                case 25:
                    if (!isFinishing() && !mDestroyed) {
                        mIvClear.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(0);
                        updateSummary(true);
                        mAdapter.setShowLoading(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the screen from any Context with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JunkClearActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create, since it is only set when leaving.
        mDestroyed = false;
        setStatusBarColor(getResources().getColor(R.color.bn));
        setContentView(R.layout.a6);

        Toolbar toolbar = (Toolbar) findViewById(R.id.cq);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mClearHandler = new ClearHandler();
        mToastManager = new DialogHelper(JunkClearActivity.this);
        mToolBarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);
        mAdapter = new JunkListAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);
        // First summary, taken from whatever groups the new adapter holds before any scan data
        // arrives.
        updateSummary(true);

        // 开始检查垃圾. The cloud rules are fetched alongside and cached for the scans.
        JunkManager.getInstance().startCloudFetch(getApplicationContext());
        // Either starts the DB load now or first asks for storage reading under code 3.
        requestScan();

        DataCenter.register(this);

        // On API 23 and up, asks for CLEAR_APP_CACHE under request code 2 when the package does
        // not hold it.
        if (DisplayUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (getPackageManager().checkPermission(Manifest.permission.CLEAR_APP_CACHE, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(JunkClearActivity.this, new String[]{Manifest.permission.CLEAR_APP_CACHE}, 2);
            }
        }

        // Expands every group once; because onGroupClick consumes all taps, they stay expanded.
        final int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("JunkClean");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marked before releasing, so queued handler messages and listener calls that run
        // afterwards skip view updates.
        mDestroyed = true;
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseResources can run a second time here after back; its null checks make the second
        // pass skip the adapter and list.
        DataCenter.unregister(this);
        releaseResources();
    }

    /**
     * Leaves mAdapter and mListView null, so later code must check mDestroyed or null first. Also
     * drops the delayed runnables, and stops cleaning and the DB load in JunkManager.
     */
    private void releaseResources() {
        // Drops pending clean-start and finish runnables so they do not run after the screen is
        // left.
        mClearHandler.removeCallbacksAndMessages(null);
        if (mAdapter != null) {
            mAdapter.runGc();
        }
        mAdapter = null;
        if (mListView != null) {
            mListView.setOnChildClickListener(null);
            mListView.setOnGroupClickListener(null);
            mListView = null;
        }
        mScanListener = null;
        // Stops any clean and DB load still running in the shared JunkManager.
        JunkManager.getInstance().stopClean();
        JunkManager.getInstance().stopDbLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up releases at once and finishes, the other known item opens the ignore list, and
        // anything else goes to the base class.
        boolean handled = true;
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            mDestroyed = true;
            releaseResources();
            finish();
        } else if (id == R.id.jw) {
            IgnoreListActivity.start(JunkClearActivity.this);
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @OnClick(R.id.de)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.de:
                // Only when no clean is running: preloads the ad, shows the dialog, and schedules
                // startClean 1.5 s later on mClearHandler.
                if (!mCleaning) {
                    AdManager.getInstance().loadFloatingNativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
                    mToastManager.showDialogFromResource(R.string.aw, true);
                    mClearHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startClean();
                        }
                    }, 1500);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        JunkCategory category = mAdapter.getGroupInfo(groupPosition);
        JunkGroup group = mAdapter.getChildInfo(groupPosition, childPosition);
        if (category != null && group != null) {
            // Toggles the child and keeps its category in step: selectedCount moves by one and
            // count by the child's size, so checking a child of size 2048 raises count by 2048.
            if (group.checked) {
                group.checked = false;
                category.selectedCount--;
                category.count -= group.size;
            } else {
                group.checked = true;
                category.selectedCount++;
                category.count += group.size;
            }
            mAdapter.notifyDataSetChanged();
            updateSummary(true);
        }
        // The click is consumed even when either lookup returns null.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consuming every group tap keeps the groups as expanded in onCreate.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the scan request: on grant the scan retries with the saved mPendingScan, on
        // denial a message is shown and the screen stays.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanWithPermissions(mPendingScan);
            } else {
                mToastManager.notifyAppState(R.string.b8);
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        } else if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestScan();
            } else {
                mToastManager.notifyAppState(R.string.b8);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the bar, shows only the file's name rather than its path, and refreshes sizes with
     * update false so the name stays in the bottom text.
     */
    private void updateProgress(int percent, String filePath) {
        mProgressBar.setProgress(percent);
        File file = new File(filePath);
        mTvSelectedInfo.setText(file.getName());
        updateSummary(false);
    }

    /**
     * Sums size and count over all adapter groups; size goes to the toolbar subtitle with a unit,
     * and count reaches the bottom text only when update is true.
     */
    public void updateSummary(boolean update) {
        long totalSize = 0;
        long totalCount = 0;

        // Skipped entirely once releaseResources has cleared the adapter.
        if (mAdapter != null) {
            ArrayList<JunkCategory> groups = mAdapter.getGroups();
            if (null != groups && groups.size() > 0) {
                totalSize = 0;
                totalCount = 0;
                for (JunkCategory e : groups) {
                    totalSize += e.size;
                    totalCount += e.count;
                }
            }

            String formatSize = DisplayUtils.formatSize(totalSize);
            // count is formatted as a file size because onChildClick adds child sizes to it.
            String countSize = Formatter.formatFileSize(JunkClearActivity.this, totalCount);
            String sizeText = "B";
            // Picks the unit from binary thresholds of 1 TiB, 1 GiB, 1 MiB and 1 KiB, cutting the
            // last two characters of formatSize, or one below 1 KiB; 5,242,880 is at least
            // 1,048,576 but under 1,073,741,824, so it gets MB.
            if (totalSize >= 0x10000000000L) {
                formatSize = formatSize.substring(0, formatSize.length() - 2);
                sizeText = "TB";
            } else if (totalSize >= 0x40000000) {
                formatSize = formatSize.substring(0, formatSize.length() - 2);
                sizeText = "GB";
            } else if (totalSize >= 0x100000) {
                formatSize = formatSize.substring(0, formatSize.length() - 2);
                sizeText = "MB";
            } else if (totalSize >= 0x400) {
                formatSize = formatSize.substring(0, formatSize.length() - 2);
                sizeText = "KB";
            } else {
                formatSize = formatSize.substring(0, formatSize.length() - 1);
            }
            mToolBarLayout.setSubtitle(DisplayUtils.formatNumber(formatSize));
            mToolBarLayout.setSubTitleUnit(sizeText);
            mToolBarLayout.setMessageTitle("    " + getString(R.string.bg));
            if (update) {
                // 更新底部信息.
                mTvSelectedInfo.setText(getString(R.string.d1, countSize));
            }
        }
    }

    /**
     * 开始清理.
     */
    private void startClean() {
        // The scan is stopped first so it does not run alongside the clean; the adapter is passed
        // with its current check state.
        JunkManager.getInstance().stopScan();
        mCleaning = true;
        JunkManager.getInstance().startClean(JunkClearActivity.this, mAdapter);
        EventTracker.getInstance(this).trackButtonClick("BtnJunkClean");
    }

    /**
     * On API 23 and up without storage reading, asks under code 3 and skips the load, which
     * onRequestPermissionsResult retries on grant; below 23, canRead stays true and the load
     * starts at once.
     */
    private void requestScan() {
        PackageManager pm = getPackageManager();
        boolean canRead = true;
        if (DisplayUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            canRead = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (!canRead) {
                ActivityCompat.requestPermissions(JunkClearActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }
        if (canRead) {
            JunkManager.getInstance().startDbLoad(JunkClearActivity.this, mAdapter, mScanListener);
        }
    }

    /**
     * 开始扫描.
     */
    private void startScanWithPermissions(boolean pendingScan) {
        // Below API 23 these permissions are granted at install, so the scan starts directly.
        if (DisplayUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
            boolean canRead = true;
            boolean canPkgSizeRead = true;
            PackageManager pm = getPackageManager();
            canRead = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            canPkgSizeRead = pm.checkPermission(Manifest.permission.GET_PACKAGE_SIZE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            // Asks only for what is missing: both by default, or just the one not held, so storage
            // granted but package size denied asks only for GET_PACKAGE_SIZE.
            if (!canRead || !canPkgSizeRead) {
                mPendingScan = pendingScan;
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_PACKAGE_SIZE};
                if (canRead == true && canPkgSizeRead == false) {
                    permissions = new String[]{Manifest.permission.GET_PACKAGE_SIZE};
                } else if (canRead == false && canPkgSizeRead == true) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                ActivityCompat.requestPermissions(JunkClearActivity.this, permissions, 1);
                return;
            }
        }
        // start scan
        JunkManager.getInstance().startScan(getApplicationContext(), pendingScan);
    }

    @Override
    public void onEvent(int event, long arg, Object data) {
        // Events 24, 32 and 25 go through mHandler, so 25 comes after the progress events queued
        // before it; event 16 touches views directly inside this call.
        switch (event) {
            case 32:
            case 24:
            case 25:
                Message m = mHandler.obtainMessage();
                m.what = event;
                // arg is narrowed to int for arg1, which case 24 reads as a percentage.
                m.arg1 = (int) arg;
                m.obj = data;
                mHandler.sendMessage(m);
                break;
            case 16:
                // For event 16, data is the cleaned item count and arg is the amount cleaned,
                // which is stored in prefs and passed on as text.
                int count = (Integer) data;
                // Dialog, flag and saved amount are handled before the finishing check, so they
                // still apply after the user has left.
                mToastManager.hideDialog();
                mCleaning = false;
                PrefsManager.getInstance(getApplicationContext()).setBoostSaved(arg, true);
                if (isFinishing() || mDestroyed) {
                    break;
                }
                mAdapter.startCleaning();
                // Delay is 400 ms plus 100 ms per row, counting the visible rows but no more than
                // count: with rows 0 to 8 visible and 3 items, 400 + 300 = 700 ms.
                int sTotal = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                if (count <= sTotal) {
                    sTotal = count;
                }
                long finishDelay = 400 + sTotal * 100;
                mClearHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cleaned amount is passed on as plain decimal text; the result screen
                        // is opened before this one finishes.
                        String formatStr = String.valueOf(arg);
                        BoostResultActivity.start(JunkClearActivity.this,1, formatStr, false);
                        mCleaning = false;
                        finish();
                    }
                }, finishDelay);
                break;
            default:
                break;
        }
    }

    /**
     * Adds nothing to Handler; it only queues the delayed runnables so they can be cancelled
     * together.
     */
    class ClearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
