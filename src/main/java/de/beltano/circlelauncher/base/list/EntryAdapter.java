/*
 * Turns a list of Item objects into row views for a ListView. getView checks isSection and isInfo
 * on each item and inflates one of three layouts: a title-only row for SectionItem and InfoItem,
 * and a fuller row for EntryItem. For entry rows, the EntryItem fields decide which parts are
 * visible: the subtitle, the icon or a spacer, an opened marker for dialog and edit types, and a
 * checkbox image for checkbox types.
 */
package de.beltano.circlelauncher.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.circlelauncher.base.R;

import java.util.ArrayList;

/**
 * Adapter for setting up a ListView
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    private static final String TAG = "EntryAdapter";

    /**
     * The same list handed to the ArrayAdapter superclass; getView reads rows from it by position.
     */
    private ArrayList<Item> items;

    /**
     * Fetched once from the context's system service and reused for every row.
     */
    private LayoutInflater vi;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        // Resource id 0 is passed because getView inflates its own layouts instead of using a
        // default one.
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null element skips every branch, and convertView is returned as given, which may
        // itself be null.
        Item i = items.get(position);

        if (i != null) {
            // The casts below depend on isSection and isInfo returning true only for SectionItem
            // and InfoItem; any other Item falls to the else branch and must be an EntryItem, or
            // the cast throws ClassCastException.
            if (i.isSection()) {
                SectionItem si = (SectionItem) i;
                v = vi.inflate(R.layout.list_item_section, null);

                // Clearing the listeners and long-clickability keeps section and info rows from
                // reacting to taps and long presses.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView sectionView = v.findViewById(android.R.id.title);
                sectionView.setText(si.getTitle());
            } else if (i.isInfo()) {
                InfoItem ii = (InfoItem) i;
                v = vi.inflate(R.layout.list_item_info, null);

                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView infoTextView = v.findViewById(android.R.id.title);
                infoTextView.setText(ii.getMessage());
            } else {
                EntryItem ei = (EntryItem) i;
                v = vi.inflate(R.layout.list_item_entry, null);

                // Title, subtitle, opened and checkbox views are null-checked below, but the icon
                // and spacer views are used without a check, so the entry layout must contain
                // them.
                TextView title = v.findViewById(R.id.list_item_entry_title);
                TextView subtitle = v.findViewById(R.id.list_item_entry_summary);
                ImageView drw = v.findViewById(R.id.list_item_entry_drawable);
                ImageView spacer = v.findViewById(R.id.list_item_entry_spacer);
                ImageView openedImageView = v.findViewById(R.id.opened_image);
                ImageView checkboxImageView = v.findViewById(R.id.checkbox_image);

                if (title != null) {
                    title.setText(ei.title);
                }

                if (subtitle != null) {
                    // An empty subtitle, which the shortest EntryItem constructor sets, hides the
                    // view with GONE so it takes no space.
                    if (ei.subtitle != null && ei.subtitle.length() > 0) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(ei.subtitle);
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                }

                // Exactly one of the icon and the spacer is visible.
                if (ei.icon != null) {
                    drw.setVisibility(View.VISIBLE);
                    drw.setImageDrawable(ei.icon);
                    spacer.setVisibility(View.GONE);
                } else {
                    drw.setVisibility(View.GONE);
                    spacer.setVisibility(View.VISIBLE);
                }

                if (openedImageView != null) {
                    // Dialog and edit types show the opened marker; none and checkbox types hide
                    // it.
                    if ((ei.type == EntryItem.ITEM_TYPE_DIALOG) || (ei.type == EntryItem.ITEM_TYPE_EDIT)) {
                        openedImageView.setVisibility(View.VISIBLE);
                    } else {
                        openedImageView.setVisibility(View.GONE);
                    }
                }

                if (checkboxImageView != null) {
                    if (ei.type == EntryItem.ITEM_TYPE_CHECKBOX) {
                        checkboxImageView.setVisibility(View.VISIBLE);
                        // The checked flag picks the on or off drawable each time the row is
                        // built.
                        if (ei.checked) {
                            checkboxImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_check_on_holo_dark));
                        } else {
                            checkboxImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_check_off_holo_dark));
                        }
                    } else {
                        checkboxImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return v;
    }

}
