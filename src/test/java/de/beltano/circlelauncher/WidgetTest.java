/*
 * Checks under Robolectric how the launcher widget is configured, drawn and deleted. Each test
 * adds a widget through Phone, stores a ConfigData row as Gson JSON in the configuration provider,
 * then reads the drawn views back from the shadow AppWidgetManager. render builds the views
 * directly with CircleLauncherWidgetBase.buildUpdate, while one test goes through the update
 * service's job instead. Icons are identified by the resource their bitmap was decoded from, and
 * labels by text, colour, position and visibility.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Job 1: a widget of each size shows its icon and label; the update service draws it; deletion. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void eachSizeShowsIconAndLabelAfterConfiguration() {
        // Each entry is a widget provider class name; the same name also labels the assertions so
        // a failure shows which size broke.
        String[] sizes = {"CircleLauncherWidget", "CircleLauncherWidget1x2", "CircleLauncherWidget2x1", "CircleLauncherWidget2x2"};
        for (int i = 0; i < sizes.length; i++) {
            int id = Phone.addWidget(sizes[i]);
            ActivityController<Activity> configure = Phone.configure(id);
            // Leaving the configuration screen without choosing anything, so the checks below
            // expect the default label and icon.
            configure.get().onBackPressed();
            // Finishes the lifecycle so any work done on stop or destroy happens before the widget
            // is read.
            configure.pause().stop().destroy();
            assertEquals(sizes[i], "Launcher", label(widget(id)).getText().toString());
            assertEquals(sizes[i], R.drawable.icon_99cc33, iconRes(widget(id)));
        }
    }

    @Test
    public void updateBroadcastDrawsWidgetThroughUpdateService() throws Exception {
        // The support library keeps the first JobScheduler it met (an earlier test's) in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        int id = Phone.addWidget("CircleLauncherWidget2x2");
        // onUpdate left the work to the update service, which the system runs as job 1.
        JobScheduler jobs = Phone.context().getSystemService(JobScheduler.class);
        // A pending job for the update service shows that onUpdate scheduled the drawing instead
        // of doing it.
        assertEquals(CircleLauncherUpdateService.class.getName(), jobs.getPendingJob(CircleLauncherUpdateService.JOB_ID).getService().getClassName());
        // Nothing has been drawn yet, so the shadow has no view for this id.
        assertNull(widget(id));
        ConfigData data = new ConfigData();
        data.label = "Mail";
        data.iconId = 1;
        // Saved before the service runs, so the service reads Mail and icon 1, which the test
        // expects to draw circle_full_red.
        save(id, data);

        Phone.runUpdateService(Constants.ACTION_UPDATE_ALL);
        // The widget is drawn by the time onHandleWork returns.
        assertEquals("Mail", label(widget(id)).getText().toString());
        assertEquals(R.drawable.circle_full_red, iconRes(widget(id)));
    }

    @Test
    public void deletingWidgetRemovesOnlyItsConfiguration() {
        int kept = Phone.addWidget("CircleLauncherWidget");
        int deleted = Phone.addWidget("CircleLauncherWidget");
        save(kept, new ConfigData());
        save(deleted, new ConfigData());
        // The broadcast is addressed to CircleLauncherWidget and names only the second widget's
        // id.
        Phone.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(Phone.context(), CircleLauncherWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted));
        // The broadcast is delivered on the main looper; idling runs the receiver before the rows
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hasRow(deleted));
        assertTrue(hasRow(kept));
    }

    /** Default label colour: white on dark icons and outside the icon, grey on black ones, else black. */
    @Test
    public void defaultLabelColourFollowsIconAndPosition() {
        int id = Phone.addWidget("CircleLauncherWidget");
        // A labelColor of -2 asks for the default colour, and any other value is used as given.
        // For example, icon 10079283 at position 0 expects black, but at position 1 it expects
        // white.
        int[][] cases = { // iconId, labelPosition, labelColor, expected colour
                {0, 0, -2, Color.WHITE}, {32, 0, -2, Color.GRAY}, {10079283, 0, -2, Color.BLACK},
                {10079283, 1, -2, Color.WHITE}, {10079283, 0, 0xFF123456, 0xFF123456}};
        for (int[] c : cases) {
            ConfigData data = new ConfigData();
            data.iconId = c[0];
            data.labelPosition = c[1];
            data.labelColor = c[2];
            // Every case renders the same widget id; save overwrites the previous case's row
            // instead of adding another.
            assertEquals("icon " + c[0] + " position " + c[1], c[3], label(render(id, data)).getCurrentTextColor());
        }
    }

    /** Positions 1-3 put the label below the icon, 4 above it; an empty label there keeps its space. */
    @Test
    public void labelPositionPicksLayoutAndHidesEmptyLabel() {
        int id = Phone.addWidget("CircleLauncherWidget");
        ConfigData data = new ConfigData();
        data.labelPosition = 2;
        TextView below = label(render(id, data));
        ViewGroup column = (ViewGroup) below.getParent();
        // Index 1 in the parent means the label comes after the icon.
        assertEquals(1, column.indexOfChild(below));
        assertEquals(View.VISIBLE, below.getVisibility());

        data.labelPosition = 4;
        data.label = "";
        TextView above = label(render(id, data));
        assertEquals(0, ((ViewGroup) above.getParent()).indexOfChild(above));
        // INVISIBLE rather than GONE keeps the empty label's space in the layout.
        assertEquals(View.INVISIBLE, above.getVisibility());
    }

    @Test
    public void unreadableConfigurationFallsBackToDefaults() {
        int id = Phone.addWidget("CircleLauncherWidget");
        ContentValues row = new ContentValues();
        row.put("_id", id);
        // Malformed JSON, so parsing fails when the widget is drawn.
        row.put("data", "{not json");
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        // Passing null skips save, so the malformed row is the one that gets read.
        View widget = render(id, null);
        assertEquals("Launcher", label(widget).getText().toString());
        assertEquals(R.drawable.icon_99cc33, iconRes(widget));
    }

    private static View widget(int id) {
        // Returns the view from the last updateAppWidget call for this id, or null if the widget
        // was never drawn.
        return shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(id);
    }

    private static TextView label(View widget) {
        return widget.findViewById(R.id.widget_textview);
    }

    private static int iconRes(View widget) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_imageview)).getDrawable();
        // Finds the drawable resource the bitmap was decoded from, so the icon can be compared
        // with an R.drawable id.
        return shadowOf(icon.getBitmap()).getCreatedFromResId();
    }

    /** Stores the configuration (when given) and draws the widget as the update service does. */
    private static View render(int id, ConfigData data) {
        if (data != null) {
            save(id, data);
        }
        // Draws the widget synchronously, without going through the update service.
        AppWidgetManager.getInstance(Phone.context()).updateAppWidget(id, CircleLauncherWidgetBase.buildUpdate(Phone.context(), id));
        return widget(id);
    }

    private static void save(int id, ConfigData data) {
        ContentValues row = new ContentValues();
        row.put("data", new Gson().toJson(data));
        // update returns the number of changed rows; 0 means this id has no row yet, so one is
        // inserted with the id as _id.
        if (Phone.context().getContentResolver().update(Phone.widgetConfiguration(id), row, null, null) == 0) {
            row.put("_id", id);
            Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        }
    }

    private static boolean hasRow(int id) {
        try (Cursor cursor = Phone.context().getContentResolver().query(Phone.widgetConfiguration(id), null, null, null, null)) {
            // moveToFirst is false on an empty cursor, and try-with-resources closes the cursor
            // either way.
            return cursor.moveToFirst();
        }
    }
}
