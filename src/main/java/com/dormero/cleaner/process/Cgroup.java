package com.dormero.cleaner.process;

import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parsed /proc/[pid]/cgroup, holding one ControlGroup per line that parses.
 */
public final class Cgroup extends ProcFile {

    public final ArrayList<ControlGroup> controlGroups;

    public static Cgroup forPid(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    private Cgroup(String path) throws IOException {
        super(path);
        // Lines whose ControlGroup constructor throws are dropped, so controlGroups may be empty.
        String[] lines = contents.split("\n");
        controlGroups = new ArrayList<>();
        for (String line: lines) {
            try {
                ControlGroup group = new ControlGroup(line);
                controlGroups.add(group);
            } catch (Exception ex) {
                // anything that doesn't fit the pattern is ignored
            }
        }
    }

    /**
     * Finds the control group for the provided subsystem
     *
     * @param subsystem the name of the subsystem
     * @return the ControlGroup associated with the subsystem or null if the
     *         subsystem is not found
     */
    public ControlGroup findControlGroup(String subsystem) {
        // The first group in file order wins. Subsystems are comma-separated and compared exactly,
        // so "cpu,cpuacct" matches "cpu" and "cpuacct" but not "cpua".
        for (ControlGroup group: controlGroups) {
            String[] subsystems = group.subsystems.split(",");
            for (String system: subsystems) {
                if (system.equals(subsystem)) {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * Parcel order is path, contents, then groups. Cgroup(Parcel) reads them back in that order.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(controlGroups);
    }

    public static final Creator<Cgroup> CREATOR =
        new Creator<Cgroup>() {
            @Override
            public Cgroup createFromParcel(Parcel in) {
                return new Cgroup(in);
            }

            @Override
            public Cgroup[] newArray(int size) {
                return new Cgroup[size];
            }
        };

    private Cgroup(Parcel in) {
        super(in);
        controlGroups = in.createTypedArrayList(ControlGroup.CREATOR);
    }
}
