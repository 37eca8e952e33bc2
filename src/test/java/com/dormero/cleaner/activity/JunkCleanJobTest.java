/*
 * Exercises junk cleaning from MainActivity's junk button through JunkClearActivity, JunkManager's
 * tasks and the result screen. It also tests JunkListAdapter, DialogHelper, CacheManager and
 * ShellUtil. setUp starts a BoosterServer on stubs/server-data and points the booster.server
 * property at it. It registers MediaIndex as the media provider, installs packages with cache
 * sizes and writes sized files under external storage. It also drops READ_EXTERNAL_STORAGE from
 * the app's requested permissions, so the screen must ask for it. allowStorage restores that
 * permission and answers the request once the cloud task ends. Tests wait on JunkManager's private
 * task fields, read through reflection.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dormero.cleaner.adapter.JunkListAdapter;
import com.dormero.cleaner.bean.AppSimpleInfo;
import com.dormero.cleaner.bean.JunkCategory;
import com.dormero.cleaner.App;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.manager.CacheManager;
import com.dormero.cleaner.manager.DialogHelper;
import com.dormero.cleaner.manager.JunkManager;
import com.dormero.cleaner.util.PrefsManager;
import com.dormero.cleaner.stub.BoosterServer;
import com.dormero.cleaner.util.ShellUtil;
import com.dormero.cleaner.view.AnimatedExpandableListView;
import com.rushos.booster.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: junk clean, from the home screen's button to the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = JunkCleanJobTest.DevicePackageManager.class)
public class JunkCleanJobTest {

    /** As on a device, the app cannot hold CLEAR_APP_CACHE (signature level since API 23). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DevicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            // Every call throws, so the clean must carry on after the system cache clear fails
            // with a SecurityException.
            throw new SecurityException("Neither user nor current process has android.permission.CLEAR_APP_CACHE.");
        }
    }

    /** The media store's index of external storage: its folders, or its .apk files. */
    public static class MediaIndex extends ContentProvider {
        /**
         * When false, every query returns an empty cursor, as if the media store listed no files.
         */
        static boolean indexed;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "title"});
            // The selection picks the mode: if it contains "12289", folders are listed, otherwise
            // .apk files. Either way the walk starts at the external storage root.
            if (indexed) add(cursor, Environment.getExternalStorageDirectory(), selection.contains("12289"));
            return cursor;
        }
        private static void add(MatrixCursor cursor, File dir, boolean folders) {
            File[] files = dir.listFiles();
            // Sorting each folder's listing gives the rows a fixed order whatever the file system
            // returns.
            Arrays.sort(files);
            for (File f : files) {
                // A directory becomes a row only in folder mode. A file becomes a row only in file
                // mode, and only if its name ends in .apk.
                if (f.isDirectory() ? folders : !folders && f.getName().endsWith(".apk")) cursor.addRow(new Object[]{f.getPath(), f.getName()});
                // Every directory is descended into in both modes, so .apk files in subfolders are
                // found too.
                if (f.isDirectory()) add(cursor, f, folders);
            }
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private File storage;
    private BoosterServer server;
    /**
     * The package info the shadow keeps for this app. It is changed in place to hide or restore
     * the permission.
     */
    private PackageInfo own;
    /**
     * The full requested permission list, saved so allowStorage can put it back.
     */
    private String[] declared;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        // Port 0 lets the server pick any free port. Its URL then goes into the system property.
        server = BoosterServer.start(0, new File("stubs/server-data"));
        System.setProperty("booster.server", server.getUrl());
        // Clearing the singleton gives each test a JunkManager with no leftover tasks.
        ReflectionHelpers.setStaticField(JunkManager.class, "instance", null);
        MediaIndex.indexed = true;
        // Registered under the media authority, so queries on media URIs reach MediaIndex.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaIndex.class));
        install("com.facebook.katana", "Facebook", 0);
        // Game has 5000 bytes of system cache and no files, which shows as 5.00 kB of system
        // cache.
        install("com.example.game", "Game", 5000);
        file("Android/data/com.facebook.katana/cache/a.bin", 1000);
        // 3000 bytes in .datastorage, later listed as ad tracking data.
        file(".datastorage/c.bin", 3000);
        // Storage is a runtime permission: not granted until the user allows it.
        own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        declared = own.requestedPermissions;
        own.requestedPermissions = Arrays.stream(declared)
                .filter(p -> !p.equals(Manifest.permission.READ_EXTERNAL_STORAGE)).toArray(String[]::new);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scansRulesCloudAppCachesAndApksThenCleansThem() throws Exception {
        install("com.spotify.music", "Spotify", 0);
        install("com.snapchat.android", "Snapchat", 0);
        file("Android/data/com.spotify.music/cache/b.bin", 2000);
        // One cloud rule that matches two folders.
        file("Android/data/com.snapchat.android/cache/x/1.bin", 100);
        file("Android/data/com.snapchat.android/cache/y/2.bin", 200);
        // A real APK copied from the server data, listed under obsolete APK files with the label
        // Booster.
        Files.copy(new File("stubs/server-data/booster-2.apk").toPath(), file("Download/old.apk", 0).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ActivityController<JunkClearActivity> screen = open();
        JunkClearActivity activity = screen.get();
        allowStorage(activity);
        // scannedAfter(null) holds once any scan task exists and has finished.
        RunningApps.waitFor(() -> scannedAfter(null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.de).getVisibility());

        // Cache junk 8300 B = Game's 5000 + Facebook 1000 + Snapchat 100 + 200 + Spotify 2000.
        // Adding 3000 of ad data gives 11300, and the 12823 total leaves 1523 for the APK. Sizes
        // use decimal units, so the APK shows as 1.52 kB.
        assertEquals(Arrays.asList("Cache junk", "8.30 kB", "System cache", "5.00 kB", "Facebook", "1.00 kB",
                "Snapchat", "300 B", "Spotify", "2.00 kB", "Residual and ad files", "3.00 kB", "Ad tracking data",
                "3.00 kB", "Obsolete APK files", "1.52 kB", "Booster", "1.52 kB",
                activity.getString(R.string.d1, Formatter.formatFileSize(activity, 12823))),
                texts(activity.findViewById(R.id.d8)).subList(2, 21));

        // The user leaves the ad folder out.
        ExpandableListView list = activity.findViewById(R.id.dc);
        // Group 1, child 0 is the ad tracking entry. Its flat position is turned into an on-screen
        // child index before the click.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        // Unchecking that entry takes 3000 off the total: 12823 − 3000 = 9823.
        assertEquals(activity.getString(R.string.d1, Formatter.formatFileSize(activity, 9823)),
                ((TextView) activity.findViewById(R.id.db)).getText().toString());

        activity.findViewById(R.id.de).performClick();
        // 1500 ms of main-looper time lets the clean's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RunningApps.waitFor(activity::isFinishing);
        Intent result;
        // Other starts queued on the application are skipped until the result screen's intent is
        // reached.
        do {
            result = shadowOf(app).getNextStartedActivity();
        } while (!result.getComponent().getClassName().equals(BoostResultActivity.class.getName()));
        // The result shows 9823 bytes in binary units: 9823 / 1024 = 9.59 KB.
        assertEquals(Arrays.asList("9.59", "KB", "Junk cleaned"), texts(Robolectric.buildActivity(
                BoostResultActivity.class, result).setup().get().findViewById(android.R.id.content)).subList(0, 3));
        // The checked folders are gone with their contents, and so is the APK; the ad folder stays.
        for (String dir : new String[]{"Android/data/com.facebook.katana", "Android/data/com.spotify.music",
                "Android/data/com.snapchat.android/cache", "Download"}) {
            // Each listed folder must still exist and must be empty.
            assertEquals(dir, 0, new File(storage, dir).list().length);
        }
        assertEquals(3000, new File(storage, ".datastorage/c.bin").length());
        screen.destroy();
    }

    @Test
    public void restoresTheLastScanWhenOpenedAgain() throws Exception {
        ActivityController<JunkClearActivity> first = open();
        allowStorage(first.get());
        RunningApps.waitFor(() -> scannedAfter(null));
        // The finished first scan, kept so the next scan can be told apart from it.
        AsyncTask<?, ?, ?> firstScan = scan();
        first.get().onBackPressed();
        first.destroy();

        // The media store no longer lists the folders, so only the saved scan can show them.
        MediaIndex.indexed = false;
        // 500 more bytes go into Facebook's cache. The restored entry must show 1.50 kB, so the
        // saved folders are measured again.
        file("Android/data/com.facebook.katana/cache/more.bin", 500);
        JunkClearActivity again = open().get();
        RunningApps.waitFor(() -> scannedAfter(firstScan));
        List<String> texts = texts(again.findViewById(R.id.dc));
        assertEquals(Arrays.asList("Facebook", "1.50 kB"), texts.subList(4, 6));
        assertEquals(Arrays.asList("Ad tracking data", "3.00 kB"), texts.subList(8, 10));
    }

    @Test
    public void listDropsEmptyEntriesButNeverEmptiesACategory() {
        JunkClearActivity activity = open().get();
        JunkListAdapter adapter = (JunkListAdapter) ((ExpandableListView) activity.findViewById(R.id.dc))
                .getExpandableListAdapter();
        // The cache category has three empty groups and one of 5 bytes. The residual category has
        // one empty group.
        JunkCategory cache = category(0, 0, 0, 5);
        JunkCategory residual = category(1, 0);
        adapter.updateGroups(cache, residual, category(3));
        assertEquals(1, cache.groups.size());
        assertEquals(5, cache.groups.get(0).size);
        // A category whose entries are all empty keeps one entry rather than none.
        assertEquals(1, residual.groups.size());
    }

    @Test
    public void aLoadCancelledByASecondOneLetsItAndLaterLoadsRun() throws Exception {
        JunkClearActivity activity = open().get();
        JunkListAdapter adapter = (JunkListAdapter) ((ExpandableListView) activity.findViewById(R.id.dc))
                .getExpandableListAdapter();
        List<Integer> finished = new ArrayList<>();
        JunkManager.JunkLoadListener listener = new JunkManager.JunkLoadListener() {
            @Override public void onLoadStart() { }
            @Override public void onLoadFinished(Integer itemCount) { finished.add(itemCount); }
        };
        JunkManager.getInstance().startDbLoad(activity, adapter, listener);
        // The first load's task, read before the second call replaces it.
        AsyncTask<?, ?, ?> first = ReflectionHelpers.getField(JunkManager.getInstance(), "dbLoadTask");
        JunkManager.getInstance().startDbLoad(activity, adapter, listener);
        // The second call loads in place of the first instead of answering 0 at once.
        assertTrue(finished.isEmpty());
        // The first task finishes and the listener hears exactly once.
        RunningApps.waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED && finished.size() == 1);
        // A load that runs finds the saved list older than a day and starts the day anew.
        PrefsManager.getInstance(activity).setJunkScanTime(0);
        JunkManager.getInstance().startDbLoad(activity, adapter, listener);
        RunningApps.waitFor(() -> PrefsManager.getInstance(activity).getJunkScanTime() > 0);
    }

    @Test
    public void cleaningDialogClosesAfterAsManyHidesAsShows() {
        DialogHelper dialogs = new DialogHelper(open().get());
        // Two shows need two hides. The dialog must be gone only after the second one.
        for (int i = 0; i < 2; i++) {
            dialogs.showDialogFromResource(R.string.aw, true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialogs.hideDialog();
        dialogs.hideDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cloudCacheReadsLeaveNoFileOpenAndAnUnopenableCacheSkipsWrites() throws Exception {
        CacheManager cache = new CacheManager(app);
        cache.put("rules", "[]", 60000);
        // /proc/self/fd lists this process's open descriptors. A hundred reads must not leave 50
        // or more of them open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals("[]", cache.get("rules", true));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
        // Closed first, so the cache folder can be emptied and deleted.
        cache.close();
        // The cache folder's place is taken by a file, so the cache cannot open.
        File dir = new File(App.getInstance().getCacheDirPath());
        for (File f : dir.listFiles()) {
            f.delete();
        }
        assertTrue(dir.delete() && dir.createNewFile());
        // Writing with a cache that cannot open must return without throwing.
        new CacheManager(app).put("rules", "[]", 60000);
    }

    @Test
    public void backSoonAfterClearStartsNoCleanAndALateCleanEndIsIgnored() {
        ActivityController<JunkClearActivity> screen = open();
        screen.get().findViewById(R.id.de).performClick();
        // Back is pressed right after the clear tap, before the 1500 ms delay passes.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // No clean task was ever created.
        assertNull(ReflectionHelpers.getField(JunkManager.getInstance(), "cleanTask"));
        // A clean-end event arriving afterwards must be ignored without throwing.
        DataCenter.sendEvent(16, 2048L, 1);
        screen.destroy();
    }

    @Test
    public void aGroupScrolledAboveTheListExpands() {
        AnimatedExpandableListView list = open().get().findViewById(R.id.dc);
        // Forty one-byte entries in group 1 make the list long enough to scroll group 0 out of
        // view.
        long[] sizes = new long[40];
        Arrays.fill(sizes, 1);
        ((JunkListAdapter) list.getExpandableListAdapter()).updateGroups(category(0, 1), category(1, sizes), category(3));
        list.collapseGroup(0);
        list.setSelection(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Group 0 is now above the visible part of the list.
        assertTrue(list.getFirstVisiblePosition() > 0);
        list.expandGroupWithAnimation(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void closesWhenStorageIsDenied() {
        JunkClearActivity activity = open().get();
        // The screen asks for storage with request code 3 as soon as it opens.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shellGivesAllOutputAndTheExitStatusAndStopsAtTheLimit() throws Exception {
        // 100000 lines check that the whole output is read.
        ShellUtil.ShellResult lines = ShellUtil.runCommand("seq 100000", false, true);
        assertEquals(0, lines.exitCode);
        assertEquals(100000, lines.output.split("\n").length);
        // The exit status is that of the last command: false gives 1.
        assertEquals(1, ShellUtil.runCommand("echo done; false", false, true).exitCode);
        File touched = new File(app.getCacheDir(), "touched");
        // -1 means the runner stopped the command at its time limit. The file is still absent 2
        // seconds later, so the command was stopped and not left running.
        assertEquals(-1, ShellUtil.runCommand("sleep 4; touch " + touched, false, true).exitCode);
        Thread.sleep(2000);
        assertFalse(touched.exists());
    }

    private ActivityController<JunkClearActivity> open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_junk).performClick();
        // The screen is built from the intent the junk button started, as a real tap would open
        // it.
        return Robolectric.buildActivity(JunkClearActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** The user answers the storage request once the cloud rules were fetched. */
    private void allowStorage(JunkClearActivity activity) throws InterruptedException {
        AsyncTask<?, ?, ?> cloud = ReflectionHelpers.getField(JunkManager.getInstance(), "cloudTask");
        // The answer is given only after the cloud rules were fetched.
        RunningApps.waitFor(() -> cloud.getStatus() == AsyncTask.Status.FINISHED);
        own.requestedPermissions = declared;
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static AsyncTask<?, ?, ?> scan() {
        return ReflectionHelpers.getField(JunkManager.getInstance(), "scanTask");
    }

    /** A scan started after the given one has ended. */
    private static boolean scannedAfter(AsyncTask<?, ?, ?> before) {
        // True only for a scan task other than the given one that has finished. With null, any
        // finished scan counts.
        return scan() != before && scan().getStatus() == AsyncTask.Status.FINISHED;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are shown and not empty are collected, depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static JunkCategory category(int type, long... sizes) {
        JunkCategory category = new JunkCategory(type);
        for (long size : sizes) {
            AppSimpleInfo group = new AppSimpleInfo();
            group.size = size;
            category.groups.add(group);
        }
        return category;
    }

    private File file(String path, int size) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength makes a file of exactly size bytes without writing any content.
            r.setLength(size);
        }
        return f;
    }

    private void install(String pkg, String label, long cacheSize) {
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        // Registers the package with its PackageStats, so the cache size is part of what the
        // package manager reports for it.
        shadowOf(app.getPackageManager()).addPackage(
                RunningApps.packageInfo(pkg, label, ApplicationInfo.FLAG_INSTALLED), stats);
    }
}
