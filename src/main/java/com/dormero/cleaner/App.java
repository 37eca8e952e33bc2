/*
 * Application singleton that records itself in a static field at startup, detects version
 * upgrades, starts a background service, and sets up crash reporting, analytics and ad SDKs. It
 * also offers shared helpers to the rest of the app. Wifi locking is counted across callers with
 * one counter and one lock object, so each acquireWifiLock call must be matched by one
 * releaseWifiLock. The cache and apk directory helpers use external storage when they can and fall
 * back otherwise. Toasts go through a handler, so callers on any thread have them shown on the
 * thread that created the application.
 */
package com.dormero.cleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.f;

import java.io.File;

public class App extends MultiDexApplication {

    /**
     * Set in onCreate and null until the system creates the application, so getInstance returns
     * null before that.
     */
    private static App instance;

    /**
     * Read only by getApkDirPath; when false, apk files go to internal storage even if external
     * storage is available.
     */
    private boolean externalCacheEnabled = true;

    private WifiManager.WifiLock wifiLock = null;
    /**
     * Number of outstanding acquire calls. The lock is taken when this reaches 1 and released when
     * it falls back to 0.
     */
    private int wifiLockCount = 0;

    //flurry key
    private final String flurryApiKey = "YOUR_FLURRY_API_KEY";

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //track app update and get current version
        int lastAppVersion = PrefsManager.getInstance(this).getAppVersion();
        int currentAppVersion = DisplayUtils.getVersionCode(this);
        // Only a higher version counts. With a stored 5 and a current 6 the update is tracked and
        // 6 is stored. A stored value of 0 or below only stores the current version and tracks no
        // update.
        if (lastAppVersion < currentAppVersion) {
            if (lastAppVersion > 0) {
                EventTracker.getInstance(this).trackUpdate();
            }
            PrefsManager.getInstance(this).setAppVersion(currentAppVersion);
        }

        if (!PrefsManager.getInstance(this).isShowPrivacyPolicy()) {
            // The handler is bound to the main thread's looper, so the service starts on the main
            // thread 2000 ms later, and only when the privacy-policy flag reads false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BackService.launch(getApplicationContext());
                }
            }, 2000);
        }

        //initialize crashlytics
        Fabric.a(new Fabric.Builder(this)
                .a(new f[]{new Crashlytics()})
                .a(false)
                .a());

        //init flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10L)
                .build(this, flurryApiKey);

        AdManager.getInstance().initSdks(this);

    }

    public void acquireWifiLock() {
        wifiLockCount++;
        // Only the first of nested acquires touches the lock; counts of 2, 3 and so on just record
        // the extra holder.
        if (wifiLockCount <= 1) {
            if (wifiLock == null) {
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "kanbox");
            }
            if (!wifiLock.isHeld()) {
                // The system lock's own reference counting is turned off because counting is done
                // in wifiLockCount, so one release frees it however many acquires came before.
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
                Log.i("App", "wifi lock=" + wifiLock.toString());
            }
        }
    }

    public void releaseWifiLock() {
        // A release with no outstanding acquire is ignored, so the count never drops below zero.
        if (wifiLockCount >= 1) {
            wifiLockCount--;
            if (wifiLockCount <= 0 && wifiLock != null && wifiLock.isHeld()) {
                Log.i("App", "Releasing wifi lock");
                wifiLock.release();
            }
        }
    }

    public void setExternalCacheEnabled(boolean enabled) {
        externalCacheEnabled = enabled;
    }

    public String getCacheDirPath() {
        File dir = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not usable. The path is then
        // built by hand as <external storage>/Android/data/<package>/cache and the directories are
        // created.
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName() + "/cache");
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    public String getApkDirPath() {
        String dir = null;
        // With caching enabled and storage mounted the result is <cache dir>/apk; otherwise it is
        // the app's internal files directory.
        if (externalCacheEnabled && DisplayUtils.isExternalStorageAvailable()) {
            File dirFile = new File(getCacheDirPath(), "apk");
            dirFile.mkdirs();
            dir = dirFile.getAbsolutePath();
        } else {
            dir = getFilesDir().getAbsolutePath();
        }

        return dir;
    }

    public void showToast(int resId) {
        String text = getResources().getString(resId);
        showToast(text);
    }

    public void showToast(String text) {
        // A message with what 1 carries a text toast; handleMessage also accepts what 2 with a
        // Bitmap, shown as an image toast.
        Message message = messageHandler.obtainMessage(1);
        message.obj = text;
        messageHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String text = String.valueOf(msg.obj);
                    Toast.makeText(App.this, text, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Bitmap bmp = (Bitmap) msg.obj;
                    ImageView imageView = new ImageView(App.this);
                    imageView.setImageBitmap(bmp);
                    Toast toast = new Toast(App.this);
                    toast.setView(imageView);
                    toast.show();
                    break;
            }
        }
    };
}
