package com.dormero.cleaner.process;

import android.app.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessScanner {
    /**
     * Finds a list of AndroidAppProcess that are running. Non-application
     * processes are skipped.
     *
     * @return a list of AndroidAppProcess. An empty list is returned if no
     *         processes are found
     */
    public static List<AndroidAppProcess> listProcesses() {
        List<AndroidAppProcess> wrappers = new ArrayList<AndroidAppProcess>();

        File dir = new File("/proc");
        // Only directories with numeric names are pids. Others, such as "self", fail parseInt and
        // are skipped.
        for (File file : dir.listFiles()) {
            // Check for directories. They should all be integers (pids)
            if (file.isDirectory()) {
                int pid = -1;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    // The name isn't an integer, which means it is not
                    // a PID directory
                    continue;
                }

                // A read failure, for example when a process exits during the scan, is logged and
                // that pid is skipped.
                try {
                    // Create the wrapper. This might fail for a non-process
                    AndroidAppProcess wrapper = new AndroidAppProcess(pid);
                    wrappers.add(wrapper);
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    // The pid is not a Android.app process
                } catch (IOException ex) {
                    // something else went wrong
                    ex.printStackTrace();
                }
            }
        }
        return wrappers;
    }

    /**
     * Wraps up to 500 running services reported by the ActivityManager. An entry that fails to
     * wrap is logged and left out, so the list may be shorter than the service count.
     */
    public static List<AndroidAppProcess> listServiceProcesses(ActivityManager manager) {
        List<AndroidAppProcess> wrappers = new ArrayList<AndroidAppProcess>();
        List<ActivityManager.RunningServiceInfo> serviceInfoList = manager.getRunningServices(500);
        final int count = serviceInfoList.size();
        for (int i = 0; i < count; i++) {
            try {
                AndroidAppProcess wrapper = new AndroidAppProcess(serviceInfoList.get(i));
                wrappers.add(wrapper);
            } catch (Exception ex) {
                // something else went wrong
                ex.printStackTrace();
            }
        }
        return wrappers;
    }

}
