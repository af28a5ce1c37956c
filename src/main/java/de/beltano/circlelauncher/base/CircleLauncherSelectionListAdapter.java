package de.beltano.circlelauncher.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapts items to a multiple choice list: icon, label and check mark per row.
 * A tap on a row toggles the item's own selection flag; the subclasses say how an item shows it.
 */
public abstract class CircleLauncherSelectionListAdapter<T> extends ArrayAdapter<T> {
    private int layoutResourceId;
    /**
     * The whole list as given by the caller; the super class holds a copy with the rows shown.
     */
    protected ArrayList<T> data;
    private Filter filter;

    public CircleLauncherSelectionListAdapter(Context context, int layoutResourceId, ArrayList<T> data) {
        super(context, layoutResourceId, new ArrayList<T>(data));
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    protected abstract Drawable getIcon(T item);

    protected abstract CharSequence getLabel(T item);

    protected abstract boolean isSelected(T item);

    protected abstract void setSelected(T item, boolean selected);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }

        ImageView iconView = (ImageView) rowView.findViewById(R.id.selection_item_icon);
        TextView labelView = (TextView) rowView.findViewById(R.id.selection_item_label);
        final ImageView checkView = (ImageView) rowView.findViewById(R.id.selection_item_check);

        // getItem reads the shown (possibly filtered) rows, so the tap reaches this row's item.
        final T item = getItem(position);

        iconView.setImageDrawable(getIcon(item));
        labelView.setText(getLabel(item));
        checkView.setImageResource(isSelected(item) ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);

        // The activity has no onListItemClick, so the row itself takes the tap and toggles the flag.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(item, !isSelected(item));
                checkView.setImageResource(isSelected(item) ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_off_holo_dark);
            }
        });

        return rowView;
    }

    /**
     * Narrows the rows to the items whose label contains the typed text, ignoring case.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<T> filtered = new ArrayList<T>();
                    String search = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (T item : data) {
                        CharSequence label = getLabel(item);
                        if (search.length() == 0 || (label != null && label.toString().toLowerCase().contains(search))) {
                            filtered.add(item);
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
                    addAll((ArrayList<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
