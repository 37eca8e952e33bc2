/*
 * Reads a file once at construction and keeps its text in memory, and being a File it also keeps
 * the path. Subclasses parse contents in their own constructors, and parceling carries the path
 * and text so a copy can be rebuilt without touching the filesystem again.
 */
package com.dormero.cleaner.process;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public final String contents;

    protected static String readFile(String filename) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
            // The first readLine result is appended unchecked, so an empty file yields the text
            // "null"; later lines are joined with '\n' and no trailing newline is added.
            stringBuilder.append(reader.readLine());
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append('\n').append(line);
                line = reader.readLine();
            }
        } finally {
            // Closed in finally so the reader is released even when a read throws.
            reader.close();
        }
        return stringBuilder.toString();
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        contents = readFile(path);
    }

    @Override
    public long length() {
        // Reports the character count of the cached text rather than asking the filesystem for a
        // size.
        return contents.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the path and contents of this ProcFile
     *
     * @param out
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getAbsolutePath());
        out.writeString(contents);
    }

    /**
     * Parcelable CREATOR that defines how to create a ProcFile
     * from a parcel
     */
    public static final Parcelable.Creator<ProcFile> CREATOR =
        new Parcelable.Creator<ProcFile>() {
            @Override
            public ProcFile createFromParcel(Parcel in) {
                return new ProcFile(in);
            }

            @Override
            public ProcFile[] newArray(int size) {
                return new ProcFile[size];
            }
        };

    /**
     * Creates a ProcFile from a parcel.
     *
     * @param parcel the parcel containing the ProcFile data
     */
    protected ProcFile(Parcel parcel) {
        super(parcel.readString());
        contents = parcel.readString();
    }
}
