/*
 * Exercises the app selection screen: install puts three fake apps on the device, and each test
 * opens the selection either as entry 101 of a widget configuration or directly with selection
 * extras. The tests wait for the list with loaded, narrow it with search and tick rows found by
 * label with row. The selection string holds package#class entries, each ending in a colon, and
 * the order string holds one colon-ended entry per selected app in the same positions. Both
 * waiting helpers sleep between main-looper idles, so work finishing on another thread can post
 * its result before the checks run.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectAppsTest {
    /**
     * Entries as they appear in the stored selection: package, '#', then the component class.
     */
    private static final String MAIL = "org.sa.mail#org.sa.mail.Main";
    private static final String MAPS = "org.sa.maps#org.sa.maps.Main";
    private static final String MUSIC = "org.sa.music#org.sa.music.Main";

    private static void install() {
        Phone.installApp("org.sa.mail", "Mail", 0xFFE53935);
        Phone.installApp("org.sa.maps", "Maps", 0xFF43A047);
        Phone.installApp("org.sa.music", "Music", 0xFF1E88E5);
    }

    /** Job: entry 101 lists the apps, a tick and a tick on a filtered row go back into the configuration. */
    @Test
    public void pickedAppsReturnIntoTheConfiguration() throws Exception {
        install();
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        ActivityController<Activity> configure = Phone.configure(widgetId);
        Intent select = Phone.entryRequest(configure.get(), 101);
        ActivityController<Activity> apps = Phone.open(select);
        ListView list = loaded(apps);

        // Music is ticked while every row shows; the upper-case query MAP must still match Maps
        // and leave one row.
        row(list, "Music").performClick();
        search(list, apps, "MAP", 1);
        assertEquals(1, list.getChildCount());
        row(list, "Maps").performClick();

        back(apps);
        Phone.returnResult(configure.get(), select, apps.get());
        ConfigData saved = stored(widgetId);
        // Maps is stored before Music although Music was ticked first, and each new pick gets
        // Integer.MAX_VALUE as its order entry.
        assertEquals(MAPS + ":" + MUSIC + ":", saved.items);
        assertEquals(Integer.MAX_VALUE + ":" + Integer.MAX_VALUE + ":", saved.itemOrder);
    }

    /** Rules: a stored selection is ticked and listed first, keeps its positions, un-ticking drops it; the filter clears. */
    @Test
    public void storedSelectionIsTickedFirstAndKeepsItsPositions() throws Exception {
        install();
        // The order string pairs with the selection by position, so Music gets 1 and Mail gets x.
        ActivityController<Activity> apps = Phone.open(new Intent(Phone.context(), CircleLauncherSelectAppsActivity.class)
                .putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", MUSIC + ":" + MAIL + ":")
                .putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", "1:x:"));
        ListView list = loaded(apps);
        // Ticked apps come first, ordered by label Mail then Music rather than in stored order;
        // unticked Maps follows.
        assertEquals("Mail", label(list.getChildAt(0)));
        assertEquals("Music", label(list.getChildAt(1)));
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        assertFalse(list.isItemChecked(2));

        int all = list.getAdapter().getCount();
        // A query matching nothing empties the list; clearing it must bring back the full count
        // taken before filtering.
        search(list, apps, "zzz", 0);
        assertEquals(0, list.getChildCount());
        search(list, apps, "", all);
        assertEquals(all, list.getChildCount());

        row(list, "Mail").performClick();
        back(apps);
        Intent result = shadowOf(apps.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(apps.get()).getResultCode());
        assertEquals(MUSIC + ":", result.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra"));
        // Unticking Mail drops both its entry and its x, so Music keeps its own order 1.
        assertEquals("1:", result.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra"));
    }

    /** Rules: Back while the apps are still loading leaves without a result, so the stored selection stays. */
    @Test
    public void backWhileLoadingCancels() {
        install();
        // The executor discards the loading task, so the list never loads and Back arrives during
        // loading.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        ActivityController<Activity> apps = Phone.open(new Intent(Phone.context(), CircleLauncherSelectAppsActivity.class)
                .putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", MUSIC + ":"));
        // Back is sent as a down and up pair through dispatchKeyEvent, unlike the back helper,
        // which calls onKeyDown only.
        apps.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        apps.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(apps.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(apps.get()).getResultCode());
    }

    private static ListView loaded(ActivityController<Activity> apps) throws InterruptedException {
        ListView list = apps.get().findViewById(android.R.id.list);
        // Up to 200 rounds of a 10 ms sleep and a main-looper idle, about two seconds, until an
        // adapter is set; then 50 ms more of clock lets posted work finish.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list;
    }

    /** Types into the search field and waits until the filter shows that many rows. */
    private static void search(ListView list, ActivityController<Activity> apps, String text, int rows) throws InterruptedException {
        ((EditText) apps.get().findViewById(R.id.inputSearch)).setText(text);
        // Same bound as loaded, but waits on the adapter's count, which the filter changes, rather
        // than on the adapter itself.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.selection_item_label)).getText().toString();
    }

    /**
     * Searches only the laid-out children, so a row scrolled out of view counts as not shown.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(label(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not shown");
    }

    private static void back(ActivityController<Activity> screen) {
        // Calls onKeyDown directly with a Back down event; callers then read the result the screen
        // set.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static ConfigData stored(int widgetId) {
        // Reads the widget's configuration row and parses its data column as ConfigData; an absent
        // row fails the assertion.
        try (Cursor c = Phone.context().getContentResolver().query(Phone.widgetConfiguration(widgetId), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("data")), ConfigData.class);
        }
    }
}
