/*
 * Robolectric tests of the reminders raised in the background. CommonService's alarms read memory
 * and CPU temperature through DisplayUtils, which ShadowReadings replaces; a battery broadcast
 * drives the low-battery notification; and SystemReceiver forwards boot and package broadcasts to
 * services. Each test begins in setUp, which resets the app's singletons with
 * SelfUpdateJobTest.freshProcess and runs BackService so its alarms are scheduled. The helpers
 * shared from SelfUpdateJobTest fire alarms by action, run started services to completion and read
 * posted notifications by id.
 */
package com.dormero.cleaner.service;

import static com.dormero.cleaner.service.SelfUpdateJobTest.fireAlarm;
import static com.dormero.cleaner.service.SelfUpdateJobTest.notification;
import static com.dormero.cleaner.service.SelfUpdateJobTest.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.dormero.cleaner.activity.BatteryActivity;
import com.dormero.cleaner.activity.MemoryBoostActivity;
import com.dormero.cleaner.receiver.SystemReceiver;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 14: the alarms' memory and CPU reminders, the low-battery notification and SystemReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dormero.cleaner.util.DisplayUtils", shadows = ReminderJobTest.ShadowReadings.class)
public class ReminderJobTest {

    /** The device's memory and CPU temperature, which the host cannot give. */
    @Implements(DisplayUtils.class)
    public static class ShadowReadings {
        /**
         * These fields are static, so a value set in one test stays until another test sets it.
         * Each test sets the reading it relies on before it fires an alarm.
         */
        static int usedPercent;
        static int celsius;

        @Implementation
        public static long getTotalMemory(Context context) {
            return 4000;
        }

        @Implementation
        public static long getAvailableMemory(Context context) {
            // With the total fixed at 4000, usedPercent maps straight to a share: 90 gives 4000 −
            // 3600 = 400 free, so 3600 of 4000 are used, which is 90%.
            return 4000 - usedPercent * 40;
        }

        @Implementation
        public static int getCpuTemperature(Context context) {
            return celsius;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // BackService is launched and run only after the singletons are reset, so the alarms the
        // tests fire are scheduled on this test's application.
        SelfUpdateJobTest.freshProcess();
        BackService.launch(app);
        runServices();
    }

    private Intent tap(int id) throws Exception {
        // Sending the PendingIntent starts its activity on the application, where the shadow
        // records it for getNextStartedActivity.
        notification(id).contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private void battery(int level, int plugged) throws Exception {
        // The broadcast is sticky, so a receiver registered later still gets it. A scale of 100
        // makes the level a direct percentage, so 15 gives 15%, and a plugged value of 0 means the
        // device runs on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        runServices();
    }

    private void memoryAlarm(int usedPercent) throws Exception {
        ShadowReadings.usedPercent = usedPercent;
        // Clearing the last ten-minute check time makes this alarm due; without it, a second call
        // within ten minutes would be skipped.
        PrefsManager.getInstance(app).setLastTenMinutesAlarm(0);
        fireAlarm(CommonService.ACTION_TEN_MINUTES_ALARM);
    }

    @Test
    public void highMemoryHotCpuAndLowBatteryRemindAndOpenTheirScreens() throws Exception {
        // 90% used must raise notification 32 with the percentage in its ticker. Tapping it opens
        // the boost screen with memory_notification_click set.
        memoryAlarm(90);
        assertEquals(app.getString(R.string.ad, "90%"), notification(32).tickerText.toString());
        Intent boost = tap(32);
        assertEquals(MemoryBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("memory_notification_click", false));

        ShadowReadings.celsius = 46;
        fireAlarm("com.dormero.cleaner.ACTION_CPU_TEMP_CHECK");
        assertEquals(app.getString(R.string.b2, "46°C"), notification(80).tickerText.toString());
        Intent cool = tap(80);
        assertEquals(MemoryBoostActivity.class.getName(), cool.getComponent().getClassName());
        assertTrue(cool.getBooleanExtra("notification_cpu_click", false));

        // Level 15 on battery raises notification 112, and its tap opens BatteryActivity.
        battery(15, 0);
        assertEquals(app.getString(R.string.bs, "15%"), notification(112).tickerText.toString());
        assertEquals(BatteryActivity.class.getName(), tap(112).getComponent().getClassName());
    }

    @Test
    public void noReminderWhenItsConditionDoesNotHold() throws Exception {
        memoryAlarm(50);
        ShadowReadings.usedPercent = 90;
        // This alarm fires without memoryAlarm's reset, so it falls within ten minutes of the
        // check just made.
        fireAlarm(CommonService.ACTION_TEN_MINUTES_ALARM);
        assertNull("within 10 minutes of the last check", notification(32));
        PrefsManager.getInstance(app).recordMemoryClickTime();
        // memoryAlarm clears the ten-minute gate here, so only the tap recorded above can hold
        // this reminder back.
        memoryAlarm(90);
        assertNull("3 hours after a tap", notification(32));

        // 39 °C stays quiet, and 60 °C is silenced by turning notifications off. The setting is
        // turned back on afterwards for the battery checks.
        ShadowReadings.celsius = 39;
        fireAlarm("com.dormero.cleaner.ACTION_CPU_TEMP_CHECK");
        assertNull(notification(80));
        PrefsManager.getInstance(app).setReceiveNotifications(false);
        ShadowReadings.celsius = 60;
        fireAlarm("com.dormero.cleaner.ACTION_CPU_TEMP_CHECK");
        assertNull(notification(80));
        PrefsManager.getInstance(app).setReceiveNotifications(true);

        // Neither charging at 15% nor running on battery at 21% raises the low-battery
        // notification.
        battery(15, BatteryManager.BATTERY_PLUGGED_AC);
        battery(21, 0);
        assertNull(notification(112));
    }

    @Test
    public void systemEventsReachTheServices() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm count is taken before the boot broadcast. Getting the same count after
        // BackService restarts shows its alarms replaced the old ones instead of adding to them.
        int armed = shadowOf(am).getScheduledAlarms().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runServices();
        assertEquals("a restart replaces the alarms", armed, shadowOf(am).getScheduledAlarms().size());

        // Each row holds the broadcast action, EXTRA_REPLACING and the command expected in the
        // forwarded service intent. A removal that is part of a replacement forwards nothing, and
        // the ADDED that follows with replacing true is forwarded as an update.
        String[][] events = {{Intent.ACTION_PACKAGE_ADDED, "false", CommonService.ACTION_PKG_ADDED},
                {Intent.ACTION_PACKAGE_REMOVED, "true", null}, {Intent.ACTION_PACKAGE_ADDED, "true", CommonService.ACTION_PKG_UPDATED},
                {Intent.ACTION_PACKAGE_REMOVED, "false", CommonService.ACTION_PKG_DEL}};
        // Robolectric drops the manifest filter's package scheme, so the system's delivery is done here.
        SystemReceiver receiver = new SystemReceiver();
        for (String[] event : events) {
            receiver.onReceive(app, new Intent(event[0], Uri.parse("package:com.example.game"))
                    .putExtra(Intent.EXTRA_REPLACING, Boolean.parseBoolean(event[1])));
            assertForwarded(event[2]);
        }
        // A component change, an empty package name and a removal with no data must each forward
        // nothing. Since getNextStartedService consumes one intent at a time, the single null
        // check after all three covers every one of them.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME, "com.example.game.Main"));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED));
        assertForwarded(null);
    }

    private void assertForwarded(String command) {
        // Idling lets a service start posted to the main looper be recorded first. Each call
        // consumes one started service, so consecutive checks never see the same intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (command == null) {
            assertNull(started);
        } else {
            assertEquals(command, started.getStringExtra("action"));
            assertEquals("com.example.game", started.getStringExtra(CommonService.PACKAGENAME));
        }
    }
}
