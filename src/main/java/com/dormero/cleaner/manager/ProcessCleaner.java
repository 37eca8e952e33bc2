/*
 * Scans running processes and services on a background task, turns each package that passes the
 * filters into an AppItem2 with icon, label and memory use, and gathers them into one AppCategory.
 * startScan hands a ScanTask to the cached executor. The task posts the growing category as
 * DataCenter event 8 after each accepted entry, and posts the final category as event 9. Packages
 * on the ignore list go into a separate list, which becomes getResults only if the scan was not
 * cancelled. With killBackground set, each checked package outside that list is also passed to
 * killBackgroundProcesses as it is found.
 */
package com.dormero.cleaner.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dormero.cleaner.App;
import com.dormero.cleaner.bean.AppCategory;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.bean.OptimizerConfig;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.process.AndroidAppProcess;
import com.dormero.cleaner.process.ProcessCpuTime;
import com.dormero.cleaner.process.ProcessScanner;
import com.dormero.cleaner.util.PackageUtil;
import com.dormero.cleaner.util.ThreadManager;
import com.rushos.booster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProcessCleaner {
    private boolean killBackground = false;
    private Context context;
    /**
     * Replaced as a whole by the list that each uncancelled scan builds; it holds only
     * ignore-listed packages, never the category items.
     */
    private ArrayList<AppItem2> results = new ArrayList<>();

    public ProcessCleaner(Context context, boolean killBackground) {
        this.context = context;
        this.killBackground = killBackground;
    }

    public ArrayList<AppItem2> getResults() {
        return results;
    }

    private ScanTask mScanTask;

    public void startScan() {
        // Any earlier scan is cancelled first so that only one task scans at a time. Each scan
        // fills its own list, which replaces results when the scan finishes.
        ThreadManager.cancelTask(mScanTask, true);
        mScanTask = new ScanTask();
        mScanTask.executeOnExecutor(ThreadManager.getInstance().getCachedExecutor(), new String[0]);
    }

    public boolean isScanning() {
        return ThreadManager.isTaskRunning(mScanTask);
    }

    public void stopScan() {
        ThreadManager.cancelTask(mScanTask, true);
    }

    /**
     * Protected packages are skipped entirely by scanProcesses: an empty name, this app's own
     * package, and anything in the config's groups or musicPackages.
     */
    public static boolean isProtected(OptimizerConfig config, String packageName) {
        return TextUtils.isEmpty(packageName)
                || App.getInstance().getPackageName().equals(packageName)
                || config.groups.contains(packageName)
                || config.musicPackages.contains(packageName);
    }


   /**
    * Gives the default checked state, so a package in nc1Packages starts unchecked and is neither
    * killed nor counted.
    */
   public static boolean isNotWhitelisted(OptimizerConfig config, String packageName) {
       return !config.nc1Packages.contains(packageName);
   }

    /**
     * Linear search by pkgName; a null list gives false.
     */
    public static boolean containsPackage(ArrayList<IgnoreItem> packages, String packageName) {
        if (packages != null) {
            for (IgnoreItem item : packages) {
                if (packageName.equals(item.pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Total PSS is in kilobytes and is scaled to bytes, so 20480 KB becomes 20971520. Any failure
     * yields 0, which makes scanProcesses drop a new item.
     */
    private long getProcessMemory(ActivityManager am, int pid) {
        long memory = 0;
        try {
            Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[]{pid});
            memory = info[0].getTotalPss() * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * Matches on item.name, which holds the package name. When the current entry is a service and
     * the item has no run time yet, the service's activeSince fills it in: elapsedRealtime 500000
     * ms and activeSince 200000 ms give 300000 ms.
     */
    private AppItem2 findItem(ArrayList<AppItem2> items, String name, Object o) {
        for (AppItem2 item : items) {
            if (item.name.equals(name)) {
                if (o instanceof ActivityManager.RunningServiceInfo && item.lastModified <= 0) {
                    ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) o;
                    item.lastModified = SystemClock.elapsedRealtime() - info.activeSince;
                }
                return item;
            }
        }
        return null;
    }

    /**
     * scanProcesses runs off the main thread, while progress and the final category are posted
     * from the main thread.
     */
    class ScanTask extends AsyncTask<String, AppCategory, AppCategory> {
        @Override
        protected AppCategory doInBackground(String... params) {
            return scanProcesses(params);
        }

        @Override
        protected void onProgressUpdate(AppCategory... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(AppCategory appCategory) {
            reportResult(appCategory);
        }

        protected void reportProgress(AppCategory... values) {
            super.onProgressUpdate(values);
            // Only the first value is sent, since publishProgress is always given the single
            // category.
            DataCenter.sendEvent(8, 0L, values[0]);
        }

        protected void reportResult(AppCategory values) {
            super.onPostExecute(values);
            DataCenter.sendEvent(9, 0L, values);
        }

        /**
         * The same AppCategory instance is published again and again as it grows, so listeners see
         * one shared object that keeps changing.
         */
        protected AppCategory scanProcesses(String... params) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getApplicationContext().getPackageManager();
            List applicationInfos;
            // Above Android M the list comes from ProcessScanner.listServiceProcesses, from
            // Lollipop through M from listProcesses, and below that from the system. The raw List
            // holds mixed element types.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                applicationInfos = ProcessScanner.listServiceProcesses(am);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                applicationInfos = ProcessScanner.listProcesses();
            } else {
                applicationInfos = am.getRunningAppProcesses();
            }

            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            // Services come after the processes, so a package is usually created from a process
            // entry, and a later service entry for it only adds run time or memory through
            // findItem.
            applicationInfos.addAll(serviceList);
            ArrayList<IgnoreItem> whitetList = IgnoreItem.queryAll(context.getApplicationContext());
            OptimizerConfig config = OptimizerConfig.getInstance();
            config.loadOptimizerConfig(context.getApplicationContext());
            AppCategory category = new AppCategory();
            category.type = 0;
            category.title = context.getString(R.string.dr);

            String processName = "";
            String packageName = "";
            // Pids whose memory has already gone into an item.
            HashSet<Integer> countedPids = new HashSet<>();

            // Shadows the field and collects ignore-listed items; it is assigned to the field only
            // at the end of the scan.
            ArrayList<AppItem2> results = new ArrayList<>();
            String homePackage = PackageUtil.getHomePackage(pm);
            String imePackage = PackageUtil.getInputMethodPackage();
            String smsPackage = PackageUtil.getSmsPackage(context);
            String mailPackage = PackageUtil.getMailPackage(context);
            String dialerPackage = PackageUtil.getDialerPackage(context);
            String settingsPackage = PackageUtil.getSettingsPackage(context);


            int size = applicationInfos.size();
            // isCancelled is checked before each entry, so stopScan ends the loop within one
            // entry.
            for (int i = 0; i < size && !isCancelled(); i++) {
                Object o = applicationInfos.get(i);
                int pid = 0;
                try {
                    if (o instanceof AndroidAppProcess) {
                        AndroidAppProcess appProcess = (AndroidAppProcess) o;
                        pid = appProcess.pid;
                        processName = appProcess.name;
                        packageName = appProcess.getPackageName();
                    } else if (o instanceof ActivityManager.RunningAppProcessInfo) {
                        ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) o;
                        processName = appProcess.processName;
                        pid = appProcess.pid;
                        packageName = appProcess.pkgList[0];
                    } else if (o instanceof ActivityManager.RunningServiceInfo) {
                        ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) o;
                        pid = service.pid;
                        // Without a component, the service's process name is used for both names.
                        if (service.service != null) {
                            packageName = service.service.getPackageName();
                            processName = service.service.getPackageName();
                        } else {
                            packageName = service.process;
                            processName = service.process;
                        }
                    }

                    //不优化 所有系统桌面，输入法，短信，邮件，拨号器，设置
                    if (processName.contains("system") || processName.contains("com.android") || packageName.equals("android")) {
                        continue;
                    }

                    if (isProtected(config, packageName)) {
                        continue;
                    }

                    if (homePackage.equals(packageName) || imePackage.equals(packageName) || smsPackage.equals(packageName)
                            || mailPackage.equals(packageName) || dialerPackage.equals(packageName) || settingsPackage.equals(packageName)) {
                        continue;
                    }

                    AppItem2 item = new AppItem2();
                    PackageInfo info = null;
                    try {
                        // For a name that is not an installed package, this throws. info then
                        // stays null, and the entry is only logged.
                        info = pm.getPackageInfo(packageName, 0);
                        // Packages whose shared user id is listed in criticalUids are skipped.
                        if (!TextUtils.isEmpty(info.sharedUserId) && config.criticalUids.contains(info.sharedUserId)) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppItem2 found = findItem(category.items, packageName, o);
                    if (found == null) {

                        if (info != null) {
                            item.name = info.packageName;
                            item.icon = info.applicationInfo.loadIcon(pm);
                            // item.packageName receives the visible label, not the package name.
                            item.packageName = info.applicationInfo.loadLabel(pm).toString();
                            item.size = getProcessMemory(am, pid);
                            // The pid is recorded even when its memory reads as 0.
                            countedPids.add(pid);
                            item.type = 0;
                            item.checked = isNotWhitelisted(config, item.name);
                            // An item whose memory could not be read is not listed anywhere.
                            if (item.size > 0) {
                                // Run time from the start time since boot; 0 when unknown, so
                                // a service entry can fill it in findItem.
                                long startTime = ProcessCpuTime.getUsageTime(pid);
                                item.lastModified = startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0;
                                // Ignore-listed packages go into results only; they are never
                                // killed or added to the count.
                                if (containsPackage(whitetList, packageName)) {
                                    results.add(item);
                                } else {
                                    category.items.add(item);
                                    if (killBackground && item.checked) {
                                        try {
                                            am.killBackgroundProcesses(item.name);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (item.checked) {
                                        // The category count includes only checked items.
                                        category.count++;
                                    }
                                }
                            }

                        } else {
                            Log.d("test", "processName:" + processName);
                        }

                    } else if (countedPids.add(pid)) {
                        // Another process of a listed package adds its memory; a pid that is
                        // listed again (as process and as service) is counted once.
                        found.size += getProcessMemory(am, pid);
                    }

                    // Progress is sent after every accepted entry, including those merged into an
                    // existing item.
                    publishProgress(category);

                } catch (Exception e) {
                    // A failure affects only this entry, and the scan goes on with the next one.
                    e.printStackTrace();
                }
            }
            // A cancelled scan leaves the previous results in place. AsyncTask does not call
            // onPostExecute after a cancel, so event 9 is not sent then.
            if (!isCancelled()) {
                ProcessCleaner.this.results = results;
            }
            return category;
        }
    }
}
