/*
 * Drives the widget's configuration screen, a ListActivity, through its menu entries and dialogs,
 * then reads back both the stored settings and what the widget shows. Each test first calls
 * configure(), which adds a widget through Phone, sets the static ID and opens that widget's
 * configuration. Entries are tapped by their EntryItem id, and dialogs are found as the latest
 * AlertDialog. The saved() and widget() helpers use ID to decode the configuration provider's JSON
 * row and to fetch the widget's drawn view.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.list.EntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 5: the configuration menu's entries change and save settings that the widget and launcher use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureMenuTest {
    /**
     * Id of the widget added by the latest configure() call; saved() and widget() read it, so a
     * test must call configure() before using them.
     */
    private static int ID;

    @Test
    public void pickedLabelColourIsSavedAndDrawnOnWidget() {
        ActivityController<Activity> configure = configure();
        ListActivity menu = (ListActivity) configure.get();
        click(menu, 210); // widget "More..."
        click(menu, 212); // label colour
        // This dialog has three bars in red, green, blue order and no alpha bar, so the saved
        // colour stays opaque: 0x12, 0x34 and 0x56 give 0xFF123456.
        List<SeekBar> rgb = seekBars(dialog().getWindow().getDecorView());
        rgb.get(0).setProgress(0x12);
        rgb.get(1).setProgress(0x34);
        rgb.get(2).setProgress(0x56);
        press(DialogInterface.BUTTON_POSITIVE);
        // Back leaves the widget submenu, so entry 101 of the main level is listed again and entry
        // 211 of the submenu is gone.
        back(menu); // to the main level
        assertTrue(position(menu, 101) >= 0);
        assertEquals(-1, position(menu, 211));
        configure.get().onBackPressed();
        // The whole lifecycle runs out before the checks, so the saved row and the widget's label
        // colour are both read after the screen has closed.
        configure.pause().stop().destroy();

        assertEquals(0xFF123456, saved().labelColor);
        assertEquals(0xFF123456, ((TextView) widget().findViewById(R.id.widget_textview)).getCurrentTextColor());
    }

    /** List dialogs: the style reaches the launcher (its hint wording); a new type resets items and label. */
    @Test
    public void listChoicesSaveStyleAndType() {
        ListActivity menu = (ListActivity) configure().get();
        click(menu, 102);
        // Picking an item in the style list saves it at once, with no confirm button, and the
        // launcher opened for the same widget then shows the linear hint for style 5.
        shadowOf(dialog()).clickOnItem(5);
        assertEquals(5, saved().style);
        Phone.open(new Intent(Phone.context(), CircleLauncherActivity.class).setAction(String.valueOf(ID)));
        assertEquals(Phone.context().getString(R.string.toast_configuration_linear_hint), ShadowToast.getTextOfLatestToast());

        click(menu, 100);
        // Switching the type to 1 replaces the label with the contacts default and retitles entry
        // 101.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(1, saved().type);
        assertEquals(Phone.context().getString(R.string.default_label_contacts), saved().label);
        assertEquals(Phone.context().getText(R.string.menu_launcher_contacts), entry(menu, 101).title);
    }

    /** Slider dialogs: the bar's value is saved and drawn; a ticked "automatic" box saves 0 instead. */
    @Test
    public void sliderDialogsSaveBarValueUnlessBoxTicked() {
        ActivityController<Activity> configure = configure();
        ListActivity menu = (ListActivity) configure.get();
        click(menu, 210);
        click(menu, 211); // widget icon size
        seekBars(dialog().getWindow().getDecorView()).get(0).setProgress(50);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(50, saved().widgetSize);
        configure.pause().resume(); // leaving the screen redraws the widget, now with a scaled icon
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget().findViewById(R.id.widget_imageview)).getDrawable();
        // The icon bitmap no longer comes straight from the default icon resource, which shows
        // that it was rescaled for size 50.
        assertNotEquals(R.drawable.icon_99cc33, shadowOf(icon.getBitmap()).getCreatedFromResId());

        back(menu);
        click(menu, 110);
        // Runs the circle-size dialog twice on the same entry: with the box ticked the bar's 30 is
        // ignored and 0 is saved, and with it unticked 30 is saved as 300.
        for (boolean automatic : new boolean[] {true, false}) {
            click(menu, 112); // circle size
            seekBars(dialog().getWindow().getDecorView()).get(0).setProgress(30);
            ((CheckBox) dialog().findViewById(R.id.dialog_checkBox)).setChecked(automatic);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(automatic ? 0 : 300, saved().circleSize);
        }
    }

    /** A checkbox entry flips its setting; force fullscreen makes the widget open the fullscreen launcher. */
    @Test
    public void toggleEntryFlipsAndSavesSetting() {
        ActivityController<Activity> configure = configure();
        ListActivity menu = (ListActivity) configure.get();
        click(menu, 310);
        // The first tap on 311 sets forceFullscreen and the tap at the end clears it, so each tap
        // flips the stored value.
        click(menu, 311);
        assertTrue(entry(menu, 311).checked);
        assertTrue(saved().forceFullscreen);
        // Pausing and resuming redraws the widget, so its click starts the launcher that matches
        // the new setting.
        configure.pause().resume();
        widget().findViewById(R.id.widget_imageview).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CircleLauncherActivityFullscreen.class.getName(), launch.getComponent().getClassName());

        click(menu, 311);
        assertFalse(entry(menu, 311).checked);
        assertFalse(saved().forceFullscreen);
    }

    /** With the alpha slider shown the picked alpha is kept. */
    @Test
    public void colourPickerWithAlphaSliderKeepsAlpha() {
        ListActivity menu = (ListActivity) configure().get();
        click(menu, 110);
        click(menu, 118); // launcher text colour, starts white while unset
        List<SeekBar> argb = seekBars(dialog().getWindow().getDecorView());
        // Here bar 3 is alpha and bar 0 is red. Starting from white 0xFFFFFFFF, alpha 0x80 and red
        // 0 give 0x8000FFFF.
        argb.get(3).setProgress(0x80);
        argb.get(0).setProgress(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x8000FFFF, saved().textColor);
    }

    private static ActivityController<Activity> configure() {
        ID = Phone.addWidget("CircleLauncherWidget");
        return Phone.configure(ID);
    }

    /**
     * Returns the index of the EntryItem with that id in the menu's current level, skipping rows
     * that are not EntryItems, or -1 when there is none.
     */
    private static int position(ListActivity menu, int id) {
        for (int i = 0; i < menu.getListAdapter().getCount(); i++) {
            Object item = menu.getListAdapter().getItem(i);
            if (item instanceof EntryItem && ((EntryItem) item).id == id) {
                return i;
            }
        }
        return -1;
    }

    private static EntryItem entry(ListActivity menu, int id) {
        return (EntryItem) menu.getListAdapter().getItem(position(menu, id));
    }

    private static void click(ListActivity menu, int id) {
        Phone.clickEntry(menu.getListView(), id);
    }

    private static void back(ListActivity menu) {
        // Fails the test unless the menu handles the back key itself.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs the work the button posted, so the setting is stored before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every SeekBar under the view depth first, in child order; the tests index into this
     * list, so bar positions follow the dialog's layout.
     */
    private static List<SeekBar> seekBars(View view) {
        List<SeekBar> bars = new ArrayList<>();
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            bars.addAll(seekBars(((ViewGroup) view).getChildAt(i)));
        }
        return bars;
    }

    private static ConfigData saved() {
        // Reads the widget's row by appending ID to the configuration URI, and the try block
        // closes the cursor once the JSON in its data column is parsed; a missing row fails the
        // moveToFirst assertion.
        try (Cursor cursor = Phone.context().getContentResolver().query(Phone.widgetConfiguration(ID), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")), ConfigData.class);
        }
    }

    private static View widget() {
        // Returns the view Robolectric built from the last RemoteViews sent for ID, that is, the
        // widget as it was last updated.
        return shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(ID);
    }
}
