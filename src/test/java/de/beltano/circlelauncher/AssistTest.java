package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import de.beltano.circlelauncher.base.ConfigData;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 13: the assist gesture opens the launcher with the assist configuration. */
@RunWith(RobolectricTestRunner.class)
public class AssistTest {

    private static int storedAssistId() {
        return Phone.context().getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE).getInt("assistId", 0);
    }

    /** Runs the assist activity the intent names and returns the launcher intent it started. */
    private static Intent assist(Intent intent) {
        ActivityController<Activity> helper = Phone.open(intent);
        assertTrue(helper.get().isFinishing());
        return shadowOf(helper.get()).getNextStartedActivity();
    }

    /** The assist entries start disabled; the helper switch of the swipe settings turns them on. */
    @Before
    public void enableAssist() {
        for (Class<?> entry : Arrays.asList(CircleLauncherAssistActivity.class, CircleLauncherAssistForSamsungActivity.class)) {
            Phone.context().getPackageManager().setComponentEnabledSetting(new ComponentName(Phone.context(), entry),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Test
    public void assistOpensLauncherWithAssistConfiguration() {
        Intent launch = assist(new Intent(Intent.ACTION_ASSIST));
        int assistId = storedAssistId();
        assertNotEquals(0, assistId);
        assertEquals(CircleLauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(String.valueOf(assistId), launch.getAction());
        assertEquals(3, launch.getIntExtra("de.beltano.circlelauncher.base.clVersion", 0));

        ActivityController<Activity> launcher = Phone.open(launch);
        assertFalse(launcher.get().isFinishing());
        assertEquals(assistId, ((CircleLauncherActivity) launcher.get()).widgetId);
    }

    @Test
    public void bothAssistEntriesShareOneStoredIdAndItsConfiguration() {
        List<ResolveInfo> entries = Phone.context().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_ASSIST), 0);
        List<String> names = new ArrayList<>();
        for (ResolveInfo entry : entries) {
            names.add(entry.activityInfo.name);
        }
        names.sort(null);
        assertEquals(Arrays.asList(CircleLauncherAssistActivity.class.getName(),
                CircleLauncherAssistForSamsungActivity.class.getName()), names);

        // The first assist draws and stores the id; later ones (either entry) reuse it.
        String first = assist(new Intent(Intent.ACTION_ASSIST)
                .setComponent(new ComponentName(Phone.context(), CircleLauncherAssistForSamsungActivity.class))).getAction();
        assertEquals(String.valueOf(storedAssistId()), first);

        // The stored configuration of that id decides the launcher: forceFullscreen opens the fullscreen one.
        ConfigData config = new ConfigData();
        config.forceFullscreen = true;
        ContentValues values = new ContentValues();
        values.put("_id", storedAssistId());
        values.put("data", new Gson().toJson(config));
        Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, values);
        Intent launch = assist(new Intent(Intent.ACTION_ASSIST)
                .setComponent(new ComponentName(Phone.context(), CircleLauncherAssistActivity.class)));
        assertEquals(first, launch.getAction());
        assertEquals(CircleLauncherActivityFullscreen.class.getName(), launch.getComponent().getClassName());
    }
}
