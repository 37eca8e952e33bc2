/*
 * IntentService that runs the app's background jobs one intent at a time on a worker thread.
 * Callers use the static helpers to start it with a string in the "action" extra, plus optional
 * extras such as the package name, and onHandleIntent dispatches on that string. The start action
 * schedules three repeating alarms; CommonReceiver forwards their broadcasts back here, giving a
 * periodic memory check, CPU-temperature check and update check. The update check asks
 * HttpController for the latest release, then either deletes stored installers or raises a
 * DataCenter event and an update notification.
 */
package com.dormero.cleaner.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dormero.cleaner.App;
import com.dormero.cleaner.activity.BoosterShortcutActivity;
import com.dormero.cleaner.activity.SuperShortActivity;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.net.HttpController;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.net.UpdateRegistry;
import com.dormero.cleaner.util.Const;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.FileUtil;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.io.File;
import java.util.ArrayList;

public class CommonService extends IntentService
{
    public static final String ACTION_12HOUR_ALARM = "com.dormero.cleaner.ACTION_12HOUR_ALARM";
    public static final String ACTION_TEN_MINUTES_ALARM = "com.dormero.cleaner.ACTION_TEN_MINUTES_ALARM";
    public static final String ACTION_PKG_ADDED = "pkgAdded";
    public static final String ACTION_PKG_UPDATED = "pkgUpdate";
    public static final String ACTION_PKG_DEL = "pkgDel";
    public static final String ACTION_CONNECTIVITY = "connectivity";
    public static final String ACTION_BOOT_COMPLETE = "bootComplete";
    private static final String ACTION_CPU_TEMP_CHECK = "com.dormero.cleaner.ACTION_CPU_TEMP_CHECK";
    public static final String ACTION_START = "start";

    private static final String ACTION = "action";
    public static final String PACKAGENAME = "packageName";
    /**
     * Set before an update request and cleared in its callback, so a twelve-hour alarm that
     * arrives on this instance while a request is pending starts no second request.
     */
    private boolean isUpdating = false;


    public CommonService()
    {
        super("CommonService");
    }

    public static void sendAction(Context context, String action)
    {
        // Null data means only the action extra is set.
        sendActionWithData(context, action, null);
    }

    public static void sendActionWithData(Context context, String action, Bundle data)
    {
        Intent intent = buildActionIntent(context, action, data);
        context.startService(intent);
    }

    public static Intent buildActionIntent(Context context, String action, Bundle data)
    {
        // The intent is explicit for this class, and the action travels as an extra rather than as
        // the intent's action. Because data is merged after it, a bundle key "action" would
        // replace the action.
        Intent intent = new Intent(context, CommonService.class);
        intent.putExtra(ACTION, action);
        if (data != null)
        {
            intent.putExtras(data);
        }
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String action = intent.getStringExtra(ACTION);
        Log.i("CommonService", "action=" + action);

        // This checks the intent's own action, not the extra. An "lock.auto.boost.action" intent
        // stores auto-clean from its "auto_clean" extra, defaulting to true when the extra is
        // absent, and skips every extra-based branch.
        if (intent.getAction() != null && intent.getAction().equals("lock.auto.boost.action"))
        {
            boolean isSet = intent.getBooleanExtra("auto_clean", true);
            PrefsManager.getInstance(this).setAutoClean(isSet);
        }
        else if (ACTION_BOOT_COMPLETE.equals(action))
        {

        }
        else if (ACTION_CONNECTIVITY.equals(action))
        {
            //检查网络
            if (NetworkStatus.getInstance().isNetworkConnected())
            {
                ArrayList<UpdateRegistry.UpdateListener> listeners = UpdateRegistry.getInstance().getListeners();
                if (listeners != null)
                {
                    for (int i = 0; i < listeners.size(); i++)
                    {
                        listeners.get(i).onNetworkAvailable();
                    }
                }
            }
        }
        else if (ACTION_START.equals(action))
        {
            // INTERVAL_DAY / 10 is 86,400,000 / 10 = 8,640,000 ms (144 minutes). The memory and
            // CPU alarms both use that period, with the first fire one period from now.
            setRepeatingAlarm(AlarmManager.INTERVAL_DAY / 10, ACTION_TEN_MINUTES_ALARM);
            setRepeatingAlarm(AlarmManager.INTERVAL_DAY / 10, ACTION_CPU_TEMP_CHECK);
            // INTERVAL_HALF_DAY is 43,200,000 ms.
            setRepeatingAlarm(AlarmManager.INTERVAL_HALF_DAY, ACTION_12HOUR_ALARM);//半天检查一次更新
            createShortcut();
        }
        else if (ACTION_TEN_MINUTES_ALARM.equals(action))
        {
            cleanIfDue();
        }else if (ACTION_CPU_TEMP_CHECK.equals(action)){
            checkCpuTemp();
        }
        else if (ACTION_12HOUR_ALARM.equals(action))
        {
            checkForUpdate();
        }
        else if (ACTION_PKG_ADDED.equals(action))
        {
            String pkgName = intent.getExtras().getString(PACKAGENAME);
        }
        else if (ACTION_PKG_UPDATED.equals(action))
        {

            String pkgName = intent.getExtras().getString(PACKAGENAME);
        }
        else if (ACTION_PKG_DEL.equals(action))
        {

            String pkgName = intent.getExtras().getString(PACKAGENAME);
        }
        else if ("addShortcut".equals(action))
        {
            createShortcut();
        }
        else if ("addSuperShortcut".equals(action))
        {

            // Unlike createShortcut, this is not gated by the addShortcut preference. Only the
            // title check in installShortcut keeps a second copy from being added.
            installShortcut(getPackageName(), SuperShortActivity.class.getName(), getString(R.string.dp), R.mipmap.b);
        }
    }

    /**
     * Runs only when notifications are allowed. The CPU temperature is read and classified through
     * DisplayUtils, and only HIGH or OVERHEAT raise a notification carrying the reading.
     */
    private void checkCpuTemp() {
        if (PrefsManager.getInstance(this).isReceiveNotifications()) {
            int temperature = DisplayUtils.getCpuTemperature(this);
            Const.CpuTempStyle behaviorType = DisplayUtils.getCpuTempStyle(this, temperature);
            if (behaviorType==Const.CpuTempStyle.HIGH||behaviorType==Const.CpuTempStyle.OVERHEAT){
                NotificationHelper.getInstance(this).showCpuNotification(temperature);
            }
        }
    }

    private void checkForUpdate()
    {
        if (!isUpdating)
        {
            isUpdating = true;
            // The request runs asynchronously. The result arrives in the listener below, which is
            // what clears isUpdating.
            HttpController.getInstance().requestUpgrade(this, new HttpController.UpgradeListener()
            {
                @Override
                public void onUpgradeResult(int result, UpdateInfo info)
                {
                    super.onUpgradeResult(result, info);
                    isUpdating = false;
                    // The check time is recorded whether or not an UpdateInfo came back.
                    PrefsManager.getInstance(CommonService.this).recordCheckUpdateTime();
                    if (info != null)
                    {
                        // If the installed version code is at least the offered one, for example
                        // 42 installed and 42 offered, every file in the APK directory is deleted.
                        // If the offer is newer, for example 43, event 1 carries the info to
                        // DataCenter listeners and an update notification is shown.
                        if (DisplayUtils.getVersionCode(CommonService.this) >= info.versionCode)
                        {
                            //更新成功后，就把本地安装文件删除
                            String dir = App.getInstance().getApkDirPath();
                            // Listed once; null for a missing or unreadable directory.
                            File[] files = new File(dir).listFiles();
                            for (int i = 0; files != null && i < files.length; i++)
                            {
                                FileUtil.deleteFile(files[i]);
                            }
                        }
                        else
                        {
                            DataCenter.sendEvent(1, 0L, info);
                            NotificationHelper.getInstance(App.getInstance()).showUpdateNotification(info);
                        }
                    }
                }
            });
        }
    }

    /**
     * Installs the booster shortcut only when the "addShortcut" preference is stored as false; an
     * absent preference reads as true and skips it. Afterwards it stores true, so later calls do
     * nothing.
     */
    private void createShortcut()
    {
        if (!PrefsManager.getInstance(this).getBoolean("addShortcut", true))
        {
            installShortcut(getPackageName(), BoosterShortcutActivity.class.getName(), getString(R.string.dg), R.mipmap.c);
            PrefsManager.getInstance(this).putBoolean("addShortcut", true);
        }
    }

    private void installShortcut(String packagename, String className, String str_name, int icon_id)
    {
        // Skipped when a launcher favorites row with this title is found.
        if (!hasShortcut(str_name))
        {
            // The target intent opens the activity in a fresh task with no animation and sets
            // "fromShortcut" so the activity can tell it was opened this way.
            Intent shortcut = new Intent();
            shortcut.setAction(Intent.ACTION_MAIN);
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName comp = new ComponentName(packagename, className);//包名和ComponentName名
            shortcut.setComponent(comp);
            shortcut.putExtra("fromShortcut", true);

            // 快捷方式的标题
            Intent shortcutintent = new Intent();
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, str_name);
            // 快捷方式的图标
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), icon_id);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

            shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            // The uninstall broadcast uses the same name and target as the install one.
            Intent shortcutDelIntent = new Intent();
            shortcutDelIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            shortcutDelIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, str_name);
            shortcutDelIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

            shortcutintent.putExtra("duplicate", false);
            shortcutDelIntent.putExtra("duplicate", false);
            // Uninstall is sent before install, so a launcher that handles both first removes any
            // entry with this name and target and then adds one. "duplicate" false asks it not to
            // add a second copy. Launchers that ignore these legacy broadcasts do nothing.
            getApplicationContext().sendBroadcast(shortcutDelIntent);
            getApplicationContext().sendBroadcast(shortcutintent);
        }
    }

    /**
     * Queries the legacy launcher favorites provider by title, trying the second authority only
     * when the first query returns null. Any matching row counts as present. An exception is
     * swallowed and treated as not found, so installShortcut goes ahead.
     */
    private boolean hasShortcut(String title)
    {
        String CONTENT_URI_1 = "content://" + "com.android.launcher.settings" + "/" + "favorites" + "?notify=true";
        String CONTENT_URI_2 = "content://" + "com.android.launcher2.settings" + "/" + "favorites" + "?notify=true";

        Uri uri_1 = Uri.parse(CONTENT_URI_1);
        Uri uri_2 = Uri.parse(CONTENT_URI_2);
        String where_1 = "title=?";
        String where_2 = "title=?";
        try
        {
            Cursor cursor = getContentResolver().query(uri_1, null, where_1, new String[]{title}, null);
            if (cursor == null)
            {
                cursor = getContentResolver().query(uri_2, null, where_2, new String[]{title}, null);
            }
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }

            if (cursor != null)
            {
                cursor.close();
            }

        }
        catch (Exception e)
        {

        }

        return false;
    }

    /**
     * The timestamp is saved before the memory check runs. For example, with 1,000,000 stored, a
     * call at 1,600,001 ms is 600,001 ms later and runs, while one at exactly 1,600,000 is not
     * later than 600,000 and does nothing.
     */
    private void cleanIfDue()
    {
        // 距上次检查超过十分钟才执行
        if (System.currentTimeMillis() - PrefsManager.getInstance(this).getLastTenMinutesAlarm() > 10 * 60L * 1000L)
        {
            PrefsManager.getInstance(this).setLastTenMinutesAlarm(System.currentTimeMillis());
            cleanByMemoryUsage();
        }
    }

    private void setRepeatingAlarm(long delay, String action)
    {
        Log.i("CommonService", "setRepeatingAlarm......action=" + action + ", time=" + delay);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        // One fixed request code: the action alone tells the PendingIntents apart, so a later
        // start replaces this action's alarm instead of adding another.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires the first broadcast delay ms from now and then every delay ms, waking
        // the device if needed.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, delay, operation);
    }

    /**
     * Used memory is taken as a whole percent with integer division. For example, 4,000,000,000
     * total and 1,800,000,000 available gives 2,200,000,000 × 100 / 4,000,000,000 = 55, which is
     * over 50 and notifies with 55. Exactly 50 does not notify.
     */
    private void cleanByMemoryUsage()
    {
        long totalMem, availMem;
        totalMem = DisplayUtils.getTotalMemory(this);
        availMem = DisplayUtils.getAvailableMemory(this);
        if ((totalMem - availMem) * 100 / totalMem > 50L)//超过50%就喊清理

        {
            if (PrefsManager.getInstance(this).isReceiveNotifications())
            {
                NotificationHelper.getInstance(this).showBoostNotification((int) ((totalMem - availMem) * 100 / totalMem));
            }
        }
    }
}
