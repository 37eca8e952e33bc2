/*
 * Robolectric tests of the self-update path against BoosterServer, a local stub serving
 * stubs/server-data. The twelve-hour alarm asks for an update; a newer release posts a
 * notification and, with MainActivity open, a CheckUpdateDialog; and a tap downloads the APK
 * through DownloadService until an ACTION_VIEW install intent points at the finished file. Each
 * test gets freshProcess and a new server whose URL is put in booster.server, and tearDown undoes
 * both. runServices, await and fireAlarm are shared with ReminderJobTest. Other tests cover
 * resumed and held downloads, offline taps and server errors.
 */
package com.dormero.cleaner.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dormero.cleaner.App;
import com.dormero.cleaner.activity.MainActivity;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.db.DbProvider;
import com.dormero.cleaner.download.DownloadException;
import com.dormero.cleaner.download.DownloadManager;
import com.dormero.cleaner.download.DownloadService;
import com.dormero.cleaner.download.DownloadTask;
import com.dormero.cleaner.fragment.CheckUpdateDialog;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.net.HttpController;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.net.UpdateRegistry;
import com.dormero.cleaner.stub.BoosterServer;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: the periodic update check, the update notification and dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfUpdateJobTest.ShadowNamedWifiLock.class)
public class SelfUpdateJobTest {

    /** Robolectric's lock has no binder, so the toString that App logs throws; a device's does not. */
    @Implements(WifiManager.WifiLock.class)
    public static class ShadowNamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        public String toString() {
            return "WifiLock";
        }
    }

    /**
     * The path is relative to the working directory. The stub serves its files from here, and
     * apk() reads the expected bytes from the same place.
     */
    static final File DATA = new File("stubs/server-data");
    private final Application app = RuntimeEnvironment.getApplication();
    private BoosterServer server;

    /** One JVM runs every test: the app's singletons of an earlier test hold that test's context. */
    static void freshProcess() {
        // Each listed class keeps its singleton in a static field named instance. Nulling it makes
        // the next getInstance build a new one on the current application.
        for (Class<?> c : new Class<?>[]{PrefsManager.class, NotificationHelper.class, NetworkStatus.class,
                DownloadManager.class, HttpController.class, UpdateRegistry.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(DbProvider.class, "database", null);
        // Clearing the list stops listeners registered by earlier tests from still receiving
        // events.
        ReflectionHelpers.<List<?>>getStaticField(DataCenter.class, "listeners").clear();
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()); // as App.onCreate makes it first
        // Storage is reported as mounted in every test, whatever an earlier test set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Port 0 lets the system pick a free port. The chosen port appears in getUrl, which
        // cutDownloadResumesWhenWifiIsBack parses so it can restart the server on the same port.
        server = BoosterServer.start(0, DATA);
        System.setProperty("booster.server", server.getUrl());
        PrefsManager.getInstance(app).dismissPrivacyPolicy();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps the stopped server's URL from reaching a later test in the
        // same JVM.
        System.clearProperty("booster.server");
    }

    /**
     * Delivers what is posted, then runs the services the app started, as the system would, until
     * none is left. The main looper stays paused meanwhile, so no answer arrives before they end.
     */
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while another runs join the queue and are taken in turn, so the loop
        // ends only when no start request is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Building with the intent hands it to onStartCommand, with flags 0 and start id 1.
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            // An IntentService works on its own thread, so the loop waits in real time until it
            // stops itself and fails after 10 s. Any other kind of service counts as done once it
            // has been started.
            for (long end = System.currentTimeMillis() + 10000; service instanceof IntentService
                    && !shadowOf(service).isStoppedBySelf(); Thread.sleep(10)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
            }
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so a condition that already holds returns at
        // once without running the looper.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with this id is posted.
        return shadowOf(nm).getNotification(id);
    }

    static void fireAlarm(String action) throws Exception {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm whose saved intent has this action is sent. When none matches,
        // nothing is sent, but started services still run.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        runServices();
    }

    private void checkForUpdate() throws Exception {
        // The twelve-hour action is sent straight to CommonService instead of waiting for its
        // alarm.
        CommonService.sendAction(app, CommonService.ACTION_12HOUR_ALARM);
        runServices();
    }

    private byte[] apk() throws Exception {
        return Files.readAllBytes(new File(DATA, "booster-2.apk").toPath());
    }

    private Intent awaitInstall() throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the array keeps that intent
        // for the checks that follow.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The file the install intent points at must equal the served APK byte for byte, so a
        // truncated or doubled resume fails here.
        assertArrayEquals(apk(), Files.readAllBytes(new File(started[0].getData().getPath()).toPath()));
        return started[0];
    }

    @Test
    public void newerReleaseIsShownDownloadedAndInstalled() throws Exception {
        // MainActivity is set up first so the update dialog has an activity to appear on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackService.launch(app);
        runServices();
        fireAlarm(CommonService.ACTION_12HOUR_ALARM);
        await(() -> notification(64) != null);
        // Notification 64 carries string c9 filled with the served version name, 1.1.
        assertEquals(app.getString(R.string.c9, "1.1"), notification(64).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // 200 ms of looper time lets the dialog be shown before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CheckUpdateDialog");
        assertEquals("Faster junk scan and fewer false alarms.", ((TextView) dialog.getDialog().findViewById(R.id.gd)).getText().toString());
        // gf starts the download, and runServices runs DownloadService until the install intent is
        // started.
        dialog.getDialog().findViewById(R.id.gf).performClick();
        runServices();
        awaitInstall();
    }

    @Test
    public void cutDownloadResumesWhenWifiIsBack() throws Exception {
        BackService.launch(app);
        runServices();
        checkForUpdate();
        await(() -> notification(64) != null);
        // An earlier cut left the first part of the file.
        File tmp = new File(DisplayUtils.getTempPath(server.getUrl() + "/apk/booster-2.apk"));
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(Arrays.copyOf(apk(), 700));
        }
        int port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
        // With the server down, the tap starts a download that must fail and be kept as exactly
        // one failed task.
        server.stop();
        notification(64).contentIntent.send();
        runServices();
        await(() -> DownloadTask.getFailedTasks(app).size() == 1);

        // Back on mobile data the failed download waits; back on Wi-Fi it goes on from the cut.
        server = BoosterServer.start(port, DATA);
        // While there is no Wi-Fi, the task stays failed and no install is started.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices();
        assertEquals(1, DownloadTask.getFailedTasks(app).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo is set both as the Wi-Fi entry and as the active network,
        // so either lookup finds Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices();
        awaitInstall();
        // The download service ran three times; only its last instance stays registered.
        assertEquals(1, ReflectionHelpers.<Map<?, ?>>getField(DownloadManager.getInstance(), "listenerMap").size());
    }

    @Test
    public void downloadHeldOnMobileDataLeavesNoneCountedInProgress() throws Exception {
        NotificationHelper.getInstance(app);
        final List<Integer> inProgress = new ArrayList<>();
        // An anonymous DownloadService is registered only to observe onError and collect the size
        // it reports.
        DownloadManager.getInstance().addListener(new DownloadService() {
            @Override
            public void onError(DownloadTask task, int position, int size, DownloadException e) {
                inProgress.add(size);
            }
        });
        // The socket listens on loopback with a backlog of 1. It accepts the download's connection
        // but never answers, and accept gives up after 10 s.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10000);
            DownloadTask task = new DownloadTask();
            task.downloadUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/apk/booster-2.apk";
            // The task is queued at position 0, and runServices then starts the download that
            // connects to the silent socket.
            DownloadService.enqueue(app, 0, task);
            runServices();
            try (Socket waiting = silent.accept()) {
                // The network comes back on mobile data while the download waits for an answer.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                runServices();
                await(() -> !inProgress.isEmpty());
            }
        }
        // A single error with size 0 means that, once the held download fails, none is counted as
        // still in progress.
        assertEquals(Arrays.asList(0), inProgress);
    }

    @Test
    public void noNewerReleaseOrServerErrorShowsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three leftovers are placed in the APK directory, two APKs and one temp file; all of them
        // must be gone after the check.
        File old = new File(App.getInstance().getApkDirPath());
        for (String name : new String[]{"a.apk", "b.apk", "c.tmp"}) {
            assertTrue(new File(old, name).createNewFile());
        }
        // The update got installed while the check was under way: the old downloads go.
        checkForUpdate();
        // Raising the installed versionCode to 2 while the check runs means the served release is
        // no longer newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // A stored check time above 0 shows that the check has finished.
        await(() -> PrefsManager.getInstance(app).getCheckUpdateTime() > 0);
        assertEquals(0, old.list().length);

        checkForUpdate();
        // The second check must store the server's plain status reply.
        await(() -> PrefsManager.getInstance(app).getCheckJson().equals("{\"status\":0}"));

        final AtomicInteger finished = new AtomicInteger();
        // The listener is added only now, so it counts just the request of the third check, which
        // is made with the server stopped.
        ReflectionHelpers.<RequestQueue>getField(HttpController.getInstance(), "mRequestQueue")
                .addRequestFinishedListener(request -> finished.incrementAndGet());
        server.stop();
        checkForUpdate();
        await(() -> finished.get() == 1);
        // A failed request keeps the last stored reply and shows neither a notification nor a
        // dialog.
        assertEquals("{\"status\":0}", PrefsManager.getInstance(app).getCheckJson());
        assertNull(notification(64));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CheckUpdateDialog"));
    }

    @Test
    public void upgradeCheckAnswersUnderAScriptLocaleAndWhenTheServerIsDown() throws Exception {
        final List<UpdateInfo> answers = new ArrayList<>();
        HttpController.UpgradeListener listener = new HttpController.UpgradeListener() {
            @Override
            public void onUpgradeResult(int updateMode, UpdateInfo updateInfo) {
                answers.add(updateInfo);
            }
        };
        // Chinese in simplified script: the locale's string form is zh_CN_#Hans.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        // The request is made under that locale and must still be answered with version 1.1.
        HttpController.getInstance().requestUpgrade(app, listener);
        await(() -> answers.size() == 1);
        assertEquals("1.1", answers.get(0).versionName);
        server.stop();
        // With the server down, the listener is still called, this time with a null UpdateInfo.
        HttpController.getInstance().requestUpgrade(app, listener);
        await(() -> answers.size() == 2);
        assertNull(answers.get(1));
    }

    @Test
    public void downloadProgressOpensOnlyThisApp() {
        // Progress 30 posts notification 48, and its content intent must name a component in this
        // app's package.
        NotificationHelper.getInstance(app).showProgressNotification(30);
        Intent intent = shadowOf(notification(48).contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), intent.getComponent().getPackageName());
    }

    @Test
    public void updateTappedOfflineDownloadsNothing() throws Exception {
        BackService.launch(app);
        runServices();
        checkForUpdate();
        await(() -> notification(64) != null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the update must show toast bo and leave no unfinished
        // download task.
        shadowOf(cm).setActiveNetworkInfo(null);
        notification(64).contentIntent.send();
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bo), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadTask.getUnfinishedTasks(app).size());
    }

    @Test
    public void updateDialogNeverShownStopsWaitingForItsViews() {
        CheckUpdateDialog dialog = CheckUpdateDialog.newInstance(app);
        // The dialog is never shown, so its views never exist. After 1 s of looper time, the
        // handler must hold no message 0 still waiting for them.
        dialog.showUpdate(new UpdateInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ReflectionHelpers.<Handler>getField(dialog, "handler").hasMessages(0));
    }

    @Test
    public void failedDownloadIsNotTakenAgain() {
        DownloadTask task = new DownloadTask();
        task.downloadUrl = server.getUrl() + "/apk/none.apk";
        // A task saved with state 4 must not be returned as the task at position 0.
        task.state = 4;
        DownloadTask.save(app, task);
        assertNull(DownloadTask.getTaskAt(app, 0));
    }
}
