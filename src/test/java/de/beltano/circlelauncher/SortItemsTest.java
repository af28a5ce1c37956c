/*
 * Drives the item sort screen and the launcher's ordering through the stored order string, whose
 * n-th colon-separated value is the position of the n-th item, so "2:0:1:" puts the first item
 * last. The sort screen is fed either through the configuration screen's entry 103 or directly by
 * sortIntent. A drop is simulated with the list's own drop listener, and the Back key hands back
 * the new order. seed writes the configuration row the launcher reads, and launcherLabels reads
 * the order the launcher's circle view ended up with.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;

import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.ItemDetail;
import de.beltano.circlelauncher.base.SortItemDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortItemsTest {
    private static final String EXTRA = "de.beltano.circlelauncher.base.";
    /**
     * Three package#activity pairs, each ended by a colon; the labels sortIntent gives for them
     * follow the same order.
     */
    private static final String APPS = "org.so.alpha#org.so.alpha.Main:org.so.beta#org.so.beta.Main:org.so.gamma#org.so.gamma.Main:";

    private static void install() {
        Phone.installApp("org.so.alpha", "Alpha", 0xFFE53935);
        Phone.installApp("org.so.beta", "Beta", 0xFF43A047);
        Phone.installApp("org.so.gamma", "Gamma", 0xFF1E88E5);
    }

    /** Job: entry 103 shows the items, a drop moves one, Back stores the order and the launcher follows it. */
    @Test
    public void droppedOrderReachesTheLauncher() throws Exception {
        install();
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        // With positions 0, 1 and 2 the sort screen starts in item order.
        seed(widgetId, APPS, "0:1:2:", false);
        ActivityController<Activity> configure = Phone.configure(widgetId);
        Intent sort = Phone.entryRequest(configure.get(), 103);
        ActivityController<Activity> sorter = Phone.open(sort);
        DragSortListView list = sorter.get().findViewById(android.R.id.list);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), labels(list.getAdapter()));

        // The listener is read by reflection so a drop can be simulated without touch events.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        // Moving the item at index 0 to index 2 shifts the two after it up one place.
        drop.drop(0, 2);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), labels(list.getAdapter()));

        back(sorter);
        // Hands the sort screen's result to the configuration screen; the row read next must then
        // hold the new order.
        Phone.returnResult(configure.get(), sort, sorter.get());
        try (Cursor c = Phone.context().getContentResolver().query(Phone.widgetConfiguration(widgetId), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Beta, Gamma, Alpha on screen means Alpha at position 2, Beta at 0 and Gamma at 1,
            // listed in item order.
            assertEquals("2:0:1:", new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("data")), ConfigData.class).itemOrder);
        }
        // The configuration screen is closed and destroyed before the widget's view is read, in
        // the same order as Start.
        configure.get().onBackPressed();
        configure.pause().stop().destroy();

        View widget = shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(widgetId);
        widget.findViewById(R.id.widget_imageview).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(List.of("Beta", "Gamma", "Alpha"), launcherLabels(Phone.open(launch)));
    }

    /** Rules: stored positions order the list, unpositioned items go last; no items means no list and no result. */
    @Test
    public void sortScreenStartsFromStoredPositions() {
        install();
        ActivityController<Activity> sorter = Phone.open(sortIntent(APPS, "x:0:"));
        DragSortListView list = sorter.get().findViewById(android.R.id.list);
        // "x" is no position and Gamma has no entry at all, so Beta at position 0 comes first and
        // the two unpositioned items follow in item order.
        assertEquals(List.of("Beta", "Alpha", "Gamma"), labels(list.getAdapter()));
        back(sorter);
        assertEquals(Activity.RESULT_OK, shadowOf(sorter.get()).getResultCode());
        // Back with no drop still returns a full order for the list as shown: Alpha 1, Beta 0,
        // Gamma 2.
        assertEquals("1:0:2:", shadowOf(sorter.get()).getResultIntent().getStringExtra(EXTRA + "sortedItemsOrderExtra"));

        ActivityController<Activity> empty = Phone.open(sortIntent("", ""));
        assertTrue(empty.get().isFinishing());
        assertEquals(Phone.context().getString(R.string.toast_no_items_selected_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty.get()).getResultIntent());
    }

    /** Rules: a blank id keeps its slot in the returned order, and a recreated sort screen still sorts. */
    @Test
    public void blankIdKeepsItsSlotAndRecreatedScreenSorts() {
        install();
        String[] apps = APPS.split(":");
        // The items read alpha, blank, beta, gamma, with labels and positions given for all four
        // slots; recreate rebuilds the activity before any check, so the sorting below runs on the
        // new instance.
        ActivityController<Activity> sorter = Phone.open(sortIntent(apps[0] + "::" + apps[1] + ":" + apps[2] + ":", "0::1:2:")
                .putExtra(EXTRA + "sortedItemsLabelsExtra", "Alpha:?:Beta:Gamma:")).recreate();
        DragSortListView list = sorter.get().findViewById(android.R.id.list);
        // The blank slot shows no row, leaving three.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), labels(list.getAdapter()));
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        drop.drop(0, 2);
        back(sorter);
        assertEquals(Activity.RESULT_OK, shadowOf(sorter.get()).getResultCode());
        // After the drop: Alpha 2, the blank slot 0, Beta 0, Gamma 1, so the result keeps four
        // values with the blank in its original second place.
        assertEquals("2:0:0:1:", shadowOf(sorter.get()).getResultIntent().getStringExtra(EXTRA + "sortedItemsOrderExtra"));
    }

    /** Rules: entry 103 gives a contact that no longer resolves "?", and the other names stay on their contacts. */
    @Test
    public void goneContactKeepsTheNamesInStep() {
        Phone.useContacts();
        Phone.addContact("Anna Berg", "anna-berg", null, null);
        Phone.addContact("Carl Diehl", "carl-diehl", null, null);
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        ConfigData config = new ConfigData();
        config.type = 1;
        // The first key matches no contact added above; items and order here have no trailing
        // colon.
        config.items = "gone-key:anna-berg:carl-diehl";
        config.itemOrder = "0:1:2";
        ContentValues row = new ContentValues();
        row.put("_id", widgetId);
        row.put("data", new Gson().toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        Intent sort = Phone.entryRequest(Phone.configure(widgetId).get(), 103);
        DragSortListView list = Phone.open(sort).get().findViewById(android.R.id.list);
        // "?" takes the gone contact's row while the two added contacts keep their own names in
        // the rows that follow.
        assertEquals(List.of("?", "Anna Berg", "Carl Diehl"), labels(list.getAdapter()));
    }

    /** Rules: the launcher sorts by position, unpositioned last, and inverseSortOrder reverses that. */
    @Test
    public void launcherSortsByPositionAndInverseReverses() {
        install();
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        // "?" leaves Beta unpositioned, so Gamma at 0 and Alpha at 1 come before it.
        seed(widgetId, APPS, "1:?:0:", false);
        // The action carries the widget id, which picks the row seeded just above.
        Intent launch = new Intent(Phone.context(), CircleLauncherActivity.class).setAction(String.valueOf(widgetId));
        assertEquals(List.of("Gamma", "Alpha", "Beta"), launcherLabels(Phone.open(launch)));
        seed(widgetId, APPS, "1:?:0:", true);
        // inverseSortOrder gives the exact reverse, unpositioned Beta included.
        assertEquals(List.of("Beta", "Alpha", "Gamma"), launcherLabels(Phone.open(launch)));
    }

    private static Intent sortIntent(String items, String order) {
        return new Intent(Phone.context(), CircleLauncherSortItemsActivity.class)
                .putExtra(EXTRA + "sortedItemsTypeExtra", 0)
                .putExtra(EXTRA + "sortedItemsExtra", items)
                .putExtra(EXTRA + "sortedItemsLabelsExtra", items.isEmpty() ? "" : "Alpha:Beta:Gamma:")
                .putExtra(EXTRA + "sortedItemsOrderExtra", order);
    }

    private static List<String> labels(ListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((SortItemDetail) adapter.getItem(i)).getItemLabel().toString());
        }
        return labels;
    }

    private static List<String> launcherLabels(ActivityController<Activity> launcher) {
        // Idling the main looper first lets work the launcher posted run before its items are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // itemDetails is read by reflection from the circle view; its order is the one the tests
        // compare.
        List<ItemDetail> items = ReflectionHelpers.getField(launcher.get().findViewById(R.id.launcher_circlelauncherview), "itemDetails");
        List<String> labels = new ArrayList<>();
        for (ItemDetail item : items) {
            labels.add(item.getItemLabel().toString());
        }
        return labels;
    }

    private static void seed(int widgetId, String items, String order, boolean inverse) {
        ConfigData config = new ConfigData();
        config.items = items;
        config.itemOrder = order;
        config.inverseSortOrder = inverse;
        ContentValues row = new ContentValues();
        row.put("_id", widgetId);
        row.put("data", new Gson().toJson(config));
        // update returns the number of rows changed; 0 means no row yet for this widget, so seed
        // inserts one, letting a second seed on the same widget replace the first.
        if (Phone.context().getContentResolver().update(Phone.widgetConfiguration(widgetId), row, null, null) == 0) {
            Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        }
    }

    private static void back(ActivityController<Activity> screen) {
        // Only the key-down is sent; the sort screen's result is checked right after it in the
        // tests.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
