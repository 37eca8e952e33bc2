/*
 * Robolectric tests for app start and the home screen. Setup resets preferences, which brings the
 * consent screen back, and clears DataCenter's listeners. It re-enables debounced clicks and lets
 * three seconds pass so delayed start-up work finishes, then drops that work's recorded service
 * starts. The tests cover the consent screen that MainActivity opens for a result: its two links,
 * accepting and going back. They also cover the screen each home entry opens and the start-up
 * timing of BackService. Finally they check the update dialog, shown when DataCenter sends an
 * UpdateInfo event.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dormero.cleaner.App;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.fragment.CheckUpdateDialog;
import com.dormero.cleaner.fragment.GiftDialog;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import butterknife.internal.DebouncingOnClickListener;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 1: the app's start, the first-run consent and the home screen's entries. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeJobTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    /** A test's static state outlives it in this JVM: start from this test's own preferences, bus and clicks. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        PrefsManager.getInstance(app);
        ReflectionHelpers.<List<?>>getStaticField(DataCenter.class, "listeners").clear();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The idle lets the two-second BackService start posted by an earlier App.onCreate fire
        // now. The next line then removes it so it cannot appear as this test's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(app).clearStartedServices();
    }

    private MainActivity launch() {
        // Resolving the real launch intent also checks that MainActivity is the app's launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private PrivacyPolicyActivity consentScreen(MainActivity main) {
        // The consent screen is started for a result, so it is read from the for-result queue and
        // built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    private static ClickableSpan[] links(PrivacyPolicyActivity screen) {
        TextView text = screen.findViewById(R.id.ej);
        // Returns the clickable spans in the consent text, in text order; the test pairs them with
        // addresses by that order.
        return ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void firstRunAsksConsentAndHomeOpensEveryFeature() {
        MainActivity main = launch();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Home re-created (the phone turned) while the consent screen is open does not start it again.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(new Bundle());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The boost and CPU entries both open MemoryBoostActivity. Only the CPU entry sets
        // notification_cpu_click, which the assertion in the loop checks for every entry.
        int[] ids = {R.id.main_boost, R.id.main_cpu, R.id.main_junk, R.id.main_battery, R.id.main_notification,
                R.id.main_settings, R.id.main_gift, R.id.main_treasure};
        Class<?>[] screens = {MemoryBoostActivity.class, MemoryBoostActivity.class, JunkClearActivity.class,
                BatteryActivity.class, NotificationGuideActivity.class, SettingsActivity.class, GiftActivity.class,
                RandomFbAdsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(ids[i] == R.id.main_cpu, started.getBooleanExtra("notification_cpu_click", false));
        }
        main.findViewById(R.id.main_gift_box).performClick();
        // The gift dialog is added through a fragment transaction, which only commits once the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("GiftDialog") instanceof GiftDialog);
    }

    @Test
    public void consentLinksOpenTheirAddressesAndGetStartedStartsBackService() {
        MainActivity main = launch();
        PrivacyPolicyActivity screen = consentScreen(main);
        String[] addresses = {"http://policies.example/privacypolicy.html", "http://policies.example/terms-of-service.html"};
        ClickableSpan[] links = links(screen);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(screen.findViewById(R.id.ej));
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }
        // The count is checked after the loop, so one link too many or too few fails even if the
        // pairs matched.
        assertEquals(2, links.length);

        screen.findViewById(R.id.ek).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting returns 512, finishes the screen and stores that consent was given.
        assertEquals(512, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertFalse(PrefsManager.getInstance(app).isShowPrivacyPolicy());
        // MainActivity only learns of the answer when the result is delivered, and it is on that
        // result that BackService is started.
        shadowOf(main).receiveResult(new Intent(main, PrivacyPolicyActivity.class), 512, shadowOf(screen).getResultIntent());
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void linkWithoutBrowserIsIgnoredAndBackClosesTheApp() {
        MainActivity main = launch();
        PrivacyPolicyActivity screen = consentScreen(main);
        // With checkActivities on, the link has no activity to open; the screen must handle the
        // failure and stay open.
        shadowOf(app).checkActivities(true);
        links(screen)[0].onClick(screen.findViewById(R.id.ej));
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // Going back returns 768 instead. Delivering it closes MainActivity and leaves consent
        // still pending.
        assertEquals(768, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, PrivacyPolicyActivity.class), 768, shadowOf(screen).getResultIntent());
        assertTrue(main.isFinishing());
        assertTrue(PrefsManager.getInstance(app).isShowPrivacyPolicy());
    }

    @Test
    public void appStartStoresTheVersionAndStartsBackServiceTwoSecondsLaterOnlyAfterConsent() {
        app.onCreate();
        assertEquals(DisplayUtils.getVersionCode(app), PrefsManager.getInstance(app).getAppVersion());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds pass with consent still pending and no service start is recorded.
        assertNull("no BackService before consent", shadowOf(app).getNextStartedService());

        PrefsManager.getInstance(app).dismissPrivacyPolicy();
        app.onCreate();
        // After 1990 ms nothing has started; 10 ms more reaches 2000 ms and the start appears,
        // which pins the delay at two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(BackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateEventShowsTheUpdateDialogAndHomeStartsFromTheApplication() {
        MainActivity main = launch();
        UpdateInfo info = new UpdateInfo();
        info.releaseNode = "Faster boost";
        DataCenter.sendEvent(1, 0, info);
        // 200 ms is allowed for the event to reach MainActivity and for the dialog to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("CheckUpdateDialog");
        assertTrue(dialog instanceof CheckUpdateDialog);
        TextView notes = ((CheckUpdateDialog) dialog).getDialog().findViewById(R.id.gd);
        assertEquals("Faster boost", notes.getText().toString());

        MainActivity.start(app);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Started from the application context rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
