/*
 * Accessibility service that acts only after sendSwitchState has turned it on. mSet and
 * mIsOpenUsage arrive by the "booster.action.state" broadcast. With mSet on, it only waits for
 * usage access and then broadcasts "booster.action.openusage" once. With mSet off, each event
 * makes it search the active window for the Settings app's Force stop button, or failing that for
 * the confirm button. It broadcasts "booster.accessibility.connected" when the system binds it.
 */
package com.dormero.cleaner.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dormero.cleaner.manager.SuperManager;

/**
 * While switched on, presses "Force stop" and its confirmation on the App-info screens that
 * SuperManager opens, and reports when usage access has been turned on.
 */
public class BoosterAccessibilityService extends AccessibilityService {

    private static final String SETTINGS = "com.android.settings";
    /**
     * Static and volatile, so sendSwitchState can set it directly from app code and the service's
     * thread sees the change.
     */
    private static volatile boolean switchOn = false;
    // Set while SuperManager shows an access screen (mSet) rather than an App-info screen.
    private boolean mSet = false;
    private boolean mIsOpenUsage = false;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSet = intent.getBooleanExtra("mSet", false);
            mIsOpenUsage = intent.getBooleanExtra("mIsOpenUsage", false);
        }
    };

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(
                new ComponentName(context, BoosterAccessibilityService.class).flattenToString());
    }

    public static void sendSwitchState(Context context, boolean on) {
        switchOn = on;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate and unregistered in onDestroy, so the state flags follow the
        // app's broadcasts for the whole life of the service.
        registerReceiver(stateReceiver, new IntentFilter("booster.action.state"));
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendBroadcast(new Intent("booster.accessibility.connected"));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!switchOn) {
            return;
        }
        if (mSet) {
            if (mIsOpenUsage && SuperManager.hasUsageAccess(this)) {
                // Cleared first, so the openusage broadcast goes out once rather than on every
                // later event.
                mIsOpenUsage = false;
                sendBroadcast(new Intent("booster.action.openusage"));
            }
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // Force stop is tried first, and the dialog's OK is pressed only when no enabled Force
        // stop control is found, so each event makes at most one click.
        if (!click(root, settingsText("force_stop", "Force stop"))) {
            click(root, settingsText("dlg_ok", getString(android.R.string.ok)));
        }
    }

    /** Clicks the enabled control whose text is exactly this label, searching the tree below node. */
    private boolean click(AccessibilityNodeInfo node, String label) {
        if (node == null) {
            return false;
        }
        if (node.getText() != null && label.equalsIgnoreCase(node.getText().toString())) {
            // The label may sit inside the clickable control.
            AccessibilityNodeInfo target = node.isClickable() ? node : node.getParent();
            // A disabled match is skipped and the search goes on through the children.
            if (target != null && target.isClickable() && target.isEnabled()) {
                return target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (click(node.getChild(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The Settings app's own text, in the device's language. */
    private String settingsText(String name, String fallback) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS);
            // getIdentifier returns 0 for an unknown name, getString then throws, and the fallback
            // is used.
            return res.getString(res.getIdentifier(name, "string", SETTINGS));
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
    }
}
