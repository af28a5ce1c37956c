/*
 * Resolves an app entry, named as a "package#activityClass" string, to a label and an icon by
 * trying three sources in turn. The first source is a static in-memory map. The second is a row in
 * the content provider at Constants.CACHE_URI, keyed by the name's hashCode. The third is the
 * PackageManager, and a successful lookup there is written back to the provider. Every lookup that
 * misses the map stores its result in the map, so later calls for the same name get the same
 * AppInfo object. addAppInfo and deleteAppInfo edit only the map, and the updating flag is a
 * static value that the class only stores.
 */
package de.beltano.circlelauncher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import de.beltano.circlelauncher.base.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class CircleLauncherCache {
    /**
     * Logger
     */
    private static final String TAG = CircleLauncherCache.class.getSimpleName();
    /**
     * Cache for app icons and labels
     */
    private static HashMap<String, AppInfo> appInfoCache = null;
    /**
     * Flag if the cache is updated
     */
    private static boolean updatingCache = false;

    /**
     * Get the stored appInfos from the cache
     *
     * @param context The current context
     * @param appName The current application name
     * @return an appInfo object
     */
    public static AppInfo getAppInfoForApp(Context context, String appName) {
        System.currentTimeMillis();
        // returnValue starts as an empty AppInfo that the database branch fills in; setting it to
        // null marks a database miss, which sends control to the PackageManager fallback below.
        AppInfo returnValue = new AppInfo();
        Cursor dbCursor = null;
        // The map is created lazily by whichever of this method or addAppInfo runs first.
        if (appInfoCache == null) {
            appInfoCache = new HashMap<String, AppInfo>();
        }
        if (appInfoCache.containsKey(appName)) {
            returnValue = appInfoCache.get(appName);
        } else {
            // try to get infos from db
            ContentResolver resolver = context.getContentResolver();
            try {
                // The row id is appName.hashCode(), the same value written as "_id" on insert
                // below, so reads and writes agree; two names with equal hash codes map to one
                // row. The selection concatenates an int, so no quoting is needed.
                dbCursor = resolver.query(Constants.CACHE_URI, null, "_id=" + appName.hashCode(), null, null);
                if (dbCursor != null && dbCursor.moveToFirst()) {
                    returnValue.setAppName(dbCursor.getString(dbCursor.getColumnIndex("name")));
                    returnValue.setAppLabel(dbCursor.getString(dbCursor.getColumnIndex("label")));
                    try {
                        byte[] iconBytes = dbCursor.getBlob(dbCursor.getColumnIndex("icon"));
                        // A null or zero-length icon blob counts as a miss, so the app is reloaded
                        // from the PackageManager; non-bitmap icons are stored as an empty array
                        // below, so such apps are never served from the provider.
                        if (iconBytes != null && iconBytes.length > 0) {
                            returnValue.setAppIcon(new BitmapDrawable(android.graphics.BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length)));
                        } else {
                            returnValue = null;
                        }
                    } catch (Exception e) {
                        returnValue = null;
                    }
                } else {
                    returnValue = null;
                }
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();
                }
            }
            // when no cache is found, get the infos from the package manager
            if (returnValue == null) {
                returnValue = new AppInfo();
                returnValue.setAppName(appName);
                PackageManager packageManager = context.getPackageManager();
                try {
                    // The name must split into exactly two parts: "pkg#Cls" works, while a name
                    // with no '#' or with two '#' gets the placeholder label and icon.
                    String[] activityParts = appName.split("#");
                    if (activityParts.length == 2) {
                        ComponentName componentName = new ComponentName(activityParts[0], activityParts[1]);
                        ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                        returnValue.setAppLabel(activityInfo.loadLabel(packageManager));
                        returnValue.setAppIcon(packageManager.getActivityIcon(componentName));
                        // Stays empty unless the icon is a BitmapDrawable, so other drawable types
                        // are cached with no icon data.
                        byte[] appBitmapData = new byte[0];
                        if (returnValue.getAppIcon() != null && (returnValue.getAppIcon() instanceof BitmapDrawable)) {
                            Bitmap appBitmap = ((BitmapDrawable) returnValue.getAppIcon()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            appBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            appBitmapData = stream.toByteArray();
                        }
                        ContentValues values = new ContentValues();
                        values.put("_id", appName.hashCode());
                        values.put("name", appName);
                        values.put("label", returnValue.getAppLabel().toString());
                        values.put("icon", appBitmapData);
                        resolver.insert(Constants.CACHE_URI, values);
                    } else {
                        returnValue.setAppLabel("");
                        returnValue.setAppIcon(context.getResources().getDrawable(R.drawable.no_app_icon));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    returnValue.setAppLabel("");
                    returnValue.setAppIcon(context.getResources().getDrawable(R.drawable.no_app_icon));
                }
            }
            appInfoCache.put(appName, returnValue);
        }
        return returnValue;
    }

    /**
     * Add a new set of appInfos to the cache of the application
     *
     * @param appInfo
     */
    public static void addAppInfo(AppInfo appInfo) {
        if (appInfoCache == null) {
            appInfoCache = new HashMap<String, AppInfo>();
        }
        // Uses the same String key form that getAppInfoForApp looks up, and replaces any entry
        // already there; the AppInfo must have a non-null name.
        appInfoCache.put(appInfo.getAppName().toString(), appInfo);
    }

    /**
     * Removes only the map entry; the provider row stays, so the next lookup for this name is
     * served from the database.
     */
    public static void deleteAppInfo(String appName) {
        if (appInfoCache != null) {
            appInfoCache.remove(appName);
        }
    }

    public static boolean isUpdatingCache() {
        return updatingCache;
    }

    public static void setUpdatingCache(boolean updatingCache) {
        CircleLauncherCache.updatingCache = updatingCache;
    }

}
