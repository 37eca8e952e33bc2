/*
 * Identifies a process by pid and name and can be passed through a Parcel. The name comes either
 * from /proc files via readProcessName or from a running service's record, and getCgroup and
 * getStatus read further /proc data on each call.
 */
package com.dormero.cleaner.process;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

public class AndroidProcess implements Parcelable {

    /**
     * The process's name, read from /proc/[pid]/cmdline or /proc/[pid]/stat,
     * or the package name of a running service.
     */
    public String name = null;
    public final int pid;

    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        this.name = readProcessName(pid);
    }

    /**
     * The pid comes from the service record; the name is the service component's package name when
     * present, otherwise the process name.
     */
    public AndroidProcess(ActivityManager.RunningServiceInfo service) {
        this.pid = service.pid;
        if (service.service != null) {
            this.name = service.service.getPackageName();
        } else {
            this.name = service.process; // by process
        }
    }

    static String readProcessName(int pid) throws IOException {
        String cmdline = null;
        try {
            cmdline = ProcFile.readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
        }
        // An empty cmdline, a read failure, or the literal "null" (which ProcFile.readFile
        // produces for an empty file) falls back to the name in /proc/[pid]/stat; an IOException
        // from that read propagates to the caller.
        if (TextUtils.isEmpty(cmdline) || "null".equals(cmdline)) {
            cmdline = Stat.forPid(pid).getProcessName();
        }
        return cmdline;
    }

    /**
     * @return this process's cgroup information
     */
    public Cgroup getCgroup() throws IOException {
        return Cgroup.forPid(pid);
    }

    /**
     * @return this process's status information
     */
    public Status getStatus() throws IOException {
        return Status.forPid(pid);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes name before pid; the Parcel constructor must read them in the same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(pid);
    }

    public static final Creator<AndroidProcess> CREATOR =
            new Creator<AndroidProcess>() {
                @Override
                public AndroidProcess createFromParcel(Parcel in) {
                    return new AndroidProcess(in);
                }

                @Override
                public AndroidProcess[] newArray(int size) {
                    return new AndroidProcess[size];
                }
            };

    protected AndroidProcess(Parcel in) {
        name = in.readString();
        pid = in.readInt();
    }
}
