/*
 * Fills a list with SortItemDetail rows, showing each item's label text and icon. A fresh row is
 * inflated from layoutResourceId for every position, using the inflater of the Activity passed as
 * context.
 */
package de.beltano.circlelauncher.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class adapts the layout items (images and texts) to a list view
 *
 */
public class CircleLauncherItemSortListAdapter extends ArrayAdapter<SortItemDetail> {
    private int layoutResourceId;
    private Context context;
    private ArrayList<SortItemDetail> data = new ArrayList<SortItemDetail>();

    public CircleLauncherItemSortListAdapter(Context context, int layoutResourceId,
                                             ArrayList<SortItemDetail> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fails with a ClassCastException unless the context is an Activity. convertView is not
        // reused, so each call inflates a new row.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View rowView = inflater.inflate(layoutResourceId, parent, false);

        // The row layout must contain an android.R.id.text1 TextView and an R.id.iconImageView
        // ImageView.
        TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.iconImageView);

        SortItemDetail itemDetail = this.data.get(position);

        textView.setText(itemDetail.getItemLabel());
        imageView.setImageDrawable(itemDetail.getItemIcon());

        return rowView;
    }

    public ArrayList<SortItemDetail> getData() {
        return data;
    }

    /**
     * getView reads this field, while counts and items from the ArrayAdapter base come from the
     * list handed to the constructor.
     */
    public void setData(ArrayList<SortItemDetail> data) {
        this.data = data;
    }
}
