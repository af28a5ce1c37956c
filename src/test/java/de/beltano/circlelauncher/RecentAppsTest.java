/*
 * Drives the recent-apps launcher under Robolectric: each test fakes the activity manager's recent
 * tasks with recent, then opens the launcher with open and touches its circle view through press.
 * open stores a type 2 configuration under id 9 and starts the launcher activity with action "9".
 * Every test calls recent before open, so the tasks are in place when the launcher starts. draw
 * renders the window so icon centres exist for icon and tap. The tests check the labels shown and
 * their order, the intent started on release, and whether the launcher finishes.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recent-apps launcher (type 2): it lists the activity manager's recent tasks and starts the one released on. */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsTest {
    /**
     * Components of the two fake apps, installed afresh before each test; Mail and Maps are the
     * labels the launcher shows for them.
     */
    private ComponentName mail;
    private ComponentName maps;

    @Before
    public void apps() {
        mail = Phone.installApp("org.example.mail", "Mail", 0xFFE53935);
        maps = Phone.installApp("org.example.maps", "Maps", 0xFF43A047);
    }

    @Test
    public void listsRecentAppsAndStartsTheOneReleasedOn() {
        // The tasks are given Maps first, and the expected labels keep that order, Maps then Mail.
        recent(new Intent().setComponent(maps), new Intent().setComponent(mail));
        Activity launcher = open(0);
        assertEquals(List.of("Maps", "Mail"), Phone.launcherLabels(launcher));

        tap(launcher, "Mail");
        // The started intent must be a launcher main intent for the component, with exactly the
        // new-task flag, since getFlags is compared for equality.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void tasksWithoutComponentAreLeftOutAndReleaseAwayFromIconsStartsNothing() {
        // The middle task has an action but no component, so it yields no icon and two labels
        // remain.
        recent(new Intent().setComponent(maps), new Intent(Intent.ACTION_VIEW), new Intent().setComponent(mail));
        Activity launcher = open(0);
        assertEquals(List.of("Maps", "Mail"), Phone.launcherLabels(launcher));

        // a point on the ring between the two icons, out of reach of both
        Point a = icon(launcher, "Maps");
        Point b = icon(launcher, "Mail");
        // Midpoint of the two icon centres, moved two fifths of their distance along the
        // perpendicular; e.g. a=(100,0), b=(0,100) gives (50,50) plus (-40,-40), which is (10,10).
        Point away = new Point((a.x + b.x) / 2 - (b.y - a.y) * 2 / 5, (a.y + b.y) / 2 + (b.x - a.x) * 2 / 5);
        // The press starts on Mail and is released at the away point, so dragging off an icon must
        // start nothing.
        press(launcher, MotionEvent.ACTION_DOWN, b);
        press(launcher, MotionEvent.ACTION_MOVE, away);
        press(launcher, MotionEvent.ACTION_UP, away);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void closingAnimationStartsTheAppWhenItEnds() {
        recent(new Intent().setComponent(mail));
        // A nonzero closing animation is chosen here, unlike the 0 in the other tests, and the tap
        // must then not start the app at once.
        Activity launcher = open(101);

        tap(launcher, "Mail");
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Stops as soon as the launcher finishes; at most twenty rounds of 100 ms of looper clock,
        // each followed by a redraw, are tried.
        for (int i = 0; i < 20 && !launcher.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(launcher);
        }
        assertEquals(mail, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Builds one recent-task entry per base intent in the given order and hands the list to the
     * shadow activity manager.
     */
    private static void recent(Intent... baseIntents) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (Intent baseIntent : baseIntents) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = baseIntent;
            tasks.add(task);
        }
        shadowOf((ActivityManager) Phone.context().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    /** Stores a recent-apps configuration for a widget and opens its launcher as the widget does, drawn once. */
    private static Activity open(int closingAnimation) {
        ConfigData config = new ConfigData();
        config.type = 2;
        config.closingAnimation = closingAnimation;
        config.closingAnimationSpeed = 300;
        ContentValues row = new ContentValues();
        // The _id 9 equals the action "9" set on the launcher intent below.
        row.put("_id", 9);
        row.put("data", new Gson().toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        Activity launcher = Phone.open(new Intent(Phone.context(), CircleLauncherActivity.class).setAction("9")).get();
        // Pending main-thread work runs before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        draw(launcher);
        return launcher;
    }

    private static void draw(Activity launcher) {
        View root = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the whole window is drawn once per call.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Point icon(Activity launcher, String label) {
        // Looks up the label's index in the label list and takes the item at that index, so both
        // lists must share one order; an absent label gives -1 and get then throws.
        return new Point(Phone.launcherItems(launcher).get(Phone.launcherLabels(launcher).indexOf(label)).getIconCenterPosition());
    }

    private static void tap(Activity launcher, String label) {
        // Down and up at the same icon centre, with no move in between.
        press(launcher, MotionEvent.ACTION_DOWN, icon(launcher, label));
        press(launcher, MotionEvent.ACTION_UP, icon(launcher, label));
    }

    private static void press(Activity launcher, int action, Point at) {
        // Down time, event time and meta state are all 0; the event goes straight to the circle
        // view rather than through the window.
        launcher.findViewById(R.id.launcher_circlelauncherview).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
    }
}
