/*
 * Lets the user pick an icon and hands it back to the caller as an icon id plus a path in the
 * result extras. onCreate reads the current choice from the launching intent. It then fills three
 * icon grids: new-style, old-style and installed-app icons. It also builds a list with a
 * gallery-image entry and one entry per installed icon pack. Grid clicks write the shared
 * selection fields and call finishSelection, which first renders an app icon to a PNG when one was
 * chosen. List clicks start a gallery pick or an icon-pack activity, whose results come back to
 * onActivityResult. That method may route a large image through a crop step, writes the final PNG
 * to the same backup folder and finishes with a custom-icon selection.
 */
package de.beltano.circlelauncher;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.beltano.circlelauncher.base.CircleLauncherAppIconImageAdapter;
import de.beltano.circlelauncher.base.CircleLauncherNewIconAdapter;
import de.beltano.circlelauncher.base.CircleLauncherOldIconAdapter;
import de.beltano.circlelauncher.base.ExpandedGridView;
import de.beltano.circlelauncher.base.ExpandedListView;
import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;
import de.beltano.circlelauncher.base.list.SectionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CircleLauncherSelectIconActivity extends ListActivity {

	private static final String TAG = "CircleLauncherSelectIconActivity";

	/**
	 * Icon id returned under iconIdExtra. It starts at this default, is replaced by the launching
	 * intent's value, by grid clicks, and by COLOR_CUSTOM whenever a PNG is saved.
	 */
	int selectedIconConfigParam = 10079283;
	/**
	 * Companion to the id. It stays empty for built-in icons, holds the app name while an app icon
	 * is pending, and holds an absolute PNG path once a file has been written.
	 */
	String selectedIconPathConfigParam = "";
	/**
	 * Drawable of the clicked app icon. It is only set by the app-icon grid and only read by
	 * finishSelection when the id equals COLOR_APP_ICON.
	 */
	Drawable selectedAppIconConfigParam;

	/**
	 * Activities answering the icon-pack pick action, in query order. List entry ids are
	 * MENU_ICON_SELECT_ICON_PACK_OFFSET plus an index into this list, so onListItemClick relies on
	 * the order staying as it was in onCreate.
	 */
	List<ResolveInfo> iconPackageList;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iconview);
		Intent recIntent = getIntent();

		if (recIntent != null) {
			// A missing id extra falls back to the field default, and a missing path extra leaves
			// the empty string in place.
			selectedIconConfigParam = recIntent.getIntExtra("de.beltano.circlelauncher.base.iconIdExtra", 10079283);
			if (recIntent.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra") != null) {
				selectedIconPathConfigParam = recIntent.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra");
			}
		}

		/* new icons */
		CircleLauncherNewIconAdapter iconAdapter = new CircleLauncherNewIconAdapter(this);

		ExpandedGridView newIconsGridView = (ExpandedGridView) findViewById(R.id.modernIconsGridView);
		newIconsGridView.setExpanded(true);
		newIconsGridView.setAdapter(iconAdapter);

		newIconsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter's item id is used directly as the icon id. The path is cleared so an
				// earlier image path is not returned alongside a built-in icon.
				selectedIconConfigParam = (int) id;
				selectedIconPathConfigParam = "";
				finishSelection();
			}
		});

		/* old style icons */
		CircleLauncherOldIconAdapter oldStyleIconAdapter = new CircleLauncherOldIconAdapter(this);

		ExpandedGridView oldIconsGridView = (ExpandedGridView) findViewById(R.id.oldStyleIconsGridView);
		oldIconsGridView.setExpanded(true);
		oldIconsGridView.setAdapter(oldStyleIconAdapter);

		oldIconsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Same handling as the new-icon grid: item id becomes the icon id and the path is
				// cleared.
				selectedIconConfigParam = (int) id;
				selectedIconPathConfigParam = "";
				finishSelection();
			}
		});
		
		
		/* app icons */
		final CircleLauncherAppIconImageAdapter appIconsImageAdapter = new CircleLauncherAppIconImageAdapter(this);

		ExpandedGridView appIconsGridView = (ExpandedGridView) findViewById(R.id.appIconsGridView);
		appIconsGridView.setExpanded(true);
		appIconsGridView.setAdapter(appIconsImageAdapter);

		appIconsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View nouseview, int position, long id) {
				// App icons are marked with COLOR_APP_ICON and carry their drawable and name.
				// finishSelection turns them into a saved PNG and a custom id.
				selectedIconConfigParam = Constants.COLOR_APP_ICON;
				selectedAppIconConfigParam = appIconsImageAdapter.getDrawable(position);
				// The app name later forms the file name icon_<name>.png, so two apps with the
				// same label write to one file.
				selectedIconPathConfigParam = appIconsImageAdapter.getAppName(position).toString();
				finishSelection();
			}
		});
		
		final PackageManager packageManager = getPackageManager();
		// Icon packs are found as activities that answer this action. Flags 0 applies no extra
		// match filtering.
		Intent intent = new Intent("org.adw.launcher.icons.ACTION_PICK_ICON");
		iconPackageList = packageManager.queryIntentActivities(intent, 0);
		
		
		ArrayList<Item> items = new ArrayList<Item>();
		// Section headers are list items too, so the adapter positions include them.
		items.add(new SectionItem(getText(R.string.menu_header_images)));
		items.add(new EntryItem(Constants.MENU_ICON_SELECT_IMAGE, getText(R.string.menu_images_for_icons), getText(R.string.menu_images_for_icons_extra), EntryItem.ITEM_TYPE_DIALOG, false));
		// The icon-pack section appears only when at least one pack was found.
		if(iconPackageList != null && iconPackageList.size() > 0) {
			items.add(new SectionItem(getText(R.string.menu_header_icon_packs)));
			for (int iconPackageIndex = 0; iconPackageIndex < iconPackageList.size(); iconPackageIndex++) {
				// Example: with two packs found, their entries get ids OFFSET+0 and OFFSET+1, each
				// labelled with its activity's label.
				items.add(new EntryItem(Constants.MENU_ICON_SELECT_ICON_PACK_OFFSET + iconPackageIndex, iconPackageList.get(iconPackageIndex).loadLabel(packageManager), null, EntryItem.ITEM_TYPE_DIALOG, false));
			}
		}
		EntryAdapter adapter = new EntryAdapter(this, items);
		
		((ExpandedListView)getListView()).setExpanded(true);
		setListAdapter(adapter);
	
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		Item item = (Item)listView.getAdapter().getItem(position);
		// Sections are not choices. Returning here keeps the EntryItem cast below from failing on
		// a header.
		if(item.isSection()) {
			return;
		}
		final EntryItem entryItem = (EntryItem)item;
		if (entryItem.id == Constants.MENU_ICON_SELECT_IMAGE) {
            try {
            	// The picked image comes back in onActivityResult under
            	// PICK_GALLERY_IMAGE_ACTIVITY. Any exception, such as no app handling the pick,
            	// only shows a toast and leaves this activity open.
            	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");                
                startActivityForResult(intent, Constants.PICK_GALLERY_IMAGE_ACTIVITY);
            }
            catch(Exception e) {
            	Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
            }
		} else {
			// Undoes the id offset. Example: id OFFSET+1 gives index 1, the second pack. Ids
			// outside the list range are ignored without feedback.
			final int iconPackageIndex = entryItem.id - Constants.MENU_ICON_SELECT_ICON_PACK_OFFSET;
			if (iconPackageList != null) {
				if (iconPackageIndex >= 0 && iconPackageIndex < iconPackageList.size()) {
					try {
						ActivityInfo activityInfo = iconPackageList.get(iconPackageIndex).activityInfo;
						// The explicit component sends the action to the chosen pack's activity
						// instead of any activity that answers it.
						ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						Intent i = new Intent("org.adw.launcher.icons.ACTION_PICK_ICON");
						i.setComponent(name);
						startActivityForResult(i, Constants.PICK_ICON_FROM_ICON_PACK);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the current selection rather than cancelling. When nothing
		// was clicked, the caller gets back the id and path it passed in.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishSelection() {

		// Only app-icon selections need a file written before returning.
		if (selectedIconConfigParam == Constants.COLOR_APP_ICON) { /* app icon */

			File sdCard = Environment.getExternalStorageDirectory();

			// Without mounted storage, the COLOR_APP_ICON id and the app name are returned as they
			// are.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				try {
					// This folder on external storage is shared by every save path in this class.
					// The mkdir result is not checked, so a failure only shows up when the stream
					// is opened, and the catch below absorbs it.
					File directory = new File(sdCard, ".circlelauncher_backup");
					if (!directory.exists()) {
						directory.mkdir();
					}

					File file = new File(directory, "icon_" + selectedIconPathConfigParam + ".png");

					// An earlier icon with the same app name is replaced.
					if (file.exists()) {
						// override file
						file.delete();
					}

					// The bitmap takes the drawable's intrinsic size. A drawable that reports a
					// non-positive intrinsic width or height makes createBitmap throw before the
					// file is opened, and the empty catch below then leaves the -3 selection in
					// place.
					Bitmap b = Bitmap.createBitmap(selectedAppIconConfigParam
							.getIntrinsicWidth(), selectedAppIconConfigParam
							.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(b);
					// Bounds cover the whole bitmap, so the drawable is drawn at its intrinsic
					// size.
					selectedAppIconConfigParam.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					selectedAppIconConfigParam.draw(canvas);

					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value 100 has no effect.
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
					
					out.close();

					// The switch to a custom icon pointing at the file happens only after the PNG
					// is written. An exception before this point leaves COLOR_APP_ICON and the app
					// name in the result.
					selectedIconConfigParam = Constants.COLOR_CUSTOM;
					selectedIconPathConfigParam = file.getAbsolutePath();
					
				} catch (Exception e) {

				}
			}
		}

		// This result is always RESULT_OK and carries whatever id and path are set at this point.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", selectedIconConfigParam);
		resultIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", selectedIconPathConfigParam);
		setResult(RESULT_OK, resultIntent);
		finish();
		
	}
	
	  @Override
	    public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    	super.onActivityResult(reqCode, resultCode, data);

	        // Any other result code, such as the user backing out of the gallery or the pack, ends
	        // this method without finishing. This activity stays open so another choice can be
	        // made.
	        if (resultCode == RESULT_OK) {
	        	switch(reqCode) {
	    		case Constants.PICK_GALLERY_IMAGE_ACTIVITY: { // from images
	    			Uri uri = data.getData();

	    			if(uri != null) {
	    				
	    				Cursor cursor = null;
	    				try {
	    					String[] filePathColumn = { MediaStore.Images.Media.DATA };

	    					// Asks the media provider for the DATA column, which holds the picked
	    					// image's file path. If the query throws, the whole selection is
	    					// cancelled.
	    					cursor = getContentResolver().query(uri, filePathColumn, null, null,null);

	    				} catch (Exception e) {
    	    				Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
    	    				setResult(RESULT_CANCELED, new Intent());
							finish();
							break;
	    				}

	    				try {
		    				if(cursor != null) {
			    				
			    				// On an empty cursor, getString throws. The catch below then
			    				// cancels with a toast.
			    				cursor.moveToFirst();
			    				
			    				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			    				String filePath = cursor.getString(columnIndex);
			    				
			    				cursor.close();
			    				
			    				BitmapFactory.Options options = new BitmapFactory.Options();
			    		        // With inJustDecodeBounds set, only outWidth and outHeight are
			    		        // filled and no pixels are allocated, so this call yields no
			    		        // bitmap.
			    		        options.inJustDecodeBounds = true;
			    		        BitmapFactory.decodeFile(filePath, options);
			    		        
			    		        final int allowedWidthAndHeight = 256;
			    		        Intent resultIntent = new Intent();
			    		        
			    		        // Example: a 300x200 image exceeds 256 in width and goes to
			    		        // cropping. A 256x256 or smaller image is used in place by its
			    		        // path, without copying.
			    		        if(options.outWidth > allowedWidthAndHeight || options.outHeight > allowedWidthAndHeight) {
			    		        	// we gonna resize this
			    		        	try {
										// Requests a square 256x256 crop returned as a bitmap in
										// the result extras. It is handled in the
										// CROP_IMAGE_ACTIVITY case, and this activity waits open
										// until then.
										Intent intent = new Intent("com.android.camera.action.CROP");
										   //indicate image type and Uri
										   intent.setDataAndType(uri, "image/*");
										   //set crop properties
										   intent.putExtra("crop", "true");
										   //indicate output size and aspect of desired crop
										   intent.putExtra("outputX", allowedWidthAndHeight);
										   intent.putExtra("outputY", allowedWidthAndHeight);
										   intent.putExtra("aspectX", 1);
										   intent.putExtra("aspectY", 1);
										   //scale to the output size
										   intent.putExtra("scale", true);
										   //retrieve data on return
										   intent.putExtra("return-data", true);
										   intent.putExtra("noFaceDetection", true);
										   //start the activity
										   startActivityForResult(intent, Constants.CROP_IMAGE_ACTIVITY);
									} catch(ActivityNotFoundException ex) {
										// no crop activity, image is too large
										Toast.makeText(this, R.string.toast_icon_to_large, Toast.LENGTH_SHORT).show();
										// Without an activity that can crop, an oversized image
										// cannot be used, so the selection is cancelled.
										setResult(RESULT_CANCELED, new Intent());
										finish();
									}
			    		        } else {
			    		        	// we don't need to resize this
			    		        	selectedIconConfigParam = Constants.COLOR_CUSTOM;
			    		        	// The returned path is the gallery file itself, not a copy in
			    		        	// the backup folder.
			    		        	selectedIconPathConfigParam = filePath;
			    		        	resultIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", selectedIconConfigParam);
			    					resultIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", selectedIconPathConfigParam);
			    					setResult(RESULT_OK, resultIntent);
			    					finish();
			    		        }
			    				
			    			}
		    				else {
	        	    			// A null cursor means the path could not be read, so the selection
	        	    			// is cancelled.
	        	    			Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
	        	    			setResult(RESULT_CANCELED, new Intent());
	    						finish();
		    				}
	    				} catch(Exception ex2) {
							Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED, new Intent());
							finish();
						} finally {
							if(cursor != null) {
	    						cursor.close();
		    				}
		    			}
		    		} else {
		    			Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
		    			setResult(RESULT_CANCELED, new Intent());
						finish();
					}  			
						
	    		} break;
	    		case Constants.PICK_ICON_FROM_ICON_PACK: { // from iconpack
		        	try {
		        		Bitmap icon = null;
		        		String prefix = "";
		        		
		        		// The two flags choose how the icon is built. One composites up to three
		        		// resource layers, the other up to five. With neither flag, the pack's
		        		// ready bitmap in the "icon" extra is used. If both are set, the
		        		// five-layer image replaces the three-layer one, because icon is
		        		// reassigned.
		        		boolean createCompositeCL = data.getBooleanExtra("circlelauncher", false);
		        		boolean createCompositeCL5Layer = data.getBooleanExtra("circlelauncher_5_layer", false);
		        		
		        		if (createCompositeCL) {
		        			
		        			String packageName = data.getStringExtra("package");
		        			int iconId = data.getIntExtra("icon_id", 0);
		        			int symbolId = data.getIntExtra("symbol_id", 0);
		        			int reflectId = data.getIntExtra("reflection_id", 0);
		        			
		        			// For this package, a symbol id equal to this app's wp_symbol resource
		        			// is zeroed, so no symbol layer is drawn. The file name below reads
		        			// symbol_id from the extras again, so it still contains the original
		        			// id.
		        			if ("de.beltano.circlelauncher.icon_01".equals(packageName) && symbolId == R.drawable.wp_symbol) {
		        				symbolId = 0;
		        			}
		        			
		        			if (packageName != null) { 
		        				Resources resources = null;
		        				try {
		        					// Layer ids are resolved against the pack's own resources. An
		        					// unknown package leaves resources null and icon null, which
		        					// falls through to the "icon" extra.
		        					resources = getPackageManager().getResourcesForApplication(packageName);
		        				} catch (PackageManager.NameNotFoundException e) {
		        				}

		        				if (resources != null) {
		        					try {
			        					// Every layer is scaled from its full size into this fixed
			        					// 256x256 canvas. They are drawn as icon, then symbol,
			        					// then reflection, so later layers sit on top.
			        					icon = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
							    		Paint paint = new Paint();
							    		paint.setAntiAlias(true);
							            Canvas comboImage = new Canvas(icon);
							            
							            if (iconId != 0) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, iconId);
							            	// decodeResource yields null for a resource it cannot
							            	// decode. getWidth then throws, and the catch keeps
							            	// whatever was already drawn.
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							    		}
							    		
							    		if (symbolId != 0) {
							                Bitmap symbol = BitmapFactory.decodeResource(resources, symbolId);
							                comboImage.drawBitmap(symbol, new Rect(0, 0, symbol.getWidth(), symbol.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
		
							    		if (reflectId != 0) {
							            	final Bitmap reflection = BitmapFactory.decodeResource(resources, reflectId);
							            	comboImage.drawBitmap(reflection, new Rect(0, 0, reflection.getWidth(), reflection.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							    		// The "_hd" suffix is set only after every requested layer
							    		// has been drawn.
							    		prefix = "_hd";
		        					} catch (Exception e) {
		        						// keep what has been drawn so far, without the hd suffix
		        					}
		        				}
		        			}
		        		}
		        		
		        		if (createCompositeCL5Layer) {
		        			String packageName = data.getStringExtra("package");
		        			// Here -1 marks an absent layer, while the three-layer extras use 0.
		        			int layer0Id = data.getIntExtra("layer0_id", -1);
		        			int layer1Id = data.getIntExtra("layer1_id", -1);
		        			int layer2Id = data.getIntExtra("layer2_id", -1);
		        			int layer3Id = data.getIntExtra("layer3_id", -1);
		        			int layer4Id = data.getIntExtra("layer4_id", -1);
		        			
		        			if (packageName != null) { 
		        				Resources resources = null;
		        				try {
		        					resources = getPackageManager().getResourcesForApplication(packageName);
		        				} catch (PackageManager.NameNotFoundException e) {
		        				}

		        				if (resources != null) {
		        					try {
						        		icon = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
						    		
							    		Paint paint = new Paint();
							    		paint.setAntiAlias(true);
							            Canvas comboImage = new Canvas(icon);
							            
							            // Layers are drawn in ascending order from 0 to 4, each
							            // stretched to 256x256, so layer 4 ends up on top.
							            if (layer0Id != -1) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, layer0Id);
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							            
							            if (layer1Id != -1) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, layer1Id);
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							            
							            if (layer2Id != -1) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, layer2Id);
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							            
							            if (layer3Id != -1) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, layer3Id);
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							            
							            if (layer4Id != -1) {
							            	final Bitmap dicon = BitmapFactory.decodeResource(resources, layer4Id);
							            	comboImage.drawBitmap(dicon, new Rect(0, 0, dicon.getWidth(), dicon.getHeight()), new Rect(0, 0, 256, 256), paint);
							            }
							            prefix = "_hd";
		        					} catch (Exception e) {
		        						// keep what has been drawn so far, without the hd suffix
		        					}
		        				}
		        			}
		        		}
		        		
		        		// The pack's ready bitmap is used when no compositing was asked for, or
		        		// when the pack's resources could not be loaded.
		        		if (icon == null) {
		        			icon = (Bitmap) data.getParcelableExtra("icon");
		        		}
		        		
		        		if (icon != null) { 
			        		//save the bitmap
			        		File sdCard = Environment.getExternalStorageDirectory();
		
		        			// Without mounted storage, the selection is cancelled with the
		        			// no-SD-card message.
		        			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		        				File directory = new File(sdCard, ".circlelauncher_backup");
		        				if(!directory.exists()) {
		        					directory.mkdir();
		        				}
		        				
		        				String fileName = null;
		        				// Names built from the extras map the same combination to the same
		        				// file, which is then overwritten. Example: package p, icon 5,
		        				// symbol 7, fully drawn gives icon_p_5_7_hd.png. Non-positive ids
		        				// leave the name null.
		        				if (createCompositeCL) {
		        					String packageName = data.getStringExtra("package");
		        					int iconId = data.getIntExtra("icon_id", 0);
		                			int symbolId = data.getIntExtra("symbol_id", 0);
		        					
		        					if (packageName != null && iconId > 0 && symbolId > 0) {
		        						fileName = "icon_" + packageName + "_" + iconId + "_" + symbolId + prefix + ".png";
		        					}
		        				} else if (createCompositeCL5Layer) {
		        					String packageName = data.getStringExtra("package");
		        					int layer0Id = data.getIntExtra("layer0_id", -1);
		        					int layer1Id = data.getIntExtra("layer1_id", -1);
		        					int layer2Id = data.getIntExtra("layer2_id", -1);
		        					int layer3Id = data.getIntExtra("layer3_id", -1);
		        					int layer4Id = data.getIntExtra("layer4_id", -1);
		        					
		        					if (packageName != null) {
		        						// Example: layers 0 and 2 with ids 11 and 13, fully drawn,
		        						// give icon_<package>_11_13_hd.png. A failed draw drops
		        						// the "_hd" suffix.
		        						fileName = "icon_" + packageName;
		        						if (layer0Id != -1) {
		        							fileName += "_" + layer0Id;
		        						}
		        						if (layer1Id != -1) {
		        							fileName += "_" + layer1Id;
		        						}
		        						if (layer2Id != -1) {
		        							fileName += "_" + layer2Id;
		        						}
		        						if (layer3Id != -1) {
		        							fileName += "_" + layer3Id;
		        						}
		        						if (layer4Id != -1) {
		        							fileName += "_" + layer4Id;
		        						}
		        						
		        						fileName += prefix + ".png";
		        					}
		        				}
		        				
		        				if (fileName == null) {
		        					// Plain pack bitmaps, and composites whose name could not be
		        					// built, get a timestamp name, so each pick makes a new file.
		        					fileName = "icon_" + System.currentTimeMillis() +  ".png";
		        				}
		        				File file = new File(directory, fileName);
		        				
		        				if(file.exists()){
		        					//override file
		           				 	file.delete();
		        				}
		        				
		        				// A failure while writing reaches the outer catch, which cancels
		        				// the selection.
		        				FileOutputStream out = new FileOutputStream(file);
		        				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		                		out.close();
		                		
		                		selectedIconConfigParam = Constants.COLOR_CUSTOM;
			    		        selectedIconPathConfigParam = file.getAbsolutePath();
			    				
				    			Intent resultIntent = new Intent();
			    				resultIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", selectedIconConfigParam);
			    				resultIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", selectedIconPathConfigParam);
			    				setResult(RESULT_OK, resultIntent);
			    				finish();
		                	}
		        			else {
	        	    			Toast.makeText(this, R.string.toast_no_sd_card_mounted, Toast.LENGTH_SHORT).show();
	        	    			setResult(RESULT_CANCELED, new Intent());
	    						finish();
		                	}
		        		}
		        		else {
        	    			Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
        	    			setResult(RESULT_CANCELED, new Intent());
    						finish();
		        		}
		        	} catch (Exception ex2) {
						// Every exception in this case, including a null result intent, ends in a
						// toast and a cancelled result.
						Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();
						ex2.printStackTrace();
						setResult(RESULT_CANCELED, new Intent());
						finish();
					}
	        		
	    		} break;
	    		case Constants.CROP_IMAGE_ACTIVITY: { // result of cropping
	    			
	    			// create intent for return
	    			Intent resultIntent = new Intent();
	    			// The result is preset to cancelled, so every path that does not reach the
	    			// save below ends cancelled at the final finish.
	    			setResult(RESULT_CANCELED, resultIntent);
	    			
		        	if (data != null) {
		        		//get the returned data
		        		Bundle extras = data.getExtras();
		        		if(extras != null) {
			        		//get the cropped bitmap
			        		Bitmap thePic = extras.getParcelable("data");
			
			        		if(thePic != null) {
			        			File sdCard = Environment.getExternalStorageDirectory();
			
			        			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			        				try {
				        				File directory = new File(sdCard, ".circlelauncher_backup");
				        				if(!directory.exists()) {
				        					directory.mkdir();
				        				}
				        				
				        				// The timestamp name gives each crop its own file.
				        				File file = new File(directory, "icon_cropped_" + System.currentTimeMillis() +  ".png");
				        				
				        				if(file.exists()){
				        					//override file
				           				 	file.delete();
				        				}
				        				
				        				FileOutputStream out = new FileOutputStream(file);
				        				
				        				thePic.compress(Bitmap.CompressFormat.PNG, 100, out);
				                		
				                		out.close();
				                		
				                		selectedIconConfigParam = Constants.COLOR_CUSTOM;
					    		        selectedIconPathConfigParam = file.getAbsolutePath();
					    				
						    			resultIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", selectedIconConfigParam);
					    				resultIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", selectedIconPathConfigParam);
					    				setResult(RESULT_OK, resultIntent);
			        				}
				        			catch (Exception e) {
			        					// A failed save keeps the cancelled result that was preset
			        					// above.
			        					Toast.makeText(this, R.string.toast_icon_not_loaded, Toast.LENGTH_SHORT).show();   	    			
			        					e.printStackTrace();
				        			}
			        			}
			        		}
			        	}
	    			}
		        	
		        	// This activity finishes whatever happened above, including when storage is
		        	// missing or no bitmap came back; those cases show no toast.
		        	finish();
		        	
	    		} break;
	        	}
	        } 
	    }
}
