package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Gson gson = new Gson();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Job: a configuration saved under a name is restored into the widget and then deleted, file and all. */
    @Test
    public void saveRestoreAndDelete() {
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        seed(widgetId, "Work", "org.bk.mail#org.bk.mail.Main:");
        ActivityController<Activity> configure = Phone.configure(widgetId);
        ListView menu = configure.get().findViewById(android.R.id.list);
        saveAs(menu, "Evening set");
        assertEquals(List.of("Evening set"), backups("name"));
        File file = new File(backupDir(), "app_Evening-set_" + backups("_id").get(0) + ".json");
        assertTrue(file.exists());
        configure.pause().stop().destroy();

        seed(widgetId, "Home", "");
        configure = Phone.configure(widgetId);
        menu = configure.get().findViewById(android.R.id.list);
        Phone.clickEntry(menu, 401);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Work", stored(widgetId).label);
        assertEquals("org.bk.mail#org.bk.mail.Main:", stored(widgetId).items);

        Phone.clickEntry(menu, 402);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(backups("name").isEmpty());
        assertFalse(file.exists());
    }

    /** Rules: deleting a backup removes its own file, not that of a backup whose id ends in the same digits. */
    @Test
    public void deleteKeepsFilesOfOtherBackups() {
        for (int id : new int[] {5, 15}) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("name", "Set " + id);
            row.put("data", gson.toJson(new ConfigData()));
            Phone.context().getContentResolver().insert(Constants.BACKUP_URI, row);
        }
        Phone.context().getContentResolver().delete(Constants.BACKUP_URI, "_id=5", null);
        assertEquals(List.of("Set 15"), backups("name"));
        assertFalse(new File(backupDir(), "app_Set-5_5.json").exists());
        assertTrue(new File(backupDir(), "app_Set-15_15.json").exists());
    }

    /** Rules: an empty name falls back to label and date; no backups gives a toast, no list; old app entries are converted on restore. */
    @Test
    public void fallbackNameEmptyListAndOldEntries() {
        Phone.installApp("org.bk.notes", "Notes", 0xFF8E24AA);
        int widgetId = Phone.addWidget("CircleLauncherWidget");
        seed(widgetId, "Work", "");
        ActivityController<Activity> configure = Phone.configure(widgetId);
        ListView menu = configure.get().findViewById(android.R.id.list);
        Phone.clickEntry(menu, 401);
        assertEquals(Phone.context().getString(R.string.toast_no_configurations_found), ShadowToast.getTextOfLatestToast());

        saveAs(menu, "");
        assertTrue(backups("name").get(0).matches("Work \\(.+\\)"));
        Phone.context().getContentResolver().delete(Constants.BACKUP_URI, "_id=" + backups("_id").get(0), null);

        ConfigData old = new ConfigData();
        old.items = "org.bk.notes.Main:org.bk.gone.Main:";
        ContentValues row = new ContentValues();
        row.put("_id", 77);
        row.put("name", "Old");
        row.put("data", gson.toJson(old));
        Phone.context().getContentResolver().insert(Constants.BACKUP_URI, row);
        Phone.clickEntry(menu, 401);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("org.bk.notes#org.bk.notes.Main:", ((ConfigData) ReflectionHelpers.getField(configure.get(), "configData")).items);
    }

    /** Job: reloading the backup files imports .json and old .bak files once, skipping broken ones. */
    @Test
    public void reloadImportsBackupFilesOnce() throws Exception {
        assertTrue(backups("name").isEmpty());
        File dir = backupDir();
        dir.mkdirs();
        ConfigData json = new ConfigData();
        json.name = "From file";
        json.label = "Files";
        Files.writeString(new File(dir, "app_From-file_5.json").toPath(), gson.toJson(json));
        Files.writeString(new File(dir, "old.bak").toPath(), "l1~6~Legacy~0~0~org.a.Main:~10079283~Old~-2~0~100~35~0~0~1~0");
        Files.writeString(new File(dir, "broken.json").toPath(), "{not json");

        Phone.runUpdateService(Constants.ACTION_RELOAD_BACKUP);
        assertEquals(List.of("From file", "Legacy"), backups("name"));
        assertEquals("Files", gson.fromJson(backups("data").get(0), ConfigData.class).label);
        ConfigData legacy = gson.fromJson(backups("data").get(1), ConfigData.class);
        assertEquals("org.a.Main:", legacy.items);
        assertTrue(legacy.forceCenter);

        Phone.runUpdateService(Constants.ACTION_RELOAD_BACKUP);
        assertEquals(2, backups("name").size());
    }

    /** Rules: an upgrade whose port stops at a missing column keeps the old backup table and its rows. */
    @Test
    public void failedUpgradeKeepsOldBackups() {
        SQLiteDatabase old = Phone.context().openOrCreateDatabase("circlelauncher.db", 0, null);
        old.execSQL("CREATE TABLE backup (_id INTEGER PRIMARY KEY, name TEXT, style INTEGER, type INTEGER, items TEXT)");
        old.execSQL("INSERT INTO backup VALUES (3, 'Evening set', 0, 0, 'org.a.Main:')");
        old.setVersion(8);
        old.close();
        backups("name");
        old = Phone.context().openOrCreateDatabase("circlelauncher.db", 0, null);
        try (Cursor c = old.rawQuery("SELECT name FROM backup", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Evening set", c.getString(0));
        }
    }

    private static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), ".circlelauncher_backup");
    }

    private static List<String> backups(String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = Phone.context().getContentResolver().query(Constants.BACKUP_URI, null, null, null, "name")) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private void seed(int widgetId, String label, String items) {
        ConfigData config = new ConfigData();
        config.label = label;
        config.items = items;
        ContentValues row = new ContentValues();
        row.put("_id", widgetId);
        row.put("data", gson.toJson(config));
        if (Phone.context().getContentResolver().update(Phone.widgetConfiguration(widgetId), row, null, null) == 0) {
            Phone.context().getContentResolver().insert(Constants.CONFIGURATION_URI, row);
        }
    }

    private ConfigData stored(int widgetId) {
        try (Cursor c = Phone.context().getContentResolver().query(Phone.widgetConfiguration(widgetId), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return gson.fromJson(c.getString(c.getColumnIndexOrThrow("data")), ConfigData.class);
        }
    }

    private static void saveAs(ListView menu, String name) {
        Phone.clickEntry(menu, 400);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.labeledit_edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
