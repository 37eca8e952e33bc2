/*
 * Checks under Robolectric that boost savings add up (300, then 200 with true, gives 500) and that
 * a total stamped over a day ago reads 0, so adding 70 then gives 70.
 */
package com.dormero.cleaner.util;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void boostSavedAddsUpWithinADayAndRestartsAfterIt() {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBoostSaved(300, false);
        prefs.setBoostSaved(200, true);
        assertEquals(500, prefs.getBoostSaved());

        // A day and a second back, so the stamp is just past the window.
        long old = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 1000;
        prefs.putString("boost_saved", old + "_500");
        assertEquals(0, prefs.getBoostSaved());
        prefs.setBoostSaved(70, true);
        assertEquals(70, prefs.getBoostSaved());
    }
}
