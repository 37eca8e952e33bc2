/*
 * Robolectric tests of the super-speed run. The boost screen offers it, and a dialog button sends
 * the user to Accessibility settings. Once BoosterAccessibilityService is connected, the activity
 * opens each running app's App-info screen in turn, while the service clicks Force stop on the
 * fake screens that screenWith builds. RunningApps, used as a shadow, supplies the running apps
 * and a wait helper. The helpers run in a fixed order: offerSuperSpeed, the dialog click, then
 * connectService, after which floatWindow can find the float window. Other tests cover closing
 * that window, a rotation and the service's own switch.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.DataCenterListener;
import com.dormero.cleaner.service.BoosterAccessibilityService;
import com.rushos.booster.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class SuperSpeedJobTest {

    /** The Settings screen on show: a button with this text (in a clickable row unless the button is disabled). */
    private static AccessibilityNodeInfo screenWith(BoosterAccessibilityService service, String text, boolean enabled) {
        // The root has a single child, the button, so the service sees only this two-node tree
        // until the next call replaces it.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setClickable(true);
        button.setEnabled(enabled);
        shadowOf(root).addChild(button);
        // The root must be set before the event is delivered, because the service is handed only a
        // window-state-changed event and reads the window content from this root. The returned
        // button's performed actions then show whether the service clicked it.
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        return button;
    }

    /** The package whose App-info screen the activity opened last, or null. */
    private static String appInfoOpened(Activity a) {
        // getNextStartedActivityForResult consumes the launch it returns, so each call sees a
        // newer launch, and null once none is left.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Only a launch with request code 1024 counts. For a package: URI the scheme-specific part
        // is the bare package name, such as com.example.game.
        return next != null && next.requestCode == 1024 ? next.intent.getData().getSchemeSpecificPart() : null;
    }

    /** Opens the boost screen and taps its super-speed button, which offers the super speed. */
    private static MemoryBoostActivity offerSuperSpeed() throws Exception {
        // Idling the main looper after the click lets the SuperSpeedDialog fragment be added
        // before the tests look it up by its tag.
        MemoryBoostActivity a = MemoryBoostJobTest.openBoostScreen();
        a.mIvBoost.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The accessibility service is switched on and connected. The float window then animates
     * endlessly: a frame is drawn per clock step instead of running the clock ahead.
     */
    private static BoosterAccessibilityService connectService(Context app) {
        ShadowChoreographer.setPaused(true);
        // The service is listed as enabled in secure settings before it is created and connected,
        // which is the state the user reaches by switching it on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, BoosterAccessibilityService.class).flattenToString());
        BoosterAccessibilityService service = Robolectric.buildService(BoosterAccessibilityService.class).create().get();
        // onServiceConnected is protected in AccessibilityService, so the test calls it through
        // reflection, as the system would after binding.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /** The super float window: the one that shows the count of stopped apps. */
    private static View floatWindow(Context app) {
        View floatWindow = null;
        // Every root view the window manager holds is checked. The last one that contains eq wins,
        // and null comes back if none does, which makes the later findViewById calls throw.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            floatWindow = w.findViewById(R.id.eq) != null ? w : floatWindow;
        }
        return floatWindow;
    }

    @Test
    public void superSpeedForceStopsEachCheckedAppAndReportsTheirSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The expected total at the end, 30 × 1024 × 1024, equals (20480 + 10240) × 1024, so the
        // last arguments of these two calls are the sizes the report sums.
        RunningApps.run("com.example.game", "Game", 4200001, 20480);
        RunningApps.run("com.example.maps", "Maps", 4200002, 10240);
        final MemoryBoostActivity a = offerSuperSpeed();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"))
                .getDialog().findViewById(R.id.ik).performClick();
        // Tapping ik in the dialog must launch Accessibility settings for a result while the
        // service is still off.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

        // The user switches the service on there; the system connects it.
        BoosterAccessibilityService service = connectService(app);

        // There is one pass per app, in the order they were registered: game first, then maps.
        for (int i = 0; i < 2; i++) {
            // A one-element array lets the lambda hand back the package it saw, since the locals
            // it captures must be effectively final.
            final String[] opened = {null};
            RunningApps.waitFor(() -> (opened[0] = appInfoOpened(a)) != null);
            // The screen draws a frame and the service hears it is an App-info screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals(i == 0 ? "com.example.game" : "com.example.maps", opened[0]);
            View floatWindow = floatWindow(app);
            // eq shows the pass number counting from 1 and er shows the total of two, so the
            // window is updated before each Force stop.
            assertEquals(String.valueOf(i + 1), ((TextView) floatWindow.findViewById(R.id.eq)).getText().toString());
            assertEquals("/2", ((TextView) floatWindow.findViewById(R.id.er)).getText().toString());
            // Exactly one click is expected on the enabled button; no click or a second click
            // fails the test.
            AccessibilityNodeInfo forceStop = screenWith(service, "Force stop", true);
            assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        }
        // After the second app the activity finishes and starts a result screen, with type 0 and
        // the summed size as a decimal string in value.
        RunningApps.waitFor(a::isFinishing);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(0, result.getIntExtra("type", -1));
        assertEquals(String.valueOf(30 * 1024 * 1024), result.getStringExtra("value"));
    }

    @Test
    public void closingTheWindowWhileNotificationAccessIsAskedEndsTheRun() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RunningApps.run("com.example.game", "Game", 4200001, 20480);
        final MemoryBoostActivity a = offerSuperSpeed();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"))
                .getDialog().findViewById(R.id.ik).performClick();
        connectService(app);
        // Idling here lets the run start on the main looper before the window is closed.
        shadowOf(Looper.getMainLooper()).idle();

        // The run asks for notification access first; the user closes its window meanwhile.
        final List<Object> ends = new ArrayList<>();
        // Only events of kind 4 are recorded. The test wants exactly one of them, carrying an
        // empty list, after the close button d6 is tapped.
        DataCenterListener listener = (event, arg, data) -> {
            if (event == 4) ends.add(data);
        };
        DataCenter.register(listener);
        floatWindow(app).findViewById(R.id.d6).performClick();
        // Forty 100 ms steps advance 4 s of looper time, enough for the end event to arrive and
        // for any second one to be counted.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The listener is removed again so that it does not stay registered in DataCenter.
        DataCenter.unregister(listener);
        assertEquals(1, ends.size());
        assertEquals(Collections.emptyList(), ends.get(0));
    }

    @Test
    public void theSuperSpeedOfferSurvivesARotation() throws Exception {
        RunningApps.run("com.example.game", "Game", 4200001, 20480);
        MemoryBoostActivity a = offerSuperSpeed();
        // The system saves the screen and builds it anew, with the dialog it was showing.
        Bundle state = new Bundle();
        // Saving through the instrumentation fills the bundle as the system would before the
        // activity is destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        // The new activity gets the same intent and the saved bundle. The dialog fragment must
        // come back from that bundle under its tag.
        MemoryBoostActivity turned = Robolectric.buildActivity(MemoryBoostActivity.class, a.getIntent()).setup(state).get();
        assertNotNull(turned.getSupportFragmentManager().findFragmentByTag("SuperSpeedDialog"));
    }

    @Test
    public void serviceConfirmsTheStopAndLeavesStoppedAppsAndOtherTimesAlone() {
        // The service is created but never connected; sendSwitchState alone decides whether it
        // acts on screens.
        BoosterAccessibilityService service = Robolectric.buildService(BoosterAccessibilityService.class).create().get();
        BoosterAccessibilityService.sendSwitchState(service, true);
        // An app that is already stopped: Force stop is greyed out and there is nothing to confirm.
        assertEquals(Collections.emptyList(), shadowOf(screenWith(service, "Force stop", false)).getPerformedActions());
        // With the switch on, an enabled button labelled with the platform's own OK string is
        // clicked exactly once.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK),
                shadowOf(screenWith(service, service.getString(android.R.string.ok), true)).getPerformedActions());
        // With the switch off, even an enabled Force stop button is left untouched.
        BoosterAccessibilityService.sendSwitchState(service, false);
        assertEquals(Collections.emptyList(), shadowOf(screenWith(service, "Force stop", true)).getPerformedActions());
    }
}
