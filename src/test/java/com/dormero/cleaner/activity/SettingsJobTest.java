/*
 * Robolectric tests for the settings screen. The main test checks that each row opens its screen
 * or link, or flips its preference. It also checks that choosing the temperature unit reaches the
 * home notification and the cooler screen. Setup resets the preference and notification singletons
 * and marks the privacy policy as seen, so MainActivity opens straight to home. It also empties
 * DataCenter's static listener list so listeners left by earlier tests get no events.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One JVM runs every test: the singletons of an earlier test still hold that test's app; the
     * user has given consent before. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).dismissPrivacyPolicy();
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(DataCenter.class, "listeners").clear();
    }

    /**
     * Walks the view tree depth first and joins every TextView's text, each followed by "|". That
     * lets a check such as "°F|" require a text ending in °F.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private Intent clickAndGetStarted(SettingsActivity s, int row) {
        s.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachRowDoesItsActionAndTheUnitReachesNotificationAndCooler() {
        // 5L << 20 is 5,242,880 bytes, which the screen must show as "5.24 MB", that is, divided
        // by 1,000,000 to two decimals.
        PrefsManager.getInstance(app).setBoostSaved(5L << 20, false);
        // BackService runs so that a home notification exists for the unit change to update.
        Robolectric.buildService(BackService.class).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_settings).performClick();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(texts(s.findViewById(R.id.fl)).contains("Junk cleaned in the last 24 hours: 5.24 MB"));

        assertEquals(LanguageActivity.class.getName(), clickAndGetStarted(s, R.id.fe).getComponent().getClassName());
        assertEquals("http://vendor.example/terms-of-service.html", clickAndGetStarted(s, R.id.fk).getDataString());
        assertEquals("http://vendor.example/privacypolicy.html", clickAndGetStarted(s, R.id.fj).getDataString());
        assertEquals(IgnoreListActivity.class.getName(), clickAndGetStarted(s, R.id.fi).getComponent().getClassName());
        assertEquals(NotificationThemeActivity.class.getName(), clickAndGetStarted(s, R.id.eb).getComponent().getClassName());
        // This row must turn notifications off in the preferences and uncheck the switch in the
        // R.id.fb row.
        clickAndGetStarted(s, R.id.fa);
        assertFalse(PrefsManager.getInstance(app).isReceiveNotifications());
        assertFalse(((Switch) s.findViewById(R.id.fb)).isChecked());
        clickAndGetStarted(s, R.id.fd);
        // The dialog's tag is matched exactly as the activity sets it; ShortcutJobTest finds the
        // same dialog by it.
        assertNotNull(s.getSupportFragmentManager().findFragmentByTag("CreatDialog"));

        // Choosing R.id.fh must set type 1 and check only its own box, leaving R.id.fg unchecked.
        clickAndGetStarted(s, R.id.fh);
        assertEquals(1, PrefsManager.getInstance(app).getCpuTempType());
        assertTrue(((CheckBox) s.findViewById(R.id.fh).findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.fg).findViewById(android.R.id.checkbox)).isChecked());
        // The notification stored under id 16 is inflated again, so the unit change must already
        // have reposted it.
        Notification home = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(16);
        assertTrue(((TextView) home.contentView.apply(app, null).findViewById(R.id.jj)).getText().toString().endsWith("°F"));
        main.findViewById(R.id.main_cpu).performClick();
        MemoryBoostActivity cooler = Robolectric.buildActivity(MemoryBoostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(texts(cooler.getWindow().getDecorView()).contains("°F|"));
    }

    @Test
    public void aLinkWithNoBrowserLeavesTheScreenOpen() {
        // With checkActivities on, starting an intent that no activity resolves throws, and no
        // browser is installed here. The screen must survive the tap and start nothing.
        shadowOf(app).checkActivities(true);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(clickAndGetStarted(s, R.id.fk));
        assertFalse(s.isFinishing());
    }
}
