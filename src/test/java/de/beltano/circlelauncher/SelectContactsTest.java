/*
 * Tests the contact selection of a contacts launcher: each test adds fake contacts, reaches the
 * selection through the widget configuration, ticks rows, leaves with Back and reads back the
 * configuration stored for the widget. The setup clears the contact icon cache and routes every
 * async task into refreshes instead of running it, so select can run those tasks by hand and check
 * that the rows were rebuilt. back both presses Back and hands the selection's result to the
 * configuration screen, after which stored reads the row. The fields keep the screens and request
 * that select opens, which back needs later.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Picking the contacts of a contacts launcher: configuration entry 101, the selection screen, Back. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsTest {
    /**
     * State shared by the helpers: the widget, its configuration screen and the request that
     * opened the selection.
     */
    private int widgetId;
    private Activity configure;
    private Intent selectIntent;
    /**
     * Async tasks collected instead of run; select drains and clears it.
     */
    private final List<Runnable> refreshes = new ArrayList<>();

    @Before
    public void phone() {
        // the icon cache is process-wide; start each test without icons so the refresh task runs
        CircleLauncherCache.resetContactInfo();
        CircleLauncherCache.setUpdatingContactCache(false);
        // Every submitted AsyncTask is only added to refreshes, so none runs until select runs it.
        ShadowPausedAsyncTask.overrideExecutor(refreshes::add);
        Phone.useContacts();
        widgetId = Phone.addWidget("CircleLauncherWidget");
    }

    @Test
    public void tickedContactsAreStoredForTheWidget() {
        addContacts();
        configure = Phone.configure(widgetId).get();
        // Entry 100 opens a dialog whose item 1 turns the widget into a contacts launcher, as the
        // stored type 1 below shows.
        Phone.clickEntry(configure.findViewById(android.R.id.list), 100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity select = select();
        // Rows come sorted by name although Carl Diehl was added first.
        assertEquals(List.of("Anna Berg", "Carl Diehl", "Eva Fink"), rows(select));
        ListView list = select.findViewById(android.R.id.list);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        back(select);
        assertEquals(1, stored().type);
        // Each picked contact is stored by its key, colon-ended, in list order.
        assertEquals("anna-berg:eva-fink:", stored().items);
    }

    @Test
    public void typingNarrowsTheRowsAndTapsReachTheShownContact() throws Exception {
        addContacts();
        // An empty ConfigData gets type 1 in selectWith, so nothing is preselected.
        Activity select = selectWith(new ConfigData());
        ((EditText) select.findViewById(R.id.inputSearch)).setText("AR");
        ListView list = select.findViewById(android.R.id.list);
        // the filter runs on its own thread; the list lays out the result on the next frame
        for (int i = 0; i < 100 && list.getChildCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Only Carl contains the letters ar, so the query AR shows the filter ignores case; the
        // single shown row is the one tapped.
        assertEquals(List.of("Carl Diehl"), rows(select));
        list.getChildAt(0).performClick();
        back(select);
        assertEquals("carl-diehl:", stored().items);
    }

    @Test
    public void phoneNumberModeLeavesOutContactsWithoutNumber() {
        // Eva has an e-mail address but no number.
        Phone.addContact("Eva Fink", "eva-fink", null, "eva@example.org");
        ConfigData config = new ConfigData();
        // With phone-number mode and only Eva present, the screen finishes at once and shows the
        // no-contacts toast.
        config.contactsMode = 1;
        Activity select = selectWith(config);
        assertTrue(select.isFinishing());
        assertEquals(Phone.context().getString(R.string.toast_no_contacts_found), ShadowToast.getTextOfLatestToast());

        // After a contact with a number is added, opening the selection again lists only that one,
        // not Eva.
        Phone.addContact("Anna Berg", "anna-berg", "+49 30 1234567", null);
        assertEquals(List.of("Anna Berg"), rows(select()));
    }

    @Test
    public void sortedPositionsSurviveTheIconRefresh() {
        addContacts();
        ConfigData config = new ConfigData();
        // Stored order is Carl then Anna with order entries 0 and 1, written without a trailing
        // colon.
        config.items = "carl-diehl:anna-berg";
        config.itemOrder = "0:1";
        Activity select = selectWith(config);
        assertEquals(List.of("Anna Berg", "Carl Diehl", "Eva Fink"), rows(select));
        ListView list = select.findViewById(android.R.id.list);
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1) && !list.isItemChecked(2));
        back(select);
        ConfigData stored = stored();
        // On return the items are rewritten in list order, Anna then Carl, and each keeps its own
        // order value, so 0:1 becomes 1:0:.
        assertEquals("anna-berg:carl-diehl:", stored.items);
        assertEquals("1:0:", stored.itemOrder);
    }

    private static void addContacts() {
        Phone.addContact("Carl Diehl", "carl-diehl", "+49 40 7654321", null);
        Phone.addContact("Anna Berg", "anna-berg", "+49 30 1234567", "anna@example.org");
        Phone.addContact("Eva Fink", "eva-fink", null, "eva@example.org");
    }

    /** Stores a contacts configuration for the widget, opens its configuration and the selection from it. */
    private Activity selectWith(ConfigData config) {
        config.type = 1;
        ContentValues row = new ContentValues();
        row.put("_id", widgetId);
        row.put("data", new Gson().toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        configure = Phone.configure(widgetId).get();
        return select();
    }

    /** Entry 101 of the configuration; runs the contact icon refresh it starts, which rebuilds the rows. */
    private Activity select() {
        selectIntent = Phone.entryRequest(configure, 101);
        Activity select = Phone.open(selectIntent).get();
        ListView list = select.findViewById(android.R.id.list);
        // Kept to compare adapter identity after the refresh.
        ListAdapter first = list.getAdapter();
        // Runs the queued tasks on the test thread, then idles the main looper so their results
        // reach the list.
        for (Runnable refresh : refreshes) {
            refresh.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only when a refresh was queued must the adapter be a new object; with none queued the
        // check is skipped.
        if (!refreshes.isEmpty()) {
            assertNotSame("the icon refresh rebuilds the rows", first, list.getAdapter());
        }
        // Clearing makes the next select see only tasks queued by that opening.
        refreshes.clear();
        return select;
    }

    private static List<String> rows(Activity select) {
        ListView list = select.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Labels of the laid-out rows only, top to bottom.
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.selection_item_label)).getText().toString());
        }
        return labels;
    }

    private void back(Activity select) {
        select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Passes the selection's result to the configuration screen as the reply to selectIntent,
        // which select must have set.
        Phone.returnResult(configure, selectIntent, select);
    }

    private ConfigData stored() {
        try (Cursor cursor = Phone.context().getContentResolver().query(Phone.widgetConfiguration(widgetId), null, null, null, null)) {
            cursor.moveToFirst();
            // Parses the data column of the first row as ConfigData JSON.
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), ConfigData.class);
        }
    }
}
