/*
 * Sends analytics events to Flurry through a lazily created singleton. Each tracking method builds
 * a fresh map with one key naming the event kind (view, button, setting, update, theme or
 * language). The map also holds the app's version code and channel. Every event is logged under
 * the single name "PureCleaner", so reports are split by those parameter keys. trackNone records
 * nothing.
 */
package com.dormero.cleaner.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dormero.cleaner.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private static EventTracker instance;

    private Context context;

    private EventTracker(Context context) {
        // Only the application context is kept, so an activity passed in is never held by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static EventTracker getInstance(Context context) {
        // The first caller's context creates the instance; context arguments in later calls are
        // ignored.
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    //App Open
    public void trackAppOpen() {
        Map<String, String> params = new HashMap<>();
        params.put("AppOpen", "true");
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //View Open
    public void trackViewOpen(String viewName) {
        Map<String, String> params = new HashMap<>();
        params.put("ViewOpen", viewName);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Button Click
    public void trackButtonClick(String buttonId) {
        Map<String, String> params = new HashMap<>();
        params.put("ButtonClick", buttonId);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Set
    public void trackNotificationToggle(boolean isOn) {
        // On and off become two distinct values under the same "Setting" key.
        String value = isOn ? "SetNotificationToggleOn" : "SetNotificationToggleOff";

        Map<String, String> params = new HashMap<>();
        params.put("Setting", value);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Set
    public void trackNotificationReceive(boolean isOn) {
        String value = isOn ? "SetReceiveNotificationOn" : "SetReceiveNotificationOff";

        Map<String, String> params = new HashMap<>();
        params.put("Setting", value);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Set
    public void trackCpuTempFahrenheit() {
        // Temperature unit choices share the "Setting" key with the notification toggles, so all
        // settings events are told apart by their value.
        String value = "SetCpuTempFahrenheit";

        Map<String, String> params = new HashMap<>();
        params.put("Setting", value);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Set
    public void trackCpuTempCelsius() {
        String value = "SetCpuTempCelsius";

        Map<String, String> params = new HashMap<>();
        params.put("Setting", value);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    //Update
    public void trackUpdate() {
        // Called from App.onCreate when a higher version code is seen after an earlier one was
        // stored.
        String updateInfo = DisplayUtils.getUpdateInfo(context);

        Map<String, String> params = new HashMap<>();
        params.put("Update", updateInfo);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    /**
     * Accepts a name but logs nothing, so calls have no effect.
     */
    public void trackNone(String none) {

    }

    //Theme
    public void trackThemeSet(String theme) {
        Map<String, String> params = new HashMap<>();
        // Theme and language events use their own keys rather than "Setting".
        params.put("BtnNotificationThemeSet", theme);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

    public void trackLanguageSet(String language) {
        Map<String, String> params = new HashMap<>();
        params.put("BtnSetLanguage", language);
        params.put("VersionCode", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("Channel", DisplayUtils.getChannel(context));
        FlurryAgent.logEvent("PureCleaner", params);
    }

}
