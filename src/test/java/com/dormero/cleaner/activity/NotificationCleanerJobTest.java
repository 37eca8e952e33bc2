/*
 * Robolectric tests for the notification cleaner. openCleaner goes from the home button through
 * the guide, grants listener access by writing the secure setting, connects
 * NotificationMonitorService and opens the list screen from the intent that the connection starts.
 * post hands notifications to the service the way the system would: first into the shadow's active
 * set, then through onNotificationPosted. monitorText reads the title of the app's own
 * notification that holds view ip. notificationList is static and shared, so tearDown empties it
 * after every test.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormero.cleaner.adapter.NotificationAdapter;
import butterknife.internal.DebouncingOnClickListener;

import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.service.NotificationMonitorService;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.view.ItemTouch.NotificationItemTouchHelperCallback;
import com.rushos.booster.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 8: the notification cleaner, from the home button to the result, and its app choice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openCleaner; post needs it, so every test calls openCleaner first.
     */
    private NotificationMonitorService service;

    @Before
    public void resetSingletons() {
        // Nulls the static instance fields, so PrefsManager and NotificationHelper objects from an
        // earlier test are not reused through them.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        // ButterKnife's debouncing listener clears this static flag after a click and sets it
        // again on a later main-thread pass. Setting it here lets the first click of each test get
        // through.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // notificationList is static, so without this, items from one test would show up in the
        // next.
        NotificationMonitorService.notificationList.clear();
    }

    /** Another app posts a notification whose tap opens msg://id. */
    private StatusBarNotification post(String pkg, int id, boolean ongoing) {
        Notification n = new Notification.Builder(app).setSmallIcon(R.drawable.e0).setOngoing(ongoing)
                .setContentTitle("Title " + id).setContentText("Text " + id)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent(Intent.ACTION_VIEW, Uri.parse("msg://" + id)), 0))
                .build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, 1000L * id);
        // The notification enters the shadow's active set first, so getActiveNotifications shows
        // what the service left behind after it cancels the notifications it cleans.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String monitorText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates each posted notification's contentView and returns the title of the first one
        // that contains ip. It returns null when there is none, which the tests use to show that
        // notification is gone.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            View v = n.contentView.apply(app, null);
            if (v.findViewById(R.id.ip) != null) {
                return ((TextView) v.findViewById(R.id.title)).getText().toString();
            }
        }
        return null;
    }

    /** Guide, access granted, chosen apps' notifications listed and opened to the result screen. */
    private NotificationManagerActivity openCleaner() {
        RunningApps.install("com.chat.app", "Chat", 0);
        RunningApps.install("com.mail.app", "Mail", 0);
        RunningApps.install("com.game.app", "Game", 0);
        // The trailing comma leaves the list with two chosen apps, Chat and Mail; Game stays
        // unchosen.
        PrefsManager.getInstance(app).setQuietNotificationsBackList("com.chat.app,com.mail.app,");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_notification).performClick();
        NotificationGuideActivity guide = Robolectric.buildActivity(NotificationGuideActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        TextView use = guide.findViewById(R.id.e7);
        // The button must start below the guide text, and it must show at least one full line plus
        // its padding inside the window.
        assertTrue("Use it stays below the guide's text", use.getTop()
                >= guide.findViewById(R.id.text).getBottom());
        int[] at = new int[2];
        use.getLocationInWindow(at);
        assertTrue("Use it shows whole inside the window", use.getHeight() >= use.getLineHeight()
                + use.getPaddingTop() + use.getPaddingBottom()
                && at[1] + use.getHeight() <= guide.getWindow().getDecorView().getHeight());
        use.performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        // Access is granted by naming the service's component in enabled_notification_listeners,
        // the secure setting that lists allowed listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        service.onListenerConnected();
        idle();
        // Once connected, the service starts the list screen and the guide finishes; the test
        // builds the list screen from that intent.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertTrue(guide.isFinishing());
        return Robolectric.buildActivity(NotificationManagerActivity.class, list).setup().get();
    }

    @Test
    public void chosenAppsNotificationsAreListedOpenedAndCleaned() {
        NotificationManagerActivity screen = openCleaner();
        post("com.chat.app", 1, false);
        post("com.game.app", 2, false);
        post("com.mail.app", 3, true);
        post("com.mail.app", 4, false);
        // The unchosen app's and the ongoing one stay in the status bar.
        assertEquals(2, service.getActiveNotifications().length);
        assertEquals("Cleaned notifications: 2", monitorText());
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.e9);
        // Measuring and laying out by hand at 480 × 800 gives the RecyclerView child rows to
        // inspect.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        View top = rows.getChildAt(0);
        // Row 0 is id 4, the newest post time, so the list shows the newest first.
        assertEquals("Title 4", ((TextView) top.findViewById(R.id.title)).getText());
        assertEquals("Text 4", ((TextView) top.findViewById(R.id.hy)).getText());

        top.findViewById(R.id.hy).performClick();
        idle();
        assertEquals(Uri.parse("msg://4"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals("Cleaned notifications: 1", monitorText());

        screen.findViewById(R.id.e_).performClick();
        // Two seconds covers the clean-all work posted to the main thread before the empty list
        // and the result are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NotificationMonitorService.notificationList.isEmpty());
        assertNull(monitorText());
        Intent result = shadowOf(app).getNextStartedActivity();
        // Skips the other activities that were started until the BoostResultActivity intent is
        // found.
        while (!result.getComponent().getClassName().equals(BoostResultActivity.class.getName())) {
            result = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(4, result.getIntExtra("type", 0));
        assertEquals("1", result.getStringExtra("value"));
    }

    @Test
    public void swipeOnScrolledListBurstsItsOwnRowAndLaterRowsStayRightAndVisible() {
        NotificationManagerActivity screen = openCleaner();
        for (int i = 1; i <= 12; i++) {
            post("com.chat.app", i, false);
        }
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.e9);
        // With ids 12 down to 1 at positions 0 to 11, position p holds id 12 − p, so the swipe at
        // position 9 removes id 3.
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationAdapter adapter = (NotificationAdapter) rows.getAdapter();
        RecyclerView.ViewHolder swiped = rows.findViewHolderForAdapterPosition(9);
        new NotificationItemTouchHelperCallback(adapter).onSwiped(swiped, ItemTouchHelper.START);
        // The swiped row is hidden at once, before its removal runs.
        assertEquals(View.INVISIBLE, swiped.itemView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View last = rows.findViewHolderForAdapterPosition(10).itemView;
        last.findViewById(R.id.hy).performClick();
        assertEquals(Uri.parse("msg://1"), shadowOf(app).getNextStartedActivity().getData());

        post("com.mail.app", 20, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a later insert, every attached row must be visible, so no recycled view may keep
        // the hidden state.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void listCatchesUpAfterATouchAndCleanAllTappedTwiceCleansOnce() {
        NotificationManagerActivity screen = openCleaner();
        post("com.chat.app", 1, false);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.e9);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // A notification comes in while a finger rests on the list below its row.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 700, 0));
        post("com.chat.app", 2, false);
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 700, 0));
        rows.getChildAt(0).findViewById(R.id.hy).performClick();
        post("com.chat.app", 3, false);
        // After the touch, a tap and another post, the adapter must hold exactly as many items as
        // the service's list.
        assertEquals(NotificationMonitorService.notificationList.size(), rows.getAdapter().getItemCount());

        // Clean-all tapped again while it runs: one result, counting every item.
        String count = String.valueOf(rows.getAdapter().getItemCount());
        screen.findViewById(R.id.e_).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second tap comes 500 ms after the first, while the first clean is still running.
        screen.findViewById(R.id.e_).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int results = 0;
        // Drains every started intent; exactly one must be a BoostResultActivity, and its value
        // must be the item count taken before cleaning.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(BoostResultActivity.class.getName())) {
                results++;
                assertEquals(count, i.getStringExtra("value"));
            }
        }
        assertEquals(1, results);
    }

    @Test
    public void setScreenChoosesAppsAndQuietModeOffStopsTheCleaner() throws Exception {
        NotificationManagerActivity screen = openCleaner();
        post("com.chat.app", 1, false);
        shadowOf(screen).clickMenuItem(R.id.jz);
        NotificationSetActivity set = Robolectric.buildActivity(NotificationSetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) set.findViewById(R.id.e9);
        // Waits up to 200 × 10 ms for the screen to show at least four rows, idling the main
        // looper between checks.
        for (int i = 0; i < 200 && rows.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(10);
            idle();
        }
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Row 1 is a chosen app (chosen apps sort first); a tap drops it.
        rows.getChildAt(1).findViewById(R.id.hy).performClick();
        // split drops the trailing empty string, so the two chosen apps count 2 before the tap and
        // must count 1 after it.
        assertEquals(1, PrefsManager.getInstance(app).getQuietNotificationsBackList().split(",").length);
        idle();

        // After ip's row 0 view iu is tapped, the list is emptied and the monitor notification
        // removed. Later posts from chosen and unchosen apps must both stay active and must not be
        // listed.
        rows.getChildAt(0).findViewById(R.id.iu).performClick();
        assertTrue(NotificationMonitorService.notificationList.isEmpty());
        assertNull(monitorText());
        post("com.chat.app", 2, false);
        post("com.mail.app", 3, false);
        assertEquals(2, service.getActiveNotifications().length);
        assertTrue(NotificationMonitorService.notificationList.isEmpty());
    }
}
