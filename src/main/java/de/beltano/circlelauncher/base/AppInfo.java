package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

/**
 * Helper Class to store infos about the app
 * <ul>
 * <li>Application name</li>
 * <li>User presentable Application Name</li>
 * <li>Application Icon</li>
 * </ul>
 */
public class AppInfo {
	/**
	 * The activity name
	 */
	private CharSequence appName = null;
	/**
	 * The user presentable activity name
	 */
	private CharSequence appLabel = null;
	/**
	 * The icon of the activity
	 */
	private Drawable appIcon = null;

	/**
	 * Only a flag held on this object; nothing in this class reads it, and toString() reports it.
	 */
	private boolean isSelectedApp=false;

	/**
	 * Position of the app in the user's order; MAX_VALUE means unpositioned.
	 */
	private Integer itemPosition = Integer.MAX_VALUE;

	public Integer getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(Integer itemPosition) {
		this.itemPosition = itemPosition;
	}
	
	/**
	 * @return the isSelectedApp
	 */
	public boolean isSelectedApp() {
		return isSelectedApp;
	}

	/**
	 * @param isSelectedApp the isSelectedApp to set
	 */
	public void setSelectedApp(boolean isSelectedApp) {
		this.isSelectedApp = isSelectedApp;
	}

	/**
	 * @return the appName
	 */
	public CharSequence getAppName() {
		return appName;
	}

	/**
	 * @param appName the appName to set
	 */
	public void setAppName(CharSequence appName) {
		this.appName = appName;
	}

	/**
	 * @return the appLabel
	 */
	public CharSequence getAppLabel() {
		return appLabel;
	}

	/**
	 * @param appLabel the appLabel to set
	 */
	public void setAppLabel(CharSequence appLabel) {
		this.appLabel = appLabel;
	}

	/**
	 * @return the appIcon
	 */
	public Drawable getAppIcon() {
		return appIcon;
	}

	/**
	 * @param appIcon the appIcon to set
	 */
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/* 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The icon is left out of the text, so two entries with equal name, label and flag print
		// the same.
		return "AppInfo [appName=" + appName + ", appLabel=" + appLabel
				+ ", isSelectedApp=" + isSelectedApp + "]";
	}
	
	
	
}
