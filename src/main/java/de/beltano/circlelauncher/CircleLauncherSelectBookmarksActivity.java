/*
 * Shows the browser bookmarks as a multi-choice list sorted by title. Bookmarks whose ids appear
 * in a colon-separated string from the starting intent are pre-checked, and a second
 * colon-separated string supplies each selected id's position by matching index. Pressing Back
 * returns both strings, rebuilt from the checked rows. While the list scrolls, a floating window
 * shows the first letter of the topmost visible label in upper case. The swipe detector service is
 * stopped while this screen is in front and started again on pause.
 */
package de.beltano.circlelauncher;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CircleLauncherSelectBookmarksActivity extends ListActivity implements AbsListView.OnScrollListener {

	private static final String TAG = CircleLauncherSelectBookmarksActivity.class.getSimpleName();

	private WindowManager windowManager;
	private RemoveWindow removeWindow = new RemoveWindow();
	Handler handler = new Handler();
	private TextView dialogText;
	/**
	 * True after the overlay window is added or on resume, and false after pause or destroy, so
	 * scroll events outside that span leave the overlay alone.
	 */
	private boolean ready;
	private boolean showing;

	/**
	 * Letter from the previous scroll event; a hidden overlay is made visible again only when the
	 * letter changes.
	 */
	private char prevLetter = Character.MIN_VALUE;
	String selectedBookmarksConfigParam = "";
	String itemOrderConfigParam = "";
	/**
	 * Kept index-aligned with bookmarkLabels and with the list rows once sorted.
	 */
	ArrayList<ItemDetail> bookmarkDetails = null;
	String[] bookmarkLabels = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		setContentView(R.layout.listview);

		setTitle(R.string.dialog_title_bookmarks);

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("de.beltano.circlelauncher.base.selectedBookmarksExtra") != null) {
				selectedBookmarksConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.selectedBookmarksExtra");
			}
			if (intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
				itemOrderConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
			}
		}

		bookmarkDetails = getBookmarks();
		// Sorting happens before labels and check states are built, so row i, label i and detail i
		// always refer to the same bookmark.
		Collections.sort(bookmarkDetails, new BookmarksByLabelComparator());

		
		// Example: ids "7:3:" with order "2:0:" map id 7 to position 2 and id 3 to position 0. An
		// empty string splits into one empty entry, which matches no bookmark id.
		String[] selectedBookmarkEntries = selectedBookmarksConfigParam.split(":");
		String[] itemOrderEntries = itemOrderConfigParam.split(":");
		HashMap<String, Integer> selectedBookmarksEntriesList = new HashMap<String, Integer>();
		int i;
		for(i = 0; i<selectedBookmarkEntries.length; i++) {
			// A missing or non-numeric order entry leaves Integer.MAX_VALUE; if an id appears
			// twice, the later position wins.
			int currentItemPosition = Integer.MAX_VALUE;
			if (itemOrderEntries.length>i) {
				try {
					currentItemPosition = Integer.parseInt(itemOrderEntries[i]);
				} catch (Exception x) {
					// ignore
				}
			}
			selectedBookmarksEntriesList.put(selectedBookmarkEntries[i], currentItemPosition);
		}
		bookmarkLabels = new String[bookmarkDetails.size()];
		for (i=0; i<bookmarkDetails.size(); i++) {
			if (bookmarkDetails.get(i).getItemLabel() == null) {
				// Untitled bookmarks are labelled by their sorted index, for example "Bookmark 0".
				bookmarkLabels[i] = "Bookmark " + i;
			} else {
				bookmarkLabels[i] = bookmarkDetails.get(i).getItemLabel().toString();
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_multiple_choice, bookmarkLabels));

		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setOnScrollListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setFastScrollEnabled(true);
		// Rows are checked by id membership, and only matched items get their stored position; all
		// other items are left untouched.
		for (i=0; i<bookmarkLabels.length; i++) {
			listView.setItemChecked(i, selectedBookmarksEntriesList.containsKey(bookmarkDetails.get(i).getItemId()));
			if (selectedBookmarksEntriesList.containsKey(bookmarkDetails.get(i).getItemId())) {
				bookmarkDetails.get(i).setItemPosition(selectedBookmarksEntriesList.get(bookmarkDetails.get(i).getItemId()));
			}
		}


		// Overlay showing the first letter of the topmost visible item while scrolling
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		dialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		dialogText.setVisibility(View.INVISIBLE);
		// Adding the overlay is deferred to a posted runnable, which also sets ready, so scroll
		// events before that point do nothing.
		handler.post(new Runnable() {
			public void run() {
				ready = true;

				// Not focusable and not touchable, so keys and touches still reach the list
				// underneath.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				windowManager.addView(dialogText, lp);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each checked row appends its id and position, each followed by a colon, in sorted row
		// order, so index i in both strings refers to the same bookmark. Example: checked ids 7
		// and 3 with positions 2 and 0 give "7:3:" and "2:0:".
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			selectedBookmarksConfigParam = "";
			itemOrderConfigParam = "";
			ListView listView = getListView();
			for (int i=0; i<bookmarkDetails.size(); i++) {
				if (listView.isItemChecked(i)) {
					selectedBookmarksConfigParam += bookmarkDetails.get(i).getItemId() + ":";
					itemOrderConfigParam += bookmarkDetails.get(i).getItemPosition() + ":";
				}
			}
			Intent intent = new Intent();
	        intent.putExtra("de.beltano.circlelauncher.base.selectedBookmarksExtra", selectedBookmarksConfigParam);
	        intent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", itemOrderConfigParam);
	        setResult(RESULT_OK, intent);
	        finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();

		Intent swipeDetectorIntent = new Intent(this, CircleLauncherSwipeDetectorService.class);
		stopService(swipeDetectorIntent);
		ready = true;
	}

	protected void onPause() {
		super.onPause();
		removeWindow();
		Intent swipeDetectorIntent = new Intent(this, CircleLauncherSwipeDetectorService.class);
		startService(swipeDetectorIntent);
		ready = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		// The overlay view is removed from the window manager only here; removeWindow merely hides
		// it.
		windowManager.removeView(dialogText);
		ready = false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (ready) {
			// Guards charAt against an out-of-range index and an empty label.
			if ((firstVisibleItem >= 0) && (firstVisibleItem < bookmarkLabels.length) && bookmarkLabels[firstVisibleItem].length() > 0) {
				char firstLetter = bookmarkLabels[firstVisibleItem].toUpperCase().charAt(0);
				if (!showing && (firstLetter != prevLetter)) {
					showing = true;
					dialogText.setVisibility(View.VISIBLE);
				}
				dialogText.setText(((Character) firstLetter).toString());
				// Re-posting the hide task on every scroll event restarts the 500 ms countdown, so
				// the letter disappears half a second after the last event.
				handler.removeCallbacks(removeWindow);
				handler.postDelayed(removeWindow, 500);
				prevLetter = firstLetter;
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	private void removeWindow() {
		if (showing) {
			showing = false;
			dialogText.setVisibility(View.INVISIBLE);
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	private ArrayList<ItemDetail> getBookmarks() {
    	ArrayList<ItemDetail> returnValue = new ArrayList<ItemDetail>();
    	try {
        	// The cursor is managed, so its lifecycle is tied to the activity and it is not closed
        	// here. The selection is just the column name "bookmark". Any exception is printed and
        	// returns whatever rows were read up to that point.
        	Cursor bookmarks = managedQuery(Browser.BOOKMARKS_URI, null, "bookmark", null, null);
        	if ((bookmarks != null) && bookmarks.moveToFirst()) {
        		do {
    				String bookmarkId = bookmarks.getString(bookmarks.getColumnIndex(BaseColumns._ID));
    				String title = bookmarks.getString(bookmarks.getColumnIndex(Browser.BookmarkColumns.TITLE));
    				ItemDetail currentBookmark = new ItemDetail();
    				currentBookmark.setItemId(bookmarkId);
    				currentBookmark.setItemLabel(title);
    				returnValue.add(currentBookmark);
        		} while (bookmarks.moveToNext());
        	}
    	} catch (Exception x) {
    		x.printStackTrace();
    	}
		return(returnValue);
	}

	class BookmarksByLabelComparator implements Comparator<ItemDetail> {
		public int compare(ItemDetail bookmark0, ItemDetail bookmark1) {
			int returnValue = 0;
			// Labels are compared case-insensitively; a null label counts as empty, so untitled
			// entries come first. A null item counts as equal to anything.
			if (bookmark0 != null && bookmark1 != null) {
				returnValue = (bookmark0.getItemLabel() == null ? "" : bookmark0.getItemLabel().toString())
						.compareToIgnoreCase(bookmark1.getItemLabel() == null ? "" : bookmark1.getItemLabel().toString());
			}
			return(returnValue);
		}
	}

}
