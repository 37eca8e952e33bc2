/*
 * Robolectric tests for the home-screen shortcuts that Settings' dialog asks CommonService to
 * create, run with the RunningApps shadow in place. createFromSettings taps a dialog button, then
 * run executes the CommonService command that tap recorded. run waits for the service to stop
 * itself and returns the INSTALL_SHORTCUT broadcasts it sent. The tests then open the shortcut's
 * own intent, or use the Launcher provider to report a title the launcher already holds.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dormero.cleaner.service.CommonService;
import com.rushos.booster.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class ShortcutJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen's favourites as an old launcher serves them: one row per shortcut title. */
    public static class Launcher extends ContentProvider {
        /**
         * Static and never cleared here, so a title added by one test stays for later ones in the
         * same JVM.
         */
        static final ArrayList<String> titles = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"title"});
            // args[0] is the title being asked about. The cursor has one row if the title is held
            // and is empty otherwise.
            if (titles.contains(args[0])) cursor.addRow(new Object[]{args[0]});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void freshProcess() {
        // Reuses SettingsJobTest's reset, including the dismissed consent, so Settings opens
        // without the consent screen.
        new SettingsJobTest().freshProcess();
    }

    /** Taps a button of Settings' shortcut dialog and runs the command it sends to CommonService. */
    private ArrayList<Intent> createFromSettings(int button) throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.fd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag("CreatDialog")).getDialog().findViewById(button).performClick();
        return run(shadowOf(app).getNextStartedService());
    }

    private ArrayList<Intent> run(Intent command) throws Exception {
        // Earlier broadcasts are cleared so only this command's installs are counted.
        shadowOf(app).clearBroadcastIntents();
        CommonService service = Robolectric.buildService(CommonService.class, command).create().startCommand(0, 1).get();
        // The service is done when it calls stopSelf; waitFor fails after 10 s if it never does.
        RunningApps.waitFor(() -> shadowOf(service).isStoppedBySelf());
        ArrayList<Intent> installs = new ArrayList<>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) installs.add(b);
        }
        return installs;
    }

    @Test
    public void theOneTapShortcutBoostsWithItsPopup() throws Exception {
        // A labelled app running in pid 4100001 that reports 20,480 KB (20 MB) of PSS, giving the
        // boost something to stop.
        RunningApps.run("com.example.game", "Game", 4100001, 20480);
        ArrayList<Intent> installs = createFromSettings(R.id.fm);
        assertEquals(1, installs.size());
        assertEquals("1-Tap Boost", installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut intent gets bounds as a launcher sets them on the intent it starts from a
        // tapped icon.
        shortcut.setSourceBounds(new Rect(100, 200, 180, 280));
        BoosterShortcutActivity popup = Robolectric.buildActivity(BoosterShortcutActivity.class, shortcut).setup().get();
        RunningApps.waitFor(() -> popup.mEndView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, popup.mEndView.getVisibility());
        // The shadow keeps the last package passed to killBackgroundProcesses, so this proves the
        // boost stopped the running app.
        assertEquals("com.example.game",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        popup.findViewById(R.id.d6).performClick();
        // The popup must be finishing within 1100 ms of the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theSuperShortcutStartsSuperSpeed() throws Exception {
        ArrayList<Intent> installs = createFromSettings(R.id.fo);
        assertEquals("Super Boost", installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        SuperShortActivity a = Robolectric.buildActivity(SuperShortActivity.class, shortcut).setup().get();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"));
    }

    @Test
    public void aShortcutTheLauncherAlreadyHoldsIsNotAddedTwice() throws Exception {
        // Registers the provider under the launcher's settings authority, so queries sent there
        // reach the fake list.
        Robolectric.buildContentProvider(Launcher.class).create("com.android.launcher.settings");
        Launcher.titles.add("Super Boost");
        assertTrue(run(CommonService.buildActionIntent(app, "addSuperShortcut", null)).isEmpty());
        // Neither command may broadcast an install while the launcher already holds the title.
        assertTrue(run(CommonService.buildActionIntent(app, CommonService.ACTION_START, null)).isEmpty());
    }
}
