package de.beltano.circlelauncher.base.list;

import android.graphics.drawable.Drawable;

/**
 * Item with image, title and subtitle for the EntryAdapter
 */
public class EntryItem implements Item {

    /**
     * No indication for item
     */
    public static final int ITEM_TYPE_NONE = 0;
    /**
     * Edit text indication
     */
    public static final int ITEM_TYPE_EDIT = 1;
    /**
     * Dialog indication
     */
    public static final int ITEM_TYPE_DIALOG = 2;
    /**
     * CheckBox indication
     */
    public static final int ITEM_TYPE_CHECKBOX = 3;

    /**
     * Public mutable fields, read directly by EntryAdapter when a row is drawn.
     */
    public Drawable icon;
    public CharSequence title;
    public CharSequence subtitle;
    /**
     * One of the ITEM_TYPE_ constants; EntryAdapter only reacts to EDIT, DIALOG and CHECKBOX.
     */
    public int type;
    public int id;
    /**
     * Only drawn when type is ITEM_TYPE_CHECKBOX.
     */
    public boolean checked;

    /**
     * Creates a new item element
     *
     * @param id       id of the item
     * @param title    title
     * @param subtitle subtitle
     * @param icon     icon
     * @param type     indication
     * @param checked  used for the checkbox
     */
    public EntryItem(int id, CharSequence title, CharSequence subtitle, Drawable icon, int type, boolean checked) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.type = type;
        this.checked = checked;
    }

    /**
     * Creates a new item element
     *
     * @param id       id of the item
     * @param title    title
     * @param subtitle subtitle
     * @param type     indication
     * @param checked  used for the checkbox
     */
    public EntryItem(int id, CharSequence title, CharSequence subtitle, int type, boolean checked) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = null;
        this.type = type;
        this.checked = checked;
    }

    /**
     * Creates a new item element
     *
     * @param id      id of the item
     * @param title   title
     * @param type    indication
     * @param checked used for the checkbox
     */
    public EntryItem(int id, CharSequence title, int type, boolean checked) {
        this.id = id;
        this.title = title;
        // An empty subtitle, not null, which EntryAdapter treats the same way and hides.
        this.subtitle = "";
        this.icon = null;
        this.type = type;
        this.checked = checked;
    }

    /**
     * Entry items are neither sections nor info, so EntryAdapter draws them as full entries.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isInfo() {
        return false;
    }

}
