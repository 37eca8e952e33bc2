/*
 * Drives the battery screen end to end under Robolectric. setUp fixes the power figures, empties
 * the ignore list and installs three apps. Two get foreground time for the day, and a service of
 * the third is listed as running. Helpers open the screen as a user does and wait for the
 * background scan with looper runs and real sleeps. They also read the time-left header by
 * catching drawText and collect the activities started as the looper clock is stepped.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.os.PowerProfile;
import com.dormero.cleaner.adapter.BatteryAdapter;
import com.dormero.cleaner.bean.AppItem;
import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.db.DbProvider;
import com.dormero.cleaner.manager.BatteryManager;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.dormero.cleaner.view.BatteryFloatAnimView;
import com.dormero.cleaner.view.FlashButton;
import com.rushos.booster.R;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** Job 7: the battery saver, from the home button or the low-battery notification. */
@RunWith(RobolectricTestRunner.class)
public class BatteryJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The device's power profile: 3000 mAh, 200 + 100 mA draw.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<device name='Android'><item name='battery.capacity'>3000</item>"
                + "<item name='screen.on'>200</item><item name='cpu.active'>100</item></device>"));
        // The parsed items set the profile's values before any screen opens, so the time-left
        // figures checked later come from them.
        new PowerProfile().initForTesting(parser);
        DbProvider.clearTable(app, "ignoreList");
        RunningApps.install("com.example.game", null, 0);
        RunningApps.install("com.example.chat", null, 0);
        RunningApps.install("com.example.music", null, 0);
        // Game gets 3 h and chat 1 h of foreground today; music gets none and is found only
        // through the running service set below.
        use("com.example.game", 3 * 3600000L);
        use("com.example.chat", 3600000L);
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName("com.example.music", "com.example.music.Player");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(s));
    }

    private void use(String pkg, long ms) {
        use(pkg, UsageStatsManager.INTERVAL_DAILY, ms);
    }

    /**
     * Adds one bucket for the interval, spanning the last hour up to a second ago and carrying ms
     * of foreground time; the window stays the same whatever ms is.
     */
    private void use(String pkg, int interval, long ms) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 1000)
                        .setTotalTimeInForeground(ms).build());
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock ahead by ms and runs what falls due; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void enableAccessibility() {
        // Only lists the service as on in the secure settings; it is not connected.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, BoosterAccessibilityService.class).flattenToString());
    }

    /** Opens the screen from the home button and waits for the scan to fill the list. */
    private BatteryActivity openFromHome() throws Exception {
        // The home button only starts an activity, so its intent is replayed into a new
        // BatteryActivity. The queue is then cleared so started() sees none of the home screen's
        // starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_battery).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class, intent).setup().get();
        awaitList(activity);
        return activity;
    }

    private static void awaitList(BatteryActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.e9);
        // The scan finishes off the main thread, so looper runs alternate with real 20 ms sleeps,
        // for about 10 s at most, until the list has an adapter. Then 2 s more of clock lets the
        // work posted afterwards run.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("scan never ended", list.getAdapter());
        idle(2000);
    }

    private static String rowLabel(BatteryActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.e9);
        // Row 0 is the header, so app rows start at 1.
        return ((TextView) list.getChildAt(row).findViewById(R.id.et)).getText().toString();
    }

    /** The time-left header as it is drawn. */
    private String timeLeft(BatteryActivity activity, int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
        idle(0);
        final StringBuilder drawn = new StringBuilder();
        // The canvas records the strings passed to drawText instead of drawing them, so a 10 × 10
        // bitmap is enough.
        activity.findViewById(R.id.d_).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString().replace(app.getString(R.string.cf), "").trim();
    }

    /** The App-info screens opened within ms, then the app's own screens. */
    private List<Intent> started(long ms) {
        // Steps the clock 100 ms at a time and drains the started queue after each step. App-info
        // screens keep their start order. Other intents with a component are each put in front, so
        // the last element is the first of the app's own screens. Intents with neither are
        // dropped.
        List<Intent> appInfo = new ArrayList<>();
        List<Intent> others = new ArrayList<>();
        for (long t = 0; t < ms; t += 100) {
            idle(100);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) appInfo.add(i);
                else if (i.getComponent() != null) others.add(0, i);
            }
        }
        appInfo.addAll(others);
        return appInfo;
    }

    @Test
    public void scanListsDrainersAndHibernateStopsThemThenShowsResult() throws Exception {
        // With accessibility already on, Hibernate stops apps at once instead of asking for the
        // service.
        enableAccessibility();
        BatteryActivity activity = openFromHome();
        // The screen opens on page 1 with Hibernate shown, and rows follow use: game 3 h, chat 1
        // h, then music with only a running service.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.co)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cr).getVisibility());
        assertEquals("com.example.game", rowLabel(activity, 1));
        assertEquals("com.example.chat", rowLabel(activity, 2));
        assertEquals("com.example.music", rowLabel(activity, 3));
        // 45% of 3000 mAh at 300 mA, then 50%: whole hours, the minutes go.
        assertEquals("4" + app.getString(R.string.ch) + " 30" + app.getString(R.string.cj), timeLeft(activity, 45));
        // 50% is 1500 mAh at 300 mA, exactly 5 h, so only the hours unit is drawn; 45% is 1350
        // mAh, 4.5 h.
        assertEquals("5" + app.getString(R.string.ch), timeLeft(activity, 50));

        activity.findViewById(R.id.cr).performClick();
        idle(0);
        // The newest window is the one Hibernate added; its counter shows the total of three apps.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        View window = windows.get(windows.size() - 1);
        assertEquals("/3", ((TextView) window.findViewById(R.id.er)).getText().toString());

        // Within 8 s of clock, App-info opens for each app in list order, and the added window is
        // gone again.
        List<Intent> opened = started(8000);
        assertEquals("com.example.game", opened.get(0).getData().getSchemeSpecificPart());
        assertEquals("com.example.music", opened.get(2).getData().getSchemeSpecificPart());
        assertFalse(((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews().contains(window));

        // The last intent is the first of the app's own screens: the result screen, with type 3.
        Intent result = opened.get(opened.size() - 1);
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("type", -1));
        assertEquals("101.0", result.getStringExtra("value"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aListWithoutItemsShowsOnlyItsHeader() {
        // A list laid out without a window. With no data the adapter yields only the header, whose
        // R.id.i6 box is hidden.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new BatteryAdapter(app, null));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.i6).getVisibility());
    }

    @Test
    public void bubblesAndShineGoOnAfterTheirViewsAreDetachedAndAttachedAgain() throws Exception {
        BatteryActivity activity = openFromHome();
        // Both views animate endlessly: draw a frame per clock step instead of running the clock ahead.
        ShadowChoreographer.setPaused(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Built in code, then moved out and back in as a pager or list does with its pages.
        View[] views = {new BatteryFloatAnimView(activity), new FlashButton(activity, null)};
        // Added, run for 100 ms, then removed and added back before another 100 ms.
        for (View v : views) content.addView(v);
        idle(100);
        for (View v : views) {
            content.removeView(v);
            content.addView(v);
        }
        idle(100);
        ImageView bubble = (ImageView) ((ViewGroup) views[0]).getChildAt(0);
        // The bubble's bitmap must still be usable, since Canvas throws when drawing a recycled
        // one.
        assertFalse(((BitmapDrawable) bubble.getDrawable()).getBitmap().isRecycled());
        views[0].draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // FlashButton's private animator field, read by reflection, has to be running again.
        assertTrue(ReflectionHelpers.<ValueAnimator>getField(views[1], "animator").isRunning());
    }

    @Test
    public void hibernateOnAFreshDeviceWaitsForTheServiceAndUsageAccess() throws Exception {
        // Lets the usage-access settings intent resolve on this fresh device, where accessibility
        // is still off.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), new ResolveInfo());
        BatteryActivity activity = openFromHome();
        activity.findViewById(R.id.cr).performClick();
        // Without the service, Hibernate only asks for it, as a start for a result.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(started(3000).isEmpty());

        // The user switches the service on; then, on the usage-access screen, grants usage access.
        enableAccessibility();
        BoosterAccessibilityService service = Robolectric.setupService(BoosterAccessibilityService.class);
        // onServiceConnected is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        idle(4000);
        // Once the service is connected, the usage-access screen opens and nothing is stopped yet.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(started(1000).isEmpty());
        // Stats under INTERVAL_BEST stand for the granted access; the next accessibility event
        // lets the first App-info screen open.
        use("com.example.game", UsageStatsManager.INTERVAL_BEST, 1000);
        service.onAccessibilityEvent(AccessibilityEvent.obtain());
        assertEquals("com.example.game", started(200).get(0).getData().getSchemeSpecificPart());
    }

    @Test
    public void scanOffersUserAppsByUseAndUnchecksIgnoredOnes() throws Exception {
        // The system app's 2 h stay out of the list but count toward the day's total.
        RunningApps.install("com.android.systemthing", null, ApplicationInfo.FLAG_SYSTEM);
        use("com.android.systemthing", 7200000L);
        // Under a second apart: still ordered.
        for (int i = 1; i <= 4; i++) {
            RunningApps.install("com.example.s" + i, null, 0);
            // s1 to s4 get 1800, 1600, 1400 and 1200 ms.
            use("com.example.s" + i, 2000 - 200 * i);
        }
        ContentValues ignored = new ContentValues();
        ignored.put("pkg", "com.example.chat");
        // Chat stays listed but comes unselected, shown with a trailing dash.
        app.getContentResolver().insert(IgnoreItem.CONTENT_URI, ignored);

        final List<AppItem> found = new ArrayList<>();
        DataCenter.register(new DataCenterListener() {
            @Override
            public void onEvent(int event, long arg, Object data) {
                if (event == 7) found.addAll((List<AppItem>) data);
            }
        });
        new BatteryManager(app).startScan();
        for (int i = 0; i < 500 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> order = new ArrayList<>();
        for (AppItem item : found) order.add(item.packageName + (item.selected ? "" : "-"));
        // Music, with no foreground time, comes last. Game's ratio is 3 h over 6 h plus the 6 s of
        // s1 to s4, about 49.99.
        assertEquals("[com.example.game, com.example.chat-, com.example.s1, com.example.s2, com.example.s3, com.example.s4, com.example.music]",
                order.toString());
        // 3 h of the day's 6 h in the foreground, the system app's included.
        assertEquals(50.0, found.get(0).ratio, 0.1);
    }

    @Test
    public void lowBatteryNotificationOpensTheScreenWhereHibernatingNothingDoesNothing() throws Exception {
        // With BackService running, the broadcast at 15% posts a notification, found by its ticker
        // text.
        Robolectric.setupService(BackService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
        idle(0);
        Notification n = null;
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (String.valueOf(posted.tickerText).contains("15%")) n = posted;
        }
        assertNotNull("no low-battery notification", n);
        // Its content intent starts the battery screen, which is then built from that intent.
        n.contentIntent.send();
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        awaitList(activity);
        assertEquals("com.example.game", rowLabel(activity, 1));

        // All apps unchecked through the header box, then Hibernate: nothing starts.
        enableAccessibility();
        ((RecyclerView) activity.findViewById(R.id.e9)).getChildAt(0).findViewById(R.id.i6).performClick();
        idle(0);
        activity.findViewById(R.id.cr).performClick();
        assertTrue(started(3000).isEmpty());
    }
}
