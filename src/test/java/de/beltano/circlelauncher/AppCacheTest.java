package de.beltano.circlelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {
    private static final String ALPHA = "org.ac.alpha#org.ac.alpha.Main";
    private static final String BETA = "org.ac.beta#org.ac.beta.Main";
    private static final String GAMMA = "org.ac.gamma#org.ac.gamma.Main";

    /** Job: a refresh caches the installed apps, adds a new one and drops an uninstalled one. */
    @Test
    public void refreshFollowsInstalledApps() throws Exception {
        Phone.installApp("org.ac.alpha", "Alpha", 0xFFE53935);
        ComponentName beta = Phone.installApp("org.ac.beta", "Beta", 0xFF43A047);
        Phone.runUpdateService(Constants.ACTION_UPDATE_CACHE);
        Map<String, String> cache = cache();
        assertEquals("Alpha", cache.get(ALPHA));
        assertEquals("Beta", cache.get(BETA));

        shadowOf(Phone.context().getPackageManager()).removeActivity(beta);
        shadowOf(Phone.context().getPackageManager()).removePackage("org.ac.beta");
        Phone.installApp("org.ac.gamma", "Gamma", 0xFF1E88E5);
        Phone.runUpdateService(Constants.ACTION_UPDATE_CACHE);
        cache = cache();
        assertEquals("Alpha", cache.get(ALPHA));
        assertEquals("Gamma", cache.get(GAMMA));
        assertFalse(cache.containsKey(BETA));
        assertEquals("", CircleLauncherCache.getAppInfoForApp(Phone.context(), Constants.CACHE_URI, BETA).getAppLabel());
    }

    /** Rules: a refresh keeps rows it already has, a rebuild reads every app again and drops foreign rows. */
    @Test
    public void rebuildStartsFromNothing() throws Exception {
        Phone.installApp("org.ac.alpha", "Alpha", 0xFFE53935);
        Phone.runUpdateService(Constants.ACTION_UPDATE_CACHE);
        Phone.installApp("org.ac.alpha", "Alpha 2", 0xFFE53935);
        ContentValues foreign = new ContentValues();
        foreign.put("_id", 5);
        foreign.put("name", "org.ac.ghost#org.ac.ghost.Main");
        foreign.put("label", "Ghost");
        Phone.context().getContentResolver().insert(Constants.CACHE_URI, foreign);

        Phone.runUpdateService(Constants.ACTION_UPDATE_CACHE);
        assertEquals("Alpha", cache().get(ALPHA));

        Phone.runUpdateService(Constants.ACTION_REBUILD_CACHE);
        Map<String, String> cache = cache();
        assertEquals("Alpha 2", cache.get(ALPHA));
        assertFalse(cache.containsKey("org.ac.ghost#org.ac.ghost.Main"));
        try (Cursor c = Phone.context().getContentResolver().query(Constants.CACHE_URI, null, "_id=" + ALPHA.hashCode(), null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getBlob(c.getColumnIndexOrThrow("icon")).length > 0);
        }
    }

    /** A cache query that fails counts as a miss: the app is read from the package manager. */
    @Test
    public void failedCacheQueryFallsBackToPackageManager() {
        Phone.installApp("org.ac.delta", "Delta", 0xFF8E24AA);
        Robolectric.setupContentProvider(FailingCache.class, "org.ac.failing");
        Uri cacheUri = Uri.parse("content://org.ac.failing/cache");
        AppInfo delta = CircleLauncherCache.getAppInfoForApp(Phone.context(), cacheUri, "org.ac.delta#org.ac.delta.Main");
        assertEquals("Delta", String.valueOf(delta.getAppLabel()));
    }

    private static Map<String, String> cache() {
        Map<String, String> labels = new HashMap<>();
        try (Cursor c = Phone.context().getContentResolver().query(Constants.CACHE_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                labels.put(c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("label")));
            }
        }
        return labels;
    }

    /** A cache whose database cannot be opened: every query fails. */
    public static class FailingCache extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SQLiteCantOpenDatabaseException("unable to open database file");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
