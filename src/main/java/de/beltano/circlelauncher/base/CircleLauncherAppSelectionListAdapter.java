package de.beltano.circlelauncher.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Adapts the apps to a multiple choice list: icon, label and check mark per row.
 * A tap on a row toggles the app's own selection flag.
 */
public class CircleLauncherAppSelectionListAdapter extends CircleLauncherSelectionListAdapter<AppInfo> {

    public CircleLauncherAppSelectionListAdapter(Context context, int layoutResourceId,
                                                 ArrayList<AppInfo> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    protected Drawable getIcon(AppInfo item) {
        return item.getAppIcon();
    }

    @Override
    protected CharSequence getLabel(AppInfo item) {
        return item.getAppLabel();
    }

    @Override
    protected boolean isSelected(AppInfo item) {
        return item.isSelectedApp();
    }

    @Override
    protected void setSelected(AppInfo item, boolean selected) {
        item.setSelectedApp(selected);
    }
}
