/*
 * Wraps a process as an app process. The pid constructor rejects a process whose name begins with
 * "/" or has no dot, or whose real uid is below FIRST_APPLICATION_UID, and so leaves out native
 * daemons and system processes.
 */
package com.dormero.cleaner.process;

import android.app.ActivityManager;
import android.os.Process;

import java.io.IOException;

/**
 * A running process of an installed app: an app user id and a process name that is a package
 * name, perhaps with ":suffix".
 */
public class AndroidAppProcess extends AndroidProcess {

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        super(pid);
        if (name.startsWith("/") || !name.contains(".")
                || Status.forPid(pid).getUid() < Process.FIRST_APPLICATION_UID) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    public AndroidAppProcess(ActivityManager.RunningServiceInfo service) {
        // No check is made here: the running service is taken as an app process as given.
        super(service);
    }

    /**
     * The process name up to ':', for example "com.foo" for "com.foo:remote".
     */
    public String getPackageName() {
        return name.split(":")[0];
    }

    public static class NotAndroidAppProcessException extends Exception {

        public NotAndroidAppProcessException(int pid) {
            super("pid " + pid + " is not an app process");
        }
    }
}
