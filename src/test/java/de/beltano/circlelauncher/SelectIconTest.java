/*
 * Checks the widget icon picker: installMail installs one app, fills the app cache and adds a
 * widget. pickIcon opens the widget's configuration, its entry 201 and the picker, lets a callback
 * choose, passes the result back and closes the configuration. widgetIcon then reads the bitmap in
 * the widget's image view, and its shadow tells which resource or file it was made from. The
 * widget id lives in the static ID, so installMail must run before pickIcon or widgetIcon in each
 * test.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import de.beltano.circlelauncher.base.CircleLauncherAppIconImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.Consumer;

/** Job 9: the widget icon chosen in the icon picker reaches the configuration and the widget. */
@RunWith(RobolectricTestRunner.class)
public class SelectIconTest {
    /**
     * Set by installMail; static so the static helpers can read it.
     */
    private static int ID;
    /**
     * How the app icon grid names Mail, package then '#' then class; it is also part of the saved
     * icon's file name.
     */
    private static final String MAIL = "org.example.mail#org.example.mail.Main";

    @Test
    public void pickedColourIconAndAppIconReachTheWidget() {
        // With storage mounted, the app icon can be written to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installMail();
        pickIcon(select -> clickGridItem(select, R.id.modernIconsGridView, 0)); // the red full circle
        // The shadow bitmap records the drawable resource it was made from.
        assertEquals(R.drawable.circle_full_red, shadowOf(widgetIcon()).getCreatedFromResId());

        pickIcon(select -> clickGridItem(select, R.id.appIconsGridView, mailPosition(select)));
        String path = shadowOf(widgetIcon()).getCreatedFromPath();
        // The app icon is saved as icon_<name>.png, and the widget bitmap must come from that
        // file, which must exist.
        assertTrue(path, path.endsWith(File.separator + "icon_" + MAIL + ".png") && new File(path).isFile());
    }

    @Test
    public void iconGridsAndListShowEveryRow() {
        installMail();
        Activity select = Phone.open(new Intent(Phone.context(), CircleLauncherSelectIconActivity.class)).get();
        // Each of the three grids and the list holds more than one item, and its last visible
        // position is its last item, so every item fits without scrolling.
        for (int id : new int[] {R.id.modernIconsGridView, R.id.oldStyleIconsGridView, R.id.appIconsGridView, android.R.id.list}) {
            AbsListView view = select.findViewById(id);
            assertTrue(view.getAdapter().getCount() > 1);
            assertEquals(view.getAdapter().getCount() - 1, view.getLastVisiblePosition());
        }
        GridView modern = select.findViewById(R.id.modernIconsGridView);
        // Rows are rounded up, e.g. 10 items in 4 columns give (10+3)/4 = 3; the measured height
        // must equal rows times the first cell's height.
        int rows = (modern.getAdapter().getCount() + modern.getNumColumns() - 1) / modern.getNumColumns();
        assertEquals(rows * modern.getChildAt(0).getHeight(), modern.getMeasuredHeight());
    }

    /** Back keeps the current icon; without mounted storage an app icon cannot be saved and the widget keeps a default. */
    @Test
    public void backKeepsIconAndUnsavableAppIconFallsBack() {
        installMail();
        pickIcon(select -> clickGridItem(select, R.id.oldStyleIconsGridView, 0)); // black, id 0x000000
        // The picker opens again and is left with Back; the widget must keep the black icon chosen
        // before.
        pickIcon(select -> select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(R.drawable.icon_000000, shadowOf(widgetIcon()).getCreatedFromResId());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pickIcon(select -> clickGridItem(select, R.id.appIconsGridView, mailPosition(select)));
        // The app icon cannot be saved, so the widget shows the icon_99cc33 resource instead of
        // the earlier black.
        assertEquals(R.drawable.icon_99cc33, shadowOf(widgetIcon()).getCreatedFromResId());
    }

    /** Mail is installed and, as the update service's cache refresh does, put in the app cache. */
    private static void installMail() {
        Phone.installApp("org.example.mail", "Mail", 0xFFE53935);
        Phone.context().getContentResolver().update(Constants.CACHE_URI, new ContentValues(), null, null);
        ID = Phone.addWidget("CircleLauncherWidget");
    }

    /** Opens the configuration, its widget-icon entry and the picker, lets choose act, returns and leaves. */
    private static void pickIcon(Consumer<Activity> choose) {
        ActivityController<Activity> configure = Phone.configure(ID);
        Intent request = Phone.entryRequest(configure.get(), 201);
        Activity select = Phone.open(request).get();
        choose.accept(select);
        // The choice must have finished the picker before its result is returned.
        assertTrue(select.isFinishing());
        Phone.returnResult(configure.get(), request, select);
        // Back leaves the configuration, and the controller then runs pause, stop and destroy, so
        // the next pickIcon starts a fresh screen.
        configure.get().onBackPressed();
        configure.pause().stop().destroy();
    }

    private static void clickGridItem(Activity select, int gridId, int position) {
        GridView grid = select.findViewById(gridId);
        // Clicks through the grid's item listener with the child at that position, which the grid
        // must have laid out.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private static int mailPosition(Activity select) {
        GridView grid = select.findViewById(R.id.appIconsGridView);
        CircleLauncherAppIconImageAdapter apps = (CircleLauncherAppIconImageAdapter) grid.getAdapter();
        // Linear search by app name; if Mail is absent, the test fails.
        for (int i = 0; i < apps.getCount(); i++) {
            if (MAIL.contentEquals(apps.getAppName(i))) {
                return i;
            }
        }
        throw new AssertionError("Mail is not among the app icons");
    }

    private static Bitmap widgetIcon() {
        // Reads the views the widget manager's shadow holds for ID; the cast fails if the image is
        // not a BitmapDrawable.
        ImageView icon = shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(ID).findViewById(R.id.widget_imageview);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }
}
