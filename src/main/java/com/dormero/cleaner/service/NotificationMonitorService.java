/*
 * Notification listener that hides and stores notifications from the apps on the quiet list.
 * Callbacks are moved to the main thread by handler, so notificationList changes only there; each
 * kept item is sent as event 20 and then the monitor notification is refreshed. Event 19 tells
 * listeners that the system has connected the service. The static helpers check and request
 * listener access and let the list screen remove entries, after which a
 * "delete.notification.action" broadcast updates or cancels the monitor notification.
 */
package com.dormero.cleaner.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.dormero.cleaner.bean.NotificationInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.util.PrefsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * While quiet notifications are on, takes the clearable notifications of the chosen apps out of
 * the status bar and keeps them in notificationList (newest first), on the main thread.
 */
public class NotificationMonitorService extends NotificationListenerService {

    private static final String ACCESS_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final int ACCESS_REQUEST_CODE = 48;

    /**
     * Shared static list, newest first; it lives in memory only and is lost when the process ends.
     */
    public static ArrayList<NotificationInfo> notificationList = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isListenerEnabled(Context context) {
        // The secure setting holds the flattened component names of the enabled listeners, so
        // finding this service's name tells whether access is granted.
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(
                new ComponentName(context, NotificationMonitorService.class).flattenToString());
    }

    /** Asks the system to bind the listener again and shows the access screen to grant it. */
    public static void rebindListener(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, NotificationMonitorService.class);
        // Disabling and then enabling the component makes the system drop the listener and bind it
        // again; DONT_KILL_APP keeps the app's process alive meanwhile.
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        context.startActivity(new Intent(ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openNotificationAccessSettings(Activity activity) {
        // NO_HISTORY drops the settings screen once the user leaves it, and the request code lets
        // closeNotificationAccessSettings finish it.
        activity.startActivityForResult(new Intent(ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY),
                ACCESS_REQUEST_CODE);
    }

    public static void closeNotificationAccessSettings(Activity activity) {
        activity.finishActivity(ACCESS_REQUEST_CODE);
    }

    public static HashSet<String> parseCommaList(String list) {
        HashSet<String> set = new HashSet<>();
        // A null list is treated as empty, and the empty tokens from doubled or trailing commas
        // are dropped: "a,,b," gives {a, b}.
        for (String token : (list == null ? "" : list).split(",")) {
            if (token.length() > 0) {
                set.add(token);
            }
        }
        return set;
    }

    public static void removeNotificationAt(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        notificationList.remove(index);
    }

    /** The list's screen tells of each removal: the monitor notification is updated or cancelled. */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the list is empty after the removal, the monitor notification is cancelled;
            // otherwise it is rebuilt from what is left.
            if (notificationList.isEmpty()) {
                NotificationHelper.getInstance(context).cancelMonitorNotification();
            } else {
                NotificationHelper.getInstance(context).showMonitorNotifications();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(deleteReceiver, new IntentFilter("delete.notification.action"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, to match the registration in onCreate.
        unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        // Posted so that listeners get event 19 on the main thread, like the other events.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataCenter.sendEvent(19, 0L, null);
            }
        });
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // Handled on the main thread, where notificationList and the DataCenter listeners are
        // touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                keep(sbn);
            }
        });
    }

    private void keep(StatusBarNotification sbn) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        // Returns early unless quiet mode is on, the user can clear the notification and its
        // package is in the comma-separated list; ongoing notifications are never taken.
        if (!prefs.isQuietNotifications() || !sbn.isClearable()
                || !parseCommaList(prefs.getQuietNotificationsBackList()).contains(sbn.getPackageName())) {
            return;
        }
        // From Lollipop on, a notification is cancelled by its key; older releases need the
        // package, tag and id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
        // Extras may be null; title and text then stay null instead of throwing.
        Bundle extras = NotificationCompat.getExtras(sbn.getNotification());
        NotificationInfo info = new NotificationInfo();
        info.setTag(sbn.getPackageName());
        info.setPkg(sbn.getPackageName());
        CharSequence title = extras == null ? null : extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
        info.setTitle(title == null ? null : title.toString());
        CharSequence text = extras == null ? null : extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
        info.setContent(text == null ? null : text.toString());
        info.setPostTime(sbn.getPostTime());
        // The post time in the device's 12 or 24 hour format, for example 14:05 or 2:05 PM.
        info.setSubText(DateFormat.getTimeFormat(this).format(new Date(sbn.getPostTime())));
        info.setSbn(sbn);
        // Inserted at index 0 so that the list stays newest first.
        notificationList.add(0, info);
        // Event 20 carries the new item as its data.
        DataCenter.sendEvent(20, 0L, info);
        NotificationHelper.getInstance(this).showMonitorNotifications();
    }
}
