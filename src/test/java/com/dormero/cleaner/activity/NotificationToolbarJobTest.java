/*
 * Robolectric tests for the home notification that BackService posts and for the theme screen that
 * turns it off and on. Setup resets the PrefsManager and NotificationHelper singletons, plants a
 * sticky battery broadcast and starts BackService by hand. The first test inflates the posted
 * notification, checks what it shows and taps each button against the Wi-Fi, audio and package
 * shadows. The second test walks Main, then Settings, then the theme screen. It checks that
 * switching the tool off removes the notification and its refresh alarm, and that switching it
 * back on restores both.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 9: BackService's home notification, its buttons, and the theme screen that switches it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationToolbarJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackService() {
        // Clearing the singleton makes the next getInstance bind to this test's application, not
        // one kept from an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        PrefsManager.getInstance(app);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        // Butterknife's debouncing listener keeps a static flag; if an earlier test left it false,
        // the taps below would be dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Sticky, so a later registration for ACTION_BATTERY_CHANGED still receives it. The
        // temperature is in tenths of a degree, so 420 is the "42°C" asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", 420).putExtra("level", 80).putExtra("scale", 100));
        // launch only records a start request, so the next line builds the service from that
        // recorded intent and runs create and startCommand itself.
        BackService.launch(app);
        Robolectric.buildService(BackService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Makes the shadow ActivityManager list BackService as a running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        idle();
    }

    private void idle() {
        // Runs only the main-looper tasks that are already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home notification as the status bar draws it, or null. */
    private View home() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification's RemoteViews is inflated into a fresh View. That View is a
            // snapshot, so a later change to the notification needs another call.
            View v = n.contentView.apply(app, null);
            // The notification with this view is the one the tests treat as home.
            if (v.findViewById(R.id.jq) != null) {
                return v;
            }
        }
        return null;
    }

    private String text(View home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean refreshAlarmSet() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the action of the PendingIntent's saved intent, so any alarm using that
            // action counts.
            if ("notification_alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeNotificationShowsStateAndEachButtonDoesItsOwnAction() {
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // Installs the package with no label and no flags; the next lines give it a launcher
        // activity, which the tap on R.id.jl is expected to start.
        RunningApps.install(calculator.getPackageName(), null, 0);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calculator);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        View home = home();
        // With fresh preferences the background must be this colour; the second test shows it
        // becoming 0xFFFFFFFF after a theme tap.
        assertEquals(0xFF212121, ((ColorDrawable) home.getBackground()).getColor());
        assertEquals("42°C", text(home, R.id.jj));
        // The text must be digits followed by a percent sign; the exact value is not checked.
        assertTrue(text(home, R.id.jf).matches("\\d+%"));
        assertEquals("Sound", text(home, R.id.jp));

        home.findViewById(R.id.jq).performClick();
        idle();
        // This tap must switch Wi-Fi off without opening any screen.
        assertFalse(wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.jn).performClick();
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The label does not follow the ringer by itself, so the broadcast is sent by hand. home()
        // is called again because the View read earlier is a stale snapshot.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals("Silent", text(home(), R.id.jp));

        // Clicks still go to the old View, because its buttons carry the same PendingIntents as
        // the reposted notification.
        home.findViewById(R.id.jl).performClick();
        idle();
        assertEquals(calculator, shadowOf(app).getNextStartedActivity().getComponent());
        home.findViewById(R.id.jh).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("notification_cpu_click", false));
        home.findViewById(R.id.jd).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("notification_from_click", false));
    }

    @Test
    public void themeScreenSwitchesTheToolbarOffAndOnAndPicksTheWhiteTheme() {
        // Type 1 makes the temperature read in °F, as checked after the toolbar comes back.
        PrefsManager.getInstance(app).setCpuTempType(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_settings).performClick();
        // Each screen is built from the intent the previous screen started, so the navigation
        // itself is under test.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.eb).performClick();
        NotificationThemeActivity theme = Robolectric.buildActivity(NotificationThemeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The first tap switches the toolbar off: the notification is gone and no refresh alarm
        // remains.
        theme.findViewById(R.id.eb).performClick();
        idle();
        assertNull(home());
        assertFalse(refreshAlarmSet());
        // The theme rows are dimmed and ignore taps while the tool is off.
        theme.findViewById(R.id.eg).performClick();
        idle();
        // The theme stays at 1, so the tap had no effect.
        assertEquals(1, PrefsManager.getInstance(app).getNotificationTheme());

        theme.findViewById(R.id.eb).performClick();
        // The clock is advanced by a second, not just idled, before the refresh alarm and the
        // notification are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(refreshAlarmSet());
        assertTrue(text(home(), R.id.jj).endsWith("°F"));

        theme.findViewById(R.id.eg).performClick();
        idle();
        // Once the tool is on again, the same row does take effect and the background turns white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) home().getBackground()).getColor());
    }
}
