/*
 * Checks the pinned-shortcut flow end to end: createShortcut plays the home screen asking the app
 * for a shortcut and unwraps the inner intent, tap replays that intent through the trampoline
 * activity, and the tests then open whatever the trampoline started. The shortcut id travels as an
 * int extra, becomes the launch intent's action string and selects a configuration row that store
 * can seed beforehand, so store must run before tap for the row to count.
 */
package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;

import de.beltano.circlelauncher.base.ConfigData;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 12: a home screen creates a shortcut, and tapping it opens the launcher with the shortcut's own id. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /** The home screen's part: ask CREATE_SHORTCUT of the app and take back the shortcut's intent. */
    private static Intent createShortcut() {
        // Setting the package limits the request to this app's own activity among any others that
        // answer ACTION_CREATE_SHORTCUT.
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(Phone.context().getPackageName());
        ActivityController<Activity> creator = Phone.open(request);
        ShadowActivity shadow = shadowOf(creator.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(creator.get().isFinishing());
        Intent result = shadow.getResultIntent();
        assertEquals(Phone.context().getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(Phone.context().getResources().getResourceName(R.drawable.app_icon), icon.resourceName);
        // Only the inner intent is returned; the name and icon extras are checked here and not
        // again by callers.
        return result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** Taps the shortcut (with the home screen's source bounds) and returns the launcher intent it started. */
    private static Intent tap(Intent shortcut) {
        // Copying leaves the caller's shortcut intent untouched, so the same shortcut can be
        // tapped again or altered for a variant.
        Intent tapped = new Intent(shortcut);
        tapped.setSourceBounds(new Rect(10, 20, 110, 120));
        ActivityController<Activity> trampoline = Phone.open(tapped);
        assertTrue(trampoline.get().isFinishing());
        // Returns null when the trampoline started no activity.
        return shadowOf(trampoline.get()).getNextStartedActivity();
    }

    private static int idOf(Intent shortcut) {
        // 0 is the fallback for a missing extra, so the tests treat 0 as "no id".
        return shortcut.getIntExtra("de.beltano.circlelauncher.CircleLauncherShortcutID", 0);
    }

    @Test
    public void createdShortcutOpensLauncherWithItsOwnId() {
        Intent shortcut = createShortcut();
        int id = idOf(shortcut);
        assertNotEquals(0, id);

        Intent launch = tap(shortcut);
        assertEquals(CircleLauncherActivity.class.getName(), launch.getComponent().getClassName());
        // Example: a shortcut with id 7 must start the launcher with action "7".
        assertEquals(String.valueOf(id), launch.getAction());
        // The bounds set in tap must reach the launcher unchanged.
        assertEquals(new Rect(10, 20, 110, 120), launch.getSourceBounds());
        assertEquals(1, launch.getIntExtra("de.beltano.circlelauncher.base.clVersion", 0));

        ActivityController<Activity> launcher = Phone.open(launch);
        assertFalse(launcher.get().isFinishing());
        assertEquals(id, ((CircleLauncherActivity) launcher.get()).widgetId);
    }

    @Test
    public void shortcutConfigurationPicksLauncherAndBadOrMissingDataFallsBack() {
        Intent first = createShortcut();
        Intent second = createShortcut();
        // Each request yields a fresh id, so two shortcuts can hold separate configurations.
        assertNotEquals(idOf(first), idOf(second));

        // A stored configuration with forceFullscreen opens the fullscreen launcher.
        ConfigData config = new ConfigData();
        config.forceFullscreen = true;
        // Rows are keyed by the shortcut id in _id, with the configuration as JSON in data.
        store(idOf(first), new Gson().toJson(config));
        assertEquals(CircleLauncherActivityFullscreen.class.getName(), tap(first).getComponent().getClassName());

        // Unreadable data leaves the defaults: the plain launcher.
        store(idOf(second), "{not json");
        assertEquals(CircleLauncherActivity.class.getName(), tap(second).getComponent().getClassName());

        // A shortcut without an id opens the launcher with "0", which closes at once.
        Intent noId = new Intent(first);
        // Removing the extra makes idOf return its default, and the trampoline then forwards
        // action "0".
        noId.removeExtra("de.beltano.circlelauncher.CircleLauncherShortcutID");
        Intent launch = tap(noId);
        assertEquals("0", launch.getAction());
        assertTrue(Phone.open(launch).get().isFinishing());
    }

    private static void store(int id, String data) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("data", data);
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, values);
    }
}
