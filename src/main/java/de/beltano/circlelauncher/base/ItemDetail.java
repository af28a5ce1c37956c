/*
 * A mutable per-item record for the launcher view. A style helper stores center positions, touch
 * handling sets the zoom, and onDraw reads the icon, label, default flag and center. It can also
 * carry a launcher intent built from a component name.
 */
package de.beltano.circlelauncher.base;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class ItemDetail {

    private Drawable itemIcon = null;
    private CharSequence itemLabel = "";
    /**
     * An item that was never placed is drawn at the view's origin, because onDraw skips only a
     * null center.
     */
    private Point iconCenterPosition = new Point(0, 0);
    private boolean defaultIcon = false;
    /**
     * 1 is normal size; CircleLauncherView sets values from 1 up to 1 + its maxZoom.
     */
    private double itemZoom = 1;
    private String itemId = null;
    private String contactLookupKey = null;
    private Intent activityIntent;
    private boolean isSelectedItem = false;

    private int itemPosition = Integer.MAX_VALUE;

    public ItemDetail() {
    }

    public Drawable getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(Drawable itemIcon) {
        this.itemIcon = itemIcon;
    }

    public CharSequence getItemLabel() {
        // A null or empty label becomes ".", so callers always get text to draw or measure.
        if (itemLabel != null && itemLabel.length() > 0) {
            return itemLabel;
        } else {
            return ".";
        }
    }

    public void setItemLabel(CharSequence itemLabel) {
        this.itemLabel = itemLabel;
    }

    public Point getIconCenterPosition() {
        return iconCenterPosition;
    }

    public void setIconCenterPosition(Point iconCenterPosition) {
        // Stores the given Point reference as it is.
        this.iconCenterPosition = iconCenterPosition;
    }

    public boolean isDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public double getItemZoom() {
        return itemZoom;
    }

    public void setItemZoom(double itemZoom) {
        this.itemZoom = itemZoom;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getContactLookupKey() {
        return contactLookupKey;
    }

    public void setContactLookupKey(String contactLookupKey) {
        this.contactLookupKey = contactLookupKey;
    }

    /**
     * Each call replaces any earlier intent, and setFlags replaces all flags; getActivityIntent
     * returns null until this has run.
     */
    public void setActivity(final ComponentName cname, int flags) {
        activityIntent = new Intent(Intent.ACTION_MAIN);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.setComponent(cname);
        activityIntent.setFlags(flags);
    }

    public Intent getActivityIntent() {
        return activityIntent;
    }

    public boolean isSelectedItem() {
        return isSelectedItem;
    }

    public void setSelectedItem(boolean isSelectedItem) {
        this.isSelectedItem = isSelectedItem;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    @Override
    public String toString() {
        return "ItemDetail [itemId=" + itemId + ", contactLookupKey=" + contactLookupKey + ", iconCenterPosition=" + iconCenterPosition + ", itemZoom=" + itemZoom + ", itemIcon=" + itemIcon
                + ", itemLabel=" + itemLabel + "]";
    }
}
