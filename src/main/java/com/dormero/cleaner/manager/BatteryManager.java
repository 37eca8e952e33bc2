/*
 * Builds the battery screen's app list and posts the low-battery notification. startScan runs scan
 * on a ThreadManager thread and posts the result back to the main thread as event 7, with the
 * count as arg. stopScan sets a flag that both ends the scan loop early and holds back that event.
 * The static onBatteryChanged stands apart: it reads the level extras of the intent and the stored
 * time of the last push.
 */
package com.dormero.cleaner.manager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.util.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the apps that use the battery: those running now and those used in the last day. Their
 * share of the day's foreground time is the drain ratio.
 */
public class BatteryManager {

    private static final int LOW_LEVEL = 20;
    private static final long PUSH_INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because stopScan writes it on one thread while the worker and the posted runnable
     * read it on others.
     */
    private volatile boolean cancelled = false;

    public BatteryManager(Context context) {
        this.context = context;
    }

    /** Scans off the main thread and sends event 7 with the list on the main thread. */
    public void startScan() {
        cancelled = false;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppItem> items = scan();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since stopScan may come after the scan
                        // has finished but before this runs.
                        if (!cancelled) {
                            DataCenter.sendEvent(7, items.size(), items);
                        }
                    }
                });
            }
        });
    }

    public void stopScan() {
        cancelled = true;
    }

    private ArrayList<AppItem> scan() {
        // Package name to foreground time in ms over the last day.
        HashMap<String, Long> usage = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // The daily buckets of the last 24 h are summed per package, since one package may
            // appear in several buckets.
            for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - AlarmManager.INTERVAL_DAY, now)) {
                Long time = usage.get(stats.getPackageName());
                usage.put(stats.getPackageName(), (time == null ? 0 : time) + stats.getTotalTimeInForeground());
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Packages with a running service but no recorded usage are added with 0 ms, so they still
        // appear, with ratio 0.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (!usage.containsKey(service.service.getPackageName())) {
                usage.put(service.service.getPackageName(), 0L);
            }
        }
        long total = 0;
        for (long time : usage.values()) {
            total += time;
        }
        ArrayList<IgnoreItem> ignored = IgnoreItem.queryAll(context);
        ArrayList<AppItem> items = new ArrayList<>();
        for (Map.Entry<String, Long> entry : usage.entrySet()) {
            if (cancelled) {
                break;
            }
            String pkg = entry.getKey();
            // This app and system apps that were never updated are dropped after total was summed,
            // so their time still counts in the denominator and the shown ratios can add up to
            // less than 100.
            if (pkg.equals(context.getPackageName()) || isSystemApp(pkg)) {
                continue;
            }
            long time = entry.getValue();
            // The second argument is the time in seconds, for example 90000 ms gives 90.0.
            AppItem item = new AppItem(pkg, time / 1000.0, 0);
            // Percent with one decimal, e.g. 1 h of 8 h gives 12.5.
            item.ratio = total > 0 ? Math.round(time * 1000.0 / total) / 10.0 : 0;
            // cacheSize is given the foreground time in ms.
            item.cacheSize = time;
            // Apps on the ignore list start unticked.
            item.selected = !ProcessCleaner.containsPackage(ignored, pkg);
            items.add(item);
        }
        Collections.sort(items);
        return items;
    }

    /** System apps that were never updated, and packages that are gone, are not offered. */
    private boolean isSystemApp(String pkg) {
        try {
            int flags = context.getPackageManager().getApplicationInfo(pkg, 0).flags;
            return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /** Posts the low-battery notification at 20% or less while unplugged, at most every 3 hours. */
    public static void onBatteryChanged(Intent intent, Context context) {
        // Level as a percent: level 15 on scale 50 gives 30. A missing level gives 0 and so counts
        // as low.
        int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
        boolean plugged = intent.getIntExtra("plugged", 0) != 0;
        PrefsManager prefs = PrefsManager.getInstance(context);
        long now = System.currentTimeMillis();
        // The 3 h gap is measured from the last push; for example, a push at 10:00 allows the next
        // one from 13:00.
        if (level <= LOW_LEVEL && !plugged && now - prefs.getBatteryPushTime() >= PUSH_INTERVAL) {
            // The time is saved before notifying, so a burst of broadcasts inside the gap posts
            // only once.
            prefs.setBatteryPushTime(now);
            NotificationHelper.getInstance(context).showBatteryNotification(level);
        }
    }
}
