/*
 * Stores widget configurations, saved backups and a cache of launchable apps in one SQLite
 * database and serves them as a content provider. URI paths map to tables through a static matcher
 * that getType, query, insert, update and delete each switch on. Backup inserts and deletes also
 * write or remove JSON files in a hidden folder on external storage, and the file names carry the
 * _id that delete looks for. An update on the cache path rebuilds the cache rows from the package
 * manager and keeps CircleLauncherCache in step. The nested helper creates the tables, moves older
 * column-per-setting tables into JSON rows, and on creation imports backup files and queues a
 * cache update.
 */
package de.beltano.circlelauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ConfigData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DB ContentProvider
 */
public class CircleLauncherProvider extends ContentProvider {
    private static final String TAG = "CircleLauncherProvider";

    /**
     * The UriMatcher
     */
    private static final UriMatcher uriMatcher;

    /**
     * Table ids for UriMatcher
     */
    private static final int WIDGET_CONFIGURATION = 101;
    /**
     * The only single-row path form; backup and cache rows are addressed only through the caller's
     * selection.
     */
    private static final int WIDGET_CONFIGURATION_ID = 102;
    private static final int WIDGET_BACKUP = 201;
    private static final int APP_CACHE = 301;

    /**
     * initialize UriMatcher
     */
    static {
        // A URI not added below makes match return NO_MATCH (-1), which no case handles, so delete
        // and update return 0 and getType, insert and query return null. The "#" in
        // "configuration/#" only matches a numeric segment, so a path ending in configuration/42
        // gives WIDGET_CONFIGURATION_ID while configuration/abc matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("de.beltano.circlelauncher", "configuration", WIDGET_CONFIGURATION);
        uriMatcher.addURI("de.beltano.circlelauncher", "configuration/#", WIDGET_CONFIGURATION_ID);
        uriMatcher.addURI("de.beltano.circlelauncher", "backup", WIDGET_BACKUP);
        uriMatcher.addURI("de.beltano.circlelauncher", "cache", APP_CACHE);
    }

    /**
     * The database helper (connected to getContext();)
     */
    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // The helper opens, creates or upgrades the database only on the first getWritableDatabase
        // or getReadableDatabase call, so its onCreate and onUpgrade run inside the first delete,
        // insert, query or update, not here. Returning true tells the platform the provider
        // loaded.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     Delete some entries
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for unmatched URIs, and that 0 is the count the caller gets.
        int result = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case APP_CACHE: {
                // Selection and arguments pass straight to SQLite; a null selection removes all
                // cache rows.
                result = db.delete("cache", selection, selectionArgs);
                break;
            }
            case WIDGET_CONFIGURATION: {
                result = db.delete("new_configuration", selection, selectionArgs);
                break;
            }
            case WIDGET_CONFIGURATION_ID: {
                // For a path ending in configuration/42 the segments are ["configuration", "42"],
                // so index 1 is the row id. A digit string too long for a long makes parseLong
                // throw NumberFormatException out of delete, and the caller's selection and
                // arguments are ignored for this form.
                String id = uri.getPathSegments().get(1);
                result = db.delete("new_configuration", "_id=" + Long.parseLong(id), null);
                break;
            }
            // Deletes the matching new_backup rows, then the backup files on external storage. The
            // file id is the text after the last "=" in selection. For example, "_id=5" gives "5",
            // and the files removed are those whose names end in "_5.json" or "_5.bak", so the
            // files of backups 15 or 25 stay.
            case WIDGET_BACKUP: {
                // The rows are removed first and their count is the result, whether or not storage
                // is mounted and whether or not the file cleanup below throws; cleanup exceptions
                // are printed and swallowed.
                result = db.delete("new_backup", selection, selectionArgs);
                String id = "";
                File sdCard = Environment.getExternalStorageDirectory();
                String state = Environment.getExternalStorageState();
                // When external storage is not mounted only the database rows go, and the backup
                // files stay on disk.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // With no "=" in selection, lastIndexOf gives -1 and substring(0) keeps
                        // the whole selection as id. Spaces survive too: "_id = 5" gives " 5", and
                        // no file insert writes ends in "_ 5.json", so nothing is removed.
                        id = selection.substring(selection.lastIndexOf("=") + 1);
                        File path = new File(sdCard, ".circlelauncher_backup");
                        if (path.exists()) {
                            // File.list returns null when the path is not a readable directory,
                            // which the next check covers.
                            String[] fileNames = path.list();
                            if (fileNames != null) {
                                for (int i = 0; i < fileNames.length; i++) {
                                    if (fileNames[i].endsWith("_" + id + ".json")) {
                                        // Rebuilt from sdCard and the folder name, this points at
                                        // the same file as new File(path, fileNames[i]); the
                                        // exists check covers a file that vanished since the
                                        // listing.
                                        File file = new File(sdCard + File.separator + ".circlelauncher_backup", fileNames[i]);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // The file was handled as ".json", so the ".bak" test is
                                        // skipped for it.
                                        continue;
                                    }
                                    // The older ".bak" files are removed by the same "_<id>"
                                    // suffix rule.
                                    if (fileNames[i].endsWith("_" + id + ".bak")) {
                                        File file = new File(sdCard + File.separator + ".circlelauncher_backup", fileNames[i]);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return result;
    }
    
    /**
     Returns the vnd type for a uri
     */
    @Override
    public String getType(Uri uri) {
        // Only the configuration paths have a MIME type, a directory for the bare path and a
        // single item for the numeric one; backup, cache and unknown URIs give null.
        String result = null;
        switch (uriMatcher.match(uri)) {
            case WIDGET_CONFIGURATION: {
                result = "vnd.android.cursor.dir/appwidget";
                break;
            }
            case WIDGET_CONFIGURATION_ID: {
                result = "vnd.android.cursor.item/appwidget";
                break;
            }
        }
        return result;
    }

    /**
     Insert new entries into an table
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The second argument of each db.insert names the column SQLite fills with NULL when
        // values is empty. db.insert reports failure by returning -1 instead of throwing, and that
        // case falls through to the final null.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case APP_CACHE: {
                long id = db.insert("cache", "label", values);
                if (id != -1) {
                    // The result is Constants.CACHE_URI with the row id appended; for rows built
                    // by refreshCache that id is the supplied _id, an app key's hash code, so it
                    // can be negative.
                    return ContentUris.withAppendedId(Constants.CACHE_URI, id);
                }
                break;
            }
            case WIDGET_CONFIGURATION: {
                long id = db.insert("new_configuration", "items", values);
                if (id != -1) {
                    return ContentUris.withAppendedId(Constants.CONFIGURATION_URI, id);
                }
                break;
            }
            case WIDGET_BACKUP: {
                // The row is written first; the JSON file is a second copy on external storage,
                // and unmounted storage or a failed write still returns the row URI below.
                long id = db.insert("new_backup", "name", values);
                if (id != -1) {
                    Uri idUri = ContentUris.withAppendedId(Constants.BACKUP_URI, id);
                    File sdCard = Environment.getExternalStorageDirectory();
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            String prefix = "";
                            File backupFolder = new File(sdCard, ".circlelauncher_backup");
                            if (!backupFolder.exists())
                                backupFolder.mkdir();

                            Gson gson = new Gson();
                            // If values has no "data", fromJson returns null and the next line
                            // throws inside this try; malformed JSON throws here too. Either way
                            // no file is written, but the row stays.
                            ConfigData configData = gson.fromJson(values.getAsString("data"), ConfigData.class);
                            // The name value replaces any name inside the JSON, so the file and
                            // its contents carry the row's name.
                            configData.name = values.getAsString("name");

                            // Apps configurations get "app_", contacts configurations "con_", any
                            // other type no prefix.
                            switch (configData.type) {
                                case Constants.TYPE_APPS:
                                    prefix = "app_";
                                    break;
                                case Constants.TYPE_CONTACTS:
                                    prefix = "con_";
                                    break;
                                default:
                                    break;
                            }

                            // Built as prefix, name with path and punctuation characters turned
                            // into "-", "_", _id, ".json". For type apps, name "My Apps 2.0" and
                            // _id 7: "app_My-Apps-2-0_7.json"; an empty or null name gives
                            // "app_noname_7.json". The trailing "_7.json" is the suffix delete
                            // matches.
                            String name = prefix;
                            if (configData.name != null && configData.name.length() > 0) {
                                name += configData.name.replace('/', '-').replace('\\', '-').replace(':', '-')
                                        .replace(';', '-').replace(',', '-').replace('.', '-')
                                        .replace('?', '-').replace('!', '-').replace('"', '-').replace(' ', '-');
                                name += "_";
                            } else {
                                name += "noname_";
                            }
                            // The number is the "_id" put into values, not the row id db.insert
                            // returned; without an "_id" entry getAsInteger returns null and the
                            // name ends in "_null.json".
                            name += values.getAsInteger("_id") + ".json";

                            File backupFile = new File(backupFolder, name);
                            // FileWriter replaces any file of the same name, and
                            // try-with-resources closes it even when write throws.
                            try (FileWriter writer = new FileWriter(backupFile)) {
                                writer.write(gson.toJson(configData));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return idUri;
                }
                break;
            }
        }
        // Reached for unmatched URIs and for inserts that db.insert rejected.
        return null;
    }

    /**
     Create select queries
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stays null for unmatched URIs, so callers get null rather than an empty cursor.
        Cursor result = null;

        switch (uriMatcher.match(uri)) {
            case APP_CACHE: {
                qb.setTables("cache");
                result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }
            case WIDGET_CONFIGURATION: {
                qb.setTables("new_configuration");
                result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }
            case WIDGET_CONFIGURATION_ID: {
                String id = uri.getPathSegments().get(1);
                qb.setTables("new_configuration");
                // SQLiteQueryBuilder joins this clause to the caller's selection with AND: for
                // configuration/42 and selection "data IS NOT NULL" the WHERE becomes (_id=42) AND
                // (data IS NOT NULL). The id is appended as text; the matcher lets only digits
                // reach here.
                qb.appendWhere("_id=" + id);
                result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }
            case WIDGET_BACKUP: {
                qb.setTables("new_backup");
                result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }
        }
        return result;
    }

    /**
     Updates an existing entry in the DB
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // For APP_CACHE the values, selection and arguments are ignored: the call only runs
        // refreshCache and returns 0, so it gives no row count.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case APP_CACHE: {
                refreshCache(getContext(), db);
                break;
            }
            case WIDGET_CONFIGURATION: {
                // Returns how many rows the caller's selection changed.
                return db.update("new_configuration", values, selection, selectionArgs);
            }
            case WIDGET_CONFIGURATION_ID: {
                String id = uri.getPathSegments().get(1);
                // As in delete, selection and arguments are ignored and an id too long for a long
                // throws NumberFormatException.
                return db.update("new_configuration", values, "_id=" + Long.parseLong(id), null);
            }
        }
        return 0;
    }

    /**
     * Runs on the thread that called update and brings the cache table and CircleLauncherCache in
     * line with the launcher activities installed now: rows of apps no longer listed are deleted,
     * rows for new ones inserted, and rows of unchanged apps left alone.
     */
    private void refreshCache(Context context, SQLiteDatabase sqLiteDatabase) {
        long timeStamp = System.currentTimeMillis();

        // Marks a rebuild in progress for CircleLauncherCache until the last line of this method
        // clears it.
        CircleLauncherCache.setUpdatingCache(true);

        // Maps each cached key to its row _id; a key seen twice keeps the later row's _id. Keys
        // are removed as installed apps are found, so the ones left are apps no longer listed.
        Map<String, Integer> appInfos = new HashMap<>();
        // Goes through this provider's own query rather than the sqLiteDatabase argument.
        Cursor cursor = query(Constants.CACHE_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // A row whose name or _id cannot be read is skipped without ending the
                            // loop; a cursor failure ends the walk in the outer catch, and finally
                            // still closes the cursor.
                            String appName = cursor.getString(cursor.getColumnIndex("name"));
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            appInfos.put(appName, id);
                        } catch (Exception e) {
                            // ignore
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> newApps = new ArrayList<>();
        // A MAIN intent with the LAUNCHER category lists launcher activities, one ResolveInfo
        // each, so a package with two of them yields two keys.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < installedApps.size(); i++) {
            ResolveInfo app = installedApps.get(i);
            String name = app.activityInfo.name;
            String packageName = app.activityInfo.packageName;
            // Keys join package and activity class with "#", for example
            // "com.example.notes#com.example.notes.MainActivity"; both loops below build the same
            // form, and it has to equal the name column stored by the insert loop.
            String appName = packageName + "#" + name;
            if (appInfos.containsKey(appName)) {
                appInfos.remove(appName);
            } else {
                newApps.add(app);
            }
        }

        // The remaining keys are cached apps whose launcher activity is no longer listed.
        if (appInfos.size() > 0) {
            Set<String> keys = appInfos.keySet();
            for (String key : keys) {
                // The row is found by key.hashCode(), the same value the insert loop gives as _id,
                // not by the _id read into the map; the same key is then dropped from
                // CircleLauncherCache.
                delete(Constants.CACHE_URI, "_id=" + key.hashCode(), null);
                CircleLauncherCache.deleteAppInfo(key);
            }
        }

        if (newApps.size() > 0) {
            for (int i = 0; i < newApps.size(); i++) {
                ResolveInfo app = newApps.get(i);
                String name = app.activityInfo.name;
                String packageName = app.activityInfo.packageName;
                String appName = packageName + "#" + name;
                String appLabel = app.loadLabel(packageManager).toString();
                Drawable appIcon = app.loadIcon(packageManager);
                // An icon that is not a BitmapDrawable, such as a vector or layered drawable, is
                // stored as an empty byte array, while CircleLauncherCache still receives the
                // Drawable itself.
                byte[] byteArray = new byte[0];
                if (appIcon != null && appIcon instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();
                }
                ContentValues contentValues = new ContentValues();
                // String.hashCode gives a 32-bit int that can be negative; delete depends on
                // recomputing it from the same name.
                contentValues.put("_id", appName.hashCode());
                contentValues.put("name", appName);
                contentValues.put("label", appLabel);
                contentValues.put("icon", byteArray);
                long nowTime = System.currentTimeMillis();
                // Routed through this provider's insert with the cache URI; the in-memory entry
                // below is added whatever that call returns.
                insert(Constants.CACHE_URI, contentValues);
                nowTime = System.currentTimeMillis();

                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(appName);
                appInfo.setAppLabel(appLabel);
                appInfo.setAppIcon(appIcon);
                CircleLauncherCache.addAppInfo(appInfo);
            }
        }

        for (int i = 0; i < installedApps.size(); i++) {
            ResolveInfo app = installedApps.get(i);
            String name = app.activityInfo.name;
            String packageName = app.activityInfo.packageName;
            String appName = packageName + "#" + name;
            // Runs for each installed launcher activity, old and new, after the table has been
            // changed, passing the cache URI for CircleLauncherCache to read from.
            CircleLauncherCache.getAppInfoForApp(context, Constants.CACHE_URI, appName);
        }
        // Ends the rebuild marked at the start of the method.
        CircleLauncherCache.setUpdatingCache(false);
    }

    /**
     DatabaseHelper Class
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String TAG = "CircleLauncherProvider$DatabaseHelper";
        /**
         * Kept for onCreate, which reads backup files and enqueues the cache update with it.
         */
        private Context context;

        public DatabaseHelper(Context context) {
            // When an existing file has a lower stored version than Constants.DATABASE_VERSION,
            // SQLiteOpenHelper calls onUpgrade with both numbers on first open.
            super(context, "circlelauncher.db", null, Constants.DATABASE_VERSION);
            this.context = context;
        }

        /**
         Create new tables if app first start
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is created in its own try so one failure does not stop the others; IF NOT
            // EXISTS lets onUpgrade call this method again without touching existing tables or
            // rows.
            try {
                // create configuration table to hold the ConfigData
                db.execSQL("CREATE TABLE IF NOT EXISTS new_configuration ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "data TEXT"
                        + ");");
            } catch (Exception e) {

            }
            try {
                // create backup table to hold the ConfigData
                db.execSQL("CREATE TABLE IF NOT EXISTS new_backup ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "name TEXT,"
                        + "data TEXT "
                        + ");");
            } catch (Exception e) {

            }
            // refreshCache supplies each _id as an app key's hash code, so AUTOINCREMENT only
            // assigns ids to cache rows inserted without one.
            try {
                // holds all app names and icons
                db.execSQL("CREATE TABLE IF NOT EXISTS cache ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "label TEXT,"
                        + "icon BLOB "
                        + ");");
            } catch (Exception e) {

            }
            // Backup files on external storage are read into new_backup on a fresh database, and
            // again after each upgrade through the onCreate call there; entryAlreadyExists skips
            // names already stored.
            reloadConfigFiles(context, db);
            // Queues the cache rebuild as background work on CircleLauncherUpdateService under
            // this action, so the app scan is not run inside database creation.
            Intent intent = new Intent("de.beltano.circlelauncher.UPDATE_CACHE");
            CircleLauncherUpdateService.enqueueWork(context, intent);
        }

        /**
         Upgrade the table if database update
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version steps add up: a database at version 6 runs the <7, <8 and <9 blocks in that
            // order and then onCreate. Inside one try, the first ALTER that fails, for example on
            // a column that already exists, skips the ALTERs after it in that block.
            if (oldVersion < 7) {
                try {
                    db.execSQL("ALTER TABLE configuration ADD COLUMN widgetsize INTEGER DEFAULT 100");
                    db.execSQL("ALTER TABLE configuration ADD COLUMN widgettransparency INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE configuration ADD COLUMN labelposition INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE configuration ADD COLUMN forcefullscreen INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE configuration ADD COLUMN circlecolor INTEGER DEFAULT " + Constants.WIDGET_CIRCLE_COLOR);
                } catch (Exception e) {

                }
                try {
                    db.execSQL("ALTER TABLE backup ADD COLUMN widgetsize INTEGER DEFAULT 100");
                    db.execSQL("ALTER TABLE backup ADD COLUMN widgettransparency INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE backup ADD COLUMN labelposition INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE backup ADD COLUMN forcefullscreen INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE backup ADD COLUMN circlecolor INTEGER DEFAULT " + Constants.WIDGET_CIRCLE_COLOR);
                } catch (Exception e) {

                }
            }
            // Each table has its own try, so a failing configuration ALTER does not stop the
            // backup ALTER.
            if (oldVersion < 8) {
                try {
                    db.execSQL("ALTER TABLE configuration ADD COLUMN shortclickbehavior INTEGER DEFAULT 0");
                } catch (Exception e) {

                }
                try {
                    db.execSQL("ALTER TABLE backup ADD COLUMN shortclickbehavior INTEGER DEFAULT 0");
                } catch (Exception e) {

                }
            }
            // Version 9 moves the column-per-setting tables into JSON rows in new_configuration
            // and new_backup, keeping the old _id values. The old tables are dropped only after
            // both ports have run through without an error.
            if (oldVersion < 9) {
                // Cleared only when a port's query or a row read throws, not when a single insert
                // fails.
                boolean ported = true;
                // The target tables are made before the ports so their inserts have somewhere to
                // go; the onCreate call at the end repeats this without effect.
                try {
                    // create configuration table to hold the ConfigData
                    db.execSQL("CREATE TABLE IF NOT EXISTS new_configuration ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "data TEXT"
                            + ");");
                } catch (Exception e) {

                }

                try {
                    // create backup table to hold the ConfigData
                    db.execSQL("CREATE TABLE IF NOT EXISTS new_backup ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "name TEXT,"
                            + "data TEXT "
                            + ");");
                } catch (Exception e) {

                }

                // port configurations
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                Cursor cursor = null;
                try {
                    qb.setTables("configuration");
                    // A missing old table makes this query throw, which clears ported.
                    cursor = qb.query(db, null, null, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // convert the db to json format
                        Gson gson = new Gson();
                        // A missing column makes getColumnIndex return -1, so getInt throws. That
                        // ends the port of the remaining rows, and the old tables are kept.
                        do {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            ConfigData config = new ConfigData();
                            config.style = cursor.getInt(cursor.getColumnIndex("style"));
                            config.type = cursor.getInt(cursor.getColumnIndex("type"));
                            config.items = cursor.getString(cursor.getColumnIndex("items"));
                            config.iconId = cursor.getInt(cursor.getColumnIndex("icon"));
                            config.iconPath = cursor.getString(cursor.getColumnIndex("iconpath"));
                            config.label = cursor.getString(cursor.getColumnIndex("label"));
                            config.labelColor = cursor.getInt(cursor.getColumnIndex("labelcolor"));
                            config.textSize = cursor.getInt(cursor.getColumnIndex("textsize"));
                            config.iconSize = cursor.getInt(cursor.getColumnIndex("iconsize"));
                            config.dimValue = cursor.getInt(cursor.getColumnIndex("dimvalue"));
                            config.forceCenter = getBoolean(cursor.getInt(cursor.getColumnIndex("forcecenter")));
                            config.forceFullscreen = getBoolean(cursor.getInt(cursor.getColumnIndex("forcefullscreen")));
                            config.contactsShortClickBehavior = cursor.getInt(cursor.getColumnIndex("shortclickbehavior"));
                            config.contactsMode = cursor.getInt(cursor.getColumnIndex("showphonecontactsonly"));
                            config.circleSize = cursor.getInt(cursor.getColumnIndex("circlesize"));
                            config.circleColor = cursor.getInt(cursor.getColumnIndex("circlecolor"));
                            config.widgetPosition = cursor.getInt(cursor.getColumnIndex("widgetposition"));
                            config.instantDim = getBoolean(cursor.getInt(cursor.getColumnIndex("instantdim")));
                            config.widgetSize = cursor.getInt(cursor.getColumnIndex("widgetsize"));
                            config.widgetIconTransparency = cursor.getInt(cursor.getColumnIndex("widgettransparency"));
                            config.labelPosition = cursor.getInt(cursor.getColumnIndex("labelposition"));

                            try {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", id);
                                contentValues.put("data", gson.toJson(config));
                                // db.insert returns -1 rather than throwing on a primary key
                                // clash, so a row whose _id is already in new_configuration is
                                // skipped without clearing ported.
                                db.insert("new_configuration", "data", contentValues);
                            } catch (Exception e) {

                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    ported = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // port backups
                qb = new SQLiteQueryBuilder();
                // A new builder and a reset cursor keep the configuration port's state out of the
                // backup port.
                cursor = null;
                try {
                    qb.setTables("backup");
                    cursor = qb.query(db, null, null, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // convert the db to json format
                        Gson gson = new Gson();
                        do {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            ConfigData config = new ConfigData();
                            config.style = cursor.getInt(cursor.getColumnIndex("style"));
                            // Backup rows also carry a name, stored in its own column as well as
                            // in the JSON so entryAlreadyExists can match it.
                            config.name = cursor.getString(cursor.getColumnIndex("name"));
                            config.type = cursor.getInt(cursor.getColumnIndex("type"));
                            config.items = cursor.getString(cursor.getColumnIndex("items"));
                            config.iconId = cursor.getInt(cursor.getColumnIndex("icon"));
                            config.iconPath = cursor.getString(cursor.getColumnIndex("iconpath"));
                            config.label = cursor.getString(cursor.getColumnIndex("label"));
                            config.labelColor = cursor.getInt(cursor.getColumnIndex("labelcolor"));
                            config.textSize = cursor.getInt(cursor.getColumnIndex("textsize"));
                            config.iconSize = cursor.getInt(cursor.getColumnIndex("iconsize"));
                            config.dimValue = cursor.getInt(cursor.getColumnIndex("dimvalue"));
                            config.forceCenter = getBoolean(cursor.getInt(cursor.getColumnIndex("forcecenter")));
                            config.forceFullscreen = getBoolean(cursor.getInt(cursor.getColumnIndex("forcefullscreen")));
                            config.contactsShortClickBehavior = cursor.getInt(cursor.getColumnIndex("shortclickbehavior"));
                            config.contactsMode = cursor.getInt(cursor.getColumnIndex("showphonecontactsonly"));
                            config.circleSize = cursor.getInt(cursor.getColumnIndex("circlesize"));
                            config.circleColor = cursor.getInt(cursor.getColumnIndex("circlecolor"));
                            config.widgetPosition = cursor.getInt(cursor.getColumnIndex("widgetposition"));
                            config.instantDim = getBoolean(cursor.getInt(cursor.getColumnIndex("instantdim")));
                            config.widgetSize = cursor.getInt(cursor.getColumnIndex("widgetsize"));
                            config.widgetIconTransparency = cursor.getInt(cursor.getColumnIndex("widgettransparency"));
                            config.labelPosition = cursor.getInt(cursor.getColumnIndex("labelposition"));

                            try {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", id);
                                contentValues.put("name", config.name);
                                contentValues.put("data", gson.toJson(config));
                                // As with configurations, an _id already in new_backup is skipped
                                // and the loop moves on.
                                db.insert("new_backup", "name", contentValues);
                            } catch (Exception e) {

                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure in either port alone keeps both old tables.
                    ported = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // remove old tables, unless a port failed and their rows would be lost
                if (ported) {
                    try {
                        db.execSQL("DROP TABLE configuration;");
                    } catch (Exception e) {

                    }
                    try {
                        db.execSQL("DROP TABLE backup;");
                    } catch (Exception e) {

                    }
                }
            }
            // Runs after every upgrade, so the three tables exist even when a port failed, backup
            // files are read again and a cache update is queued.
            onCreate(db);
        }

        /**
         * Turns SQLite's integer flags into booleans; any nonzero value, such as 2 or -1, reads as
         * true.
         */
        public static boolean getBoolean(int value) {
            return value != 0;
        }

        /**
         * Imports backup files from the hidden folder on external storage into new_backup, reading
         * only the first line of each. Files ending in neither ".bak" nor ".json" are ignored, and
         * nothing happens when storage is not mounted or the folder is missing.
         */
        public static void reloadConfigFiles(Context context, SQLiteDatabase db) {
            File sdCard = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File path = new File(sdCard, ".circlelauncher_backup");
                    if (path.exists()) {
                        String[] files = path.list();
                        if (files != null) {
                            // One Gson instance serves all files.
                            Gson gson = new Gson();
                            for (int i = 0; i < files.length; i++) {
                                // Each file is handled on its own, so a bad number or bad JSON
                                // skips only that file, and the file is closed either way.
                                BufferedReader buffreader = null;
                                try {
                                    // These backups are one line of "~"-separated fields; field 0
                                    // names the layout and the field count must fit it: l1 16, f1
                                    // 17, f2 20, f3 25, f4 26. A line fitting none is read but not
                                    // imported.
                                    if (files[i].endsWith(".bak")) {
                                        File file = new File(path, files[i]);
                                        FileInputStream is = new FileInputStream(file);
                                        InputStreamReader in = new InputStreamReader(is);
                                        buffreader = new BufferedReader(in);

                                        String inputString = buffreader.readLine();
                                        if (inputString != null) {
                                            // String.split drops trailing empty strings, so a line
                                            // whose last fields are empty yields fewer elements
                                            // and fits no layout.
                                            String[] inputArray = inputString.split("~");
                                            ConfigData config = new ConfigData();
                                            // l1 has no icon path, so its label is index 7 and
                                            // forceCenter index 14; f1 and later put iconPath at 7
                                            // and shift the rest by one. Indices 12 and 13 are not
                                            // read here.
                                            if (inputArray.length == 16 && inputArray[0].equals("l1")) {
                                                // The id from the file lives only in the JSON; the
                                                // inserted row gets a new _id from SQLite, since
                                                // values holds no "_id".
                                                config.id = Integer.parseInt(inputArray[1]);
                                                config.name = inputArray[2];
                                                config.style = Integer.parseInt(inputArray[3]);
                                                config.type = Integer.parseInt(inputArray[4]);
                                                config.items = inputArray[5];
                                                config.iconId = Integer.parseInt(inputArray[6]);
                                                config.label = inputArray[7];
                                                config.labelColor = Integer.parseInt(inputArray[8]);
                                                config.textSize = Integer.parseInt(inputArray[9]);
                                                config.iconSize = Integer.parseInt(inputArray[10]);
                                                config.dimValue = Integer.parseInt(inputArray[11]);
                                                config.forceCenter = getBoolean(Integer.parseInt(inputArray[14]));
                                                config.contactsMode = Integer.parseInt(inputArray[15]);
                                                ContentValues values = new ContentValues();
                                                values.put("name", inputArray[2]);
                                                values.put("data", gson.toJson(config));
                                                // Import is keyed by name: a name whose stored row
                                                // has non-null data is skipped, so reading the
                                                // folder again after an upgrade adds no duplicates,
                                                // and of two files with the same name only the first
                                                // one read is imported.
                                                if (!entryAlreadyExists(db, config.name)) {
                                                    db.insert("new_backup", "name", values);
                                                }
                                            } else if (inputArray.length == 17 && inputArray[0].equals("f1")) {
                                                config.id = Integer.parseInt(inputArray[1]);
                                                config.name = inputArray[2];
                                                config.style = Integer.parseInt(inputArray[3]);
                                                config.type = Integer.parseInt(inputArray[4]);
                                                config.items = inputArray[5];
                                                config.iconId = Integer.parseInt(inputArray[6]);
                                                config.iconPath = inputArray[7];
                                                config.label = inputArray[8];
                                                config.labelColor = Integer.parseInt(inputArray[9]);
                                                config.textSize = Integer.parseInt(inputArray[10]);
                                                config.iconSize = Integer.parseInt(inputArray[11]);
                                                config.dimValue = Integer.parseInt(inputArray[12]);
                                                config.forceCenter = getBoolean(Integer.parseInt(inputArray[15]));
                                                config.contactsMode = Integer.parseInt(inputArray[16]);
                                                ContentValues values = new ContentValues();
                                                values.put("name", inputArray[2]);
                                                values.put("data", gson.toJson(config));
                                                if (!entryAlreadyExists(db, config.name)) {
                                                    db.insert("new_backup", "name", values);
                                                }
                                            } else if (inputArray.length == 20 && inputArray[0].equals("f2")) {
                                                config.id = Integer.parseInt(inputArray[1]);
                                                config.name = inputArray[2];
                                                config.style = Integer.parseInt(inputArray[3]);
                                                config.type = Integer.parseInt(inputArray[4]);
                                                config.items = inputArray[5];
                                                config.iconId = Integer.parseInt(inputArray[6]);
                                                config.iconPath = inputArray[7];
                                                config.label = inputArray[8];
                                                config.labelColor = Integer.parseInt(inputArray[9]);
                                                config.textSize = Integer.parseInt(inputArray[10]);
                                                config.iconSize = Integer.parseInt(inputArray[11]);
                                                config.dimValue = Integer.parseInt(inputArray[12]);
                                                config.forceCenter = getBoolean(Integer.parseInt(inputArray[15]));
                                                config.contactsMode = Integer.parseInt(inputArray[16]);
                                                config.circleSize = Integer.parseInt(inputArray[17]);
                                                config.widgetPosition = Integer.parseInt(inputArray[18]);
                                                config.instantDim = getBoolean(Integer.parseInt(inputArray[19]));
                                                ContentValues values = new ContentValues();
                                                values.put("name", inputArray[2]);
                                                values.put("data", gson.toJson(config));
                                                if (!entryAlreadyExists(db, config.name)) {
                                                    db.insert("new_backup", "name", values);
                                                }
                                            } else if (inputArray.length == 25 && inputArray[0].equals("f3")) {
                                                config.id = Integer.parseInt(inputArray[1]);
                                                config.name = inputArray[2];
                                                config.style = Integer.parseInt(inputArray[3]);
                                                config.type = Integer.parseInt(inputArray[4]);
                                                config.items = inputArray[5];
                                                config.iconId = Integer.parseInt(inputArray[6]);
                                                config.iconPath = inputArray[7];
                                                config.label = inputArray[8];
                                                config.labelColor = Integer.parseInt(inputArray[9]);
                                                config.textSize = Integer.parseInt(inputArray[10]);
                                                config.iconSize = Integer.parseInt(inputArray[11]);
                                                config.dimValue = Integer.parseInt(inputArray[12]);
                                                config.forceCenter = getBoolean(Integer.parseInt(inputArray[15]));
                                                config.contactsMode = Integer.parseInt(inputArray[16]);
                                                config.circleSize = Integer.parseInt(inputArray[17]);
                                                config.widgetPosition = Integer.parseInt(inputArray[18]);
                                                config.instantDim = getBoolean(Integer.parseInt(inputArray[19]));
                                                config.widgetSize = Integer.parseInt(inputArray[20]);
                                                config.widgetIconTransparency = Integer.parseInt(inputArray[21]);
                                                config.labelPosition = Integer.parseInt(inputArray[22]);
                                                config.forceFullscreen = getBoolean(Integer.parseInt(inputArray[23]));
                                                config.circleColor = Integer.parseInt(inputArray[24]);
                                                ContentValues values = new ContentValues();
                                                values.put("name", inputArray[2]);
                                                values.put("data", gson.toJson(config));
                                                if (!entryAlreadyExists(db, config.name)) {
                                                    db.insert("new_backup", "name", values);
                                                }
                                            } else if (inputArray.length == 26 && inputArray[0].equals("f4")) {
                                                config.id = Integer.parseInt(inputArray[1]);
                                                config.name = inputArray[2];
                                                config.style = Integer.parseInt(inputArray[3]);
                                                config.type = Integer.parseInt(inputArray[4]);
                                                config.items = inputArray[5];
                                                config.iconId = Integer.parseInt(inputArray[6]);
                                                config.iconPath = inputArray[7];
                                                config.label = inputArray[8];
                                                config.labelColor = Integer.parseInt(inputArray[9]);
                                                config.textSize = Integer.parseInt(inputArray[10]);
                                                config.iconSize = Integer.parseInt(inputArray[11]);
                                                config.dimValue = Integer.parseInt(inputArray[12]);
                                                config.forceCenter = getBoolean(Integer.parseInt(inputArray[15]));
                                                config.contactsMode = Integer.parseInt(inputArray[16]);
                                                config.circleSize = Integer.parseInt(inputArray[17]);
                                                config.widgetPosition = Integer.parseInt(inputArray[18]);
                                                config.instantDim = getBoolean(Integer.parseInt(inputArray[19]));
                                                config.widgetSize = Integer.parseInt(inputArray[20]);
                                                config.widgetIconTransparency = Integer.parseInt(inputArray[21]);
                                                config.labelPosition = Integer.parseInt(inputArray[22]);
                                                config.forceFullscreen = getBoolean(Integer.parseInt(inputArray[23]));
                                                config.circleColor = Integer.parseInt(inputArray[24]);
                                                config.contactsShortClickBehavior = Integer.parseInt(inputArray[25]);
                                                ContentValues values = new ContentValues();
                                                values.put("name", inputArray[2]);
                                                values.put("data", gson.toJson(config));
                                                if (!entryAlreadyExists(db, config.name)) {
                                                    db.insert("new_backup", "name", values);
                                                }
                                            }
                                        }
                                    } else if (files[i].endsWith(".json")) {
                                        // ".json" files are the ones insert writes, and Gson
                                        // without pretty printing puts each object on one line, so
                                        // the first line holds the whole configuration.
                                        File file = new File(path, files[i]);
                                        FileInputStream is = new FileInputStream(file);
                                        InputStreamReader in = new InputStreamReader(is);
                                        buffreader = new BufferedReader(in);

                                        String inputString = buffreader.readLine();
                                        if (inputString != null) {
                                            // The object is parsed only for its name; the raw line
                                            // is stored as data, and the name column gets the name
                                            // inside the JSON, which keeps characters the file
                                            // name had replaced with "-".
                                            ConfigData config = gson.fromJson(inputString, ConfigData.class);
                                            ContentValues values = new ContentValues();
                                            values.put("name", config.name);
                                            values.put("data", inputString);
                                            if (!entryAlreadyExists(db, config.name)) {
                                                db.insert("new_backup", "name", values);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs after a parse error too; an IOException from close
                                    // leaves the loop for the outer catch, and the remaining files
                                    // are not read.
                                    if (buffreader != null) {
                                        buffreader.close();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns true only when the first new_backup row with exactly this name, compared
         * case-sensitively by SQLite's default collation, has non-null data. A query error is
         * swallowed and gives false, so the caller inserts.
         */
        public static boolean entryAlreadyExists(SQLiteDatabase db, String name) {
            boolean result = false;
            Cursor cursor = null;
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("new_backup");
                // The name is bound as an argument, so quotes or "~" in it need no escaping.
                cursor = qb.query(db, null, "name=?", new String[]{name}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String test = cursor.getString(cursor.getColumnIndex("data"));
                    if (test != null) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }
}
