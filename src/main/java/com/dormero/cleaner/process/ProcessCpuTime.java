package com.dormero.cleaner.process;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.Os;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Get the process CPU time information.
 */
public final class ProcessCpuTime {

    /**
     * Found methods, keyed by name. Access is guarded by synchronizing on the map itself.
     */
    private static HashMap<String, Method> methodCache = new HashMap();
    /**
     * Set as a side effect of findLibcoreMethod and used as the receiver when invoking the cached
     * method.
     */
    private static Object libcoreOs;

    /**
     * 获取给定pid的进程启动时间
     *
     * @param pid 进程pid
     * @return 时间(ms)
     */
    public static long getUsageTime(int pid) {
        // Returns zero-based field 21 of /proc/[pid]/stat, converted from clock ticks to
        // milliseconds. For example, 12345 ticks at 100 ticks per second gives 123450. Returns 0
        // when the stat file is missing, parsing throws or the tick lookup fails.
        long usageTime = 0;
        BufferedReader reader = null;
        try {
            if (!new File("/proc/" + pid + "/stat").isFile()) {
                return usageTime;
            }
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")));
            String line;
            StringBuffer statBuff = new StringBuffer();
            // stat is a single line, so lines are concatenated without a separator.
            while ((line = reader.readLine()) != null) {
                statBuff.append(line);
            }
            String[] statArray = statBuff.toString().split(" ");
            // cpu process start time: statArray[21]
            usageTime = Math.max(0, (Long.parseLong(statArray[21]) * 1000) / getClockTicks());
        } catch (Exception e) {
            Log.e("getUsageTime", e.toString(), e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return usageTime;
    }

    /**
     * 获取每秒的时钟节拍数
     *
     * @return 每秒的节拍数, 值为-1表示获取失败
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getClockTicks() {
        long ticks = -1L;
        try {
            // 6 is _SC_CLK_TCK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ticks = Os.sysconf(6);
            } else {
                Method method = findLibcoreMethod("sysconf");
                // A missing method yields -1 boxed as a Long. Any failure, including a non-Long
                // result, leaves ticks at -1.
                Object result = method == null ? -1L : method.invoke(libcoreOs, Integer.valueOf(6));
                ticks = (Long) result;
            }
        } catch (Throwable e) {
            Log.e("LibCore", "", e);
        }
        return ticks;
    }

    /**
     * Returns the first public method with this name, without checking its parameters. Only
     * successful lookups are cached, so a failed lookup is retried on the next call.
     */
    private static Method findLibcoreMethod(String methodName) {
        Method method = null;
        try {
            // The lock is not held while reflecting, so two threads may both reflect and store the
            // same method.
            synchronized (methodCache) {
                method = methodCache.get(methodName);
                if (method != null) {
                    return method;
                }
            }
            Field field = Class.forName("libcore.io.Libcore").getDeclaredField("os");
            field.setAccessible(true);
            libcoreOs = field.get(null);
            if (libcoreOs != null) {
                Method[] methods = libcoreOs.getClass().getMethods();
                for (int i = 0; i < methods.length; ++i) {
                    if (methodName.equals(methods[i].getName())) {
                        method = methods[i];
                        break;
                    }
                }
            }
            if (null != method) {
                method.setAccessible(true);
                synchronized (methodCache) {
                    methodCache.put(methodName, method);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }
}
