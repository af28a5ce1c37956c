/*
 * Acts as a pass-through screen for the assist gesture. It reads a numeric id from private
 * preferences, or creates and stores one, and loads the JSON configuration saved under that id
 * from a content provider. Depending on that configuration's forceFullscreen flag, it starts one
 * of two launcher activities, passing the id as the intent action. It then finishes at once, with
 * no transition animation.
 */
package de.beltano.circlelauncher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import java.util.UUID;

public class CircleLauncherAssistActivity extends Activity {

	private static final String TAG = CircleLauncherAssistActivity.class.getSimpleName();

	public CircleLauncherAssistActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("de.beltano.circlelauncher", MODE_PRIVATE);
		int assistId = settings.getInt("assistId", 0);
		// A stored 0 means no id exists yet, so the absolute hash of a random UUID becomes the id
		// and is committed before it is used.
		if (assistId == 0) {
			assistId = Math.abs(UUID.randomUUID().hashCode());
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("assistId", assistId);
			editor.commit();
		}

		ConfigData configData = new ConfigData();
		if (assistId != 0) {
			ContentResolver resolver = getContentResolver();
			Uri appWidgetUri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, assistId);

			Cursor dbCursor = null;
			try {
				// Any query or parse failure, or a missing row or column value, is swallowed,
				// which leaves the default ConfigData in place.
				dbCursor = resolver.query(appWidgetUri, null, null, null, null);
				if ((dbCursor != null) && dbCursor.moveToFirst()) {
					String configValue = dbCursor.getString(dbCursor.getColumnIndex("data"));
					if (configValue != null) {
						Gson gson = new Gson();
						configData = gson.fromJson(configValue, ConfigData.class);
					}
				}
			} catch (Exception x) {
			} finally {
				if (dbCursor != null) {
					dbCursor.close();
				}
			}
		}
		
		Intent launchIntent;
		if (configData.forceFullscreen) {
			launchIntent = new Intent(this, CircleLauncherActivityFullscreen.class);
		} else {
			launchIntent = new Intent(this, CircleLauncherActivity.class);
		}
		
		// The id is sent as the action string, and setFlags replaces any flags set earlier.
		launchIntent.setAction(String.valueOf(assistId));
		launchIntent.setSourceBounds(null);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		launchIntent.putExtra("de.beltano.circlelauncher.base.clVersion", Constants.CL_ASSIST);
		CircleLauncherAssistActivity.this.startActivity(launchIntent);
		overridePendingTransition(0, 0);
		finish();
	}

}
