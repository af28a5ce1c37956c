package de.beltano.circlelauncher.base.dslv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.beltano.circlelauncher.base.CircleLauncherItemSortListAdapter;
import de.beltano.circlelauncher.base.R;
import de.beltano.circlelauncher.base.SortItemDetail;

import java.util.ArrayList;

/**
 * List fragment that shows the sort items in a drag sort list view. Dropping a row moves the item
 * inside the adapter, so the adapter order is always the order the user sees.
 */
public class DSLVFragment extends ListFragment {

	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	private Context context;
	private ArrayList<SortItemDetail> list;
	private CircleLauncherItemSortListAdapter adapter;

	private DragSortListView dslv;
	private DragSortController controller;

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				SortItemDetail item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	public static DSLVFragment newInstance() {
		return new DSLVFragment();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<SortItemDetail> list) {
		this.list = list;
	}

	/**
	 * Null until the fragment's activity has been created.
	 */
	public CircleLauncherItemSortListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dslv = (DragSortListView) inflater.inflate(R.layout.dslv_fragment_main,
				container, false);

		// Drag handle id 0 makes the whole row the handle.
		controller = new DragSortController(dslv);
		controller.setDragHandleId(0);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);

		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDragEnabled(dragEnabled);

		return dslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dslv = (DragSortListView) getListView();
		dslv.setDropListener(onDrop);

		// A fragment re-created by the fragment manager has neither context nor list, and stays
		// empty.
		if (context != null && list != null) {
			adapter = new CircleLauncherItemSortListAdapter(context,
					R.layout.list_item_sort, list);
			setListAdapter(adapter);
		}
	}
}
