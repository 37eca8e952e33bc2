/*
 * Steps through a list of apps by opening the system app-details page of each in turn. An
 * accessibility service is switched on for the run, and floating windows show progress.
 * enableAccessibility starts the run and may first open the notification-access and usage-access
 * settings, each with a timeout, before opening the first app. A check repeating every 800 ms then
 * advances whenever the index stayed the same for one period: it closes the current page, records
 * the item as killed and updates the window. After the last item, stopMonitoring reports the
 * killed list and tears everything down. All runnables share one Handler, the running flag and the
 * two index fields.
 */
package com.dormero.cleaner.manager;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.dormero.cleaner.App;
import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.service.NotificationMonitorService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SuperManager
{
    private final String tag = "SuperManager";
    /**
     * Request code used for every app-details page, so nextRunnable can close the current page
     * with finishActivity.
     */
    private final int requestCode = 1024;
    public static enum TYPE {
        memory,battery }

    /**
     * In memory mode this holds only the items marked checked. batteryItems holds the caller's
     * list as given.
     */
    private ArrayList<AppItem2> memoryItems = new ArrayList<AppItem2>();
    private ArrayList<AppItem> batteryItems = new ArrayList<AppItem>();
    private WeakReference<Activity> activityRef = null;
    /**
     * Index of the app whose page is open. Only nextRunnable advances it, and checkRunnable
     * compares it with lastIndex to detect a stall.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;
    /**
     * Gates openAppDetails and the re-posting of checkRunnable. enableAccessibility sets it, and
     * stop and pause clear it.
     */
    private boolean running = false;
    private Handler handler = new Handler();

    private TYPE type = TYPE.memory;

    /**
     * Uses request code 32, which closeAccessibilitySettings passes to finishActivity to dismiss
     * the same screen.
     */
    public static void openAccessibilitySettings(Activity activity)
    {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(intent, 32);
    }

    public static void closeAccessibilitySettings(Activity activity)
    {
        activity.finishActivity(32);
    }


    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        handler.removeCallbacks(nextRunnable);
        handler.removeCallbacks(checkRunnable);
    }
    
    /**
     * Ends the run: cancels every pending runnable, reports event 4 with the killed items, hides
     * both floating windows and turns the service switch off. Items not yet reached are left out
     * of the report.
     */
    public void stopMonitoring()
    {
        running = false;

        handler.removeCallbacks(nextRunnable);
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(usageTimeoutRunnable);
        handler.removeCallbacks(notificationTimeoutRunnable);

        DataCenter.sendEvent(4, 0L, killedItems);
        FloatWindowManager.getInstance().dismissSuperWindow();
        FloatWindowManager.getInstance().dismissBatteryWindow();

        if (activityRef != null)
        {
            BoosterAccessibilityService.sendSwitchState(activityRef.get(), false);
        }
    }
    
    /**
     * Like stopMonitoring, but it keeps the windows, the service switch and the index, and sends
     * no event. openAppDetails stays blocked until enableAccessibility sets running again.
     */
    public void pauseMonitoring()
    {
        running = false;

        handler.removeCallbacks(nextRunnable);
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(usageTimeoutRunnable);
        handler.removeCallbacks(notificationTimeoutRunnable);
    }

    public ArrayList getKilledItems()
    {
        return killedItems;
    }

    /**
     * Items whose details page nextRunnable has left, in the order visited. The list is raw
     * because it holds AppItem2 or AppItem depending on type.
     */
    private ArrayList killedItems = new ArrayList();

    /**
     * In memory mode the list must hold AppItem2 elements, and only checked ones are kept; a null
     * list yields none. In battery mode the list is stored as it is.
     */
    public SuperManager(Activity activity, ArrayList items, TYPE type)
    {
        activityRef = new WeakReference<Activity>(activity);
        this.type = type;

        if (type == TYPE.memory)
        {
            for (int i=0; items != null && i<items.size(); i++)
            {
                if (((AppItem2) items.get(i)).checked)
                {
                    memoryItems.add((AppItem2) items.get(i));
                }
            }
        }

        if (type == TYPE.battery)
        {
            batteryItems = items;
        }
    }


    /**
     * Resets lastIndex and shows the floating window for the mode, passing this so the window can
     * drive the next steps. Memory mode reads the icon of the first item, so at least one checked
     * item is required.
     */
    public void startScan()
    {
        lastIndex = 0;

        if (type == TYPE.memory)
        {
            FloatWindowManager.getInstance().showSuperWindowDetailed(App.getInstance(), memoryItems.get(0).icon, memoryItems.size(), this);
        }
        else
        {
            FloatWindowManager.getInstance().showBatteryWindow(App.getInstance(), batteryItems, this);
        }
    }

    /**
     * Acts only while no app has been advanced past, so a late usage-access timeout does nothing
     * once the run is under way.
     */
    public void startFirstItem()
    {
        if (currentIndex == 0)
        {
            handler.postDelayed(checkRunnable, checkIntervalMs);
            lastIndex = 0;

            if (type == TYPE.memory)
            {
                openAppDetails(activityRef, memoryItems.get(currentIndex).name);
            }
            else
            {
                openAppDetails(activityRef, batteryItems.get(currentIndex).packageName);
            }
        }
    }

    /**
     * Broadcasts which settings screen is about to show, with mSet true: true marks notification
     * access and false marks usage access. openAppDetails later sends mSet false.
     */
    public void setBoosterState(boolean show)
    {
        Intent intent = new Intent("booster.action.state");

        if (show)
        {
            intent.putExtra("mIsOpenNotification", true);
        }
        else
        {
            intent.putExtra("mIsOpenUsage", true);
        }

        intent.putExtra("mSet", true);
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * If the system offers the usage-access screen and access is missing, opens it and waits up to
     * usageAccessTimeoutMs (10 s) before calling startFirstItem. Otherwise it starts the check
     * loop and opens the app at currentIndex straight away.
     */
    public void checkUsageAccess()
    {
        boolean usageAccessShown = false;

        if (canOpenUsageAccessSettings(App.getInstance()) && !hasUsageAccess(App.getInstance()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activityRef.get() != null)
            {
                setBoosterState(false);
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activityRef.get().startActivity(intent);
                usageAccessShown = true;
                handler.postDelayed(usageTimeoutRunnable, usageAccessTimeoutMs);
            }
        }

        if (!usageAccessShown)
        {
            handler.postDelayed(checkRunnable, checkIntervalMs);
            lastIndex = 0;

            if (type == TYPE.memory)
            {
                openAppDetails(activityRef, memoryItems.get(currentIndex).name);
            }
            else
            {
                openAppDetails(activityRef, batteryItems.get(currentIndex).packageName);
            }

        }
    }


    
    /**
     * Entry point of a run. It sets running first so that openAppDetails is allowed. On API 18+
     * with notification access missing, it asks for that access and moves on to checkUsageAccess
     * after autoChooseTimeoutMs (2.5 s); otherwise it goes to checkUsageAccess at once.
     */
    public void enableAccessibility()
    {
        running = true;
        BoosterAccessibilityService.sendSwitchState(App.getInstance(), true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !NotificationMonitorService.isListenerEnabled(App.getInstance()))
        {
            setBoosterState(true);

            if (activityRef.get() != null)
            {
                NotificationMonitorService.openNotificationAccessSettings(activityRef.get());
            }

            // This step continues on the timer alone, whether or not access was granted in the
            // meantime.
            handler.postDelayed(notificationTimeoutRunnable, autoChooseTimeoutMs);
        }
        else
        {
            checkUsageAccess();
        }
    }

    private final long checkIntervalMs = 800L;
    private final int autoChooseTimeoutMs = 2500;
    private final int usageAccessTimeoutMs = 10000;

    // 若当前索引在一个检查周期内没有变化，则处理下一个应用
    private Runnable checkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Example: both indexes start at 0, so the first tick at 800 ms sees them equal and
            // advances to 1. The next tick sees 0 against 1 and only records 1, and the third tick
            // advances again. After the first app, each page therefore stays open about two
            // periods, 1600 ms.
            if (lastIndex == currentIndex)
            {
                handler.postDelayed(nextRunnable, 0);
            }
            else
            {
                lastIndex = currentIndex;
            }

            // Re-posts itself only while running, so stop or pause ends the loop even without
            // removeCallbacks.
            if (running)
            {
                handler.postDelayed(checkRunnable, checkIntervalMs);
            }
        }
    };

    
    private Runnable nextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Sends the usage-access state with mSet true before leaving the page. openAppDetails
            // then sends mSet false for the next one.
            setBoosterState(false);

            if (activityRef.get() != null)
            {
                // Closes the current details page through its request code, with no transition
                // animation.
                activityRef.get().finishActivity(requestCode);
                activityRef.get().overridePendingTransition(0, 0);
            }

            if (type == TYPE.memory)
            {
                // The bound check covers a post after the end of the list, where there is nothing
                // left to record.
                if (currentIndex < memoryItems.size())
                {
                    killedItems.add(memoryItems.get(currentIndex));
                }

                currentIndex++;

                if (currentIndex < memoryItems.size())
                {
                    // Progress is shown one-based, so index 2 is displayed as 3.
                    FloatWindowManager.getInstance().updateSuperProgress(memoryItems.get(currentIndex).icon, currentIndex + 1);
                    openAppDetails(activityRef, memoryItems.get(currentIndex).name);
                }
                else
                {
                    stopMonitoring();
                }
            }
            else
            {
                if (currentIndex < batteryItems.size())
                {
                    killedItems.add(batteryItems.get(currentIndex));
                }

                currentIndex++;

                if (currentIndex < batteryItems.size())
                {
                    FloatWindowManager.getInstance().setBatteryPage(currentIndex);
                    openAppDetails(activityRef, batteryItems.get(currentIndex).packageName);
                }
                else
                {
                    stopMonitoring();
                }
            }
        }
    };
    
    


    /**
     * Fires 10 s after the usage-access settings opened and starts the first app, whether or not
     * access was granted.
     */
    private Runnable usageTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startFirstItem();
        }
    };

    
    /**
     * Fires 2.5 s after the notification-access settings opened, closes that screen and moves on
     * to the usage-access step.
     */
    private Runnable notificationTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (activityRef.get() != null)
            {
                NotificationMonitorService.closeNotificationAccessSettings(activityRef.get());
            }

            checkUsageAccess();
        }
    };

    
    /**
     * Does nothing unless running. It collapses the status bar, broadcasts mSet false, then opens
     * the system details page for packageName with request code 1024 and no animation. A launch
     * failure is only logged, and the check loop later advances past that app.
     */
    public final void openAppDetails(WeakReference<Activity> activityRef, String packageName)
    {
        if (!running)
        {
            return;
        }

        if (activityRef.get() != null)
        {
            Activity activity = activityRef.get();
            NotificationHelper.collapseStatusBar(activity);
            Intent intent = new Intent("booster.action.state");
            intent.putExtra("mSet", false);
            App.getInstance().sendBroadcast(intent);

            Intent localIntent = new Intent();
            localIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // API 9 and later use the public details action with a package: URI. Older levels
            // address the settings activity directly, with an extra whose name differs on API 8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", packageName, null));
            }
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO)
            {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("pkg", packageName);
            }
            else
            {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName);
            }

            try
            {
                activity.startActivityForResult(localIntent, requestCode);
                activity.overridePendingTransition(0, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only on API 21+ when some activity resolves the usage-access settings action.
     */
    public static boolean canOpenUsageAccessSettings(Context context)
    {
        PackageManager pm = context.getPackageManager();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm.queryIntentActivities(new Intent(
                Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Treats access as granted below API 21 and when the query throws. Otherwise it returns false
     * when no usage stats come back for the span from time 0 to now.
     */
    public static boolean hasUsageAccess(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return true;
        }

        long time = System.currentTimeMillis();

        try
        {

            UsageStatsManager usageStatsManager = (UsageStatsManager) context
                    .getSystemService(Context.USAGE_STATS_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                return true;
            }

            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, 0, time);
            if ((queryUsageStats == null) || (queryUsageStats.isEmpty()))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }
}
