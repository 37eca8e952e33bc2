/*
 * Measures device storage through StatFs and through storage volumes reached by reflection, and
 * formats byte counts for display. An instance looks up StorageManager's getVolumeList method once
 * in its constructor so that getVolumes can call it. The static helpers read a volume's path and
 * its emulated and removable flags the same way, returning an empty string or false on any
 * failure. getUsedStorageSize combines these into a total for the data partition plus any extra
 * internal volumes, and formatSize rounds sizes up to common capacity labels.
 */
package com.dormero.cleaner.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import com.rushos.booster.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageBean {

    private Context context;
    /**
     * Null when the method cannot be found or the context was null.
     */
    private Method volumeListMethod;
    private StorageManager storageManager;

    public StorageBean(Context context) {
        this.context = context;
        if (this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public StorageVolume[] getVolumes() {
        StorageVolume[] volumes = null;
        try {
            // Returns null when the reflective call fails for any reason, so callers must check
            // before iterating.
            volumes = (StorageVolume[]) volumeListMethod.invoke(storageManager);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return volumes;
    }

    public static long getUsedStorageSize(Activity context) {
        long size = 0l;
        File data = Environment.getDataDirectory();
        // The data directory's figures are the reference for recognising volumes that are the same
        // partition as internal storage.
        long tSize = getTotalBytes(data.getPath());
        long uSize = getUsedBytes(data.getPath());

        // The result always starts from the data partition's total size, not its used bytes.
        size += tSize;

        // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in int arithmetic.
        final long G500 = 500 * 1024 * 1024;

        StorageBean storageBean = new StorageBean(context);
        StorageVolume volumes[] = storageBean.getVolumes();

        if (volumes != null) {
            for (StorageVolume v : volumes) {
                String path = StorageBean.getVolumePath(v);
                long volumeSize = getTotalBytes(path);
                if (StorageBean.isEmulatedVolume(v)) {
                    // An emulated volume counts only if its used bytes differ from the data
                    // directory's and its total differs by more than that margin; otherwise it is
                    // treated as the data partition seen again and skipped.
                    if (getUsedBytes(path) != uSize) {
                        if (Math.abs(volumeSize - tSize) > G500) {
                            size += volumeSize;
                        }
                    }
                } else if (!StorageBean.isRemovableVolume(v)) {
                    size += volumeSize;
                }
            }
        }
        return size;
    }

    /**
     * Calls isRemovable by reflection on any object; a missing method or any other failure yields
     * false.
     */
    public static boolean isRemovableVolume(Object sv) {
        boolean removble = false;
        try {
            Method m = sv.getClass().getMethod("isRemovable");
            removble = (Boolean) m.invoke(sv);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return removble;
    }

    public static boolean isEmulatedVolume(Object sv) {
        boolean emulated = false;
        try {
            Method m = sv.getClass().getMethod("isEmulated");
            emulated = (Boolean) m.invoke(sv);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emulated;
    }

    /**
     * If the lookup or the call fails, the empty string is returned instead of a path.
     */
    public static String getVolumePath(Object sv) {
        String path = "";
        try {
            Method m = sv.getClass().getMethod("getPath");
            path = (String) m.invoke(sv);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @SuppressWarnings("deprecation")
    public static long getUsedBytes(String path) {
        long size = 0l;
        try {
            StatFs fs = new StatFs(path);
            long tc = fs.getBlockCount();
            long ac = fs.getFreeBlocks();
            // Used bytes are (block count - free blocks) * block size, computed in long: 1,000
            // blocks with 400 free at 4096 bytes give 2,457,600. Any failure, such as a path
            // StatFs rejects, yields 0.
            size = tc - ac;
            size *= fs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static long getTotalBytes(String path) {
        long size = 0l;
        try {
            StatFs fs = new StatFs(path);
            long tc = fs.getBlockCount();
            size = tc;
            // Total bytes are block count * block size in long arithmetic; any failure yields 0.
            size *= fs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatSize(Context context, long size) {
        String resSize = "";
        // gb starts as size divided by 1024 twice: 200 * 1024 * 1024 bytes give 200, which maps to
        // "256MB".
        double gb = (double) size / 1024 / 1024;
        // Up to 128 of these units the exact formatted size is shown; above that, sizes round up
        // to the next capacity label.
        if (gb <= 128) {
            resSize = Formatter.formatFileSize(context, size);
        } else if (gb < 256) {
            resSize = "256MB";
        } else if (gb < 512) {
            resSize = "512MB";
        } else if ((gb /= 1024) < 1) {
            resSize = "1GB";
        } else if (gb < 2) {
            resSize = "2GB";
        } else if (gb < 4) {
            resSize = "4GB";
        } else if (gb < 8) {
            resSize = "8GB";
        } else if (gb < 16) {
            resSize = "16GB";
        } else if (gb < 32) {
            resSize = "32GB";
        } else if (gb < 64) {
            resSize = "64GB";
        } else if (gb < 128) {
            resSize = "128GB";
        } else {
            // A value of 128 or more after the division falls back to a scaled number with a unit.
            resSize = formatSizeWithUnit(context, size, true);
        }

        return resSize;
    }

    /**
     * Divides by 1024 up to three times while the value exceeds 900, switching to the next unit
     * string resource each time: 5,000,000 bytes become 4882.8, then about 4.77, which is printed
     * as 4.8 when showUnit is true.
     */
    private static String formatSizeWithUnit(Context context, long size, boolean showUnit) {
        if (null == context) {
            return "";
        }
        float resSize = size;
        int mid = R.string.ed;
        if (resSize > 900) {
            mid = R.string.em;
            resSize = resSize / 1024;
        }
        if (resSize > 900) {
            mid = R.string.en;
            resSize = resSize / 1024;
        }
        if (resSize > 900) {
            mid = R.string.eg;
            resSize = resSize / 1024;
        }
        String formatSize = "";
        if (resSize < 1) {
            try {
                // String.format uses the default locale, so the decimal separator follows the
                // device's locale.
                formatSize = String.format("%.2f", resSize);
            } catch (Exception e) {
            }

        } else if (resSize < 10) {
            formatSize = showUnit ? String.format("%.1f", resSize) : String.format("%.2f", resSize);
        } else if (resSize >= 100) {
            formatSize = String.format("%.0f", resSize);
        } else {
            formatSize = showUnit ? String.format("%.0f", resSize) : String.format("%.2f", resSize);
        }

        // The unit string is appended directly after the number, with no space; a null context
        // returns the empty string earlier.
        return formatSize + context.getString(mid);
    }
}
