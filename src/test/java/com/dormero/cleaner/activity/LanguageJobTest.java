/*
 * Robolectric tests that drive the language choice from the home screen through Settings into the
 * language list. They then check the saved preference, which screens finish or are rebuilt, and
 * the locale seen by the activity, the BackService and the application. openLanguageList builds
 * each screen from the intent the screen before it started, and keeps Settings and the home
 * controller in fields so that tests can inspect them afterwards. Each test saves its preference
 * through PrefsManager before building the components whose locale it checks.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dormero.cleaner.service.BackService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    /**
     * The Robolectric application; shadowOf(app) collects the activities started by any screen,
     * which is how openLanguageList and the tests follow each launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Runs SettingsJobTest's freshProcess before every test, so this class starts from
        // whatever state that method sets up.
        new SettingsJobTest().freshProcess();
    }

    private static Locale locale(android.content.Context c) {
        // Reads Configuration.locale from the context's resources; the tests compare this value
        // for activities, the service and the application alike.
        return c.getResources().getConfiguration().locale;
    }

    private SettingsActivity settings;
    /**
     * Kept as a controller because the first test expects home.get() to return the rebuilt home
     * activity, while a saved reference still points to the old one.
     */
    private ActivityController<MainActivity> home;

    /** Opens Settings from the home screen and the language list from Settings. */
    private RecyclerView openLanguageList() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.main_settings).performClick();
        // Settings is built from the intent that the home click started, so it receives the same
        // extras a real launch would.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fe).performClick();
        return Robolectric.buildActivity(LanguageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.e9);
    }

    @Test
    public void pickingALanguageClosesTheScreensAndEveryScreenAndTheNotificationFollowIt() {
        // Saves "it" first, so tapping the third row, which the assertions expect to save "de", is
        // a change from the current choice.
        PrefsManager.getInstance(app).setLanguage("it");
        // The service is running before the switch, so the test checks that a service that already
        // exists follows the new language.
        BackService service = Robolectric.buildService(BackService.class).create().startCommand(0, 1).get();
        RecyclerView list = openLanguageList();
        MainActivity before = home.get();
        list.getChildAt(2).findViewById(R.id.ht).performClick();
        // Idling runs the posted work, such as finishing screens and recreating home, before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de", PrefsManager.getInstance(app).getLanguage());
        assertTrue(((Activity) list.getContext()).isFinishing());
        assertTrue(settings.isFinishing());
        // The old home instance must be destroyed, and the one the controller now holds must carry
        // the German locale.
        assertTrue(before.isDestroyed());
        assertEquals(Locale.GERMANY, locale(home.get()));
        assertEquals(Locale.GERMANY, locale(service));
        assertEquals(Locale.GERMANY, locale(app)); // the home notification's strings
    }

    @Test
    public void theSavedChoiceHoldsAtStartAndAutoFollowsTheSystem() {
        PrefsManager.getInstance(app).setLanguage("zh-rTW");
        // The service is only created, not started, and that alone must be enough for the
        // application to take the saved Taiwan locale.
        Robolectric.buildService(BackService.class).create();
        assertEquals(Locale.TAIWAN, locale(app));
        assertEquals(Locale.TAIWAN, locale(Robolectric.setupActivity(MainActivity.class)));

        PrefsManager.getInstance(app).setLanguage("auto");
        // With "auto" saved, the device qualifiers decide, so a new MainActivity must follow
        // fr-rFR.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(Locale.FRANCE, locale(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void tappingTheCurrentLanguageChangesNothing() {
        RecyclerView list = openLanguageList();
        // Nothing is saved in this test, so the preference reads "auto", as the next assertion
        // shows. Tapping hv in row 0 must keep that value and leave both screens open.
        list.getChildAt(0).findViewById(R.id.hv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("auto", PrefsManager.getInstance(app).getLanguage());
        assertFalse(((Activity) list.getContext()).isFinishing());
        assertFalse(settings.isFinishing());
    }
}
