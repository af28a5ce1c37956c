package de.beltano.circlelauncher.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Adapts the contacts to a multiple choice list: icon, label and check mark per row.
 * A tap on a row toggles the contact's own selection flag.
 */
public class CircleLauncherContactSelectionListAdapter extends CircleLauncherSelectionListAdapter<ItemDetail> {

    public CircleLauncherContactSelectionListAdapter(Context context, int layoutResourceId,
                                                     ArrayList<ItemDetail> data) {
        super(context, layoutResourceId, data);
    }

    /**
     * @return the whole list as given, unfiltered and in its order
     */
    public ArrayList<ItemDetail> getData() {
        return data;
    }

    @Override
    protected Drawable getIcon(ItemDetail item) {
        return item.getItemIcon();
    }

    @Override
    protected CharSequence getLabel(ItemDetail item) {
        return item.getItemLabel();
    }

    @Override
    protected boolean isSelected(ItemDetail item) {
        return item.isSelectedItem();
    }

    @Override
    protected void setSelected(ItemDetail item, boolean selected) {
        item.setSelectedItem(selected);
    }
}
