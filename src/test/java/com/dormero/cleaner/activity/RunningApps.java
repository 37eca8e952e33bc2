/*
 * A Robolectric shadow of ActivityManager and static helpers that make other apps look installed
 * and running. Once the shadow is enabled by @Config, getProcessMemoryInfo reports the PSS that
 * run stored for each pid. run installs a package, records its PSS and appends a running service
 * to the list the shadow already holds, so earlier services stay. waitFor moves the main looper
 * and real time forward together until a condition holds.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Other apps running on the device: installed, with a running service in a process whose memory
 * (PSS) the device reports, which Robolectric's own ActivityManager does not.
 */
@Implements(ActivityManager.class)
public class RunningApps extends ShadowActivityManager {
    /**
     * Maps a pid to its PSS in kilobytes. The map is static, so it is shared by every shadow
     * instance and keeps its entries between calls.
     */
    private static final HashMap<Integer, Integer> PSS_KB = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS_KB.get(pids[i]);
            // A pid never passed to run reports 0. The value goes in otherPss, so that field alone
            // carries the whole figure.
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    /** Installs pkg (unless label is null) and runs a service of it in process pid (no such pid on the host). */
    static void run(String pkg, String label, int pid, int pssKb) {
        Context app = RuntimeEnvironment.getApplication();
        if (label != null) {
            install(pkg, label, 0);
        }
        PSS_KB.put(pid, pssKb);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Sync" + pid);
        service.pid = pid;
        service.process = pkg;
        service.activeSince = SystemClock.elapsedRealtime();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the services already reported (up to 500) and appends, so repeated calls add up
        // rather than replace.
        ArrayList<ActivityManager.RunningServiceInfo> services = new ArrayList<>(am.getRunningServices(500));
        services.add(service);
        shadowOf(am).setServices(services);
    }

    /** Installs pkg with that label (or none) and those application flags. */
    static void install(String pkg, String label, int flags) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo(pkg, label, flags));
    }

    /** pkg's package info, with that label (or none) and those application flags. */
    static PackageInfo packageInfo(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // A flags value of 0 means none of the ApplicationInfo flag bits are set.
        info.applicationInfo.flags = flags;
        return info;
    }

    /** Lets time pass on the main looper (and the app's worker threads run) until done holds; fails after 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds: 500 × 20 ms of real sleep gives the 10 s limit, while the looper
        // clock moves 500 × 50 ms = 25 s.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("still waiting after 10 s", i < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets the app's background threads make progress between looper steps.
            Thread.sleep(20);
        }
    }
}
