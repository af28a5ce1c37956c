/*
 * Covers the swipe settings screen, which the app drawer opens, and the detector service it
 * controls. Settings are kept as one JSON object in shared preferences, read by saved and written
 * by save; dialogs from menu entries 700, 701 and 702 edit it, entry 703 toggles the assist
 * activities, and pausing the settings starts the detector. The detector adds a window for each
 * area of the chosen count through its wm field, which areas reads back. A long enough horizontal
 * swipe over an area starts the launcher for that area's stored id, whose configuration row can
 * pick the fullscreen launcher.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import de.beltano.circlelauncher.CircleLauncherSwipeDetectorService.SwipeView;
import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.ConfigData;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 14: swipe settings are saved, the detector puts its edge areas up, and a swipe opens that area's launcher. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {
    private static final Gson GSON = new Gson();

    private static AdditionalConfigData saved() {
        String json = Phone.context().getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE)
                .getString("additionalConfig", null);
        // Null when nothing has been stored yet, in which case GSON is not asked to parse.
        return json == null ? null : GSON.fromJson(json, AdditionalConfigData.class);
    }

    private static void save(AdditionalConfigData data) {
        Phone.context().getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE).edit()
                .putString("additionalConfig", GSON.toJson(data)).commit();
    }

    /** As the app drawer does: find the app's MAIN/LAUNCHER entry and start it. */
    private static ActivityController<Activity> openSettings() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Phone.context().getPackageName());
        List<ResolveInfo> entries = Phone.context().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry must exist; its class name is then set explicitly on the
        // intent.
        assertEquals(1, entries.size());
        return Phone.open(main.setClassName(Phone.context(), entries.get(0).activityInfo.name));
    }

    /** Clicks the menu entry with that id and returns the dialog it shows, if any. */
    private static AlertDialog click(Activity settings, int id) {
        Phone.clickEntry(settings.findViewById(android.R.id.list), id);
        // Returns the latest dialog shown in the test, which can be an earlier one if this entry
        // opens none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work posted by the button click finish before saved is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The swipe areas the detector has put up as windows, in the order added. */
    private static List<SwipeView> areas(CircleLauncherSwipeDetectorService detector) {
        // detector.wm is the window manager the service adds its areas to; the shadow lists the
        // views added and not yet removed.
        ShadowWindowManagerImpl windows = Shadow.extract(detector.wm);
        List<SwipeView> areas = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof SwipeView) {
                areas.add((SwipeView) view);
            }
        }
        return areas;
    }

    /** Swipes across the area from x0 to x1 at height y and returns the activity started, if any. */
    private static Intent swipe(View area, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // The first move lands nine tenths of the way: from x0 = 2 to x1 = 318 it reaches 286.4,
        // then the second move reaches 318 and UP follows.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x0 + 9 * x1) / 10, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int windowWidth(View area) {
        // The width set on the area's window layout params, read by reflection from its
        // ViewRootImpl.
        WindowManager.LayoutParams window = ReflectionHelpers.getField(area.getViewRootImpl(), "mWindowAttributes");
        return window.width;
    }

    @Test
    public void chosenAreaIsPutUpAndSwipeOpensItsLauncher() {
        ActivityController<Activity> settings = openSettings();
        AlertDialog dialog = click(settings.get(), 700);
        // Ticking the first box of the two-area row sets the left count to 2 with only the first
        // area enabled.
        dialog.findViewById(R.id.areaLeft21checkBox).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, saved().areaLeftCount);
        assertTrue(saved().areaLeft1Enabled);
        assertFalse(saved().areaLeft2Enabled);

        // Leaving the settings starts the detector.
        settings.pause();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CircleLauncherSwipeDetectorService.class.getName(), start.getComponent().getClassName());
        CircleLauncherSwipeDetectorService detector =
                Robolectric.buildService(CircleLauncherSwipeDetectorService.class, start).create().get();
        List<SwipeView> areas = areas(detector);
        assertEquals(2, areas.size());
        assertEquals(50, windowWidth(areas.get(0)));
        // Both areas of the count get a window; the unticked second one has width 0 and the ticked
        // one 50.
        assertEquals(0, windowWidth(areas.get(1)));

        int width = detector.wm.getDefaultDisplay().getWidth();
        // From x 2 to width minus 2 at height 40 crosses the whole display in one swipe.
        Intent launch = swipe(areas.get(0), 2, width - 2, 40);
        assertEquals(CircleLauncherActivity.class.getName(), launch.getComponent().getClassName());
        // The launch action is the first stored swipe id, the one for the first left area.
        assertEquals(String.valueOf(saved().swipeLauncherIds[0]), launch.getAction());
        // The swipe went on past the threshold, yet it opened the launcher only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Phone.open(launch).get() instanceof CircleLauncherActivity);
    }

    @Test
    public void settingsDialogsSaveAndCancelRestores() {
        ActivityController<Activity> settings = openSettings();
        AlertDialog areas = click(settings.get(), 700);
        CheckBox left31 = areas.findViewById(R.id.areaLeft31checkBox);
        CheckBox left33 = areas.findViewById(R.id.areaLeft33checkBox);
        left31.performClick();
        left33.performClick();
        // Ticking in another row switches the count and clears the other row's ticks.
        areas.findViewById(R.id.areaLeft22checkBox).performClick();
        assertFalse(left31.isChecked());
        areas.findViewById(R.id.areaRight11checkBox).performClick();
        press(areas, DialogInterface.BUTTON_POSITIVE);
        AdditionalConfigData data = saved();
        assertEquals(2, data.areaLeftCount);
        // Only left22 remains ticked on the left side, and right11 sets a right count of 1.
        assertFalse(data.areaLeft1Enabled || data.areaLeft3Enabled);
        assertTrue(data.areaLeft2Enabled);
        assertEquals(1, data.areaRightCount);

        // Cancel puts back what was there: unticking the only right area is undone.
        areas = click(settings.get(), 700);
        areas.findViewById(R.id.areaRight11checkBox).performClick();
        // The negative button must leave the saved right area in place.
        press(areas, DialogInterface.BUTTON_NEGATIVE);
        // and so does Back
        areas = click(settings.get(), 700);
        areas.findViewById(R.id.areaRight11checkBox).performClick();
        areas.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog width = click(settings.get(), 702);
        ((SeekBar) width.findViewById(R.id.dialog_seekbar)).setProgress(30);
        press(width, DialogInterface.BUTTON_POSITIVE);
        AlertDialog sensitivity = click(settings.get(), 701);
        ((SeekBar) sensitivity.findViewById(R.id.dialog_seekbar)).setProgress(3);
        press(sensitivity, DialogInterface.BUTTON_POSITIVE);
        data = saved();
        // The stored values differ from the raw progress set: 30 on the width bar and 3 on the
        // sensitivity bar both end up as 50.
        assertEquals(50, data.swipeAreaSize);
        assertEquals(50, data.swipeSensitivity);
        assertEquals(1, data.areaRightCount);
        // Right count 1 with area 1 still enabled shows that Cancel and Back both undid the
        // untick.
        assertTrue(data.areaRight1Enabled);

        // Back in the settings, the detector is stopped.
        settings.pause().resume();
        // The pause starts the detector and the resume stops it again, seen here as a
        // stopped-service record.
        assertEquals(CircleLauncherSwipeDetectorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void helperSwitchEnablesAndDisablesAssist() {
        ActivityController<Activity> settings = openSettings();
        PackageManager pm = Phone.context().getPackageManager();
        ComponentName assist = new ComponentName(Phone.context(), CircleLauncherAssistActivity.class);
        ComponentName samsung = new ComponentName(Phone.context(), CircleLauncherAssistForSamsungActivity.class);
        // The dialog returned by click is not used here; each click flips the saved flag and both
        // assist components.
        click(settings.get(), 703);
        assertTrue(saved().helperActivityEnabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(assist));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(samsung));
        click(settings.get(), 703);
        assertFalse(saved().helperActivityEnabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(assist));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(samsung));
        // Once disabled, no activity resolves ACTION_ASSIST.
        assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_ASSIST), 0).isEmpty());
    }

    @Test
    public void detectorKeepsIdsAndPlacesRightAreas() {
        AdditionalConfigData data = new AdditionalConfigData();
        data.areaRightCount = 3;
        data.areaRight3Enabled = true;
        // Only the third of three right areas is enabled, and the data is saved before the
        // detector starts so create reads it.
        save(data);
        ServiceController<CircleLauncherSwipeDetectorService> first =
                Robolectric.buildService(CircleLauncherSwipeDetectorService.class).create();
        int[] ids = saved().swipeLauncherIds;
        for (int i = 0; i < 6; i++) {
            // create fills all six ids with positive values and stores them back in the
            // preferences.
            assertTrue(ids[i] > 0);
        }
        List<SwipeView> areas = areas(first.get());
        assertEquals(3, areas.size());
        first.destroy();
        // Destroying the service removes every area window it added.
        assertTrue(areas(first.get()).isEmpty());

        // A second start keeps the stored ids; that area's own configuration picks the fullscreen launcher.
        ConfigData config = new ConfigData();
        config.forceFullscreen = true;
        ContentValues values = new ContentValues();
        // ids[5] is the id used by the third right area, as the swipe on that area below confirms.
        values.put("_id", ids[5]);
        values.put("data", GSON.toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, values);
        CircleLauncherSwipeDetectorService detector =
                Robolectric.buildService(CircleLauncherSwipeDetectorService.class).create().get();
        // The second create reuses the stored id instead of drawing a new one.
        assertEquals(ids[5], saved().swipeLauncherIds[5]);
        SwipeView bottom = areas(detector).get(2);
        Display display = detector.wm.getDefaultDisplay();
        int w = display.getWidth();

        // Moving 8 px from w - 2 to w - 10 starts nothing, so swipe returns null.
        assertNull(swipe(bottom, w - 2, w - 10, 10)); // too short
        // Right to left across the full width opens the fullscreen launcher because of the row
        // stored for ids[5].
        Intent launch = swipe(bottom, w - 2, 2, 10);
        assertEquals(CircleLauncherActivityFullscreen.class.getName(), launch.getComponent().getClassName());
        assertEquals(String.valueOf(ids[5]), launch.getAction());
        // Display height minus 25 dp, rounded up. Example: at 800 px tall and density 1.5, 25 dp
        // is 37.5, rounded to 38, giving 762.
        int height = display.getHeight() - (int) Math.ceil(25 * Phone.context().getResources().getDisplayMetrics().density);
        // Integer thirds: 762 / 3 = 254, times 2 is 508, plus the swipe's y of 10 gives 518.
        int y = (height / 3) * 2 + 10;
        int size = display.getHeight() / 8;
        // With size 800 / 8 = 100 the source bounds run from w - 100 to w across and from 418 to
        // 618 down, centred on the touch height.
        assertEquals(new Rect(w - size, y - size, w, y + size), launch.getSourceBounds());
    }
}
