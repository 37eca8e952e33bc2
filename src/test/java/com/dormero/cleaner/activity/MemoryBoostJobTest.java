/*
 * Robolectric tests of the memory boost screen, with the RunningApps shadow supplying the running
 * processes that the screen scans. openBoostScreen launches the screen the way a caller's launch
 * does, waits until the scan hides the progress layout, and then lets one frame lay out the list.
 * appRows and appNames read group 1 of the expandable list straight from its adapter, so results
 * do not depend on which rows are on screen. Tests register processes with RunningApps.run before
 * opening the screen.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.datacenter.DataCenter;
import com.rushos.booster.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installing RunningApps as a shadow makes the processes registered with RunningApps.run the ones
 * the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class MemoryBoostJobTest {

    /** The boost screen as the home screen opens it, once its scan has finished. */
    static MemoryBoostActivity openBoostScreen() throws InterruptedException {
        Activity home = Robolectric.setupActivity(Activity.class);
        // launch starts the screen from a plain Activity, and the intent it started is used to
        // build MemoryBoostActivity, so its extras match the launch.
        MemoryBoostActivity.launch(home);
        final MemoryBoostActivity a = Robolectric.buildActivity(MemoryBoostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Blocks until the progress layout is GONE, which the tests treat as the end of the scan.
        RunningApps.waitFor(() -> a.mProgressLayout.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the list out
        return a;
    }

    /** The texts of each app row, as the list's adapter draws them. */
    private static String appRows(MemoryBoostActivity a) {
        ArrayList<String> shown = new ArrayList<>();
        ExpandableListAdapter adapter = a.mListView.getExpandableListAdapter();
        // Group 1 holds the app rows. Each child view is built with a null convertView, so a fresh
        // row is inflated and its texts are collected.
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            texts(adapter.getChildView(1, i, false, null, a.mListView), shown);
        }
        // The texts are joined with "|", so an empty TextView gives "||", as in "25.17 MB||Maps"
        // in the boost test.
        return String.join("|", shown);
    }

    /** The package names of the app rows, in list order. */
    private static String appNames(MemoryBoostActivity a) {
        StringBuilder names = new StringBuilder();
        ExpandableListAdapter adapter = a.mListView.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            // Every name is followed by '|', matching the scanned string that the ordering test
            // builds.
            names.append(((AppItem2) adapter.getChild(1, i)).name).append('|');
        }
        return names.toString();
    }

    private static void texts(View v, ArrayList<String> out) {
        // Pre-order walk: a TextView is recorded first, then the children of any ViewGroup in
        // index order.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void manyEquallyCheckedAppsKeepScanOrderWhenTheScanEndsAndWhenResultsMerge() throws Exception {
        String scanned = "";
        // 33 apps (10 to 42), each with 1024 of memory, so size cannot order them and the list
        // must keep scan order.
        for (int i = 10; i < 43; i++) {
            RunningApps.run("com.example.app" + i, "App" + i, 4200000 + i, 1024);
            scanned += "com.example.app" + i + "|";
        }
        MemoryBoostActivity a = openBoostScreen();
        assertEquals(scanned, appNames(a));
        // Fires DataCenter event 17 with no payload; the app order must be the same afterwards.
        DataCenter.sendEvent(17, 0L, null);
        assertEquals(scanned, appNames(a));
    }

    @Test
    public void boostKillsTheCheckedAppsAndReportsTheBytesFreed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RunningApps.run("com.whatsapp", "Chat", 4100003, 5120);       // listed, but left unchecked (nc1)
        RunningApps.run("com.example.game", "Game", 4100001, 20480);
        RunningApps.run("com.example.game", "Game", 4100002, 4096);   // its second process
        RunningApps.run("com.example.maps", "Maps", 4100006, 1024);
        RunningApps.run("com.spotify.music", "Music", 4100004, 10240); // protected (music)
        RunningApps.run(app.getPackageName(), null, 4100005, 8192);     // this app
        // Moves the clock 5 minutes ahead, so every row shows a run time of 05:00.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        final MemoryBoostActivity a = openBoostScreen();

        // Checked apps first in scan order, each with its run time and all its processes' memory.
        assertEquals("Game|05:00|25.17 MB||Maps|05:00|1.05 MB||Chat|05:00|5.24 MB|", appRows(a));
        assertEquals("2 apps selected", a.mSelectAppText.getText().toString());
        // Boost and the count show on opening, without scrolling the list.
        int[] at = new int[2];
        a.mSelectAppText.getLocationInWindow(at);
        // The bottom edge of each view, its window position plus its height, must lie within the
        // decor view's height.
        assertTrue(at[1] + a.mSelectAppText.getHeight() <= a.getWindow().getDecorView().getHeight());
        a.mIvBoost.getLocationInWindow(at);
        assertTrue(at[1] + a.mIvBoost.getHeight() <= a.getWindow().getDecorView().getHeight());

        // The group's box unticks every app; Boost then does nothing. A second tap ticks all three.
        View box = null;
        for (int i = 0; box == null && i < a.mListView.getChildCount(); i++) {
            // Takes the first visible i6 view among the laid-out rows of the list.
            box = a.mListView.getChildAt(i).findViewById(R.id.i6);
            box = box != null && box.getVisibility() == View.VISIBLE ? box : null;
        }
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 apps selected", a.mSelectAppText.getText().toString());
        a.mIvBoost.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no app selected, Boost must not open the SuperSpeedDialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"));
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 apps selected", a.mSelectAppText.getText().toString());

        a.mIvBoost.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Super speed is offered first; the user skips it for a plain boost.
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"))
                .getDialog().findViewById(R.id.jt).performClick();
        // The screen finishes on its own after the boost, so the test waits until isFinishing is
        // true.
        RunningApps.waitFor(a::isFinishing);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("type", -1));
        // The value is in bytes: (24 + 1 + 5) MiB = 31,457,280 for Game's two processes, Maps and
        // Chat, all three checked by the second tap on the box.
        assertEquals(String.valueOf((24 + 1 + 5) * 1024 * 1024), result.getStringExtra("value"));
        // The shadow ActivityManager keeps the most recent package passed to
        // killBackgroundProcesses, so Chat must have been killed and must have been last.
        assertEquals("com.whatsapp", shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void onAnOlderDeviceTheDefaultSmsAppIsNotOffered() throws Exception {
        RunningApps.run("com.example.sms", "Texts", 4100011, 2048);
        RunningApps.run("com.example.maps", "Maps", 4100012, 1024);
        // Texts answers SMS, and the user has made it the default.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName texts = new ComponentName("com.example.sms", "com.example.sms.Compose");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = texts.getPackageName();
        info.activityInfo.name = texts.getClassName();
        // Makes the Texts activity resolve SENDTO smsto intents, and the preferred-activity filter
        // below makes it the default for that scheme.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null)), info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("smsto");
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_SCHEME, new ComponentName[]{texts}, texts);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 18 through reflection, and the finally block puts the real value
        // back so that later tests run on the configured level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18); // Android 4.3
        try {
            String rows = appRows(openBoostScreen());
            // The row text serves as the failure message. Maps must come first, and Texts must not
            // appear at all.
            assertTrue(rows, rows.startsWith("Maps|") && !rows.contains("Texts"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
