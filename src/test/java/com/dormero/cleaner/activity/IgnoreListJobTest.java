/*
 * Tests the ignore list. IgnoreListActivity shows the ignored packages, IgnoreListAddActivity
 * offers the running ones, and MemoryBoostActivity's list leaves ignored packages out. Running
 * packages come from the RunningApps shadow. The ignore list lives in the app's database, reached
 * through IgnoreItem and its content URI, and it is emptied before each test. rows reads each
 * row's label after a frame lays the list out. tapRow taps a row's button and runs the main-looper
 * work that follows. boostList opens a fresh boost screen and collects the names in its app group.
 */
package com.dormero.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dormero.cleaner.adapter.MemoryBoostListAdapter;
import com.dormero.cleaner.bean.AppItem2;
import com.dormero.cleaner.bean.IgnoreItem;
import com.dormero.cleaner.db.DbProvider;
import com.rushos.booster.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.class)
public class IgnoreListJobTest {

    /** The labels of the rows a list screen shows. */
    private static String rows(IgnoreListActivity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the rows out
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.ignore_list);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position must already be laid out, or findViewHolderForAdapterPosition returns
            // null here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each label is followed by '|', so an empty list gives "" and two rows give "A|B|".
            labels.append(((TextView) row.findViewById(R.id.et)).getText()).append('|');
        }
        return labels.toString();
    }

    private static void tapRow(IgnoreListActivity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.ignore_list);
        // The tap goes to the view hy inside the row, not to the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.hy).performClick();
        // All due main-looper work runs, so the next read sees the change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String boostList() throws InterruptedException {
        StringBuilder names = new StringBuilder();
        // Each call opens a new boost screen, so the result reflects the ignore list at that
        // moment. As the expected strings show, item.name holds the package name.
        for (AppItem2 item : ((MemoryBoostListAdapter) MemoryBoostJobTest.openBoostScreen().mListView.getExpandableListAdapter()).getAppGroup().items) {
            names.append(item.name).append('|');
        }
        return names.toString();
    }

    @Before
    public void emptyIgnoreList() {
        // The app keeps its database open in a static field, which outlives each test's app.
        DbProvider.clearTable(RuntimeEnvironment.getApplication(), "ignoreList");
    }

    @Test
    public void anIgnoredAppLeavesTheBoostListUntilItIsRemoved() throws Exception {
        // Maps is registered before Game. The add screen nevertheless lists Game first, while the
        // boost list keeps maps before game.
        RunningApps.run("com.example.maps", "Maps", 4400002, 10240);
        RunningApps.run("com.example.game", "Game", 4400001, 20480);
        MemoryBoostActivity boost = MemoryBoostJobTest.openBoostScreen();
        shadowOf(boost).clickMenuItem(R.id.jw);
        ActivityController<IgnoreListActivity> listScreen =
                Robolectric.buildActivity(IgnoreListActivity.class, shadowOf(boost).getNextStartedActivity()).setup();
        assertEquals("", rows(listScreen.get()));

        listScreen.get().findViewById(R.id.ignore_add).performClick();
        // The list screen is paused while the add screen is on top and resumed afterwards. The
        // ignored app must appear after the resume.
        listScreen.pause();
        IgnoreListAddActivity add = Robolectric.buildActivity(IgnoreListAddActivity.class,
                shadowOf(listScreen.get()).getNextStartedActivity()).setup().get();
        assertEquals("Game|Maps|", rows(add));
        // Tapping Game's row ignores it and drops it from the add screen.
        tapRow(add, 0);
        assertEquals("Maps|", rows(add));
        add.finish();
        listScreen.resume();
        assertEquals("Game|", rows(listScreen.get()));
        // With Game ignored, only maps is left in the boost list.
        assertEquals("com.example.maps|", boostList());

        // Tapping the row on the list screen takes the package off the ignore list. Both packages
        // return to the boost list in their earlier order.
        tapRow(listScreen.get(), 0);
        assertEquals("", rows(listScreen.get()));
        assertEquals("com.example.maps|com.example.game|", boostList());
    }

    @Test
    public void anIgnoredAppThatWasUninstalledShowsItsPackageName() {
        // This package is never installed, so it has no label and the row falls back to the
        // package name.
        IgnoreItem gone = new IgnoreItem();
        gone.pkgName = "com.example.gone";
        ArrayList<IgnoreItem> items = new ArrayList<>();
        items.add(gone);
        IgnoreItem.insertAll(RuntimeEnvironment.getApplication(), items);
        IgnoreListActivity screen = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        assertEquals("com.example.gone|", rows(screen));
    }

    private static void ignore(String pkg) {
        IgnoreItem item = new IgnoreItem();
        item.pkgName = pkg;
        ArrayList<IgnoreItem> items = new ArrayList<>();
        items.add(item);
        IgnoreItem.insertAll(RuntimeEnvironment.getApplication(), items);
    }

    @Test
    public void anOpenListHearsOfANewlyIgnoredApp() {
        // A cursor over the whole ignore table, with no conditions, whose observer should hear
        // about any insert.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(IgnoreItem.CONTENT_URI, null, null, null, null);
        final boolean[] changed = {false};
        // With a null handler the observer is called directly, so the flag can be checked right
        // after insertAll without idling the looper.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ignore("com.example.game");
        assertTrue(changed[0]);
    }
}
