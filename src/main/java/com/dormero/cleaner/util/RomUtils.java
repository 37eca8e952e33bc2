/*
 * Picks the window type for the app's floating overlay windows from the Android version.
 */
package com.dormero.cleaner.util;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window types for the floating windows.
 */
public class RomUtils {

    /**
     * The overlay type of this Android version; below Android 8 a toast window when asked, else a
     * phone window.
     */
    public static int getOverlayWindowType(boolean toast) {
        // From Android 8 on, apps can use only TYPE_APPLICATION_OVERLAY for such windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return toast ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
