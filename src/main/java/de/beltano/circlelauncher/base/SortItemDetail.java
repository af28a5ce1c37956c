/*
 * A mutable record that pairs an icon and label with a position, which is Integer.MAX_VALUE until
 * set, and an index. Unlike ItemDetail, its label getter returns the stored value unchanged, even
 * when it is empty or null.
 */
package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

public class SortItemDetail {

	private Drawable itemIcon = null;
	private CharSequence itemLabel = "";

	private int itemPosition = Integer.MAX_VALUE;
	private int index = 0;

	public SortItemDetail() {
	}

	public Drawable getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(Drawable itemIcon) {
		this.itemIcon = itemIcon;
	}

	public CharSequence getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(CharSequence itemLabel) {
		this.itemLabel = itemLabel;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
