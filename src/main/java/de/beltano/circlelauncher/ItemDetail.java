/*
 * Holds what is needed to show and open one launcher item: its icon, label, on-screen centre and
 * zoom, plus optional contact, bookmark or activity data. Fields start as empty or null defaults
 * and are filled through setters, with no checks on the values.
 */
package de.beltano.circlelauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class ItemDetail {
	private Drawable itemIcon = null;
	private CharSequence itemLabel = "";

	/**
	 * The getter hands back this same Point object, so changing the returned Point also changes
	 * the stored position.
	 */
	private Point iconCenterPosition = new Point(0, 0);
	/**
	 * Defaults to 1.0; the float literal is widened to double.
	 */
	private double itemZoom = 1.0f;

	private String contactId = null;
	private String contactLookupKey = null;

	private byte[] bookmarkFavicon = null;
	private String bookmarkUrl = null;
	/**
	 * Stays null until setActivity is called.
	 */
	private Intent activityIntent;

	public Drawable getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(Drawable icon) {
		this.itemIcon = icon;
	}

	public CharSequence getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(CharSequence label) {
		this.itemLabel = label;
	}

	public Point getIconCenterPosition() {
		return iconCenterPosition;
	}

	public void setIconCenterPosition(Point iconCenterPosition) {
		this.iconCenterPosition = iconCenterPosition;
	}

	public double getItemZoom() {
		return itemZoom;
	}

	public void setItemZoom(double itemZoom) {
		this.itemZoom = itemZoom;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactLookupKey() {
		return contactLookupKey;
	}

	public void setContactLookupKey(String contactLookupKey) {
		this.contactLookupKey = contactLookupKey;
	}

	public byte[] getBookmarkFavicon() {
		return bookmarkFavicon;
	}

	public void setBookmarkFavicon(byte[] bookmarkFavicon) {
		this.bookmarkFavicon = bookmarkFavicon;
	}

	public String getBookmarkUrl() {
		return bookmarkUrl;
	}

	public void setBookmarkUrl(String bookmarkUrl) {
		this.bookmarkUrl = bookmarkUrl;
	}

	public void setActivity(ComponentName className, int launchFlags) {
		activityIntent = new Intent(Intent.ACTION_MAIN);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		activityIntent.setComponent(className);
		// setFlags replaces any earlier flags, so launchFlags must be the complete set; each call
		// also builds a new intent, discarding the previous one.
		activityIntent.setFlags(launchFlags);
	}

	public Intent getActivityIntent() {
		return activityIntent;
	}

	@Override
	public String toString() {
		// Leaves out the favicon, the URL and the activity intent.
		return "ItemDetail [contactId=" + contactId + ", contactLookupKey="
				+ contactLookupKey + ", iconCenterPosition="
				+ iconCenterPosition + ", itemZoom=" + itemZoom
				+ ", itemIcon=" + itemIcon + ", itemLabel=" + itemLabel + "]";
	}
}
