/*
 * Holds the values for the full, non-light build: the provider authority, content URIs for the
 * configuration, backup and cache tables, the database name and version, and intent action names.
 */
package de.beltano.circlelauncher;

import android.net.Uri;

import de.beltano.circlelauncher.base.BaseConstants;

public class Constants extends BaseConstants {
	public static final boolean LIGHT_VERSION = false;
	public static final String AUTHORITY = "de.beltano.circlelauncher";
    public static final String APP_NAME = "de.beltano.circlelauncher";
	/**
	 * All three URIs share AUTHORITY; a widget's row is addressed by appending its id to
	 * CONFIGURATION_URI.
	 */
	public static final Uri CONFIGURATION_URI = Uri.parse("content://" + AUTHORITY + "/configuration");
	public static final Uri BACKUP_URI = Uri.parse("content://" + AUTHORITY + "/backup");
    public static final Uri CACHE_URI = Uri.parse("content://" + AUTHORITY + "/cache");
	public static final String DATABASE_NAME = "circlelauncher.db";
	public static final int DATABASE_VERSION = 9;
    
    public static final String ACTION_ADW_PICK_ICON = "org.adw.launcher.icons.ACTION_PICK_ICON";
    
    /**
     * Action names are prefixed with APP_NAME, for example
     * "de.beltano.circlelauncher.UPDATE_CACHE".
     */
    public static final String ACTION_UPDATE_CACHE = APP_NAME+".UPDATE_CACHE";
    public static final String ACTION_UPDATE_ALL = APP_NAME+".UPDATE_ALL";
    public static final String ACTION_REBUILD_CACHE = APP_NAME+".REBUILD_CACHE";
    public static final String ACTION_RELOAD_BACKUP = APP_NAME+".RELOAD_BACKUP";
}
