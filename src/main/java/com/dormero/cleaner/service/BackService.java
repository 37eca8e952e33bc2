/*
 * Long-lived started service that keeps the home notification current and reacts to its buttons.
 * onCreate schedules a two-minute repeating wake-up alarm whose "notification_alarm" broadcast
 * comes back into the service's own receiver. It also registers that receiver for button, Wi-Fi,
 * ringer, package-update and battery broadcasts, asks CommonService to set up its periodic checks,
 * and subscribes to DataCenter events. The alarmManager and alarmIntent fields are shared by
 * onCreate, onEvent and onDestroy, so every reschedule or cancel acts on the same PendingIntent.
 * onDestroy unregisters the receiver, cancels the alarm and unsubscribes from DataCenter.
 */
package com.dormero.cleaner.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.datacenter.MyContextWrapper;
import com.dormero.cleaner.download.DownloadService;
import com.dormero.cleaner.download.DownloadTask;
import com.dormero.cleaner.manager.BatteryManager;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.util.PrefsManager;

import java.util.List;

import org.json.JSONObject;

public class BackService extends Service implements DataCenterListener
{

    public static boolean isStarted = false;
    private Camera camera = null;
    private IntentFilter actionFilter;
    private String lastAction = null;
    private AlarmManager alarmManager = null;
    private PendingIntent alarmIntent = null;

    /**
     * Most branches also require the notification tool to be enabled, so with it off the button
     * and state broadcasts are ignored. The package-update branch has no setting check, and the
     * battery branch checks the receive-notifications setting instead.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("notification_calculator")
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {
                EventTracker.getInstance(context).trackButtonClick("BtnNotificationCalculator");
                NotificationHelper.getInstance(BackService.this).openCalculator();
            }

            else if (intent.getAction().equals("notification_wifi")
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {
                EventTracker.getInstance(context).trackButtonClick("BtnNotificationWifi");
                NotificationHelper.collapseStatusBar(BackService.this);
                // Sets Wi-Fi to the opposite of its current state. When the state actually
                // changes, the system's WIFI_STATE_CHANGED broadcast reaches the branch below and
                // redraws the notification.
                NetworkStatus.getInstance().setWifiEnabled(!NetworkStatus.getInstance().isWifiEnabled(context));
            }
            else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {
                NotificationHelper.getInstance(context).showHomeNotification();
            }
            else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {
                NotificationHelper.getInstance(context).showHomeNotification();
            }
            else if (intent.getAction().equals("notification_set_ringer")
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {

                toggleRingerMode();
                EventTracker.getInstance(context).trackButtonClick("BtnNotificationMute");
            }

            else if (intent.getAction().equals("notification_alarm")
                     && PrefsManager.getInstance(context).isNotificationToolEnabled())
            {
                // This is where the two-minute alarm lands, so the notification is redrawn
                // periodically while the tool is enabled.
                NotificationHelper.getInstance(context).showHomeNotification();
            }
            else if (intent.getAction().equals(CommonService.ACTION_PKG_UPDATED))
            {
                // A click event is recorded, and then a download is queued from the cached upgrade
                // JSON.
                EventTracker.getInstance(BackService.this).trackButtonClick("BtnNotificationUpdateClick");
                checkUpgrade();
            }else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (PrefsManager.getInstance(BackService.this).isReceiveNotifications()) {
                    BatteryManager.onBatteryChanged(intent, BackService.this);
                }
            }
        }
    };

    public static void launch(Context context)
    {
        context.startService(new Intent(context, BackService.class));
    }

    /**
     * Scans at most 200 running services and matches by class name. An empty list or no match
     * returns false.
     */
    public static boolean isServiceRunning(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);
        if (serviceList.size() > 0)
        {
            for (ActivityManager.RunningServiceInfo si : serviceList)
            {
                if (si.service.getClassName().equals(BackService.class.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the last update-check response stored in prefs and parses its "upgrade" object into
     * UpdateInfo. That is then queued as a DownloadTask. Missing or malformed JSON throws before
     * enqueue, so nothing is queued and the exception is only printed.
     */
    private void checkUpgrade()
    {
        try
        {
            JSONObject jsonObject = new JSONObject(PrefsManager.getInstance(this).getCheckJson());
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.parse(jsonObject.getJSONObject("upgrade"));
            DownloadTask task = new DownloadTask();
            task.initFrom(this, updateInfo);
            DownloadService.enqueue(this, -1, task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only silent and normal are toggled between. Vibrate is not silent, so from vibrate the mode
     * goes to silent. An exception from setRingerMode is printed and the mode stays as it was.
     */
    private void toggleRingerMode()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try
        {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            else
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent every time
        // onCreate runs. cancel() therefore clears an alarm left by an earlier instance before
        // setRepeating schedules a new one. The first fire is at now + 120,000 ms, then every
        // 120,000 ms.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("notification_alarm"), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 1000, 2 * 60 * 1000, alarmIntent);  // 定时器，两分钟触发一次
        actionFilter = new IntentFilter();
        actionFilter.addAction("notification_alarm");
        actionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        actionFilter.addAction("notification_wifi");
        actionFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        actionFilter.addAction("notification_set_ringer");
        actionFilter.addAction("notification_calculator");
        actionFilter.addAction(CommonService.ACTION_PKG_UPDATED);
        actionFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // From Android 13 an export flag can be passed. RECEIVER_NOT_EXPORTED means the custom
        // notification actions are only delivered from this app's own broadcasts, while system
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(actionReceiver, actionFilter);
        }
        // CommonService handles this on its worker thread, setting its three repeating alarms and
        // possibly a launcher shortcut.
        CommonService.sendAction(this, CommonService.ACTION_START); //开启定时检查、快捷方式等操作
        // From here on, onEvent receives DataCenter events until onDestroy unregisters this
        // service.
        DataCenter.register(this);
        NotificationHelper.getInstance(this).startAppScanIfNeeded();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on every launch() call, not only the first, so each start redraws the
        // notification when the tool is enabled.
        if (PrefsManager.getInstance(this).isNotificationToolEnabled())
        {
            NotificationHelper.getInstance(this).showHomeNotification();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        // Without this cancel the two-minute alarm would keep firing after the receiver that
        // handles it is gone.
        alarmManager.cancel(alarmIntent);
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        DataCenter.unregister(this);
    }

    /**
     * Event 2 schedules the two-minute alarm again; setRepeating with the same PendingIntent
     * replaces any existing one. Event 3 cancels it and removes the home notification, 18 and 23
     * redraw the notification, and other codes are ignored. The null checks skip alarm work if the
     * fields are not set.
     */
    @Override
    public void onEvent(int event, long arg, Object data)
    {
        switch (event)
        {
            case 2:
                if (alarmManager != null && alarmIntent != null)
                {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 1000, 2 * 60 * 1000, alarmIntent);
                }
                break;
            case 3:
                if (alarmManager != null && alarmIntent != null)
                {
                    alarmManager.cancel(alarmIntent);
                }
                NotificationHelper.getInstance(this).cancelHomeNotification();
                break;
            case 18:
                NotificationHelper.getInstance(this).showHomeNotification();
                break;
            case 23:
                NotificationHelper.getInstance(this).showHomeNotification();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        NotificationHelper.getInstance(this).showHomeNotification();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context with the language stored in prefs, so resources this service
        // loads, such as notification text, use the in-app language.
        super.attachBaseContext(MyContextWrapper.wrap(base, PrefsManager.getInstance(this).getLanguage()));
    }
}
