/*
 * Serves two roles in one activity. When started with ACTION_CREATE_SHORTCUT it builds a shortcut
 * definition and returns it. That shortcut carries a random ID and targets this same class, so
 * tapping it later re-enters onCreate through the other branch. That branch looks up the stored
 * JSON configuration for the ID and starts the normal or the fullscreen launcher activity. It then
 * finishes in both cases without showing a UI of its own.
 */
package de.beltano.circlelauncher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import java.util.UUID;

/**
 * Creates shortcuts.
 */
public class CircleLauncherAddShortcutActivity extends Activity {

    private static final String TAG = "CircleLauncherAddShortcutActivity";
    /**
     * Extra name under which setupShortcut stores the shortcut's ID and onCreate reads it back.
     */
    private static final String EXTRA_KEY = "de.beltano.circlelauncher.CircleLauncherShortcutID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            setupShortcut();
        }
        // is the "real" shortcut, not the creation shortcut
        else {
            Intent launchIntent;
            ContentResolver cr;
            Cursor cursor = null;
            ConfigData configData = new ConfigData();

            // A missing extra yields 0, which skips the lookup, so the default ConfigData is used
            // and the action becomes "0".
            int CircleLauncherID = intent.getIntExtra(EXTRA_KEY, 0);
            if (CircleLauncherID != 0) {
                cr = getContentResolver();
                Uri appuri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, CircleLauncherID);
                try {
                    cursor = cr.query(appuri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String data = cursor.getString(cursor.getColumnIndex("data"));
                        if (data != null) {
                            Gson gson = new Gson();
                            // If the query fails, finds no row or has a null data column,
                            // configData keeps the defaults created above.
                            configData = gson.fromJson(data, ConfigData.class);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // forceFullscreen only chooses which activity class starts; both receive the same
            // action, bounds, flags and extras.
            if (configData.forceFullscreen) {
                launchIntent = new Intent(CircleLauncherAddShortcutActivity.this, CircleLauncherActivityFullscreen.class);
            } else {
                launchIntent = new Intent(CircleLauncherAddShortcutActivity.this, CircleLauncherActivity.class);
            }
            // The ID travels as the intent action, so intents from different shortcuts do not
            // compare equal under Intent.filterEquals.
            launchIntent.setAction(String.valueOf(CircleLauncherID));
            // Passes on the screen rectangle the tapped shortcut reported, so the launched
            // activity gets the same source bounds.
            launchIntent.setSourceBounds(intent.getSourceBounds());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            launchIntent.putExtra("de.beltano.circlelauncher.base.clVersion", Constants.CL_SHORTCUT);
            CircleLauncherAddShortcutActivity.this.startActivity(launchIntent);
            // Zero animation resources make the switch to the launched activity appear without a
            // transition.
            CircleLauncherAddShortcutActivity.this.overridePendingTransition(0, 0);
        }

        finish();
    }

    private void setupShortcut() {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        // A fresh random ID for each created shortcut; it keys the configuration row read back in
        // onCreate.
        int CircleLauncherID = Math.abs(UUID.randomUUID().hashCode());
        shortcutIntent.putExtra(EXTRA_KEY, CircleLauncherID);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Returns the shortcut name, icon and intent to the caller that asked for the shortcut;
        // nothing is started here.
        setResult(RESULT_OK, intent);
    }

}
