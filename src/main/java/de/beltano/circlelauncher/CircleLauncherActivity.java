/*
 * Runs a launcher overlay for a single home-screen widget. It takes the widget ID from the
 * launching intent's action, loads that widget's JSON settings from a content provider, and fills
 * a CircleLauncherView with apps, contacts or recent tasks. An opening animation then plays,
 * anchored on the caller's source bounds. Touch events on the view pick an item and either launch
 * an app after a closing animation, or call, mail, text or show a contact card. Most exit paths
 * end in finish(). Magnetometer readings, when parallax is on, are smoothed in two ring buffers
 * and passed to the view as offsets from a reference reading.
 */
package de.beltano.circlelauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.CircleLauncherView;
import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.ContactInfo;
import de.beltano.circlelauncher.base.ItemDetail;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity registers itself as the magnetometer listener in onResume and unregisters in
 * onPause, so sensor callbacks arrive only while it is in the foreground.
 */
public class CircleLauncherActivity extends Activity implements SensorEventListener {
	
	private static final String TAG = "CircleLauncherActivity";

	/**
	 * The action string and the two extra keys are sent verbatim by showQuickInfo when asking the
	 * contacts app for a quick-contact card.
	 */
	public static final String ACTION_QUICK_CONTACT = "com.android.contacts.action.QUICK_CONTACT";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_TARGET_RECT = "target_rect";

	
	CircleLauncherView imageView;
	ImageView menuButtonOverlayImageView;
	/**
	 * These are instance fields, but they are final with constant initializers, which makes them
	 * constant variables. That is why onActivityResult can use them as switch case labels.
	 */
	public final int ACTIVITY_RESULT_CODE_CONFIGURATION = 1;
	public final int ACTIVITY_RESULT_CODE_QUICK_CONTACT = 2;

	
	/**
	 * Holds the player most recently created by playSound. Each call replaces it, and every player
	 * releases itself from its own completion listener.
	 */
	MediaPlayer mediaPlayer = null;
	
	/**
	 * A value of 0 means the intent action was missing or not numeric. onCreate finishes the
	 * activity in that case.
	 */
	int widgetId = 0;
    /**
     * Forwarded unchanged to the configuration activity on each of the three paths that open it.
     */
    int clVersion = 0;

	/**
	 * These defaults stay in use whenever loading fails, because parse and query errors are
	 * swallowed in onCreate.
	 */
	ConfigData configData = new ConfigData();
	AdditionalConfigData additionalConfigData = new AdditionalConfigData();
	
	Gson gson = new Gson();

	/**
	 * The screen rectangle the overlay is anchored to. Its center, shifted up by the toolbar
	 * height, is the pivot for every scale and rotate animation.
	 */
	Rect currentSource = null;
	Display display = null;
	/**
	 * lastEventPosition is written on every down and move event. The long-click listener and the
	 * up handler read it. lastEventDownTime is reset to -1 after each up event.
	 */
	Point lastEventPosition = null;
	long lastEventDownTime = -1;

	/**
	 * Set to false once the configuration screen has been requested, so the ACTION_UP that ends
	 * the same gesture does not also launch an item.
	 */
	boolean startSecondActivity = true;

    private SensorManager sensorManager; 
    private Sensor magnetometerSensor;

    /**
     * The reference vector is captured once per resume, after the warm-up counted in
     * geomagneticPrefill. Later readings are reported relative to it.
     */
    private float[] referenceGeomagneticVector;
    private float[] currentGeomagneticVector;
    private boolean isGeomagneticCalibrated = false;
    private int geomagneticPrefill = 0;
    
    /**
     * Two ring buffers of the last FILTER_SIZE x and y readings. filterOffset is the slot the next
     * reading overwrites.
     */
    final static int FILTER_SIZE = 12;
    private float[] filteredFxValueX = new float[FILTER_SIZE];
    private float[] filteredFxValueY = new float[FILTER_SIZE];
    private int filterOffset = 0;
    
    /**
     * True while a closing animation is running. Touches are ignored during that time, and a
     * second doClosingAnimation call finishes at once instead of starting another animation.
     */
    private boolean isClosing = false;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        Intent intent = getIntent();
        if (intent != null) {
        	try {
        		// The widget ID travels as the intent action string. A null or non-numeric action
        		// throws inside parseInt, and the empty catch leaves widgetId at 0.
        		widgetId = Integer.parseInt(intent.getAction());
        	} catch (Exception e) {
			}
            clVersion = intent.getIntExtra("de.beltano.circlelauncher.base.clVersion", 0);
        }
        // finish() only marks the activity to close. The rest of onCreate still runs, in this case
        // with widget ID 0.
        if (widgetId == 0 && ! isFinishing()) {
            finish();
        }

        System.currentTimeMillis();
        // loading configdata
        ContentResolver cr = this.getContentResolver();
		Cursor cursor = null;
		try {
		    // Appends the widget ID to the configuration URI and reads the row's "data" column as
		    // Gson JSON. A missing row, a null column or a parse error all leave the default
		    // ConfigData in place, and the cursor is always closed in finally.
		    Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, widgetId);
	        cursor = cr.query(uri, null, null, null, null);
	        if (cursor != null && cursor.moveToFirst()) {
				String data = cursor.getString(cursor.getColumnIndex("data"));
				if (data != null) {
					configData = gson.fromJson(data, ConfigData.class);
				}
	        }
		}
		catch (Exception e) {}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		// loading additional configdata
		SharedPreferences preferences = getSharedPreferences("de.beltano.circlelauncher", Context.MODE_PRIVATE);
		// An absent "additionalConfig" key leaves the default AdditionalConfigData object
		// unchanged.
		String data = preferences.getString("additionalConfig", null);
		if (data != null) {
			additionalConfigData = new Gson().fromJson(data, AdditionalConfigData.class);
		}
		
		if (configData.vibrateOnOpen) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Vibrates for 200 milliseconds when the overlay opens.
				vibrator.vibrate(200);
			}
		}
		if (configData.openingSoundUri != null) {
			playSound(configData.openingSoundUri);
		}
		
		// The magnetometer is only looked up when parallax is enabled. onResume registers the
		// listener under the same flag, so magnetometerSensor is never used while null on that
		// path.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (configData.useParallaxFx) {
			magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		
		Window window = getWindow();
        // Passing 0 disables the window's own enter and exit animations, which leaves the view
        // animations in this class as the only motion.
        window.setWindowAnimations(0);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.circleview);

        // dimValue is a percentage. For example, 40 becomes alpha (int)(255 × 0.40) = 102 on the
        // layout background when instantDim is set; otherwise it becomes a window dimAmount of
        // 0.40 behind the translucent window.
        if (configData.dimValue > 0) {
            if (configData.instantDim) {
    			RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.launcher_background_layout);
    			mainLayout.setBackgroundColor(Color.argb((int) (255.0f * (configData.dimValue / 100.0f)), 0, 0, 0));
            }
            else {
    		    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    			WindowManager.LayoutParams lp = window.getAttributes();
    			lp.dimAmount = configData.dimValue / 100.0f;
    			window.setAttributes(lp); 
            }
        }

		imageView = (CircleLauncherView)findViewById(R.id.launcher_circlelauncherview);
		
		menuButtonOverlayImageView = (ImageView)findViewById(R.id.menuButtonOverlayImageView);
		// The floating menu button opens the widget's configuration for result. When that screen
		// returns, onActivityResult rebuilds the items and finishes.
		menuButtonOverlayImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            startSecondActivity = false;
	            Intent intent = new Intent(CircleLauncherActivity.this, CircleLauncherWidgetConfigure.class);
	            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	            intent.putExtra("de.beltano.circlelauncher.base.clVersion", clVersion);
	            startActivityForResult(intent, ACTIVITY_RESULT_CODE_CONFIGURATION);	
			}
        });
		
		imageView.setConfigData(configData);

		display = getWindowManager().getDefaultDisplay();
		
		// The current orientation is passed with the configured style so the view can lay out for
		// portrait or landscape.
		imageView.setStyle(getResources().getConfiguration().orientation, configData.style);
		
		// These are the bounds supplied by whatever started the activity. They may be null, which
		// the branches below handle.
		currentSource = getIntent().getSourceBounds();
		
		// With forceCenter, a rectangle the size of the source is centered on the display. Without
		// a source, a rectangle a quarter of the display's width and height is centered instead.
		// For a 1080×1920 display, the offsets are 135 and 240, giving Rect(405, 720, 675, 1200).
		if (configData.forceCenter) {
			int widthOffset = display.getWidth() / 8;
			int heightOffset = display.getHeight() / 8;
			if (currentSource != null) {
				widthOffset = currentSource.width() / 2;
				heightOffset = currentSource.height() / 2;
			}
			currentSource = new Rect(
				display.getWidth() / 2 - widthOffset, 
				display.getHeight() / 2 - heightOffset,
				display.getWidth() / 2 + widthOffset,
				display.getHeight() / 2 + heightOffset);
			imageView.setLayoutParameter(currentSource, true);
		} 
		else {
			if (currentSource != null) {
				imageView.setLayoutParameter(currentSource, false);
			} else {
				// Same centered quarter-size fallback as above, used when the caller gave no
				// source bounds. It is passed with false because centering was not forced.
				int widthOffset = display.getWidth() / 8;
				int heightOffset = display.getHeight() / 8;
				currentSource = new Rect(
					display.getWidth() / 2 - widthOffset, 
					display.getHeight() / 2 - heightOffset,
					display.getWidth() / 2 + widthOffset,
					display.getHeight() / 2 + heightOffset);
				imageView.setLayoutParameter(currentSource, false);
			}
		}
		
	
	    // configData.type selects the item source. Any other value leaves the view without items
	    // set here.
	    if (configData.type == Constants.TYPE_APPS) {
			updateAppsOnView();
	    } else if (configData.type == Constants.TYPE_CONTACTS) {
	    	updateContactsOnView();
	    } else if (configData.type == Constants.TYPE_RECENT_APPS) {
	    	updateRecentAppsOnView();
	    }

	    // The hint checks the configured item string rather than the list just built. A
	    // configuration with an empty string therefore shows the hint for recent apps too.
	    if (configData.items == null || configData.items.length() == 0) {
	    	if (configData.style == Constants.STYLE_CIRCLE || configData.style == Constants.STYLE_DOUBLE_CIRCLE) {
	            Toast.makeText(this, R.string.toast_configuration_circle_hint, Toast.LENGTH_SHORT).show();
            }
	        else {
	            Toast.makeText(this, R.string.toast_configuration_linear_hint, Toast.LENGTH_SHORT).show();
	        }
	    }

		// The long-click listener only acts when the last touch point lies in the view's
		// configuration area. Clearing startSecondActivity keeps the following ACTION_UP from
		// launching the item under the finger.
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			    if (imageView.checkInsideConfiguration(lastEventPosition.x, lastEventPosition.y)) {
	                startSecondActivity = false;
	                Intent intent = new Intent(CircleLauncherActivity.this, CircleLauncherWidgetConfigure.class);
	                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	                intent.putExtra("de.beltano.circlelauncher.base.clVersion", clVersion);
	                startActivityForResult(intent, ACTIVITY_RESULT_CODE_CONFIGURATION);	
			    }
				return false;
			}
			
		});

		// The touch listener always returns false, so the view's own handling, including
		// long-click detection, still sees every event.
		imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
            	int action = event.getAction();
                if (! isClosing) {
	                switch (action) {
					// A down event inside the view records the time and position and passes the
					// point to recalculateItemIcons. A down event outside the view closes the
					// overlay at once.
					case (MotionEvent.ACTION_DOWN) :
		            	lastEventPosition = new Point((int)event.getX(), (int)event.getY());
		            	lastEventDownTime = System.currentTimeMillis();
						if (imageView.checkInside(event.getX(), event.getY())) {
		                    imageView.recalculateItemIcons(event.getX(), event.getY());
						} 
						else {
							doClosingAnimation(null, null);
						}
						break;
					case (MotionEvent.ACTION_MOVE) :
		            	lastEventPosition = new Point((int)event.getX(), (int)event.getY());
		                imageView.recalculateItemIcons(event.getX(), event.getY());
						break;
					// A press counts as long when it lasts longer than the system long-press
					// timeout. For example, a down at t=1000 ms and an up at t=1700 ms exceeds a
					// 500 ms timeout. A short tap in the configuration area closes the overlay,
					// because long presses there are handled by the long-click listener.
					case (MotionEvent.ACTION_UP) :
						if (imageView.checkInside(event.getX(), event.getY())) {
							boolean longPress = false;
			            	if (System.currentTimeMillis() - lastEventDownTime > ViewConfiguration.getLongPressTimeout()) {
			            		longPress = true;
			            	}
							if (!longPress && imageView.checkInsideConfiguration(lastEventPosition.x, lastEventPosition.y)) {								
								doClosingAnimation(null, null);
							}
							else {
	                            ItemDetail selectedItem = imageView.getSelectedItem(event.getX(), event.getY());
	                            // No item under the finger, or a pending configuration screen,
	                            // leads to the final else branch, which finishes the activity.
	                            if (selectedItem != null && startSecondActivity) {
            	                	if (configData.type == Constants.TYPE_APPS || configData.type == Constants.TYPE_RECENT_APPS) {

	                    				// An app item whose zoom is at most 1.0 is not launched:
	                    				// the icons are reset and the overlay stays open for
	                    				// another try.
	                    				if (selectedItem.getItemZoom() <= 1.0) {
	                    					imageView.resetItemIcons();
	                    				} 
	                    				else {
	                    					try {
	    			                            if (selectedItem.getActivityIntent() != null) {
	                						        Intent newAppIntent = selectedItem.getActivityIntent();
	                						        // The app is launched from the closing animation's
	                						        // end callback, so the overlay animates out first
	                						        // and the selecting sound plays at the start.
	                						        doClosingAnimation(newAppIntent, configData.selectingSoundUri);
	    										}
	    			                            else {
	                						        Toast.makeText(CircleLauncherActivity.this, R.string.toast_app_not_found, Toast.LENGTH_SHORT).show();
	                						    	if (! isFinishing()) {
	                						    		finish();
	                						    	}
	    			                            }
	    									} 
	                    					catch (Exception e) {
	                                            // The localized message is a MessageFormat pattern.
	                                            // Its {0} argument is filled with the package name
	                                            // followed by a space.
	                                            Object[] args = new Object[1];
	                                            args[0] = selectedItem.getActivityIntent().getComponent().getPackageName() + " ";
	                                            String message = MessageFormat.format(CircleLauncherActivity.this.getResources().getText(R.string.toast_app_not_found).toString(), args);
	                                            Toast.makeText(CircleLauncherActivity.this, message, Toast.LENGTH_SHORT).show();
	                                            if (! isFinishing()) {
	                                                finish();
	                                            }
	    									}
	                    				}
	                	            } 
            	                	else if (configData.type == Constants.TYPE_CONTACTS) {
	                    				// "contactapp" is the sentinel ID added by
	                    				// updateContactsOnView for the contacts-app shortcut. It
	                    				// opens the contacts list instead of a single contact.
	                    				if ("contactapp".equals(selectedItem.getItemId())) {
	                                        if (configData.selectingSoundUri != null) {
	                                            playSound(configData.selectingSoundUri);
	                                        }
	                    					Intent intent = new Intent(Intent.ACTION_VIEW, Contacts.CONTENT_URI);
	                        		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        		        startActivity(intent);
	                    		            if (! isFinishing()) {
	                    		                finish();
	                    		            }
	                    				} 
		                    		    else if (! longPress) {
	                    		    		// short click
		                    		    	if (configData.contactsShortClickBehavior == Constants.CONTACTS_SHORT_CLICK_DIRECT_DIAL) {
		                    		    		// call
			                    				try {
			                            		    // Queries all phone rows of the tapped contact. The
			                            		    // contact ID is bound as a selection argument, while
			                            		    // the MIME type constant is inlined. managedQuery
			                            		    // ties the cursor to the activity's lifecycle.
			                            		    Cursor phoneCursor = managedQuery(Data.CONTENT_URI, new String[] {Data._ID, Phone.NUMBER, Phone.IS_PRIMARY}, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'", new String[] {selectedItem.getItemId()}, null);
			                            		    String number = null;
			                            		    String firstNumber = null;
			                            		    int rows = 0;
			                        		        // number ends up with the last row flagged primary,
			                        		        // and firstNumber with the last non-primary row.
			                        		        // rows counts all rows and decides the branch below.
			                        		        while (phoneCursor.moveToNext()) {
			                        		        	if (phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(Phone.IS_PRIMARY)) > 0) {
			                                            	number = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.NUMBER));
			                        		        	}
			                        		        	else {
			                        		        		firstNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.NUMBER));
			                        		        	}
			                        		        	rows ++;
			                        		        }
			                        		        // The choice is: a primary number is called
			                        		        // directly; a single non-primary row is also called;
			                        		        // several rows without a primary show a toast and
			                        		        // open the contact; no rows fall back to the
			                        		        // quick-contact card.
			                        		        if (number != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                                            // Separators are stripped, then the number is
			                                            // URL-encoded for the tel: URI. For example, "+49
			                                            // (30) 123-45" becomes "+493012345", then
			                                            // "%2B493012345".
			                                            String eBNumber = reformatPhoneNumber(number);
			                	            	    		String encodedPhoneNumber = URLEncoder.encode(eBNumber, "UTF-8");							                	
			                                    		// ACTION_CALL dials straight away instead of opening
			                                    		// the dialer. Any failure, including a missing call
			                                    		// permission, lands in the empty catch and leaves
			                                    		// the overlay open.
			                                    		Intent intent = new Intent(Intent.ACTION_CALL);
			                	            	        	intent.setData(Uri.parse("tel:" + encodedPhoneNumber));
			                                    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                                    		startActivity(intent); 
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
			                        		        } 
			                        		        else if (rows == 1 && firstNumber != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                                            String eBNumber = reformatPhoneNumber(firstNumber);
			                	            	    		String encodedPhoneNumber = URLEncoder.encode(eBNumber, "UTF-8");							                	
			                                    		Intent intent = new Intent(Intent.ACTION_CALL);
			                	            	        	intent.setData(Uri.parse("tel:" + encodedPhoneNumber));
			                                    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                                    		startActivity(intent); 
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
			                        		        }
			                        		        else if (rows > 1) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                	                        Toast.makeText(CircleLauncherActivity.this, R.string.toast_default_phone_number_not_found, Toast.LENGTH_LONG).show();
			                	                        Intent intent = new Intent(Intent.ACTION_VIEW);
			                	                        intent.setData(Uri.withAppendedPath(Contacts.CONTENT_URI, selectedItem.getItemId()));
			                	                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                	                        startActivity(intent);
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
			                        		        }
			                        		        else if (rows == 0) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                        		        	showQuickInfo(selectedItem);
			                        		        }										
			                    				} catch (Exception e) {}
		                    		    	}
		                    		    	else if (configData.contactsShortClickBehavior == Constants.CONTACTS_SHORT_CLICK_QUICKINFO) {
		                    		    		// quick info
                                                if (configData.selectingSoundUri != null) {
                                                    playSound(configData.selectingSoundUri);
                                                }
			                        		    showQuickInfo(selectedItem);
		                    		    	}
		                    		    	else if (configData.contactsShortClickBehavior == Constants.CONTACTS_SHORT_CLICK_EMAIL) {
		                    		    		// send mail
		                    		    		Cursor emailCursor = null;
			                    				try {
			                            		    // Email addresses are selected with the same rule as
			                            		    // phone numbers. Here, though, several addresses
			                            		    // without a primary fall into the final else branch
			                            		    // and show the quick-contact card instead of opening
			                            		    // the contact.
			                            		    emailCursor = getContentResolver().query(Email.CONTENT_URI, new String[] {Data._ID, Email.DATA, Email.IS_PRIMARY}, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'", new String[] {selectedItem.getItemId()}, null);
			                            		    String email = null;
			                            		    String firstMail = null;
			                            		    int rows = 0;
			                        		        while (emailCursor.moveToNext()) {
			                        		        	if (emailCursor.getInt(emailCursor.getColumnIndexOrThrow(Email.IS_PRIMARY)) > 0) {
			                                            	email = emailCursor.getString(emailCursor.getColumnIndexOrThrow(Email.DATA));
			                        		        	}
			                        		        	else {
			                        		        		firstMail = emailCursor.getString(emailCursor.getColumnIndexOrThrow(Email.DATA));
			                        		        	}
			                        		        	rows ++;
			                        		        }
			                        		        if (email != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
				                            			// ACTION_SEND with a text/plain type and the address
				                            			// in EXTRA_EMAIL lets the user pick a mail app with
				                            			// the recipient filled in.
				                            			Intent intent = new Intent(Intent.ACTION_SEND);
				                            			intent.setType("text/plain");
				                            			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});     
				                            			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                            			startActivity(intent);  
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
                        		        			} 
			                        		        else if (rows == 1 && firstMail != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
				                            			Intent intent = new Intent(Intent.ACTION_SEND);
				                            			intent.setType("text/plain");
				                            			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {firstMail});     
				                            			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                            			startActivity(intent);  
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
		                        		        	}
			                        		        else {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                        		        	showQuickInfo(selectedItem);
			                        		        }
			                    				} catch (Exception e) {
			                    				}
			                    				finally {
			                    					if (emailCursor != null) {
			                    						emailCursor.close();
			                    					}
			                    				}
		                    		    	}
		                    		    	else if (configData.contactsShortClickBehavior == Constants.CONTACTS_SHORT_CLICK_SMS) {
		                    		    		// send sms
		                    		    		Cursor smsCursor = null;
			                    				try {
			                            		    // The SMS branch repeats the phone query and the
			                            		    // same primary, single, several or none decision as
			                            		    // the call branch.
			                            		    smsCursor = getContentResolver().query(Data.CONTENT_URI, new String[] {Data._ID, Phone.NUMBER, Phone.IS_PRIMARY}, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE +"='" + Phone.CONTENT_ITEM_TYPE + "'", new String[] {selectedItem.getItemId()}, null);
			                            		    String number = null;
			                            		    String firstNumber = null;
			                            		    int rows = 0;
	                                                while (smsCursor.moveToNext()) {
			                        		        	if ( smsCursor.getInt(smsCursor.getColumnIndexOrThrow(Phone.IS_PRIMARY)) > 0) {
			                                            	number = smsCursor.getString(smsCursor.getColumnIndexOrThrow(Phone.NUMBER));
			                        		        	}
			                        		        	else {
			                        		        		firstNumber = smsCursor.getString(smsCursor.getColumnIndexOrThrow(Phone.NUMBER));
			                        		        	}
			                        		        	rows ++;
			                        		        }
			                        		        
			                        		        if (number != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // Unlike the call branch, the number is not
                                                        // reformatted here. Uri.fromParts encodes it as the
                                                        // scheme-specific part of an sms: URI.
                                                        intent.setData(Uri.fromParts("sms", number, null));
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
	                        		        		} 
			                        		        else if (rows == 1 && firstNumber != null) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.fromParts("sms", firstNumber, null));
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
			                        		        }
			                        		        else if (rows > 1) {
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                        		        	Toast.makeText(CircleLauncherActivity.this, R.string.toast_default_phone_number_not_found, Toast.LENGTH_LONG).show();
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.withAppendedPath(Contacts.CONTENT_URI, selectedItem.getItemId()));
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
			                                            if (! isFinishing()) {
			                                                finish();
			                                            }
			                        		        }
			                        		        else if (rows == 0){
			                                            if (configData.selectingSoundUri != null) {
			                                                playSound(configData.selectingSoundUri);
			                                            }
			                        		        	showQuickInfo(selectedItem);
			                        		        }
			                    				} catch (Exception e) {
			                    				}
			                    				finally {
			                    					if (smsCursor != null) {
			                    						smsCursor.close();
			                    					}
			                    				}
		                    		    	}
	                    				} 
		                    		    else {
		                    		    	// long click
                                            if (configData.selectingSoundUri != null) {
                                                playSound(configData.selectingSoundUri);
                                            }
		                    		    	showQuickInfo(selectedItem);
		                    		    }
                	            	}
		                            else if (! isFinishing()) {
			                            finish();
		                            }
		                        }
	                    	}
						}
							else {
								// Lifting the finger outside the view only resets the icons.
								// Closing happens on a down event outside the view, not on an up
								// event.
								imageView.resetItemIcons();
							}
							// Clears the down time so the next gesture measures its own press
							// length.
							lastEventDownTime = -1;
	                    	break;
	                    	
					default :
						break;
                    }
                }
	            return false;
            }

			// Builds a lookup URI from the item's lookup key and contact ID. It anchors the card
			// on the icon bounds moved down by the toolbar height. The card is started for result,
			// so onActivityResult finishes the overlay when it closes. If building or starting the
			// card throws, the contact opens in a new task and the overlay finishes.
			private void showQuickInfo(ItemDetail selectedItem) {
				try {
					imageView.resetItemIcons();
					
					Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, selectedItem.getContactLookupKey());
					lookupUri = Uri.withAppendedPath(lookupUri, selectedItem.getItemId());

					Rect targetRect = new Rect(selectedItem.getItemIcon().getBounds());
					targetRect.top = targetRect.top + imageView.getToolbarHeight();
					targetRect.bottom = targetRect.bottom + imageView.getToolbarHeight();
					
					Intent contactIntent = new Intent(ACTION_QUICK_CONTACT);
					contactIntent.setData(lookupUri);
					contactIntent.putExtra(EXTRA_TARGET_RECT, targetRect);
					contactIntent.setSourceBounds(targetRect);
					contactIntent.putExtra(EXTRA_MODE, ContactsContract.QuickContact.MODE_SMALL);
		            startActivityForResult(contactIntent, ACTIVITY_RESULT_CODE_QUICK_CONTACT);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.withAppendedPath(Contacts.CONTENT_URI, selectedItem.getItemId()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
		            if (! isFinishing()) {
		                finish();
		            }
				}
			}
        });	
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		doOpeningAnimation();
		
		if (configData.useParallaxFx) {
			sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
			isGeomagneticCalibrated = false;
			geomagneticPrefill = 0;
		}
	}


	/**
	 * Builds one enter animation from configData.openingAnimation. Scale and rotate animations
	 * pivot on the source center shifted up by the toolbar height, and slides start a full display
	 * width or height off-screen. When the animation ends, or when the value matches no case, the
	 * menu button is scheduled to appear.
	 */
	private void doOpeningAnimation() {
        if (imageView == null || currentSource == null || display == null) {
            return;
        }
        
        Animation animation = null; 

        switch (configData.openingAnimation) {
			case Constants.ANIMATION_ACCELERATE_IN:
				// Grows the view from zero size at the anchor point. fillBefore keeps it at zero
				// size until the first frame.
				animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new AccelerateInterpolator(2));
				break;
			case Constants.ANIMATION_DECELERATE_IN:
				animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new DecelerateInterpolator(2));
				break;
			case Constants.ANIMATION_BOUNCE_IN:
				animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_OVERSHOOT_IN:
				animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new OvershootInterpolator());
				break;
			// Starts a full display height above the screen. An overshoot tension of 0.8 lets it
			// pass its final position slightly before settling.
			case Constants.ANIMATION_SLIDE_IN_TOP:								
				animation = new TranslateAnimation(0, 0, -display.getHeight(), 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_IN_BOTTOM:								
				animation = new TranslateAnimation(0, 0, display.getHeight(), 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_IN_LEFT:								
				animation = new TranslateAnimation(-display.getWidth(), 0, 0, 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_IN_RIGHT:								
				animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_BOUNCE_IN_TOP:								
				animation = new TranslateAnimation(0, 0, -display.getHeight(), 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_BOUNCE_IN_BOTTOM:								
				animation = new TranslateAnimation(0, 0, display.getHeight(), 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_BOUNCE_IN_LEFT:								
				animation = new TranslateAnimation(-display.getWidth(), 0, 0, 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new BounceInterpolator());								
				break;
			case Constants.ANIMATION_BOUNCE_IN_RIGHT:								
				animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
				animation.setDuration(configData.openingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			// The no-animation case is a zero-duration translate rather than null, so the end
			// listener still runs and the menu button still appears.
			case Constants.ANIMATION_NO_ANIMATION:								
				animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
				animation.setDuration(0);
				animation.setFillBefore(true);
				break;
			case Constants.ANIMATION_ROLL_IN_TOP:
				{
					// A roll combines a slide with a rotation from -1500 degrees, about 4.2 turns,
					// down to 0 around the anchor point. AnimationSet(true) makes both share one
					// interpolator.
					Animation slideDownAnimation = new TranslateAnimation(0, 0, -display.getHeight(), 0);
					slideDownAnimation.setDuration(configData.openingAnimationSpeed);
					slideDownAnimation.setFillBefore(true);
					Animation turnLeftAnimation = new RotateAnimation(-1500, 0, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnLeftAnimation.setDuration(configData.openingAnimationSpeed);
					turnLeftAnimation.setFillBefore(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnLeftAnimation);
					((AnimationSet)animation).addAnimation(slideDownAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_IN_BOTTOM:
				{
					Animation slideDownAnimation = new TranslateAnimation(0, 0, display.getHeight(), 0);
					slideDownAnimation.setDuration(configData.openingAnimationSpeed);
					slideDownAnimation.setFillBefore(true);
					Animation turnRightAnimation = new RotateAnimation(1500, 0, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.openingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideDownAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_IN_LEFT:
				{
					Animation slideDownAnimation = new TranslateAnimation(-display.getWidth(), 0, 0, 0);
					slideDownAnimation.setDuration(configData.openingAnimationSpeed);
					slideDownAnimation.setFillBefore(true);
					Animation turnLeftAnimation = new RotateAnimation(-1500, 0, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnLeftAnimation.setDuration(configData.openingAnimationSpeed);
					turnLeftAnimation.setFillBefore(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnLeftAnimation);
					((AnimationSet)animation).addAnimation(slideDownAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_IN_RIGHT:
				{
					Animation slideDownAnimation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
					slideDownAnimation.setDuration(configData.openingAnimationSpeed);
					slideDownAnimation.setFillBefore(true);
					Animation turnRightAnimation = new RotateAnimation(1500, 0, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.openingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideDownAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_IN_CENTER:
				{
					// The center roll pairs the zero-to-full scale with the same -1500 degree
					// spin, both pivoting on the anchor point.
					Animation scaleSlideUpAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					scaleSlideUpAnimation.setDuration(configData.openingAnimationSpeed);
					scaleSlideUpAnimation.setFillBefore(true);
					Animation turnLeftAnimation = new RotateAnimation(-1500, 0, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnLeftAnimation.setDuration(configData.openingAnimationSpeed);
					turnLeftAnimation.setFillBefore(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnLeftAnimation);
					((AnimationSet)animation).addAnimation(scaleSlideUpAnimation);
				}
				break;
        }
        
        // The end callback brings in the menu button only after the overlay has finished entering.
        if (animation != null) {
    		imageView.startAnimation(animation);
    		animation.setAnimationListener(new AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				animateMenuButtonOverlayIn();
    			}
    		});
        }
        else {
        	animateMenuButtonOverlayIn();
        }
	}

	/**
	 * After a fixed 5000 ms delay, shows the menu button and slides it in from the right edge over
	 * 500 ms. The Handler is created on the calling thread, which is the UI thread for both
	 * callers.
	 */
	private void animateMenuButtonOverlayIn() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuButtonOverlayImageView.setVisibility(ImageView.VISIBLE);
				Animation animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
				animation.setDuration(500);
				animation.setFillBefore(true);
				animation.setInterpolator(new DecelerateInterpolator(2));
				menuButtonOverlayImageView.startAnimation(animation);
			}
		}, 5000);
	}

	/**
	 * Plays the sound, hides the menu button, then animates the overlay out and starts
	 * newAppIntent, if any, before finishing. If a close is already running or the view state is
	 * missing, it launches and finishes at once. Every path ends in finish().
	 */
	private void doClosingAnimation(Intent newAppIntent, String soundUri) {
        if (soundUri != null) {
            playSound(soundUri);
        }

        menuButtonOverlayImageView.setVisibility(ImageView.GONE);
        
        // While isClosing is true, for example when Back is pressed during the closing animation,
        // this shortcut finishes without waiting for the running animation.
        if (isClosing || imageView == null || currentSource == null || display == null) {
        	if (newAppIntent != null) {
    	        startActivity(newAppIntent);
        	}
 		    if (! isFinishing()) {
			    finish();
		    }
        	return;
        }
        
        Animation animation = null; 

        switch (configData.closingAnimation) {
			// The closing animations mirror the opening ones. fillAfter, with fill enabled, keeps
			// the view at its end state, shrunk or off-screen, until the activity is gone.
			case Constants.ANIMATION_ACCELERATE_OUT:
				animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new AccelerateInterpolator(2));
				break;
			case Constants.ANIMATION_DECELERATE_OUT:
				animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new DecelerateInterpolator(2));
				break;
			case Constants.ANIMATION_BOUNCE_OUT:
				animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_OVERSHOOT_OUT:
				animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new OvershootInterpolator());
				break;
			case Constants.ANIMATION_SLIDE_OUT_TOP:								
				animation = new TranslateAnimation(0, 0, 0, -display.getHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_OUT_BOTTOM:								
				animation = new TranslateAnimation(0, 0, 0, display.getHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_OUT_LEFT:								
				animation = new TranslateAnimation(0, -display.getWidth(), 0, 0);
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_SLIDE_OUT_RIGHT:								
				animation = new TranslateAnimation(0, display.getWidth(), 0, 0);
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new OvershootInterpolator(0.8f));
				break;
			case Constants.ANIMATION_BOUNCE_OUT_TOP:								
				animation = new TranslateAnimation(0, 0, 0, -display.getHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_BOUNCE_OUT_BOTTOM:								
				animation = new TranslateAnimation(0, 0, 0, display.getHeight());
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			case Constants.ANIMATION_BOUNCE_OUT_LEFT:								
				animation = new TranslateAnimation(0, -display.getWidth(), 0, 0);
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new BounceInterpolator());								
				break;
			case Constants.ANIMATION_BOUNCE_OUT_RIGHT:								
				animation = new TranslateAnimation(0, display.getWidth(), 0, 0);
				animation.setDuration(configData.closingAnimationSpeed);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setInterpolator(new BounceInterpolator());
				break;
			// A zero-duration translate ending at x=0 completes at once. The end listener then
			// launches and finishes with the overlay still in place.
			case Constants.ANIMATION_NO_ANIMATION:								
				animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
				animation.setDuration(0);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				break;
			case Constants.ANIMATION_ROLL_OUT_TOP:
				{
					Animation slideUpAnimation = new TranslateAnimation(0, 0, 0, -display.getHeight());
					slideUpAnimation.setDuration(configData.closingAnimationSpeed);
					slideUpAnimation.setFillBefore(true);
					slideUpAnimation.setFillAfter(true);
					slideUpAnimation.setFillEnabled(true);
					// Rotates from 0 to -1500 degrees while sliding up. Every closing roll spins
					// around the same anchor point as the opening ones.
					Animation turnRightAnimation = new RotateAnimation(0, -1500, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.closingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					turnRightAnimation.setFillAfter(true);
					turnRightAnimation.setFillEnabled(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideUpAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_OUT_BOTTOM:
				{
					Animation slideDownAnimation = new TranslateAnimation(0, 0, 0, display.getHeight());
					slideDownAnimation.setDuration(configData.closingAnimationSpeed);
					slideDownAnimation.setFillBefore(true);
					slideDownAnimation.setFillAfter(true);
					slideDownAnimation.setFillEnabled(true);
					Animation turnRightAnimation = new RotateAnimation(0, 1500, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.closingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					turnRightAnimation.setFillAfter(true);
					turnRightAnimation.setFillEnabled(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideDownAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_OUT_LEFT:
				{
					Animation slideLeftAnimation = new TranslateAnimation(0, -display.getWidth(), 0, 0);
					slideLeftAnimation.setDuration(configData.closingAnimationSpeed);
					slideLeftAnimation.setFillBefore(true);
					slideLeftAnimation.setFillAfter(true);
					slideLeftAnimation.setFillEnabled(true);
					Animation turnRightAnimation = new RotateAnimation(0, -1500, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.closingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					turnRightAnimation.setFillAfter(true);
					turnRightAnimation.setFillEnabled(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideLeftAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_OUT_RIGHT:
				{
					Animation slideRightAnimation = new TranslateAnimation(0, display.getWidth(), 0, 0);
					slideRightAnimation.setDuration(configData.closingAnimationSpeed);
					slideRightAnimation.setFillBefore(true);
					slideRightAnimation.setFillAfter(true);
					slideRightAnimation.setFillEnabled(true);
					Animation turnRightAnimation = new RotateAnimation(0, 1500, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnRightAnimation.setDuration(configData.closingAnimationSpeed);
					turnRightAnimation.setFillBefore(true);
					turnRightAnimation.setFillAfter(true);
					turnRightAnimation.setFillEnabled(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnRightAnimation);
					((AnimationSet)animation).addAnimation(slideRightAnimation);
				}
				break;
			case Constants.ANIMATION_ROLL_OUT_CENTER:
				{
					// The center roll-out shrinks to zero at the anchor point while spinning to
					// -1500 degrees.
					Animation scaleSlideDownAnimation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					scaleSlideDownAnimation.setDuration(configData.closingAnimationSpeed);
					scaleSlideDownAnimation.setFillBefore(true);
					scaleSlideDownAnimation.setFillAfter(true);
					scaleSlideDownAnimation.setFillEnabled(true);
					Animation turnLeftAnimation = new RotateAnimation(0, -1500, currentSource.exactCenterX(), currentSource.exactCenterY() - imageView.getToolbarHeight());
					turnLeftAnimation.setDuration(configData.closingAnimationSpeed);
					turnLeftAnimation.setFillBefore(true);
					turnLeftAnimation.setFillAfter(true);
					turnLeftAnimation.setFillEnabled(true);
					animation = new AnimationSet(true);
					((AnimationSet)animation).addAnimation(turnLeftAnimation);
					((AnimationSet)animation).addAnimation(scaleSlideDownAnimation);
				}
				break;
        }
        
        if (animation != null) {
    		// The listener is attached before the animation starts. On end, it clears isClosing,
    		// starts the target activity, turns a launch failure into a toast with the package
    		// name, and finishes.
    		animation.setAnimationListener(new AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				isClosing = false;
                	if (newAppIntent != null) {
            	        try {
    						startActivity(newAppIntent);
    					} catch (Exception e) {
	                        Object[] args = new Object[1];
	                        args[0] = newAppIntent.getComponent().getPackageName() + " ";
	                        String message = MessageFormat.format(CircleLauncherActivity.this.getResources().getText(R.string.toast_app_not_found).toString(), args);
	                        Toast.makeText(CircleLauncherActivity.this, message, Toast.LENGTH_SHORT).show();
	                        if (! isFinishing()) {
	                            finish();
	                        }
						}
                	}
				    if (! isFinishing()) {
					    finish();
				    }
    			}
    		});
            // Set before the animation starts so the touch listener ignores input for the whole
            // closing phase.
            isClosing = true;
        	imageView.startAnimation(animation);
        }
        else {
        	// A closing value that matches no case skips animation and launches and finishes
        	// directly.
        	if (newAppIntent != null) {
    	        startActivity(newAppIntent);
        	}
		    if (! isFinishing()) {
			    finish();
		    }
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        // Unregistering this listener from all sensors pairs with the registration in onResume, so
        // readings stop while paused.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean keyUsed = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
            startSecondActivity = false;
            Intent intent = new Intent(CircleLauncherActivity.this, CircleLauncherWidgetConfigure.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            intent.putExtra("de.beltano.circlelauncher.base.clVersion", clVersion);
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_CONFIGURATION);	
			keyUsed = true;
		}
	    else if (keyCode == KeyEvent.KEYCODE_BACK) {
			doClosingAnimation(null, null);
            keyUsed = true;
        }
		return keyUsed;		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes end by finishing the overlay. After configuration, the style and
		// items are rebuilt from the configData loaded in onCreate, which is not re-read here, and
		// then the overlay closes.
		switch (requestCode) {
			case ACTIVITY_RESULT_CODE_CONFIGURATION :
			    imageView.setStyle(getResources().getConfiguration().orientation, configData.style);
                if (configData.type == Constants.TYPE_APPS) {
                    updateAppsOnView();
                } else if (configData.type == Constants.TYPE_CONTACTS) {
                	updateContactsOnView();
                }
	            if (! isFinishing()) {
	                finish();
	            }
		    	break;
		
			case ACTIVITY_RESULT_CODE_QUICK_CONTACT :
	            if (! isFinishing()) {
	                finish();
	            }
				break;

			default :
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (! isFinishing()) {
            finish();
        }
	}

	
	/**
	 * Sorts ascending by item position. Subtraction gives the correct sign while both positions
	 * are non-negative. For example, 3 - 7 = -4 puts position 3 first, and MAX_VALUE entries
	 * without an order go last. A null on either side compares as equal.
	 */
	class ItemDetailByItemPositionComparator implements Comparator<ItemDetail> {
		public int compare(ItemDetail itemDetail1, ItemDetail itemDetail2) {
			if (itemDetail1 != null && itemDetail2 != null) {
				return itemDetail1.getItemPosition() - itemDetail2.getItemPosition();
			}
			return 0;
		}
	}

	/**
	 * The reverse order: higher positions come first, so items without an order (MAX_VALUE) lead
	 * the list.
	 */
	class ItemDetailByItemPositionInverseComparator implements Comparator<ItemDetail> {
		public int compare(ItemDetail itemDetail1, ItemDetail itemDetail2) {
			if (itemDetail1 != null && itemDetail2 != null) {
				return itemDetail2.getItemPosition() - itemDetail1.getItemPosition();
			}
			return 0;
		}
	}

	
    /**
     * configData.items holds colon-separated "package#class" entries, and itemOrder holds
     * colon-separated positions with the same index. For example, items "a#a.Main:b#b.Start" with
     * itemOrder "1:0" shows b first. Entries without exactly one '#', or with no cached AppInfo,
     * are dropped. A missing or non-numeric position becomes MAX_VALUE.
     */
    private void updateAppsOnView() {
        System.currentTimeMillis();
        ArrayList<ItemDetail> itemDetailList = null;
        if (configData.items != null && configData.items.length() > 0) {    	     
            itemDetailList = new ArrayList<>();
            String[] items = configData.items.split(":");
            String[] itemOrders = configData.itemOrder.split(":");
            for (int i = 0; i < items.length; i++) {
                try {
            		String[] itemParts = items[i].split("#");
            		if (itemParts.length == 2) {
                		ComponentName componentName = new ComponentName(itemParts[0], itemParts[1]);
                		ItemDetail itemDetail = new ItemDetail();
                		if (itemOrders.length <= i) {
                			itemDetail.setItemPosition(Integer.MAX_VALUE);
                		}
                		else {
	                		try {
	                			itemDetail.setItemPosition(Integer.parseInt(itemOrders[i]));
							} catch (Exception e) {
								itemDetail.setItemPosition(Integer.MAX_VALUE);
							}
                		}
            			// The full "package#class" entry is the cache key. A null result means the
            			// app is not cached, and the entry is skipped.
            			AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, items[i]);
            			if (appInfo != null) {
        		    		itemDetail.setItemLabel(appInfo.getAppLabel());
                			itemDetail.setItemIcon(appInfo.getAppIcon());
                			// An ADW theme takes precedence over a GO theme. A theme failure is
                			// only printed, and the cached icon stays.
                			if (configData.adwTheme != null) {
                				try {
                					itemDetail.setItemIcon(loadIconFromAdwTheme(getPackageManager(), configData.adwTheme, itemParts[1], itemDetail.getItemIcon()));
    						    } catch (Exception e) {
									e.printStackTrace();
								}
                			} 
                			else if (configData.goTheme != null) {
                				try {
                					itemDetail.setItemIcon(loadIconFromGoTheme(getPackageManager(), configData.goTheme, itemParts[0], itemParts[1], itemDetail.getItemIcon()));
    						    } catch (Exception e) {
									e.printStackTrace();
								}
                			}
                			itemDetail.setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK);
                			itemDetailList.add(itemDetail);
            			}
            		}
                } catch (Exception e) {
					e.printStackTrace();
				}
            }
            
            // Collections.sort is stable, so items with equal positions keep their configured
            // order.
            if (configData.inverseSortOrder) {
            	 Collections.sort(itemDetailList, new ItemDetailByItemPositionInverseComparator());
            } else {
            	 Collections.sort(itemDetailList, new ItemDetailByItemPositionComparator());
            }
        } 
 		else {
			itemDetailList = new ArrayList<>();
		}
 
 		imageView.setItems(itemDetailList);
 		imageView.resetItemIcons();
    }
    
    /**
     * Items are colon-separated contact lookup keys, and the contacts-app sentinel is appended
     * when enabled. Each key is resolved to the current contact, given a cached or freshly masked
     * photo or a default icon, and placed by its itemOrder position. Contacts that cannot be
     * resolved or read are skipped.
     */
    private void updateContactsOnView() {
        System.currentTimeMillis();
        ArrayList<ItemDetail> itemDetailList = null;
            String contacts = configData.items;
            if (configData.showContactsApp) {
                contacts = contacts + ":contactapp";
            }
	        if (contacts != null && contacts.length() > 0) {    	     
	            itemDetailList = new ArrayList<>();
	            String[] items = contacts.split(":");
	            String[] itemOrders = configData.itemOrder.split(":");
	            Paint paint = new Paint();
	            for (int i = 0; i < items.length; i++) {
	            	// Blank entries are skipped. They arise, for example, when an empty list gets
	            	// the sentinel appended: ":contactapp" splits into "" and "contactapp".
	            	// Skipped entries still use their index in itemOrders.
	            	if (items[i].trim().length() > 0) {
	            		Cursor contactCursor = null;
	            		try {
	            			if ("contactapp".equals(items[i])) {
	        					ItemDetail itemDetail = new ItemDetail();
	        					itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_launcher_contacts));
	        					itemDetail.setDefaultIcon(false);
	        					// The sentinel always has position MAX_VALUE, so it comes last in
	        					// normal order and first in inverse order.
	        					itemDetail.setItemPosition(Integer.MAX_VALUE);
	        					itemDetail.setContactLookupKey("contactapp");
	        					itemDetail.setItemLabel(getText(R.string.label_contact_app));
	        					itemDetail.setItemId("contactapp");
	        					itemDetailList.add(itemDetail);
	            			}
	            			else {	            			
	                			Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, items[i]);
	                			// lookupContact resolves a stored lookup key to the contact's
	                			// current URI, even after its row ID has changed. A null result
	                			// means the contact is gone, and it is skipped.
	                			lookupUri = ContactsContract.Contacts.lookupContact(getContentResolver(), lookupUri);
	                			if (lookupUri != null) {
				                	String[] projection = new String[] {
	                				ContactsContract.Contacts._ID, 
	                				ContactsContract.Contacts.DISPLAY_NAME, 
	                				ContactsContract.Contacts.LOOKUP_KEY, 
	                				ContactsContract.Contacts.PHOTO_ID,
	                				ContactsContract.Contacts.HAS_PHONE_NUMBER 
	                	        	};
	                	            contactCursor = getContentResolver().query(lookupUri, projection, null, null, null);
	                	            if (contactCursor != null && contactCursor.moveToFirst()) {
            	    	                String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
            	    	                String contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            	    	                String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            	                		ItemDetail itemDetail = new ItemDetail();
            	                		if (itemOrders.length <= i) {
            	                			itemDetail.setItemPosition(Integer.MAX_VALUE);
            	                		}
            	                		else {
	            	                		try {
	            	                			itemDetail.setItemPosition(Integer.parseInt(itemOrders[i]));
	            							} catch (Exception e) {
	            								itemDetail.setItemPosition(Integer.MAX_VALUE);
	            							}
            	                		}
									try {
									// Icons are cached by lookup key, so a later rebuild reuses
									// the framed bitmap without decoding or masking again.
									ContactInfo contactInfo = CircleLauncherCache.getContactInfo(items[i]);
									if (contactInfo != null) {
										itemDetail.setItemIcon(contactInfo.getContactIcon());
										itemDetail.setDefaultIcon(contactInfo.isDefaultIcon());
									}
									else {
										Bitmap contactImage = loadContactPhoto(Long.parseLong(contactId));
										if (contactImage != null) {
					                		// The photo is copied into a fresh ARGB_8888 bitmap of
					                		// the same size, so the mask can be applied without
					                		// touching the decoded photo.
					                		Bitmap resultImage = Bitmap.createBitmap(contactImage.getWidth(), contactImage.getHeight(), Bitmap.Config.ARGB_8888);
					                		Canvas resultCanvas = new Canvas(resultImage);
	
					                		// The Paint is shared across the loop, so its transfer
					                		// mode must be cleared before each plain copy.
					                		// Otherwise the previous contact's DST_ATOP mode would
					                		// apply.
					                		paint.setXfermode(null);
					                		resultCanvas.drawBitmap(contactImage, new Rect(0,0,contactImage.getWidth(),contactImage.getHeight()), new Rect(0,0, resultImage.getWidth(), resultImage.getHeight()), paint);
					                		if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_ROUNDED || configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_CIRCLE) {
					                			if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_ROUNDED) {
						                			// DST_ATOP with the mask as source keeps the photo's
						                			// colors only where the mask is opaque. The mask's
						                			// alpha therefore cuts the photo into a rounded or
						                			// circular shape.
						                			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					                				Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.contact_mask_rounded);
						                			resultCanvas.drawBitmap(mask, new Rect(0,0,mask.getWidth(),mask.getHeight()), new Rect(0,0, resultImage.getWidth(), resultImage.getHeight()), paint);
					                			}
					                			else if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_CIRCLE) {
						                			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					                				Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.contact_mask_circle);
						                			resultCanvas.drawBitmap(mask, new Rect(0,0,mask.getWidth(),mask.getHeight()), new Rect(0,0, resultImage.getWidth(), resultImage.getHeight()), paint);
					                			}
					                		}
					                		itemDetail.setItemIcon(new BitmapDrawable(resultImage));
						        			itemDetail.setDefaultIcon(false);
						        			contactInfo = new ContactInfo();
						        			contactInfo.setContactLabel(contactName);
						        			contactInfo.setContactIcon(new BitmapDrawable(resultImage));
						        			contactInfo.setDefaultIcon(false);
						        			// Only real photos are cached. Contacts shown with a
						        			// default icon are looked up again on the next
						        			// rebuild, so a newly added photo appears.
						        			CircleLauncherCache.addContactInfo(items[i], contactInfo);
	            			        	}
	            			        	else {
				                        	// The default icon variant follows the configured
				                        	// frame, so placeholders match the shape of real
				                        	// photos.
				                        	if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_ROUNDED) {
			    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_rounded));
				                        	}
				                        	else if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_CIRCLE) {
			    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_circle));
				                        	}
				                            else {
			    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_none));
				                            }
				                        	// The default-icon flag tells the view that this icon
				                        	// is a placeholder rather than the contact's own
				                        	// photo.
				                        	itemDetail.setDefaultIcon(true);
	            			        	}
									}
									} catch (Exception e) {
										// fall back to the default contact icon
			                        	if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_ROUNDED) {
		    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_rounded));
			                        	}
			                        	else if (configData.contactImageFrame == Constants.CONTACT_IMAGE_FRAME_CIRCLE) {
		    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_circle));
			                        	}
			                            else {
		    	            				itemDetail.setItemIcon(getResources().getDrawable(R.drawable.icon_contact_none));
			                            }
			                        	itemDetail.setDefaultIcon(true);
									}
	            			        itemDetail.setContactLookupKey(lookupKey);
	            			        itemDetail.setItemLabel(contactName);
	            			        itemDetail.setItemId(contactId);
	            			        itemDetailList.add(itemDetail);
	            			    }
	                			}
	            			}
	                	} catch (Exception e) {
	                		// skip this contact
						}
	            		finally
	            		{
	            			if (contactCursor != null) {
	            				contactCursor.close();
	            			}
	            		}
	            	}
	            } 
	            
	            if (configData.inverseSortOrder) {
	            	 Collections.sort(itemDetailList, new ItemDetailByItemPositionInverseComparator());
	            } else {
	            	 Collections.sort(itemDetailList, new ItemDetailByItemPositionComparator());
	            }
	        }
	 		else {
				itemDetailList = new ArrayList<>();
			}
	 
	 		imageView.setItems(itemDetailList);
	 		imageView.resetItemIcons();
    }

	/**
	 * Returns null when the contact has no photo or the stream cannot be decoded. Errors while
	 * closing the stream are ignored because the bitmap has already been read.
	 */
	private Bitmap loadContactPhoto(long contactId) {
    	Bitmap photo = null;
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    ContentResolver cr = getContentResolver();
	    InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
	    if (photoDataStream != null) {
	        photo = BitmapFactory.decodeStream(photoDataStream);
	        try {
	            photoDataStream.close();
	        } catch (Exception e) {
	        }
	    }
		return photo;
	}

	/**
	 * Fills the view with the recently used apps from the activity manager's recent tasks, newest
	 * first, each with its icon and label from the cache as in updateAppsOnView.
	 */
	private void updateRecentAppsOnView() {
		ArrayList<ItemDetail> itemDetailList = new ArrayList<>();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Requests at most 20 tasks and leaves out unavailable ones.
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(20, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {
			ComponentName componentName = recentTask.baseIntent.getComponent();
			if (componentName != null) {
				// Uses the same "package#class" key as updateAppsOnView. Tasks with no component,
				// or with no cached entry, are skipped.
				AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, componentName.getPackageName() + "#" + componentName.getClassName());
				if (appInfo != null) {
					ItemDetail itemDetail = new ItemDetail();
					itemDetail.setItemLabel(appInfo.getAppLabel());
					itemDetail.setItemIcon(appInfo.getAppIcon());
					// The position is the list size before adding, so positions stay contiguous
					// (0, 1, 2...) even when tasks are skipped. The list is not sorted afterwards.
					itemDetail.setItemPosition(itemDetailList.size());
					itemDetail.setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK);
					itemDetailList.add(itemDetail);
				}
			}
		}

		imageView.setItems(itemDetailList);
		imageView.resetItemIcons();
	}
	
	/**
	 * Looks up a drawable in the theme package named after the given string, lower-cased with dots
	 * replaced by underscores. For example, "com.example.Main" becomes "com_example_main". The
	 * original icon is returned when the theme is not installed or has no such drawable.
	 */
	private Drawable loadIconFromAdwTheme(PackageManager pm, String themePackageName, String packageName, Drawable itemIcon) {
		Resources themeResources = null;
		try {
			themeResources = pm.getResourcesForApplication(themePackageName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (themeResources != null) {
			int resId = themeResources.getIdentifier(packageName.toLowerCase().replace(".", "_"), "drawable", themePackageName);
			if (resId != 0) {
				itemIcon = themeResources.getDrawable(resId);
			}
		}
		return itemIcon;
	}

	/**
	 * Prefers a per-app drawable that the cache finds for this theme. Otherwise it composes an
	 * icon: the theme's default background, the app icon scaled and centered on it, holes punched
	 * by the theme mask, and the theme overlay on top. If the theme has none of these, the
	 * original icon is returned.
	 */
	private Drawable loadIconFromGoTheme(PackageManager pm, String themePackageName, String sourcePackageName, String packageName, Drawable itemIcon) {
		Resources themeResources = null;
		try {
			themeResources = pm.getResourcesForApplication(themePackageName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		int resId = 0;
		String resDrawableString = null;
		resDrawableString = CircleLauncherCache.getThemeIconForApp(pm, themeResources, themePackageName, sourcePackageName, packageName);
		if (resDrawableString != null) {
			resId = themeResources.getIdentifier(resDrawableString, "drawable", themePackageName);
		}
		if (resId != 0) {
			itemIcon = themeResources.getDrawable(resId);
		} 
		else {
    		resDrawableString = CircleLauncherCache.getDefaultIconForTheme(themePackageName);
    		if (resDrawableString != null) {
        		resId = themeResources.getIdentifier(resDrawableString, "drawable", themePackageName);
    		}
    		if (resId != 0) {
        		// The default drawable is cast to BitmapDrawable. If it is a different kind of
        		// drawable, the cast throws, and the caller's catch keeps the previous icon.
        		BitmapDrawable orgDrawable = (BitmapDrawable) themeResources.getDrawable(resId);
        		
        		if (orgDrawable != null) {
	            	Bitmap orgBitmap = orgDrawable.getBitmap();
	
	            	Bitmap result = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        		Canvas resultCanvas = new Canvas(result);
	        		resultCanvas.drawBitmap(orgBitmap, 0, 0, null);
	
	            	Bitmap tempBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        		Canvas tempBitmapCanvas = new Canvas(tempBitmap);
	            	double scaleFactor = CircleLauncherCache.getDefaultIconForThemeScaleFactor(themePackageName);
	            	// The app icon is inset by half of the unused scale on each side. For example,
	            	// a width of 96 with a scale factor of 0.75 gives an offset of (int)(96 ×
	            	// 0.125) = 12 and bounds (12, 12, 84, 84). The width is used for both axes, so
	            	// a square background is assumed.
	            	int offset = (int) (orgBitmap.getWidth() * ((1.0 - scaleFactor) / 2));
	            	itemIcon.setBounds(new Rect(offset, offset, orgBitmap.getWidth() - offset, orgBitmap.getWidth() - offset));
	            	itemIcon.draw(tempBitmapCanvas);
					
	        		resDrawableString = CircleLauncherCache.getDefaultIconMaskForTheme(themePackageName);
	        		if (resDrawableString != null) {
	            		resId = themeResources.getIdentifier(resDrawableString, "drawable", themePackageName);
		        		if (resId != 0) {
			        		BitmapDrawable maskBitmap = (BitmapDrawable) themeResources.getDrawable(resId);
		                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);               				
		                    // DST_OUT removes the scaled icon's pixels wherever the mask is opaque
		                    // and keeps them where it is transparent.
		                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		                    if (maskBitmap != null) {
		                    	tempBitmapCanvas.drawBitmap(maskBitmap.getBitmap(), 0, 0, paint);
		                    }
		        		}
					}
                    
                    // The masked icon is drawn over the background before the overlay, so the
                    // overlay stays on top.
                    resultCanvas.drawBitmap(tempBitmap, 0, 0, null);
                    
	        		resDrawableString = CircleLauncherCache.getDefaultIconOverlayForTheme(themePackageName);
	        		if (resDrawableString != null) {
	            		resId = themeResources.getIdentifier(resDrawableString, "drawable", themePackageName);
		        		if (resId != 0) {
			        		BitmapDrawable overlayBitmap = (BitmapDrawable) themeResources.getDrawable(resId);
			        		if (overlayBitmap != null) {
			            		resultCanvas.drawBitmap(overlayBitmap.getBitmap(), 0, 0, null);
			        		}
		        		}
					}
                    itemIcon = new BitmapDrawable(result);
        		}
    		}
		}
		return itemIcon;
	}

	/**
	 * Removes spaces, slashes, backslashes, parentheses and hyphens, and keeps every other
	 * character, including '+'. For example, "+49 (30) 123-45" becomes "+493012345". An empty
	 * string returns an empty string.
	 */
	private String reformatPhoneNumber (String phoneNumber) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < phoneNumber.length(); i++) {
			switch (phoneNumber.charAt(i)) {
				case ' ':
				case '/':
				case '\\':
				case '(':
				case ')':
				case '-':
					break;
					
				default:
					result.append(phoneNumber.charAt(i));
					break;
			}
		}
		return result.toString(); 
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    // The first 17 readings only count up geomagneticPrefill, from 0 to 17. The next reading
	    // becomes the reference and fills both buffers, so the average starts exactly at the
	    // reference and the first offset is 0.
	    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	    	if (geomagneticPrefill > 16) {
				currentGeomagneticVector = event.values.clone();
				if (! isGeomagneticCalibrated) {
					referenceGeomagneticVector = event.values.clone();
					for (int i = 0; i < FILTER_SIZE; i++) {
						filteredFxValueX[i] = currentGeomagneticVector[0];
						filteredFxValueY[i] = currentGeomagneticVector[1];
					}
					isGeomagneticCalibrated = true;
				}
	    	}
	    	else {
	    		geomagneticPrefill ++;
	    	}
	    } 
	    // Only x and y are used. Each reading overwrites one ring slot, is averaged with the other
	    // 11, and has the reference subtracted. For example, a reference x of 20 and one new
	    // reading of 32 give (11 × 20 + 32) / 12 = 21, an offset of 1.0.
	    if (isGeomagneticCalibrated && currentGeomagneticVector != null) {
            imageView.recalculateParallaxFx(getFilteredValue(filteredFxValueX, filterOffset, currentGeomagneticVector[0]) - referenceGeomagneticVector[0], getFilteredValue(filteredFxValueY, filterOffset, currentGeomagneticVector[1]) - referenceGeomagneticVector[1]);
            // Both buffers share filterOffset, which wraps from 11 back to 0.
            filterOffset++;
            if (filterOffset >= FILTER_SIZE) {
            	filterOffset = 0;
            }
	    }
	}

	/**
	 * Overwrites the given slot with the new reading, then returns the mean of all slots. The
	 * divisor is arrayValues.length, which equals FILTER_SIZE for both buffers.
	 */
	private float getFilteredValue(float[] arrayValues, int offset, float currentValue) {
		arrayValues[offset] = currentValue;
		float filteredValue = 0.0f;
		for (int i = 0; i < FILTER_SIZE; i++) {
			filteredValue = filteredValue + arrayValues[i];
		}
		filteredValue = filteredValue / arrayValues.length;
		return filteredValue;
	}
			
	private void playSound(String uri) {
		// MediaPlayer.create returns null when the URI cannot be prepared, and then no sound
		// plays. Each player releases itself on completion, and a completed seek stops it.
		mediaPlayer = MediaPlayer.create(this, Uri.parse(uri));
        if (mediaPlayer != null) {
        	mediaPlayer.setLooping(false);
        	mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            	@Override
            	public void onSeekComplete(MediaPlayer mp) {
            		mp.stop();
	        	}
	    	});
        	mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            	@Override
            	public void onCompletion(MediaPlayer mp) {
            		mp.release();
	        	}
	    	});
        	mediaPlayer.start();
        }
	}
	
	
}
