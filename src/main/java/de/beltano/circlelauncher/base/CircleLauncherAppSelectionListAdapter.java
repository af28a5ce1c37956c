package de.beltano.circlelauncher.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapts the apps to a multiple choice list: icon, label and check mark per row.
 * A tap on a row toggles the app's own selection flag.
 */
public class CircleLauncherAppSelectionListAdapter extends ArrayAdapter<AppInfo> {
    private int layoutResourceId;
    /**
     * The whole list as given by the caller; the super class holds a copy with the rows shown.
     */
    private ArrayList<AppInfo> data;
    private Filter filter;

    public CircleLauncherAppSelectionListAdapter(Context context, int layoutResourceId,
                                                 ArrayList<AppInfo> data) {
        super(context, layoutResourceId, new ArrayList<AppInfo>(data));
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }

        ImageView iconView = (ImageView) rowView.findViewById(R.id.selection_item_icon);
        TextView labelView = (TextView) rowView.findViewById(R.id.selection_item_label);
        final ImageView checkView = (ImageView) rowView.findViewById(R.id.selection_item_check);

        // getItem reads the shown (possibly filtered) rows, so the tap reaches this row's app.
        final AppInfo appInfo = getItem(position);

        iconView.setImageDrawable(appInfo.getAppIcon());
        labelView.setText(appInfo.getAppLabel());
        checkView.setImageResource(appInfo.isSelectedApp() ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);

        // The activity has no onListItemClick, so the row itself takes the tap and toggles the flag.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfo.setSelectedApp(!appInfo.isSelectedApp());
                checkView.setImageResource(appInfo.isSelectedApp() ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
            }
        });

        return rowView;
    }

    /**
     * Narrows the rows to the apps whose label contains the typed text, ignoring case.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<AppInfo> filtered = new ArrayList<AppInfo>();
                    String search = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (AppInfo appInfo : data) {
                        CharSequence label = appInfo.getAppLabel();
                        if (search.length() == 0 || (label != null && label.toString().toLowerCase().contains(search))) {
                            filtered.add(appInfo);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((ArrayList<AppInfo>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
