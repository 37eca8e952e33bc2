/*
 * Shows every installed app except this one and non-updated system apps, marking an app enabled
 * when its package name is in the quiet-notifications list stored in preferences. onCreate
 * registers with DataCenter, sets up the list with an empty adapter and starts LoadAppsTask on a
 * cached executor. The task builds the list off the main thread, and on the main thread sorts it
 * with enabled apps first and hands it to the adapter. DataCenter event 22 refreshes the adapter
 * and turns list scrolling on or off. onDestroy unregisters and passes the task to
 * ThreadManager.cancelTask.
 */
package com.dormero.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.adapter.NotificationSetAdapter;
import com.dormero.cleaner.bean.OptimizerConfig;
import com.dormero.cleaner.bean.OptionItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.util.ThreadManager;
import com.dormero.cleaner.view.CustomLinearLayoutManager;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class NotificationSetActivity extends BaseActivity implements DataCenterListener {

    @BindView(R.id.e9)
    RecyclerView mRecyclerView;
    private CustomLinearLayoutManager layoutManager;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationSetActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance(this).trackViewOpen("NotificationSetView");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events stop once the screen is gone.
        DataCenter.register(this);
        setContentView(R.layout.aa);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(CustomLinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        // The task starts before the adapter exists, but its onPostExecute runs on the main thread
        // only after onCreate has returned, so showApps finds the adapter set.
        loadTask = new LoadAppsTask();
        loadTask.executeOnExecutor(ThreadManager.getInstance().getCachedExecutor(), new Void[0]);
        // Starts with a null list; setAppList fills it once loading finishes.
        adapter = new NotificationSetAdapter(null, this);
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregister(this);

        // Passes the load task to ThreadManager.cancelTask, so a scan still running when the
        // screen is destroyed is cancelled there.
        ThreadManager.cancelTask(loadTask, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Only event type 22 is handled; any other type is ignored.
     */
    @Override
    public void onEvent(int type, long arg, Object obj) {
        switch (type) {
            case 22:
                adapter.refreshState();
                // The list scrolls only while quiet notifications are on, so the stored flag and
                // scrolling stay in step after each change.
                layoutManager.setScrollingEnabled(PrefsManager.getInstance(this).isQuietNotifications());
                break;
        }
    }
    /**
     * Declared here but assigned in onCreate; both fields stay null until then.
     */
    private LoadAppsTask loadTask = null;
    private NotificationSetAdapter adapter = null;

    /**
     * Raw AsyncTask: doInBackground runs loadInstalledApps on the executor thread and passes its
     * list to onPostExecute, which calls showApps on the main thread.
     */
    class LoadAppsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadInstalledApps((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            showApps((ArrayList<OptionItem>)s);
        }

        /**
         * Builds one OptionItem per kept package, with the app label as key and the package name
         * as value, and enabled set only when the package is in the comma-separated quiet list
         * from preferences.
         */
        protected ArrayList<OptionItem> loadInstalledApps(Void... param) {
            ArrayList<OptionItem> allApps = new ArrayList<OptionItem>();
            final PackageManager pm = getPackageManager();
            //get a list of installed apps.
            List<PackageInfo> packages =
                    pm.getInstalledPackages(0);
            String blackListString = PrefsManager.getInstance(NotificationSetActivity.this).getQuietNotificationsBackList();
            HashSet<String> blackListSet = NotificationMonitorService.parseCommaList(blackListString);
            collectApps();
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);
                // software is system or user
                boolean isSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0?true:false;
                boolean isUpdatedSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0?false:true;
                // A preinstalled app that has had an update carries both flags and is kept; one
                // that has never been updated has only FLAG_SYSTEM and is skipped.
                if(isSystem && !isUpdatedSystem) {
                    continue;
                }

                String packagename = p.packageName;
                // Leaves this app out of its own list.
                if (packagename.equals(getPackageName()))
                    continue;
                String appname = pm.getApplicationLabel(p.applicationInfo).toString();
                OptionItem item = new OptionItem();
                item.key = appname;
                item.value = packagename;
                item.enabled = false;
                if (blackListSet.contains(packagename))
                    item.enabled = true;

                allApps.add(item);
            }

            return allApps;
        }

        /**
         * Runs on the main thread with the list from loadInstalledApps.
         */
        protected void showApps(ArrayList<OptionItem> result) {
            super.onPostExecute(result);

            // Collections.sort is stable, so within the enabled and disabled groups the apps keep
            // the order the package manager gave.
            Collections.sort(result, new Comparator(){
                @Override
                public int compare(Object o1, Object o2) {
                    return compareApps((OptionItem) o1, (OptionItem) o2);
                }

                // enabled apps first
                public int compareApps(OptionItem n1, OptionItem n2) {
                    if (n1.enabled == n2.enabled) {
                        return 0;
                    }
                    // Example: n1 disabled and n2 enabled gives 1, so n1 sorts after n2; equal
                    // flags give 0 and keep their order.
                    return !n1.enabled ? 1 : -1;
                }
            });
            if (adapter != null) {
                adapter.setAppList(result);
            }
        }
    }

    /**
     * Loads OptimizerConfig for this context and returns its groups followed by its nc1Packages in
     * one untyped list.
     */
    public List collectApps(){
        List result = new ArrayList();
        OptimizerConfig config = OptimizerConfig.getInstance();
        config.loadOptimizerConfig(this);
        result.addAll(config.groups);
        result.addAll(config.nc1Packages);
        return result;
    }
}
