package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.ItemDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 2: the widget opens the launcher; touches start an app or close it; the empty-launcher hint. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Each item is package#activity, items joined by ':'.
     */
    private static final String APPS = "org.example.mail#org.example.mail.Main:org.example.maps#org.example.maps.Main"
            + ":org.example.music#org.example.music.Main";

    @Test
    public void widgetOpensLauncherAndReleaseOnEnlargedIconStartsThatApp() {
        installApps();
        int id = addWidget(configured(APPS, "0:1:2"));
        Activity launcher = openFromWidget(id);
        assertEquals(Arrays.asList("Mail", "Maps", "Music"), Phone.launcherLabels(launcher));

        ItemDetail maps = Phone.launcherItems(launcher).get(1);
        Point centre = maps.getIconCenterPosition();
        touch(launcher, MotionEvent.ACTION_DOWN, centre.x, centre.y);
        // A finger held on an icon enlarges it beyond its normal zoom.
        assertTrue(maps.getItemZoom() > 1);
        touch(launcher, MotionEvent.ACTION_UP, centre.x, centre.y);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.maps.Main", started.getComponent().getClassName());
        // Starting an app also finishes the launcher.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void unconfiguredLauncherShowsHintForItsStyle() {
        // With no stored row the launcher falls back to the circle style's hint.
        openFromWidget(addWidget(null));
        assertEquals(Phone.context().getString(R.string.toast_configuration_circle_hint), ShadowToast.getTextOfLatestToast());

        ConfigData linear = new ConfigData();
        linear.style = 5;
        openFromWidget(addWidget(linear));
        assertEquals(Phone.context().getString(R.string.toast_configuration_linear_hint), ShadowToast.getTextOfLatestToast());
    }

    /** A tap outside or a short tap in the middle closes the launcher; a release away from icons keeps it. */
    @Test
    public void tapsAwayFromIconsStartNothing() {
        installApps();
        int id = addWidget(configured(APPS, "0:1:2"));
        Activity launcher = openFromWidget(id);
        // 100 px straight above the centre (160, 235) of the default bounds.
        touch(launcher, MotionEvent.ACTION_DOWN, 160, 135); // on the ring, far from every icon
        touch(launcher, MotionEvent.ACTION_UP, 160, 135);
        assertFalse(launcher.isFinishing());
        touch(launcher, MotionEvent.ACTION_DOWN, 2, 2); // outside the ring
        // The down event alone, outside the ring, finishes the launcher.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher = openFromWidget(id);
        touch(launcher, MotionEvent.ACTION_DOWN, 160, 235); // the widget's centre, inside the ring
        touch(launcher, MotionEvent.ACTION_UP, 160, 235);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /** Apps are shown in the stored order, or reversed with inverseSortOrder. */
    @Test
    public void itemOrderSortsAppsAndInverseOrderReverses() {
        installApps();
        ConfigData data = configured(APPS, "2:0:1");
        assertEquals(Arrays.asList("Maps", "Music", "Mail"), Phone.launcherLabels(openFromWidget(addWidget(data))));
        data.inverseSortOrder = true;
        // inverseSortOrder reverses the list shown for the same order values.
        assertEquals(Arrays.asList("Mail", "Music", "Maps"), Phone.launcherLabels(openFromWidget(addWidget(data))));
    }

    /** Laid out again with the same configuration (on return from its screen), the icons stay on their arc. */
    @Test
    public void secondLayoutKeepsIconsOnTheConfiguredArc() {
        installApps();
        for (int style : new int[] {0, 6}) {
            ConfigData data = configured(APPS, "0:1:2");
            data.style = style;
            data.launcherVisualStartValue = 90;
            data.launcherVisualEndValue = 270;
            Activity launcher = openFromWidget(addWidget(data));
            List<Point> first = new ArrayList<>();
            Phone.launcherItems(launcher).forEach(item -> first.add(item.getIconCenterPosition()));

            launcher.findViewById(R.id.menuButtonOverlayImageView).performClick();
            // Feeding RESULT_OK back simulates returning from the menu, which lays the launcher
            // out again; it is then redrawn before positions are read.
            shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            View circle = launcher.findViewById(R.id.launcher_circlelauncherview);
            circle.draw(new Canvas(Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888)));
            List<Point> second = new ArrayList<>();
            Phone.launcherItems(launcher).forEach(item -> second.add(item.getIconCenterPosition()));
            assertEquals(first, second);
        }
    }

    /** A widget at the left edge or at the top, its launcher moved right or down: a sized-to-fit ring stays on the screen. */
    @Test
    public void offsetNarrowsTheRingToTheSpaceLeftBeyondIt() {
        installApps();
        for (boolean down : new boolean[] {false, true}) {
            for (int style : new int[] {0, 6}) {
                // 16 icons: a ring sized to fit them is wider than the space beyond the moved centre
                ConfigData data = configured(String.join(":", Collections.nCopies(5, APPS)) + ":org.example.mail#org.example.mail.Main", "");
                data.style = style;
                if (down) {
                    // on a phone held sideways, where the space below the widget is the shorter one
                    RuntimeEnvironment.setQualifiers("+land");
                    data.alignmentOffset = 100;
                } else {
                    data.alignmentOffsetX = 100;
                }
                // Moving down, the widget sits at the top (y 30 to 110); otherwise at the left
                // edge (x 20 to 100).
                Activity launcher = openFromWidget(addWidget(data), down ? new Rect(20, 30, 100, 110) : new Rect(20, 195, 100, 275));
                View circle = launcher.findViewById(R.id.launcher_circlelauncherview);
                for (ItemDetail item : Phone.launcherItems(launcher)) {
                    Point icon = item.getIconCenterPosition();
                    // Every icon centre must fall inside the launcher view.
                    assertTrue(icon + " beyond " + circle.getWidth() + "x" + circle.getHeight(), icon.x < circle.getWidth() && icon.y < circle.getHeight());
                }
            }
        }
    }

    /** With the parallax effect at half strength, a turn of the phone shifts the launcher's background. */
    @Test
    public void parallaxAtHalfStrengthShiftsBackground() {
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        SensorManager sensors = (SensorManager) Phone.context().getSystemService(Context.SENSOR_SERVICE);
        // The launcher reads the turn from this sensor.
        shadowOf(sensors).addSensor(magnetometer);
        installApps();
        ConfigData data = configured(APPS, "0:1:2");
        data.useParallaxFx = true;
        data.parallaxFxStrength = 50;
        View circle = openFromWidget(addWidget(data)).findViewById(R.id.launcher_circlelauncherview);
        // 17 readings to settle, one taken as the reference, then 12 that fill the filter with a turn
        for (int i = 0; i < 30; i++) {
            // i < 18 gives 18 readings at 20, then 12 at 50.
            float[] field = {i < 18 ? 20 : 50, 0, 0};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(field).build());
        }
        // Private fields of the view read by name; renaming them breaks this test.
        Rect laidOut = ReflectionHelpers.getField(circle, "paintBounds");
        Rect shifted = ReflectionHelpers.getField(circle, "fxPaintBounds");
        assertTrue(shifted + " from " + laidOut, shifted.left > laidOut.left);
    }

    private static void installApps() {
        Phone.installApp("org.example.mail", "Mail", 0xFFE53935);
        Phone.installApp("org.example.maps", "Maps", 0xFF43A047);
        Phone.installApp("org.example.music", "Music", 0xFF1E88E5);
    }

    private static ConfigData configured(String items, String order) {
        ConfigData data = new ConfigData();
        data.items = items;
        data.itemOrder = order;
        return data;
    }

    /** Adds a widget with that configuration (if any). */
    private static int addWidget(ConfigData data) {
        int id = Phone.addWidget("CircleLauncherWidget");
        if (data != null) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("data", new Gson().toJson(data));
            Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        }
        return id;
    }

    /** Draws the widget as the update service does, taps it where a home screen shows it, and draws the launcher. */
    private static Activity openFromWidget(int id) {
        // The default bounds put the widget's centre at (160, 235).
        return openFromWidget(id, new Rect(120, 195, 200, 275));
    }

    /** As openFromWidget, with the widget shown at those bounds. */
    private static Activity openFromWidget(int id, Rect bounds) {
        Context context = Phone.context();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Gives the widget the views the update service would, including its click intent.
        manager.updateAppWidget(id, CircleLauncherWidgetBase.buildUpdate(context, id));
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_imageview).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A home screen passes the widget's on-screen bounds; the launcher places its centre from
        // them.
        launch.setSourceBounds(bounds);
        Activity launcher = Phone.open(launch).get();
        shadowOf(Looper.getMainLooper()).idle();
        View circle = launcher.findViewById(R.id.launcher_circlelauncherview);
        circle.draw(new Canvas(Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888)));
        return launcher;
    }

    private static void touch(Activity launcher, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.findViewById(R.id.launcher_circlelauncherview).dispatchTouchEvent(event);
        // The event is recycled once dispatched; it must not be used after this.
        event.recycle();
        // Runs work posted by the touch before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
