/*
 * Static helpers that read app and device state and format it for display. They cover the package
 * version and channel, RAM from /proc/meminfo, and the CPU temperature from thermal zones or the
 * battery. They also format byte sizes and durations and give the storage paths of downloads named
 * by the md5 of their URL. Memory and temperature are read anew on every call and no state is
 * kept. The temperature unit and the stored old version come from PrefsManager, and the download
 * folder comes from App.
 */
package com.dormero.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.dormero.cleaner.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers for versions, memory, temperature, sizes and download paths.
 */
public final class DisplayUtils {

    /**
     * Units for formatSize, one per step of 1024; sizes past TB stay in TB.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The distribution channel, from the manifest meta-data "CHANNEL"; "" when it is not set.
     */
    public static String getChannel(Context context) {
        try {
            // A missing meta-data bundle or key makes the chained calls throw, and catching every
            // exception turns that into an empty string.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("CHANNEL").toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The version change being tracked, "old->new". App calls it before it stores the new version.
     */
    public static String getUpdateInfo(Context context) {
        // For example, stored version 12 and current code 14 give "12->14".
        return PrefsManager.getInstance(context).getAppVersion() + "->" + getVersionCode(context);
    }

    /**
     * The junk cleaned in the last 24 hours, as the settings row shows it.
     */
    public static String getSummaryValue(Context context) {
        return Formatter.formatFileSize(context, PrefsManager.getInstance(context).getBoostSaved());
    }

    /**
     * Total RAM in bytes, from /proc/meminfo.
     */
    public static long getTotalMemory(Context context) {
        return readMemInfo("MemTotal");
    }

    /**
     * Available RAM in bytes, from /proc/meminfo. Kernels without MemAvailable count free plus cached.
     */
    public static long getAvailableMemory(Context context) {
        long available = readMemInfo("MemAvailable");
        // A result of 0 means the MemAvailable line was absent or the read failed; the fallback
        // then opens the file twice more.
        return available > 0 ? available : readMemInfo("MemFree") + readMemInfo("Cached");
    }

    /**
     * Used RAM in percent.
     */
    public static int getMemoryPercent(Context context) {
        long total = getTotalMemory(context);
        // The used share is truncated to a whole percent: a total of 4 000 000 000 with 1 000 000
        // 000 available gives 75.
        return (int) ((total - getAvailableMemory(context)) * 100 / total);
    }

    /**
     * Reads one "Key:   1234 kB" line of /proc/meminfo, in bytes; 0 when it is absent.
     */
    private static long readMemInfo(String key) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Appending the colon keeps a key from matching a longer key that begins with
                    // the same letters.
                    if (line.startsWith(key + ":")) {
                        // Dropping every non-digit leaves only the number, so "MemTotal:  3850000
                        // kB" gives 3850000, and times 1024 turns kB into bytes.
                        return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // After a read failure the key counts as absent and 0 is returned.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The CPU temperature in the user's unit (cpu_temp_type 0 = Celsius, else Fahrenheit). It is read
     * from the first thermal zone that gives a reading; without one the battery temperature stands in.
     */
    public static int getCpuTemperature(Context context) {
        float celsius = 0;
        File[] zones = new File("/sys/class/thermal").listFiles();
        // The loop stops at the first zone with a positive reading; a missing thermal folder gives
        // null and skips the loop.
        for (int i = 0; zones != null && i < zones.length && celsius <= 0; i++) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(zones[i], "temp")));
                try {
                    // A zone without a temp file, or with an empty or unparsable line, lands in
                    // the catch, and the next zone is tried.
                    celsius = Float.parseFloat(reader.readLine().trim());
                } finally {
                    reader.close();
                }
                // Most kernels report millidegrees.
                if (celsius > 1000) {
                    // For example, 45000 becomes 45.0.
                    celsius /= 1000;
                }
            } catch (Exception e) {
                celsius = 0;
            }
        }
        if (celsius <= 0) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // The battery extra is in tenths of a degree, so 312 gives 31.2 °C; with no sticky
                // battery broadcast the reading stays 0.
                celsius = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
            }
        }
        return toUserUnit(context, celsius);
    }

    private static int toUserUnit(Context context, float celsius) {
        // The result is rounded in either unit: 36.6 °C gives 37, or 98 in Fahrenheit (97.88
        // rounded).
        return PrefsManager.getInstance(context).getCpuTempType() == 0 ? Math.round(celsius)
                : Math.round(celsius * 1.8f + 32);
    }

    /**
     * The style of a temperature given in the user's unit: below 40 °C fine, below 50 °C high,
     * else overheated.
     */
    public static Const.CpuTempStyle getCpuTempStyle(Context context, int temp) {
        // The limits are converted into the user's unit so they compare with temp as given; in
        // Fahrenheit they are 104 and 122.
        if (temp < toUserUnit(context, 40)) {
            return Const.CpuTempStyle.FINE;
        }
        return temp < toUserUnit(context, 50) ? Const.CpuTempStyle.HIGH : Const.CpuTempStyle.OVERHEAT;
    }

    /**
     * A size on 1024 steps that ends in exactly its unit with no space, such as "512B" or "1.50MB";
     * callers cut the unit off.
     */
    public static String formatSize(long bytes) {
        int unit = 0;
        double value = bytes;
        // For example, 1 572 864 bytes divides twice to 1.5 and prints as "1.50MB".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the exact integer is printed without decimals; Locale.US keeps the decimal
        // point a dot for callers that cut off the unit and parse the number.
        return (unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", value)) + SIZE_UNITS[unit];
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * A number cut from a formatted size, written for display with at most two decimals, such as
     * "1.50" → "1.5". Text that is no plain number is only trimmed.
     */
    public static String formatNumber(String number) {
        try {
            // The pattern drops trailing zeros and rounds to two decimals, so "2.00" gives "2";
            // the decimal separator comes from the default locale.
            return new DecimalFormat("0.##").format(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return number.trim();
        }
    }

    /**
     * A span in milliseconds as elapsed time, such as "05:12" or "1:05:12".
     */
    public static String formatDuration(Context context, long millis) {
        // formatElapsedTime takes whole seconds, so milliseconds are truncated: 312 500 ms gives
        // "05:12".
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    /**
     * How long a process has been running, in milliseconds, as formatDuration writes it.
     */
    public static String formatRuntime(Context context, long millis) {
        return formatDuration(context, millis);
    }

    public static ArrayList<String> jsonArrayToList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * True for 1 to 18 ASCII digits, which Long.parseLong always takes.
     */
    public static boolean isNumeric(String text) {
        // The bound holds because Long.MAX_VALUE is about 9.2 × 10^18, so every 18-digit number is
        // smaller.
        return text.matches("[0-9]{1,18}");
    }

    public static <T> ArrayList<T> copyList(List<T> list) {
        // Returns a new list holding the same element references; adding to or removing from
        // either list does not change the other.
        return new ArrayList<T>(list);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Free bytes on the volume that holds the downloads.
     */
    public static long getFreeSpace(Context context) {
        // getUsableSpace counts only the bytes this app may write on that volume.
        return new File(App.getInstance().getApkDirPath()).getUsableSpace();
    }

    /**
     * A file name for a download URL, without a path or extension.
     */
    public static String getFileName(String url) {
        // Equal URLs give equal names, so getApkPath and getTempPath of one URL always share a
        // stem.
        return Md5Util.md5(url);
    }

    public static String getApkPath(String url) {
        return App.getInstance().getApkDirPath() + "/" + getFileName(url) + ".apk";
    }

    /**
     * The partial download. It lies beside the APK: in the external cache when that is used, else in
     * the files folder, where openFileOutput(getFileName(url) + ".tmp") writes it.
     */
    public static String getTempPath(String url) {
        return App.getInstance().getApkDirPath() + "/" + getFileName(url) + ".tmp";
    }

    public static boolean isExternalStorageAvailable() {
        // Only the plain mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
