/*
 * Keeps process-wide static caches: app info keyed by app name, contact info keyed by phone
 * number, and icon-theme data parsed from a theme's appfilter.xml. getAppInfoForApp looks first in
 * memory, then in a content provider row, then asks the PackageManager and writes the result back
 * to the provider and to memory. getThemeIconForApp parses a theme once per package id and also
 * fills the back, upon, mask and scale maps, so the getDefault methods return null, or 0.8 for the
 * scale, until it has run for that theme. The updating flags are plain statics that callers set
 * and read without locking.
 */
package de.beltano.circlelauncher.base;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CircleLauncherCache {
    /**
     * Only for logging
     */
    private static final String TAG = "CircleLauncherCache";

    /**
     * Cache for appIcons
     */
    private static HashMap<String, AppInfo> appInfoCache = new HashMap<String, AppInfo>();

    /**
     * Only stored and returned here; nothing in this class checks it.
     */
    private static boolean updatingCache = false;
    /**
     * Starts as null, unlike the other maps. getContactInfo treats null as a miss and
     * addContactInfo creates the map on first use.
     */
    private static HashMap<String, ContactInfo> contactInfoCache = null;
    private static boolean updatingContactCache = false;

    /**
     * Outer key is the theme package id; the inner map goes from a component string such as
     * "ComponentInfo{pkg/activity}" to a drawable name.
     */
    private static HashMap<String, HashMap<String, String>> themeIconsCache = new HashMap<String, HashMap<String, String>>();
    private static HashMap<String, String> themeIconsBackCache = new HashMap<String, String>();
    private static HashMap<String, String> themeIconsUponCache = new HashMap<String, String>();
    private static HashMap<String, String> themeIconsMaskCache = new HashMap<String, String>();
    private static HashMap<String, Double> themeIconsScaleCache = new HashMap<String, Double>();

    public static HashMap<String, AppInfo> getAppInfoCache() {
        return appInfoCache;
    }

    /**
     * Expects appName in the form "package#activity". Returns a stored entry, or a newly built one
     * that is always put into memory before returning.
     */
    public static AppInfo getAppInfoForApp(Context context, Uri contentUri, String appName) {
        long startDate = System.currentTimeMillis();
        AppInfo appInfo = new AppInfo();
        if (appInfoCache == null) {
            appInfoCache = new HashMap<String, AppInfo>();
        }
        // A memory hit returns the stored object itself, including placeholder entries, so a
        // failed app is not looked up again until deleteAppInfo removes it.
        if (appInfoCache.containsKey(appName)) {
            appInfo = appInfoCache.get(appName);
        } else {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // The row is selected by _ID equal to appName.hashCode(), the same value written
                // on insert below, so lookup and insert must keep using the same key.
                cursor = resolver.query(
                        contentUri, null, BaseColumns._ID + "=" + appName.hashCode(), null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        appInfo.setAppName(cursor.getString(cursor.getColumnIndex("name")));
                        appInfo.setAppLabel(cursor.getString(cursor.getColumnIndex("label")));
                        try {
                            byte[] data = cursor.getBlob(cursor.getColumnIndex("icon"));
                            // A missing or empty icon blob counts as a miss, so the app is
                            // resolved again through the PackageManager and inserted again.
                            if (data != null && data.length > 0) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                appInfo.setAppIcon(new BitmapDrawable(bitmap));
                            } else {
                                appInfo = null;
                            }
                        } catch (Throwable e) {
                            appInfo = null;
                        }
                    } else {
                        appInfo = null;
                    }
                } else {
                    appInfo = null;
                }
            } catch (Exception e) {
                // a failed query counts as a miss, so the PackageManager is asked below
                appInfo = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached for every kind of miss: no cursor, no row, an empty icon, a decode error or
            // a query exception.
            if (appInfo == null) {
                appInfo = new AppInfo();
                appInfo.setAppName(appName);
                PackageManager packageManager = context.getPackageManager();

                try {
                    // The name must split into exactly two parts at '#';
                    // "com.example.app#com.example.app.Main" gives the package and the activity
                    // class. Any other shape gets an empty label and the default icon, which are
                    // kept in memory but not written to the provider.
                    String[] tmp = appName.split("#");
                    if (tmp.length == 2) {
                        ActivityInfo info = packageManager.getActivityInfo(new ComponentName(tmp[0], tmp[1]), 0);
                        appInfo.setAppLabel(info.loadLabel(packageManager));

                        // The icon comes from the application, not the activity. Only an
                        // OutOfMemoryError while loading it falls back to the default icon.
                        try {
                            appInfo.setAppIcon(packageManager.getApplicationIcon(tmp[0]));
                        } catch (OutOfMemoryError e) {
                            appInfo.setAppIcon(context.getResources().getDrawable(R.drawable.no_app_icon));
                        }

                        // Icons that are not BitmapDrawables are stored as an empty blob. A later
                        // lookup that reaches the provider therefore treats that row as a miss.
                        byte[] imageBytes = new byte[0];
                        if (appInfo.getAppIcon() != null && appInfo.getAppIcon() instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) appInfo.getAppIcon()).getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            imageBytes = baos.toByteArray();
                        }

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(BaseColumns._ID, appName.hashCode());
                        contentValues.put("name", appName);
                        contentValues.put("label",
                                appInfo.getAppLabel().toString());
                        contentValues.put("icon", imageBytes);
                        // The label is stored as a String, and the icon as PNG bytes; PNG ignores
                        // the quality value of 100. The insert result is not checked.
                        resolver.insert(contentUri, contentValues);
                    } else {
                        appInfo.setAppLabel("");
                        appInfo.setAppIcon(context.getResources().getDrawable(R.drawable.no_app_icon));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    appInfo.setAppLabel("");
                    appInfo.setAppIcon(context.getResources().getDrawable(R.drawable.no_app_icon));
                }
            }
            appInfoCache.put(appName, appInfo);
        }
        return appInfo;
    }

    /**
     * The key is getAppName().toString(), so the name must be non-null and match the string
     * getAppInfoForApp is called with.
     */
    public static void addAppInfo(AppInfo appInfo) {
        if (appInfoCache == null) {
            appInfoCache = new HashMap<String, AppInfo>();
        }
        appInfoCache.put(appInfo.getAppName().toString(), appInfo);
    }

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

    /**
     * Replaces the map with an empty one rather than null, so every lookup misses until entries
     * are added again.
     */
    public static void resetContactInfo() {
        CircleLauncherCache.contactInfoCache = new HashMap<String, ContactInfo>();
    }

    public static ContactInfo getContactInfo(String phoneNumber) {
        if (contactInfoCache != null && contactInfoCache.containsKey(phoneNumber)) {
            return contactInfoCache.get(phoneNumber);
        }
        return null;
    }

    public static void addContactInfo(String phoneNumber, ContactInfo contactInfo) {
        if (contactInfoCache == null) {
            contactInfoCache = new HashMap<String, ContactInfo>();
        }
        contactInfoCache.put(phoneNumber, contactInfo);
    }

    public static boolean isUpdatingContactCache() {
        return updatingContactCache;
    }

    public static void setUpdatingContactCache(boolean updatingContactCache) {
        CircleLauncherCache.updatingContactCache = updatingContactCache;
    }

    /**
     * Parses only when the package id is not cached yet and theme resources are given; otherwise
     * it reads from the cache, and returns null if nothing is stored. If neither parser can be
     * opened, nothing is stored and the next call tries again.
     */
    public static String getThemeIconForApp(PackageManager pm, Resources themeResources, String packageId, String packageName, String activityName) {
        long startDate = System.currentTimeMillis();
        if (!themeIconsCache.containsKey(packageId) && themeResources != null) {
            XmlPullParser appFilterXmlParser = null;
            InputStream is = null;
            try {
                // Tries the compiled XML resource first. If that throws, it reads the raw asset
                // appfilter.xml with a namespace-aware pull parser set to UTF-8.
                appFilterXmlParser = themeResources.getAssets().openXmlResourceParser(
                        "res/xml/appfilter.xml");
            } catch (Exception ex1) {
                try {
                    is = themeResources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    appFilterXmlParser = factory.newPullParser();
                    appFilterXmlParser.setInput(is, "UTF-8");
                } catch (Exception ex2) {
                }
            }
            if (appFilterXmlParser != null) {
                HashMap<String, String> tmp = new HashMap<String, String>();
                try {
                    // Steps past START_DOCUMENT, so the loop starts at the root element's start
                    // tag.
                    appFilterXmlParser.next();
                    int parserEvent = appFilterXmlParser.getEventType();
                    while (parserEvent != XmlPullParser.END_DOCUMENT) {
                        if (parserEvent == XmlPullParser.START_TAG) {
                            if (appFilterXmlParser.getName().equals("item")) {
                                // An item's component attribute is the key and its drawable
                                // attribute the value. A later item with the same component
                                // overwrites the earlier one, and a missing component attribute
                                // becomes a null key.
                                tmp.put(appFilterXmlParser.getAttributeValue(null, "component"), appFilterXmlParser.getAttributeValue(null, "drawable"));
                            } else if (appFilterXmlParser.getName().equals("iconback")) {
                                // "img" is preferred and "img1" is the fallback; if the tag
                                // appears more than once, the last one wins for this theme.
                                String value = appFilterXmlParser.getAttributeValue(null, "img");
                                if (value == null) {
                                    value = appFilterXmlParser.getAttributeValue(null, "img1");
                                }
                                themeIconsBackCache.put(packageId, value);
                            } else if (appFilterXmlParser.getName().equals("iconupon")) {
                                String value = appFilterXmlParser.getAttributeValue(null, "img");
                                if (value == null) {
                                    value = appFilterXmlParser.getAttributeValue(null, "img1");
                                }
                                themeIconsUponCache.put(packageId, value);
                            } else if (appFilterXmlParser.getName().equals("iconmask")) {
                                String value = appFilterXmlParser.getAttributeValue(null, "img");
                                if (value == null) {
                                    value = appFilterXmlParser.getAttributeValue(null, "img1");
                                }
                                themeIconsMaskCache.put(packageId, value);
                            } else if (appFilterXmlParser.getName().equals("scale")) {
                                // A missing or non-numeric factor throws inside the try and is
                                // ignored, leaving the 0.8 default in
                                // getDefaultIconForThemeScaleFactor.
                                String value = appFilterXmlParser.getAttributeValue(null, "factor");
                                try {
                                    double dvalue = Double.parseDouble(value);
                                    themeIconsScaleCache.put(packageId, dvalue);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        parserEvent = appFilterXmlParser.next();
                    }
                } catch (Exception ex) {
                }
                // Stored even when parsing stopped early or found no items, so this theme is never
                // parsed again.
                themeIconsCache.put(packageId, tmp);
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
        HashMap<String, String> tmpCache = themeIconsCache.get(packageId);
        String returnValue = null;
        if (tmpCache != null) {
            // Builds a key such as "ComponentInfo{com.example.app/com.example.app.Main}", which
            // must match the component attribute text exactly; otherwise the result is null.
            returnValue = tmpCache.get("ComponentInfo{" + packageName + "/" + activityName + "}");
        }
        return returnValue;
    }

    public static String getDefaultIconForTheme(String packageId) {
        return themeIconsBackCache.get(packageId);
    }

    public static String getDefaultIconOverlayForTheme(String packageId) {
        return themeIconsUponCache.get(packageId);
    }

    public static String getDefaultIconMaskForTheme(String packageId) {
        return themeIconsMaskCache.get(packageId);
    }

    /**
     * 0.8 applies when the theme declared no valid scale or has not been parsed yet.
     */
    public static double getDefaultIconForThemeScaleFactor(String packageId) {
        double returnValue = 0.8;
        if (themeIconsScaleCache.containsKey(packageId)) {
            returnValue = themeIconsScaleCache.get(packageId);
        }
        return returnValue;
    }
}
