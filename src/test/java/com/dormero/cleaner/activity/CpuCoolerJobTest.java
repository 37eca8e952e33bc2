/*
 * Tests the CPU cool-down path of MemoryBoostActivity, reached both from the boost screen's button
 * and from the CPU notification. RunningApps, installed as a shadow, supplies one running package
 * before the screen opens. Its waitFor polls until the cool-down animation has appeared and the
 * activity is finishing. cooledResult then checks what both paths share: the animation layout
 * hidden again, a BoostResultActivity intent of type 2 carrying a whole-number drop, and the
 * running package killed in the background. The two tests differ only in what is started after the
 * result.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormero.cleaner.manager.NotificationHelper;
import com.rushos.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class CpuCoolerJobTest {

    /** The result the screen opened as it finished, after its falling bubbles. */
    private static Intent cooledResult(MemoryBoostActivity a) throws InterruptedException {
        // Waiting for the animation to appear before waiting for the finish means the later GONE
        // check proves it was hidden at the end, not that it never showed.
        RunningApps.waitFor(() -> a.mLayoutAnimCooldown.getVisibility() == View.VISIBLE);
        RunningApps.waitFor(a::isFinishing);
        assertEquals(View.GONE, a.mLayoutAnimCooldown.getVisibility());
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", -1));
        Integer.parseInt(result.getStringExtra("value")); // the drop, a whole number
        // The shadow's getBackgroundPackage gives the package last passed to
        // killBackgroundProcesses. It must be the one RunningApps started.
        assertEquals("com.example.game", shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        return result;
    }

    @Test
    public void coolDownButtonKillsTheCheckedAppsAndReportsTheDrop() throws Exception {
        RunningApps.run("com.example.game", "Game", 4300001, 20480);
        MemoryBoostActivity a = MemoryBoostJobTest.openBoostScreen();
        a.mListView.findViewById(R.id.i1).performClick();
        a.mListView.findViewById(R.id.i1).performClick(); // a second tap starts no second cool-down
        cooledResult(a);
        // Opened from the app, the result goes back to the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The queue is then empty, so the result and the home screen were the only starts.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cpuNotificationOpensTheScreenThatCoolsDownByItself() throws Exception {
        RunningApps.run("com.example.game", "Game", 4300002, 20480);
        Context app = RuntimeEnvironment.getApplication();
        // The notification is really posted, and its content intent is then taken from the
        // NotificationManager shadow. The screen therefore opens with exactly the intent a tap
        // would send.
        NotificationHelper.getInstance(app).showCpuNotification(52);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent unwraps the PendingIntent to the Intent it was built from.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        final MemoryBoostActivity a = Robolectric.buildActivity(MemoryBoostActivity.class, opened).setup().get();
        cooledResult(a);
        assertNull(shadowOf(a).getNextStartedActivity()); // no home screen under the result
    }
}
