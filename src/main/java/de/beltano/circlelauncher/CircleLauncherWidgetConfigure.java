/*
 * Configures one home-screen widget instance. onCreate requests permissions and tracks the
 * installed version and launch count in shared preferences to show a first-start or rating dialog.
 * It also loads the widget's stored ConfigData as JSON from the configuration content provider and
 * builds the main menu. Menu clicks open picker, sort and icon activities with the config passed
 * as intent extras, or queue background work in CircleLauncherUpdateService. The icon picker's
 * result is written back to configData and saved. Each onPause rebuilds the widget's RemoteViews
 * with the builder that matches the widget's provider class.
 */
package de.beltano.circlelauncher;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.CircleLauncherWidgetConfigureBase;
import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;

/**
 * The configuration screen for the {@link CircleLauncherWidget CircleLauncherWidget} App Widget.
 */
public class CircleLauncherWidgetConfigure extends CircleLauncherWidgetConfigureBase {
	
	private static final String TAG = "CircleLauncherWidgetConfigure";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // These inherited fields are set before anything else in onCreate, and the menu built at
        // the end relies on them.
        isLightVersion = Constants.LIGHT_VERSION;
        configurationUri = Constants.CONFIGURATION_URI;
        backupUri = Constants.BACKUP_URI;
        
        // The request is asynchronous: onCreate carries on without waiting for the user's answer,
        // and Constants.ALL_PERMISSIONS_REQUEST comes back as the request code.
        ActivityCompat.requestPermissions(this, 
                new String[]{
                        permission.READ_CONTACTS,
                        permission.CALL_PHONE,
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.WAKE_LOCK},
                Constants.ALL_PERMISSIONS_REQUEST);
        
        //rating stuff / update check
        boolean updated = false;
        // Any exception in this block, for example from getPackageInfo or malformed JSON, is
        // ignored. The remaining version, rating and additional-config steps are skipped, and
        // onCreate continues.
        try {
			SharedPreferences prefs = getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
            Editor editor;
            // A missing entry reads as 0, so on a fresh install any positive versionCode counts as
            // an update.
            int lastVersionNumber = prefs.getInt("lastVersion", 00);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionNumber= pInfo.versionCode;
            editor = prefs.edit();
            //last update?
            if(currentVersionNumber > lastVersionNumber) {
            	updated = true;
            	editor.putInt("lastVersion",pInfo.versionCode);
            	editor.putLong("launchCount", 0 );
            	editor.putLong("dateFirstLaunch", System.currentTimeMillis() );
            	editor.commit();
            }
            //rating
            else if (!prefs.getBoolean("dontShowRating", false)) {
            	// The launch count only grows on runs that are not updates and while the rating
            	// prompt has not been dismissed.
            	long launchCount = prefs.getLong("launchCount", 0) + 1;
                editor.putLong( "launchCount", launchCount );
                Long dateFirstLaunch = prefs.getLong( "dateFirstLaunch", 0 );
                // A stored 0 means no first-launch time was recorded yet, so the current time
                // becomes the start of the waiting period.
                if ( dateFirstLaunch == 0 ) {
                    dateFirstLaunch = System.currentTimeMillis();
                    editor.putLong("dateFirstLaunch", dateFirstLaunch);
                }

                // Wait at least 7 launches and 3 days
                if ( launchCount >= Constants.LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= dateFirstLaunch + (Constants.DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) ) {
                	// showDialog leads to onCreateDialog below with DIALOG_RATING_ID; its buttons
                	// set dontShowRating, which stops this branch on later runs.
                	showDialog(Constants.DIALOG_RATING_ID);
                }
                // The incremented count is saved whether or not the dialog was shown.
                editor.commit();
            }
            // load additional config
            String additionalConfigPref = prefs.getString("additionalConfig", null);
            if(additionalConfigPref != null)
            	additionalConfigData = new Gson().fromJson(additionalConfigPref, AdditionalConfigData.class);
            
        } catch ( Exception e) {
        }
      
		//get widgetId
		widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        clVersion = getIntent().getIntExtra("de.beltano.circlelauncher.base.clVersion", 0);

		// finish() only schedules the close, so the rest of onCreate still runs with the invalid
		// id.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			setResult(RESULT_CANCELED);
			if (!isFinishing())
			 	finish();
		} else {
			// RESULT_OK with the widget id is set up front, so the host keeps the widget even if
			// the user leaves without changing anything.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
		}
		
		// DIALOG_FIRST_START_ID is not handled in this class's onCreateDialog, so the base class
		// creates that dialog.
		if(updated) {
			showDialog(Constants.DIALOG_FIRST_START_ID);
		}		
		
		setContentView(R.layout.listview);

        ContentResolver cr = this.getContentResolver();
        
		// The widget's row is addressed by appending its id to CONFIGURATION_URI, and its "data"
		// column holds ConfigData as JSON. Without a row or data, configData keeps whatever the
		// base class set.
		Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, widgetId);
        Cursor cur = null;
        try {
        	cur = cr.query(uri, null, null, null, null);
            if(cur != null && cur.moveToFirst()) {
            	// read config
            	String config = cur.getString(cur.getColumnIndex("data"));
                if(config != null) {
                	this.configData = gson.fromJson(config, ConfigData.class);
                }
            }
        } catch (Exception e) { 
        } finally { 
        	// The cursor is closed even when the query or the JSON parsing throws.
        	if(cur!= null)
        		cur.close();
        }
		
        // The menu is built last, after configData has been read from the provider.
        updateMenuStructure(Constants.MENU_STATE_MAIN);
	}


	@Override
	protected void onRestart() {
        super.onRestart();

    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * onPause runs whenever this screen leaves the foreground, including when a picker activity
	 * starts, so the widget is redrawn with the configuration saved so far.
	 */
	@Override
	public void onPause() {
		super.onPause();
	
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Null when the id does not belong to a bound widget; then nothing is pushed.
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);

        if(appWidgetInfo != null) {
	      	RemoteViews views = null;
	        String pName = appWidgetInfo.provider.getClassName();
	        // Each widget size has its own static buildUpdate, chosen by the provider's class
	        // name; an unknown provider leaves views null, so no update is sent.
	        if(pName.equals(CircleLauncherWidget.class.getName())) { 
	            views = CircleLauncherWidget.buildUpdate(this, widgetId);
	        } else if(pName.equals(CircleLauncherWidget1x2.class.getName())) { 
	            views = CircleLauncherWidget1x2.buildUpdate(this, widgetId);
	        } else if(pName.equals(CircleLauncherWidget2x1.class.getName())) { 
	            views = CircleLauncherWidget2x1.buildUpdate(this, widgetId);
	        } else if(pName.equals(CircleLauncherWidget2x2.class.getName())) { 
	            views = CircleLauncherWidget2x2.buildUpdate(this, widgetId);
	        }
	        if(views != null) {
	        	appWidgetManager.updateAppWidget(widgetId, views);
	        }
        }
	}
	
	@Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
		// Section entries are headers and do nothing when tapped.
		Item item = (Item) l.getAdapter().getItem(position);
		if(item.isSection())
			return;
		
		EntryItem entryItem = (EntryItem) item;
		
		// Ids not handled here are passed to the base class at the default case.
		switch(entryItem.id) {					
			case Constants.MENU_LAUNCHER_SELECTED_ITEMS:
				// For a type that is neither apps nor contacts, this entry does nothing.
				if(configData.type == Constants.TYPE_APPS) {	
					// apps                
					Intent activityIntent = new Intent(this, CircleLauncherSelectAppsActivity.class);
					// Items and their order go to the picker unchanged; its result is left to the
					// base class's onActivityResult, because this class only handles
					// PICK_ICON_ACTIVITY.
					activityIntent.putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", configData.items);
					activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);

					startActivityForResult(activityIntent, Constants.PICK_APPS_ACTIVITY);        
				} else if(configData.type == Constants.TYPE_CONTACTS){
					// contacts
					Intent activityIntent = new Intent(this, CircleLauncherSelectContactsActivity.class);
					activityIntent.putExtra("de.beltano.circlelauncher.base.selectedContactsExtra", configData.items);
					activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);
					activityIntent.putExtra("de.beltano.circlelauncher.base.contactModeExtra", configData.contactsMode);
					activityIntent.putExtra("de.beltano.circlelauncher.base.contactFrameExtra", configData.contactImageFrame);
					startActivityForResult(activityIntent, Constants.PICK_CONTACTS_ACTIVITY);        
				}
	        	break;
            case Constants.MENU_LAUNCHER_SORT_ITEMS:
				Intent activityIntent = new Intent(this, CircleLauncherSortItemsActivity.class);
				// The names string is built as one label plus ':' per item. For example, items
				// "p#c:bad" with the first entry cached under the label "Mail" give "Mail:?:".
				String names = "";
				if(configData.type == Constants.TYPE_APPS) {
					if(configData.items.length() > 0 ) {
						// Items are stored as one colon-separated string.
						String[] pathArray = configData.items.split(":");
						for(int i=0; i<pathArray.length; i++) {
							try {
								// Only entries with exactly one '#' are looked up as apps; other
								// entries get "?", so the labels stay in step with the items.
								if(pathArray[i].split("#").length == 2) {
									// query cache
									AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, pathArray[i]);
									if(appInfo != null)
										names += appInfo.getAppLabel()+":";
									else
										names += "?:";							
								} else {
									names += "?:";
								}
							} catch(Exception e) {
								continue;
							}
						}
					}
				} else if(configData.type == Constants.TYPE_CONTACTS) {
					if(configData.items.length() > 0) {
						String[] contactsArray = configData.items.split(":");
						for(int i=0; i<contactsArray.length; i++) {
							Cursor c = null;
							try {
								// Contact items are lookup keys; lookupContact resolves each key
								// to the contact's current URI.
								Uri idLookUp = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactsArray[i]);
								Uri contactUri = ContactsContract.Contacts.lookupContact(getContentResolver(), idLookUp);
								// contacts that cannot be resolved get "?"
								if(contactUri != null) {
									String[] PROJECTION = new String[] {
										ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
										ContactsContract.Contacts.LOOKUP_KEY
									};
									c = getContentResolver().query(contactUri, PROJECTION, null, null, null);
									if(c != null && c.moveToFirst()) {
										names += c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))+":";
									} else {
										names += "?:";
									}
								} else {
									names += "?:";
								}
							} catch(Exception e) {
								continue;
							} finally {
								// Each item's cursor is closed in finally, also when the item's
								// lookup throws.
								if(c != null)
									c.close();
							}
						}
					}
				}
				// The sort screen gets the type, the raw items, the matching labels and the
				// current order.
				activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsTypeExtra", configData.type);
				activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsExtra", configData.items);
				activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra", names);
				activityIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);
				activityIntent.putExtra("de.beltano.circlelauncher.base.contactFrameExtra", configData.contactImageFrame);
				startActivityForResult(activityIntent, Constants.SORT_ITEMS_ACTIVITY);      
                break;
            case Constants.MENU_WIDGET_ICON:
            	// The current icon id and path are passed in so the picker can start from them.
            	Intent iconIntent = new Intent(this, CircleLauncherSelectIconActivity.class);
            	iconIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", configData.iconId); 
            	iconIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", configData.iconPath);
            	startActivityForResult(iconIntent, Constants.PICK_ICON_ACTIVITY);
                break;
            case Constants.MENU_SETTINGS_MORE_REFRESH_APP_CACHE:
            	// The cache refresh runs in CircleLauncherUpdateService, so the click returns at
            	// once.
            	Intent cacheIntent = new Intent(Constants.ACTION_UPDATE_CACHE);
            	CircleLauncherUpdateService.enqueueWork(this, cacheIntent);
            	break;
            case Constants.MENU_SETTINGS_MORE_RELOAD_BACKUP_FILES:
            	Intent reloadIntent = new Intent(Constants.ACTION_RELOAD_BACKUP);
            	CircleLauncherUpdateService.enqueueWork(this, reloadIntent);
            	break;
			default:
				super.onListItemClick(l, v, position, id);
		}
	}
	

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // The dialog cannot be cancelled, so only its two buttons close it.
        case Constants.DIALOG_RATING_ID:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.dialog_title_rate));
            LayoutInflater inflater = this.getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.rating, null));
            builder.setCancelable(false);
            
            builder.setPositiveButton(getResources().getText(R.string.button_rate),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	try {
                		// If no app handles the market: URI, startActivity throws and the web
                		// store page is opened instead.
                		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.beltano.circlelauncher"));
                		startActivity(intent);
                	} catch (Exception e) {
                		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.beltano.circlelauncher"));
                		startActivity(intent);
                	}
                	// Choosing rate also sets dontShowRating, so the onCreate check never shows
                	// the prompt again.
                	SharedPreferences prefs = getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putBoolean("dontShowRating", true);
                    editor.commit();
                    dialog.cancel();
                }
            });
            // Declining sets the same flag as rating, so the prompt is also never shown again.
            builder.setNegativeButton(getResources().getText(R.string.button_no_thanks),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	SharedPreferences prefs = getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putBoolean("dontShowRating", true);
                    editor.commit();
                    dialog.cancel();
                }
            });
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The base class sees every result first; this class only adds handling for the icon
    	// picker.
    	super.onActivityResult(requestCode, resultCode, data);   	
    	switch(requestCode) {
    		case Constants.PICK_ICON_ACTIVITY:
    			if (resultCode == RESULT_OK) {
	                try {
	                	// The fixed fallback is used when the picker returns no icon id.
	                	configData.iconId = data.getIntExtra("de.beltano.circlelauncher.base.iconIdExtra", 10079283);
	                	// The stored path is only replaced when the picker returns one, so a
	                	// previous path survives a null extra.
	                	if(data.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra") != null) {
	                		configData.iconPath = data.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra");
	                	}
	                	// The base class's saveConfiguration persists the updated configData, and
	                	// the next onPause redraws the widget with it.
	                	saveConfiguration();
	                   
	                } catch(Exception e) {
	            		e.printStackTrace();
	            	}
	            }
    			break;
    		default:
    			break;
    	}
    }    
    
}
