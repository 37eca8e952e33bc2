/*
 * Reads a process's status file through ProcFile and looks up its fields by name; CREATOR rebuilds
 * one from a Parcel.
 */
package com.dormero.cleaner.process;

import android.os.Parcel;

import java.io.IOException;

/**
 * Parsed /proc/[pid]/status, lines of "Name:\tvalue".
 */
public final class Status extends ProcFile {

    public static Status forPid(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    private Status(String path) throws IOException {
        super(path);
    }

    private Status(Parcel in) {
        super(in);
    }

    /**
     * The text after "name:", trimmed, or null when there is no such line.
     */
    public String getValue(String name) {
        for (String line : contents.split("\n")) {
            // The name must start the line and be followed by the colon, so "Uid" does not match
            // "Uidx:"; the first matching line wins.
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    /**
     * The real user id, the first number of the "Uid:" line.
     */
    public int getUid() {
        // For "Uid:\t10057\t10057\t10057\t10057" this gives 10057. A missing Uid line makes
        // getValue return null, and this call then throws.
        return Integer.parseInt(getValue("Uid").split("\\s+")[0]);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
