/*
 * Shows the device's contacts in a filterable multiple-choice list so the user can pick some, and
 * returns the picked lookup keys and their stored positions as the result when Back is pressed.
 * onCreate reads the previous selection from colon-separated intent extras and loads the contacts.
 * Each row takes its icon from CircleLauncherCache or a placeholder chosen by the frame setting,
 * and selected rows are put first. When an icon is missing and no cache update is running,
 * UpdateContactIconsTask builds framed photo icons off the main thread, and onPostExecute rebuilds
 * the list from the cache. While the list scrolls, a floating overlay shows the first letter of
 * the top visible row.
 */
package de.beltano.circlelauncher;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.CircleLauncherContactSelectionListAdapter;
import de.beltano.circlelauncher.base.ContactInfo;
import de.beltano.circlelauncher.base.ItemDetail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CircleLauncherSelectContactsActivity extends ListActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "CircleLauncherSelectContactsActivity";
	
	/**
	 * True once the letter overlay may be shown; set by the posted runnable that adds it and by
	 * onResume, and cleared in onPause and onDestroy so onScroll stops touching it.
	 */
	private boolean ready;
	/**
	 * Whether the letter overlay is visible now; lets removeWindow and onScroll skip redundant
	 * visibility changes.
	 */
	private boolean showing;
	private TextView dialogText;
	private WindowManager windowManager;
	/**
	 * One shared instance, so onScroll can cancel the pending hide with removeCallbacks before it
	 * posts a new one.
	 */
	private RemoveWindow removeWindow = new RemoveWindow();
	Handler handler = new Handler();
	/**
	 * Letter shown most recently; the overlay is made visible again only when the top row's letter
	 * differs from it.
	 */
	private char prevLetter = Character.MIN_VALUE;
	
	/**
	 * Colon-separated contact lookup keys, read from the intent on start and rebuilt from the rows
	 * when Back is pressed.
	 */
	String selectedContactsConfigParam="";
	/**
	 * Colon-separated positions, matched by index to the keys in selectedContactsConfigParam.
	 */
	String itemOrderConfigParam="";
	/**
	 * These defaults match the fallbacks passed to getIntExtra in onCreate.
	 */
	int contactsModeParam = 0;
	int contactFrameParam = 2;
	
	/**
	 * Rows backing the list; replaced by onPostExecute, and read by onScroll and the Back handler.
	 */
	ArrayList<ItemDetail> contactDetails=null;
	/**
	 * Lookup keys handed to UpdateContactIconsTask, running from the first row without a cached
	 * icon to the end of the list.
	 */
	ArrayList<String> remainingContacts=null;
	
	UpdateContactIconsTask updateContactIconsTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		setContentView(R.layout.listview_search);
		setTitle(R.string.dialog_title_contacts);
		
		Intent intent = this.getIntent();
		if(intent!=null) {
			if(intent.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra")!=null)
				selectedContactsConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra");  			
			
			if(intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra")!=null)
				itemOrderConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
			
			contactsModeParam = intent.getIntExtra("de.beltano.circlelauncher.base.contactModeExtra", 0);
			contactFrameParam = intent.getIntExtra("de.beltano.circlelauncher.base.contactFrameExtra", 2);
		}
		
		ArrayList<ItemDetail> arrItems = getContacts(contactsModeParam);
		
		if(arrItems.size()!=0)
		{
			// Java's split drops trailing empty strings, so the colon-terminated strings written
			// by onKeyDown split cleanly: keys "k1:k2:" with order "3:1:" map k1 to 3 and k2 to 1.
			String[] selectedContactKeys = selectedContactsConfigParam.split(":");
			String[] itemOrder = itemOrderConfigParam.split(":");
			
			HashMap<String, Integer> contactOrder = new HashMap<String, Integer>();
			
			for(int i=0; i<selectedContactKeys.length; i++)
			{
				// Keys with no matching order entry, or with one that does not parse, keep
				// Integer.MAX_VALUE; the parse failure is swallowed.
				int contactPosition = Integer.MAX_VALUE;
				
				if(itemOrder.length>i)
				{
					try
					{
						contactPosition = Integer.parseInt(itemOrder[i]);
					}
					catch(Exception e)
					{
			
					}
				}
				
				contactOrder.put(selectedContactKeys[i], contactPosition);							
			}
						
			contactDetails = new ArrayList<ItemDetail>(arrItems.size());
			
			for(int i=0; i<arrItems.size(); i++)
			{
				ItemDetail contactDetail = arrItems.get(i);
				
				// Rows are fresh copies holding only the label and lookup key; the item id set in
				// getContacts is not carried over.
				ItemDetail newContact = new ItemDetail();
				newContact.setItemLabel(contactDetail.getItemLabel().toString());
				newContact.setContactLookupKey(contactDetail.getContactLookupKey());
				
				ContactInfo contactInfo = CircleLauncherCache.getContactInfo(newContact.getContactLookupKey()); 
				
				Drawable contactIcon = null;
				
				if(contactInfo!=null)
					contactIcon = contactInfo.getContactIcon();
				
				// No cached icon: use a placeholder that matches the frame setting, rounded or
				// circle, and otherwise the unframed one.
				if(contactIcon==null)
				{
					if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_ROUNDED)
						contactIcon = getResources().getDrawable(R.drawable.icon_contact_rounded);
					else if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_CIRCLE)
						contactIcon = getResources().getDrawable(R.drawable.icon_contact_circle);
					else
						contactIcon = getResources().getDrawable(R.drawable.icon_contact_none);
					
				    // While the cache reports an update in progress, no task is started here.
				    // Otherwise the first uncached row starts one with the keys from that row to
				    // the end, cached ones included. With 10 contacts and row 3 the first uncached
				    // one, remainingContacts holds 7 keys and the task gets "7".
				    if(!CircleLauncherCache.isUpdatingContactCache())
				    {
					    remainingContacts = new ArrayList<String>(arrItems.size() - i);
					    
					    for(int j=i; j<arrItems.size();j++)
					    {
					    	remainingContacts.add(arrItems.get(j).getContactLookupKey());
					    }
					    
					    // Set before execute so that later uncached rows in this loop skip
					    // starting another task; doInBackground clears it after its loop.
					    CircleLauncherCache.setUpdatingContactCache(true);
					    updateContactIconsTask = new UpdateContactIconsTask();
					    updateContactIconsTask.execute(String.valueOf(remainingContacts.size()));
				    }
				}
				
				// Selected rows take their stored position, which is Integer.MAX_VALUE when the
				// order string had no usable entry for them.
				if(contactOrder.containsKey(newContact.getContactLookupKey()))
				{
					newContact.setSelectedItem(true);
					newContact.setItemPosition(contactOrder.get(newContact.getContactLookupKey()));				
				}
				else
				{
					newContact.setSelectedItem(false);
				}
				
				// Every icon, cached or placeholder, gets fixed 72 by 72 bounds.
				contactIcon.setBounds(0, 0, 72, 72);
				newContact.setItemIcon(contactIcon);
				
				contactDetails.add(newContact);
			}
			
			// Collections.sort is stable, so selected rows come first and each group keeps the
			// display-name order from the query.
			Collections.sort(contactDetails, new ItemDetailBySelectionComparator());

			setListAdapter(new CircleLauncherContactSelectionListAdapter(this,R.layout.list_item_multiple_choice, contactDetails));
			
			ListView listView = this.getListView();
			listView.setItemsCanFocus(false);
			listView.setOnScrollListener(this);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			// Check states mirror the selection flags so the list shows the restored selection.
			for(int i=0; i<contactDetails.size(); i++)
			{
				if (contactDetails.get(i).isSelectedItem()) {
					listView.setItemChecked(i, true);
				}
				else
				{
					listView.setItemChecked(i, false);
				}
			}

			// The letter overlay starts invisible; onScroll shows it.
			LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogText = (TextView) inflate.inflate(R.layout.list_position,null);
			dialogText.setVisibility(View.INVISIBLE);

			// Adding the overlay is posted to run after onCreate returns, and until then ready
			// stays false so onScroll ignores scroll events. The overlay window neither takes
			// focus nor receives touches, so the list beneath still gets all input.
			handler.post(new Runnable() {

				@Override
				public void run() {
					ready = true;
			        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
			        								WindowManager.LayoutParams.TYPE_APPLICATION,
			        								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			                						PixelFormat.TRANSLUCENT);
			        windowManager.addView(dialogText, lp);
				}
			});
		}
		else
		{
			// With no contacts the screen closes at once, and no adapter or overlay is set up; the
			// search listener below is still attached.
			Toast.makeText(CircleLauncherSelectContactsActivity.this, R.string.toast_no_contacts_found, Toast.LENGTH_SHORT).show();
			CircleLauncherSelectContactsActivity.this.finish();
		}

		EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
 
            // Each text change filters the adapter by the whole current text; the null checks
            // cover the case where no adapter was set because no contacts were found.
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
            	if( CircleLauncherSelectContactsActivity.this.getListAdapter()!=null && ((CircleLauncherContactSelectionListAdapter)CircleLauncherSelectContactsActivity.this.getListAdapter()).getFilter()!=null)
            		((CircleLauncherContactSelectionListAdapter)CircleLauncherSelectContactsActivity.this.getListAdapter()).getFilter().filter(cs);   
            }
             
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 
            }
             
            @Override
            public void afterTextChanged(Editable s) {
            }
        });		
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is intercepted to return the selection; the switch reads the event's key code, and
	    // any other key goes to the default handling.
	    switch(event.getKeyCode())
        {
	        case KeyEvent.KEYCODE_BACK:
	        {
	        	// Both strings are rebuilt from the selection flags in list order, each entry
	        	// followed by a colon, for example keys "k1:k2:" with positions "3:1:", which the
	        	// split in onCreate reads back.
	        	selectedContactsConfigParam="";
	        	itemOrderConfigParam="";
	        	
	        	for(int i=0; i<contactDetails.size();i++)
	        	{
	        		if(contactDetails.get(i).isSelectedItem())
	        		{
	        			selectedContactsConfigParam+=contactDetails.get(i).getContactLookupKey()+":";
	        			itemOrderConfigParam+=contactDetails.get(i).getItemPosition()+":";
	        		}
	        	}
	        	
	    		Intent data = new Intent();
	    		data.putExtra("de.beltano.circlelauncher.base.selectedContactsExtra", selectedContactsConfigParam);
	            data.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", itemOrderConfigParam);
	            // The result is set before finish so the caller receives it; returning true stops
	            // the default Back handling.
	            this.setResult(RESULT_OK, data);
	            this.finish();
	            
	            return true;
	        }
        }		
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {	
		super.onResume();
		// Resuming allows the overlay again after onPause cleared the flag.
		ready = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the overlay so it is not left visible while the activity is paused.
		removeWindow();
		ready = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the overlay window; any failure, such as when it was never added because no
			// contacts were found, is ignored.
			windowManager.removeView(dialogText);
		}
		catch(Exception e){ }
		ready = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (ready) {
			// The bounds check keeps a firstVisibleItem outside contactDetails from being read.
			if((firstVisibleItem>=0) && (firstVisibleItem<contactDetails.size()))
			{
				CharSequence label = contactDetails.get(firstVisibleItem).getItemLabel();
				if (label.length() > 0) {
					char firstChar = label.toString().toUpperCase().charAt(0); 
					// Visibility turns on only for a new letter; within the same letter after the
					// hide has fired, the text still updates but stays hidden.
					if (!showing && firstChar != prevLetter) {
						showing = true;
						dialogText.setVisibility(View.VISIBLE);
					}
					dialogText.setText(((Character)firstChar).toString());
					// Each scroll event pushes the hide back, so the overlay disappears 500 ms
					// after the last scroll.
					handler.removeCallbacks(removeWindow);
					handler.postDelayed(removeWindow, 500);
					prevLetter = firstChar;
				}
			}
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView l, int position) {

    }
	
	/**
	 * Only changes visibility; the overlay window stays added until onDestroy.
	 */
	private void removeWindow() {
		if (showing) {
			showing = false;
			dialogText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runnable wrapper so the hide can be posted to the handler and cancelled there.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	
	/**
	 * get the contacts for the given mode as array list
	 * @return the contacts as array list
	 */
	private ArrayList<ItemDetail> getContacts(int contactsMode) {
		// Returns contacts sorted by display name with localized collation. The query keeps only
		// visible-group contacts unless the mode is CONTACTS_SHOW_ALL, and if that yields no rows
		// it is repeated without the filter. Any exception is logged and the rows collected so far
		// are returned.
		ArrayList<ItemDetail> arrItems = new ArrayList<ItemDetail>();
		try {
			Uri allContacts = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = {
		        ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER
		    };

			// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
			Cursor cursor = managedQuery(allContacts, projection, contactsMode==Constants.CONTACTS_SHOW_ALL?null:ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor = managedQuery(allContacts, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				}
				
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
							String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
							int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							
							// Rows missing an id, name or lookup key are skipped; in
							// CONTACTS_SHOW_WITH_PHONES mode only rows with HAS_PHONE_NUMBER above
							// zero are kept.
							if (id != null && name != null && lookupKey != null) {								
								ItemDetail detail = new ItemDetail();
								detail.setItemId(id);
								detail.setItemLabel(name);
								detail.setContactLookupKey(lookupKey);
								
								if(contactsMode==Constants.CONTACTS_SHOW_WITH_PHONES)
								{
									if(hasPhoneNumber>0)
										arrItems.add(detail);
								}
								else
									arrItems.add(detail);
							}
						} while (cursor.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return arrItems;
	}

	
	/**
	 * Decodes the photo of the contact with the given row id into a bitmap, or returns null when
	 * the contact has no photo stream; a failure while closing the stream is ignored.
	 */
	private Bitmap loadContactPhoto(long contactId) {
		Bitmap contactPhotoBitmap = null;

		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	   
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactPhotoUri);
		
	    if (input != null) {
	    	contactPhotoBitmap = BitmapFactory.decodeStream(input);			    			    
	    	try {
	    		input.close();
	    	} catch (Exception e) {
	    	}
	    }	    
		
		return contactPhotoBitmap;
	}	
	
	
	/**
	 * Builds ContactInfo entries for remainingContacts in the background and stores them in
	 * CircleLauncherCache under each lookup key; its single string parameter is only checked for
	 * null.
	 */
	private class UpdateContactIconsTask extends AsyncTask<String, String, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				if(params[0]!=null)
			    {
			    	  
					// One Paint serves all contacts, so its transfer mode is reset to null before
					// each photo is drawn, because the previous contact's mask draw leaves
					// DST_ATOP set.
					Paint p = new Paint();
				    for(int i=0; i<remainingContacts.size(); i++)
				    {
				    	   Cursor currentContact = null;
				    	   
				    	   try
				    	   {
					    	   Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, remainingContacts.get(i));
					    	   // Resolves the stored lookup key to the contact's current URI; when
					    	   // it no longer resolves, the contact is skipped without a cache
					    	   // entry, and the finally block still runs.
					    	   Uri contactId = ContactsContract.Contacts.lookupContact(getContentResolver(),contactUri);
					    	   
					    	   if(contactId!=null)
					    	   {
					    			ContactInfo newContactInfo = new ContactInfo();
					    			 
					    			String[] projection = {
								        ContactsContract.Contacts._ID,
										ContactsContract.Contacts.DISPLAY_NAME,
										ContactsContract.Contacts.LOOKUP_KEY,
										ContactsContract.Contacts.PHOTO_ID,
										ContactsContract.Contacts.HAS_PHONE_NUMBER
							    	};
							     
							        currentContact = getContentResolver().query(contactId, projection, null, null, null);
							        
							        
								    if (currentContact!= null) {
								        if (currentContact.moveToFirst()) {
								        	String contactLabel = currentContact.getString(currentContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								        	newContactInfo.setContactLabel(contactLabel);
								        	
								        	String contactIdString = currentContact.getString(currentContact.getColumnIndex(ContactsContract.Contacts._ID));
								        	
								        	Drawable contactIcon = null;
								        			
								    	    Bitmap contactPhotoBitmap = null;

								    		contactPhotoBitmap = loadContactPhoto(Long.parseLong(contactIdString));

								    	    Bitmap bitmapResource = null;

								    	    if (contactPhotoBitmap != null) {
								    	    	
								    			int width = contactPhotoBitmap.getWidth();
								    			int height = contactPhotoBitmap.getHeight();
								    			
								    			// Width and height are capped at 256 independently,
								    			// so the aspect ratio can change: a 512 by 300 photo
								    			// is drawn into 256 by 256, while a 200 by 100 photo
								    			// keeps its size.
								    			if(width>256)
								    				width = 256;
								    			if(height>256)
								    				height = 256;
								    			
								    			// scale the photo to at most 256x256 and apply the frame mask
								    			Bitmap framedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								    			Canvas canvas = new Canvas(framedBitmap);
								    			p.setXfermode(null);  
								     
								    		    canvas.drawBitmap(contactPhotoBitmap, new Rect(0, 0, contactPhotoBitmap.getWidth(), contactPhotoBitmap.getHeight()),
								    		    		new Rect(0,0,framedBitmap.getWidth(),framedBitmap.getHeight()), p);
								     
								    		    if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_ROUNDED || contactFrameParam==Constants.CONTACT_IMAGE_FRAME_CIRCLE)
								    		    {
								    				if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_ROUNDED)
								    				{
								    					// DST_ATOP keeps the photo only where the mask is
								    					// opaque, cutting it to the mask's shape; the mask
								    					// is scaled to fill the whole bitmap.
								    					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
								    					bitmapResource = BitmapFactory.decodeResource(getResources(), R.drawable.contact_mask_rounded);
								    				}
								    				else if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_CIRCLE)
								    				{
								    					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
								    					bitmapResource = BitmapFactory.decodeResource(getResources(), R.drawable.contact_mask_circle);
								    				}
								     
								    				canvas.drawBitmap(bitmapResource, new Rect(0, 0, bitmapResource.getWidth(), bitmapResource.getHeight()),
								    						new Rect(0,0,framedBitmap.getWidth(),framedBitmap.getHeight()), p);
								    		    }
								    		       
								    		    contactIcon = new BitmapDrawable(framedBitmap);		   
								    			  
   								    		    newContactInfo.setContactIcon(contactIcon);
   								    		    newContactInfo.setDefaultIcon(false);
								    	    }
								        }
								    }
								        
						        	// Contacts with no row or no photo get the placeholder for the
						        	// frame setting and are flagged as default icons.
						        	if(newContactInfo.getContactIcon() == null)
						        	{
						        		Drawable contactIcon = null;
						        		
							        	if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_ROUNDED)
							        	{
					        				contactIcon = getResources().getDrawable(R.drawable.icon_contact_rounded);
							        	}
					        			else if(contactFrameParam==Constants.CONTACT_IMAGE_FRAME_CIRCLE)
					        			{
					        				contactIcon = getResources().getDrawable(R.drawable.icon_contact_circle);
					        			}
					        			else
					        			{
						        			contactIcon = getResources().getDrawable(R.drawable.icon_contact_none);
					        			}
					        			
					        			newContactInfo.setContactIcon(contactIcon);
					        			newContactInfo.setDefaultIcon(true);
						        	}
									
									// Entries are added one contact at a time as each finishes, so
									// the cache fills gradually before onPostExecute runs.
									CircleLauncherCache.addContactInfo(remainingContacts.get(i), newContactInfo);							        	
					    	   }
					    	   else
					    	   {
					    		   continue;
					    	   }
				    	   }
				    	   catch(Exception e)
				    	   {
				    		   // A failure on one contact is logged and the loop moves on; that
				    		   // contact gets no cache entry.
				    		   Log.d(TAG, "onCreate currentContact: "+e.getMessage() ,e);
				    	   }
				    	   finally
				    	   {
				    		   if(currentContact!=null)
				    			   currentContact.close();
				    	   }
				    } 
			    }
				
				// Cleared only after the loop ends, which lets onCreate start a task again later.
				CircleLauncherCache.setUpdatingContactCache(false);
			    return true;
			} 
			catch(Error exLog) 
			{
				throw exLog;
			}
		}
		
		/**
		 * Runs on the main thread after doInBackground. Each row is looked up again in the cache
		 * by lookup key, so contacts skipped in the background fall back to placeholders; item ids
		 * are not copied to the new rows.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			  // Rebuilds the list from the cache so that new photos appear. Selection flags and
			  // positions are copied and the scroll position is restored afterwards.
			  ListView currentListView = CircleLauncherSelectContactsActivity.this.getListView();
			  
			  int firstVisiblePosition = currentListView.getFirstVisiblePosition();
				
			  ListAdapter currentAdapter = currentListView.getAdapter();
			  
			  ArrayList<ItemDetail> sourceList = ((CircleLauncherContactSelectionListAdapter)currentAdapter).getData();
			  
			  ArrayList<ItemDetail> targetList = new ArrayList<ItemDetail>();
				  
			  for(int i=0; i<CircleLauncherSelectContactsActivity.this.contactDetails.size(); i++)
			  {
				  ItemDetail sourceItem = sourceList.get(i);
					
				  ItemDetail targetItem = new ItemDetail();
				  targetItem.setItemLabel(sourceItem.getItemLabel());
				  targetItem.setContactLookupKey(sourceItem.getContactLookupKey());
				  targetItem.setSelectedItem(sourceItem.isSelectedItem());
				  targetItem.setItemPosition(sourceItem.getItemPosition());
					
				  ContactInfo contactInfo = CircleLauncherCache.getContactInfo(sourceItem.getContactLookupKey()); 
					
				  Drawable contactIcon = null;
					
				  if(contactInfo!=null)
					  contactIcon = contactInfo.getContactIcon();
					
				  if(contactIcon==null)
				  {
					  if(CircleLauncherSelectContactsActivity.this.contactFrameParam==Constants.CONTACT_IMAGE_FRAME_ROUNDED)
						  contactIcon = CircleLauncherSelectContactsActivity.this.getResources().getDrawable(R.drawable.icon_contact_rounded);
					  else if(CircleLauncherSelectContactsActivity.this.contactFrameParam==Constants.CONTACT_IMAGE_FRAME_CIRCLE)
						  contactIcon = CircleLauncherSelectContactsActivity.this.getResources().getDrawable(R.drawable.icon_contact_circle);
					  else
						  contactIcon = CircleLauncherSelectContactsActivity.this.getResources().getDrawable(R.drawable.icon_contact_none);
				  }
					
				  contactIcon.setBounds(0, 0, 72, 72);
				  targetItem.setItemIcon(contactIcon);
					
				  targetList.add(targetItem);
			  }
			  
			  CircleLauncherSelectContactsActivity.this.setListAdapter(new CircleLauncherContactSelectionListAdapter(CircleLauncherSelectContactsActivity.this,R.layout.list_item_multiple_choice, targetList));
			  
			  CircleLauncherSelectContactsActivity.this.contactDetails = targetList;

			  // A new adapter clears the list's check states, so they are set again from the flags.
			  for(int i=0; i<targetList.size(); i++)
				  currentListView.setItemChecked(i, targetList.get(i).isSelectedItem());

			  currentListView.setSelection(firstVisiblePosition);
		}    
	}
	
	
	/**
	 * Orders selected items before unselected ones and treats items within each group, or any
	 * null, as equal; the stored item position plays no part.
	 */
	class  ItemDetailBySelectionComparator implements Comparator<ItemDetail> {
		
		 public int compare(ItemDetail first, ItemDetail second) {
			int result = 0;
			 
			if((first!=null) && (second!=null))
			{
				if((first.isSelectedItem()) && (!second.isSelectedItem()))
				{
					return -1;
				}
				else
				if((first.isSelectedItem()) && (second.isSelectedItem()))
				{
					result=0;
				}
				else
				if((!first.isSelectedItem()) && (second.isSelectedItem()))
				{
					return 1;
				}
			}			
			return result;
		}	 
	}
}
