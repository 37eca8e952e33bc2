/*
 * Parses a process's /proc stat line into whitespace-separated fields, mainly so getProcessName
 * can pull out the command name.
 */
package com.dormero.cleaner.process;

import android.os.Parcel;

import java.io.IOException;

public final class Stat extends ProcFile {

    private final String[] fields;

    public static Stat forPid(int pid) throws IOException {
        return new Stat(String.format("/proc/%d/stat", pid));
    }

    private Stat(String path) throws IOException {
        super(path);
        fields = contents.split("\\s+");
    }

    public String getProcessName() {
        // Field 1 is the name in parentheses; for a line starting "1234 (zygote) S" this returns
        // zygote.
        String process = fields[1];
        process = process.replace("(", "");
        process = process.replace(")", "");
        return process;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Fields are appended after the base path and contents, and the Parcel constructor reads
        // them in that order.
        out.writeStringArray(fields);
    }

    public static final Creator<Stat> CREATOR =
        new Creator<Stat>() {
            @Override
            public Stat createFromParcel(Parcel in) {
                return new Stat(in);
            }

            @Override
            public Stat[] newArray(int size) {
                return new Stat[size];
            }
        };

    private Stat(Parcel in) {
        super(in);
        fields = in.createStringArray();
    }
}
