/*
 * Parses one cgroup line into its id, subsystem list and path, and carries the three across a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order: the int, then
 * the two strings.
 */
package com.dormero.cleaner.process;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/[pid]/cgroup: "hierarchy-id:subsystems:path", for example "3:cpu,cpuacct:/apps".
 */
public class ControlGroup implements Parcelable {

    public final int id;
    /**
     * Comma-separated subsystem names.
     */
    public final String subsystems;
    public final String group;

    /**
     * Throws on a line that does not have the three parts.
     */
    protected ControlGroup(String line) {
        // Limit 3 keeps any further colons inside the path, so "2:cpu:/a:b" gives group "/a:b".
        String[] fields = line.split(":", 3);
        // A non-numeric id throws NumberFormatException.
        id = Integer.parseInt(fields[0]);
        subsystems = fields[1];
        group = fields[2];
    }

    protected ControlGroup(Parcel in) {
        id = in.readInt();
        subsystems = in.readString();
        group = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(subsystems);
        out.writeString(group);
    }

    public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel in) {
            return new ControlGroup(in);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}
