/*
 * Stores strings on disk under string keys, each with its own lifetime, and on Wi-Fi returns them
 * only while they are fresh. Each entry keeps three values: the data, its lifetime in
 * milliseconds, and its write time. put writes and flushes all three, and get compares them. A
 * failure to open the cache is swallowed; after that, put does nothing and get returns null.
 */
package com.dormero.cleaner.manager;

import android.content.Context;

import com.dormero.cleaner.App;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.Md5Util;

import java.io.File;
import java.io.IOException;

public class CacheManager {

    /**
     * 缓存工具类，基于DiskLruCache
     */

    private DiskLruCache diskCache = null;
    private Context context = null;

    public CacheManager(Context context) {
        this.context = context;
        openCache();
    }

    private void openCache() {
        File cacheDir = new File(App.getInstance().getCacheDirPath());
        try {
            int appVerison = DisplayUtils.getVersionCode(context);
            // Three values per entry and a size cap of 10 MB (10 * 1024 * 1024 bytes). Passing the
            // version code means entries written under a different app version are not reused.
            diskCache = DiskLruCache.open(cacheDir, appVerison, 3, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any entry for key, with duration as its lifetime in milliseconds. Keys pass
     * through Md5Util.md5 so that put and get derive the same entry name. A null editor skips the
     * write silently.
     */
    public void put(String key, String data, long duration) {
        try {
            String cahceKey = Md5Util.md5(key);
            DiskLruCache.Editor editor = diskCache.edit(cahceKey);
            if (editor != null) {
                editor.set(0, data);
                editor.set(1, String.valueOf(duration));
                editor.set(2, String.valueOf(System.currentTimeMillis()));
                editor.commit();
                // Flushing after every commit writes the journal out immediately, at the cost of
                // disk I/O on each put.
                diskCache.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            diskCache.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on a miss or any error. It also returns null when needCheckTime is set, Wi-Fi
     * is connected and the entry is older than its lifetime. Example: with duration 60000 written
     * at t and read at t+90000 on Wi-Fi with needCheckTime true, the interval 90000 > 60000 gives
     * null; the same read off Wi-Fi returns the data.
     */
    public String get(String key, boolean needCheckTime) {
        String result = null;
        try {
            String cahceKey = Md5Util.md5(key);
            DiskLruCache.Snapshot snapShot = diskCache.get(cahceKey);
            if (snapShot != null) {
                boolean shouldUseCache = true;
                boolean isWifi = NetworkStatus.getInstance().isWifiConnected();
                // 只有在网络状态满足时才检查缓存是否过期
                if (isWifi) {
                    long duration = Long.parseLong(snapShot.getString(1));
                    long cacheTime = Long.parseLong(snapShot.getString(2));
                    final long currentTime = System.currentTimeMillis();
                    long interval = currentTime - cacheTime;
                    if (interval > duration && needCheckTime) {
                        shouldUseCache = false;
                    }
                }
                if (shouldUseCache) {
                    result = snapShot.getString(0);
                }
                // The snapshot holds open streams, so it is closed whether or not its data was
                // used.
                snapShot.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
