/*
 * Drives BoostResultActivity the way the cleaning screens do. Each test builds a MainActivity,
 * loads the floating ad, calls BoostResultActivity.start with a result type and a string value,
 * and then builds the result activity from the intent that start recorded on the caller. The text
 * helper reads a TextView only while it is visible, so a null answer means the screen hid that
 * view for the given type. Types 0 to 4 are covered in turn, checking the title, the value, unit
 * and message views, and for type 0 the ad card. PrefsManager is reset around every test.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.dormero.cleaner.manager.AdManager;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the result screen for each type its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class BoostResultJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The MainActivity that started the result in the latest open call. Tests read its later
     * started intents after open has already taken the result's own intent.
     */
    private MainActivity caller;

    /** PrefsManager outlives a test in this JVM: each test here uses its own preferences and leaves none behind. */
    @Before
    public void freshPreferences() {
        // Clearing the singleton's static field makes getInstance build a new one instead of
        // reusing the one from an earlier test.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        // Created at once with this test's application, before any activity asks for it.
        PrefsManager.getInstance(app);
    }

    @After
    public void dropPreferences() {
        // Cleared again so that a later test class never receives an instance bound to this test's
        // application.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
    }

    /** Opens the result as the cleaning screens do: the floating ad is loaded first. */
    private BoostResultActivity open(int type, String value, boolean backToMain) {
        caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad is loaded before start, because the result screen takes AdManager's banner
        // container while it is being set up. The first test checks that this container sits in
        // the card.
        AdManager.getInstance().loadFloatingNativeAd(app, "YOUR_PLACEMENT_ID");
        BoostResultActivity.start(caller, type, value, backToMain);
        // start only records an intent on the caller. Building the activity from that same intent
        // gives it exactly the extras that start put in.
        return Robolectric.buildActivity(BoostResultActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static String text(BoostResultActivity result, int id) {
        TextView view = result.findViewById(id);
        // A hidden view gives null, so a test can assert that a type shows no value or no message
        // at all.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void memoryBoostResultShowsFreedSizeOverHomeWithTheAdCard() {
        // 3L << 20 is 3,145,728 bytes, which is exactly 3 × 1024 × 1024, so the size reads as a
        // whole 3 in MB.
        BoostResultActivity result = open(0, String.valueOf(3L << 20), true);
        // Taken after open consumed the result's intent, this is what the result screen started
        // itself: MainActivity, because backToMain is true.
        assertEquals(MainActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.dm), result.getSupportActionBar().getTitle());
        assertEquals("3", text(result, R.id.cu));
        assertEquals("MB", text(result, R.id.cv));
        assertEquals(app.getString(R.string.ab), text(result, R.id.cw));
        CardView card = result.findViewById(R.id.d0);
        assertSame(AdManager.getInstance().getBannerContainer(), card.getChildAt(0));
    }

    @Test
    public void sizeIsCutOnBinaryUnits() {
        // Each row holds the input bytes, the expected number and the expected unit. 1023 stays in
        // B. 1024 is the first value shown as 1 KB. 1020000 / 1024 = 996.09375 is shown with two
        // decimals as 996.09 and stays in KB.
        String[][] cases = {{"1023", "1023", "B"}, {"1024", "1", "KB"}, {"1020000", "996.09", "KB"}};
        for (String[] c : cases) {
            BoostResultActivity result = open(1, c[0], false);
            assertEquals(app.getString(R.string.ae), result.getSupportActionBar().getTitle());
            // The input is used as the assertion message, so a failing row names itself.
            assertEquals(c[0], c[1], text(result, R.id.cu));
            assertEquals(c[0], c[2], text(result, R.id.cv));
        }
    }

    @Test
    public void coolingDropIsAtLeastOneDegreeInTheChosenUnit() {
        PrefsManager.getInstance(app).setCpuTempType(1);
        // A value of 0 tests the floor: the drop shown is still 1, in the unit chosen just above.
        BoostResultActivity result = open(2, "0", false);
        assertEquals("1", text(result, R.id.cu));
        assertEquals(app.getString(R.string.dc), text(result, R.id.cv));
        assertEquals(app.getString(R.string.ay), text(result, R.id.cw));
    }

    @Test
    public void batteryTimeSplitsHoursAndMinutesAndUnreadableValueFallsBackToTenMinutes() {
        // 135 minutes splits into 2 hours and 15 minutes. The minutes text begins with a space.
        BoostResultActivity result = open(3, "135", true);
        assertEquals("2" + app.getString(R.string.ch), text(result, R.id.cu));
        assertEquals(" 15" + app.getString(R.string.cj), text(result, R.id.cv));
        // A value that is not a number is read as 10 minutes, which shows as 0 hours and 10
        // minutes.
        result = open(3, "about an hour", true);
        assertEquals("0" + app.getString(R.string.ch), text(result, R.id.cu));
        assertEquals(" 10" + app.getString(R.string.cj), text(result, R.id.cv));
        assertEquals(app.getString(R.string.a9), text(result, R.id.cw));
    }

    @Test
    public void notificationResultShowsOnlyTheCleanedMessage() {
        // For type 4 the count 7 is never shown. The views cu and cw are hidden and only cv
        // carries text.
        BoostResultActivity result = open(4, "7", false);
        assertEquals(app.getString(R.string.bz), result.getSupportActionBar().getTitle());
        assertNull(text(result, R.id.cu));
        assertNull(text(result, R.id.cw));
        assertEquals(app.getString(R.string.bv), text(result, R.id.cv));
    }
}
