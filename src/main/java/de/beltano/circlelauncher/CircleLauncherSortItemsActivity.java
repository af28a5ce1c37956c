/*
 * Shows a drag-sortable list of apps or contacts that arrive as colon-separated intent extras, and
 * returns their new order when Back is pressed. onCreate splits the id, label and order strings in
 * parallel and builds one SortItemDetail per non-blank id. Each item gets an icon from
 * CircleLauncherCache or a fallback drawable, and the items are sorted by stored position and
 * handed to a DSLVFragment. onKeyDown reads the adapter order back and returns it, indexed by each
 * item's original position, as the activity result. If no non-blank id is given, a toast is shown
 * and the activity finishes.
 */
package de.beltano.circlelauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ContactInfo;
import de.beltano.circlelauncher.base.SortItemDetail;
import de.beltano.circlelauncher.base.dslv.DSLVFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity that is called when the sort dialog is started.
 * This activity shows the sortable list of apps or contacts.
 */
public class CircleLauncherSortItemsActivity extends FragmentActivity {

	private static final String TAG = CircleLauncherSortItemsActivity.class
			.getSimpleName();

	/**
	 * Set only once the list is shown; onKeyDown returns RESULT_CANCELED while this is null.
	 */
	DSLVFragment dslvFragment;
	ArrayList<SortItemDetail> listEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_listview);
		String sortedItemsExtra = null;
		String sortedItemsLabelsExtra = null;
		String sortedItemsOrderExtra = null;
		// 0 = applications, 1 = contacts
		int sortedItemsTypeExtra = 0;
		// 1 = rounded, 2 = circle, otherwise no frame
		int contactFrameExtra = 2;

		Intent intent = getIntent();
		if (intent != null) {
            // The three strings are read together or not at all; the type extra is read only when
            // they are present.
            if (null != intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsExtra") && null != intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra") && null != intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra")) {
                sortedItemsExtra = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsExtra");
                sortedItemsLabelsExtra = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra");
                sortedItemsOrderExtra = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
                sortedItemsTypeExtra = intent.getIntExtra("de.beltano.circlelauncher.base.sortedItemsTypeExtra", 0);
            }
			contactFrameExtra = intent.getIntExtra(
					"de.beltano.circlelauncher.base.contactFrameExtra",
					2);
		}

		// Also run when restoring state: the fragment the fragment manager re-adds has lost its list,
		// so it is replaced by a new one.
		if (sortedItemsLabelsExtra != null && sortedItemsOrderExtra != null) {

			// String.split drops trailing empty strings, so "a:b:" gives two ids, while an inner
			// blank such as "a::b" keeps an empty slot at index 1.
			String[] sortedItemsArr = sortedItemsExtra.split(":");
			String[] sortedItemLabelsArr = sortedItemsLabelsExtra.split(":");
			String[] sortedItemOrderArr = sortedItemsOrderExtra.split(":");

			listEntries = new ArrayList<SortItemDetail>();

			// Labels and order values are looked up by the same index as the ids, so the three
			// strings must be aligned position by position.
			for (int i = 0; i < sortedItemsArr.length; i++) {
				if (sortedItemsArr[i].trim().length() > 0) {
					SortItemDetail sortItemDetail = new SortItemDetail();
					// The original index is kept so that onKeyDown can write the new position back
					// into the caller's slot.
					sortItemDetail.setIndex(i);
					if (sortedItemLabelsArr.length > i) {
						sortItemDetail.setItemLabel(sortedItemLabelsArr[i]);
					} else {
						sortItemDetail.setItemLabel("?");
					}

					// A missing or unparseable order value becomes Integer.MAX_VALUE, so that item
					// sorts after the items that have a stored position.
					if (sortedItemOrderArr.length <= i) {
						sortItemDetail.setItemPosition(Integer.MAX_VALUE);
					} else {
						try {
							sortItemDetail
									.setItemPosition(Integer
											.parseInt(sortedItemOrderArr[i]));
						} catch (Exception e) {
							sortItemDetail.setItemPosition(Integer.MAX_VALUE);
						}
					}

                    Drawable itemIcon = null;
					if (sortedItemsTypeExtra == Constants.TYPE_APPS) {
						AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(
								this, Constants.CACHE_URI, sortedItemsArr[i]);
						if (appInfo != null) {
							itemIcon = appInfo.getAppIcon();
						}
						if (itemIcon == null) {
							itemIcon = getResources().getDrawable(
									R.drawable.no_app_icon);
						}
					} else if (sortedItemsTypeExtra == Constants.TYPE_CONTACTS) {
						ContactInfo contactInfo = CircleLauncherCache
								.getContactInfo(sortedItemsArr[i]);
						if (contactInfo != null) {
							itemIcon = contactInfo.getContactIcon();
						}
						if (itemIcon == null) {
							if (contactFrameExtra == Constants.CONTACT_IMAGE_FRAME_ROUNDED) {
								itemIcon = getResources().getDrawable(
										R.drawable.icon_contact_rounded);
							} else if (contactFrameExtra == Constants.CONTACT_IMAGE_FRAME_CIRCLE) {
								itemIcon = getResources().getDrawable(
										R.drawable.icon_contact_circle);
							} else {
								itemIcon = getResources().getDrawable(
										R.drawable.icon_contact_none);
							}
						}
					}
					// Each icon gets the same fixed 72 by 72 bounds before it is stored.
					itemIcon.setBounds(0, 0, 72, 72);
					sortItemDetail.setItemIcon(itemIcon);
					listEntries.add(sortItemDetail);
				}
			}
			if (listEntries.size() > 0) {
				// Ascending stored position gives the list its starting order.
				Collections.sort(listEntries,
						new SortItemDetailsByItemPositionComparator());

				dslvFragment = getNewDslvFragment();
				// Replacing rather than adding means a fragment the fragment manager restored is
				// swapped out, not stacked.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(de.beltano.circlelauncher.R.id.sortFrameLayout,
								dslvFragment, TAG).commit();
			} else {
				Toast.makeText(this,
						R.string.toast_no_items_selected_found,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			String sortedItemsExtra = "";

			if (dslvFragment != null) {
				int count = dslvFragment.getAdapter().getCount();

				// One entry per id the caller passed, blank ones included, so the result stays aligned.
				int[] orderedItems = new int[getIntent().getStringExtra("de.beltano.circlelauncher.base.sortedItemsExtra").split(":").length];

				// The count can be smaller than orderedItems.length, because blank ids never
				// became list entries.
				for (int i = 0; i < count; i++) {
					SortItemDetail sortItemDetail = dslvFragment
							.getAdapter().getItem(i);
					// Inverts the list: orderedItems[original index] = new position. For example,
					// if the item at original index 2 is now shown first, then orderedItems[2] =
					// 0. A skipped blank id keeps position 0.
					orderedItems[sortItemDetail.getIndex()] = i;
				}

				for (int i = 0; i < orderedItems.length; i++) {
					// Example: ids "a:b:c", and the user drags c to the top, so the adapter holds
					// c, a, b with original indices 2, 0, 1. That gives orderedItems {1, 2, 0} and
					// the string "1:2:0:".
					sortedItemsExtra += orderedItems[i] + ":";
				}

				Intent intent = new Intent();
				intent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra",
						sortedItemsExtra);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED, new Intent());
			}

			finish();

			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private DSLVFragment getNewDslvFragment() {
		DSLVFragment f = DSLVFragment.newInstance();
		// Items can be dragged to reorder but not removed, and the fragment receives the same
		// listEntries list.
		f.removeMode = DragSortController.FLING_REMOVE;
		f.removeEnabled = false;
		f.dragStartMode = DragSortController.ON_DRAG;
		f.sortEnabled = true;
		f.dragEnabled = true;
		f.setContext(this);
		f.setList(listEntries);
		return f;
	}

	class SortItemDetailsByItemPositionComparator implements
			Comparator<SortItemDetail> {
		@Override
		public int compare(SortItemDetail item1, SortItemDetail item2) {

			if (item1 == null || item2 == null) {
				return 0;
			}
			// Returns the difference of the two positions, so lower positions come first.
			return item1.getItemPosition() - item2.getItemPosition();
		}
	}
}
