/*
 * Runs the whole first-use path once with no asserts: it seeds three contacts and six apps, adds
 * and configures a widget, ticks the apps through menu entry 101, lets the widget draw, taps it
 * and opens the launcher. Along the way Phone.picture saves a picture of each screen, and the
 * console gets the menu entries, the widget label and the launcher's items.
 */
package de.beltano.circlelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.circlelauncher.base.list.EntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as the host: the home screen adds a widget and
 * opens its configuration, the user picks the apps and leaves, the widget draws, and a tap on it
 * opens the launcher. Writes target/start-*.png and prints what each screen shows.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String[] APPS = {"Mail", "Maps", "Music", "Camera", "Clock", "Notes"};
    /**
     * Paired with APPS by index; the loop below runs over APPS.length, so both arrays must keep
     * the same length.
     */
    private static final int[] COLOURS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00};

    @Test
    public void start() throws Exception {
        Phone.useContacts();
        Phone.addContact("Anna Berg", "anna-berg", "+49 30 1234567", "anna@example.org");
        Phone.addContact("Carl Diehl", "carl-diehl", "+49 40 7654321", null);
        Phone.addContact("Eva Fink", "eva-fink", null, "eva@example.org");
        for (int i = 0; i < APPS.length; i++) {
            // Example: "Music" is installed as package org.example.music.
            Phone.installApp("org.example." + APPS[i].toLowerCase(), APPS[i], COLOURS[i]);
        }

        int widgetId = Phone.addWidget("CircleLauncherWidget");
        ActivityController<Activity> configure = Phone.configure(widgetId);
        ListView menu = configure.get().findViewById(android.R.id.list);
        System.out.println("Configuration: " + Phone.picture(menu.getRootView(), "start-configuration"));
        ListAdapter entries = menu.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Rows that are not EntryItem are not printed.
            if (entries.getItem(i) instanceof EntryItem) {
                EntryItem entry = (EntryItem) entries.getItem(i);
                System.out.println("  " + entry.title + (entry.subtitle != null ? " - " + entry.subtitle : ""));
                // Selection runs in the middle of the listing, so the entries after 101 are
                // printed once the apps are picked.
                if (entry.id == 101) {
                    pickAllApps(configure);
                }
            }
        }

        // Back and then full teardown close the configuration screen before the widget view is
        // fetched below.
        configure.get().onBackPressed();
        configure.pause().stop().destroy();
        View widget = shadowOf(AppWidgetManager.getInstance(Phone.context())).getViewFor(widgetId);
        TextView label = widget.findViewById(R.id.widget_textview);
        System.out.println("Widget: " + Phone.picture(widget, "start-widget", 160, 160) + " label \"" + label.getText() + "\"");

        widget.findViewById(R.id.widget_imageview).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<Activity> launcher = Phone.open(launch);
        // Three seconds of main-looper time let delayed work in the launcher run before the
        // picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View circle = launcher.get().findViewById(R.id.launcher_circlelauncherview);
        System.out.println("Launcher: " + Phone.picture((View) circle.getParent(), "start-launcher"));
        for (String item : Phone.launcherLabels(launcher.get())) {
            System.out.println("  " + item);
        }
    }

    /** The user's part: menu entry 101 opens the app selection, every app is ticked, Back returns. */
    private static void pickAllApps(ActivityController<Activity> configure) throws Exception {
        Intent select = Phone.entryRequest(configure.get(), 101);
        ActivityController<Activity> apps = Phone.open(select);
        ListView list = apps.get().findViewById(android.R.id.list);
        // Waits up to 100 rounds of 50 ms, about five seconds, for the adapter to appear; the real
        // sleep gives work on other threads time, and each idle runs anything posted to the main
        // looper.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts the rows laid out as child views, not all adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        System.out.println("App selection: " + Phone.picture(list.getRootView(), "start-apps"));
        apps.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Delivers the selection screen's result to the configuration screen, as the system would
        // after Back.
        Phone.returnResult(configure.get(), select, apps.get());
    }
}
