/*
 * Serves a fixed palette of circle icons for a grid: full circles in 20 colors, plus half, outline
 * and ring circles in 19 colors each, 77 in all. Each position shows the drawable from iconImages,
 * and getItemId returns the matching code from iconIds instead of the position. Selection handlers
 * therefore receive a code that encodes style and color. The two arrays are parallel, so adding,
 * removing or reordering an icon means changing both at the same index.
 */
package de.beltano.circlelauncher.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * This class adapts the project icons (new icon look) to a grid view layout element
 *
 */
public class CircleLauncherNewIconAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entry i here must match iconIds entry i. Each group of the three non-full styles starts at
     * pink, so its color codes begin at 0x02. In every group black (0x20) comes before blue grey
     * (0x19), so the codes do not ascend. Position 0 is circle_full_red_view with code 0x001, and
     * position 20 is circle_half_pink_view with code 0x102, which is style 1 and color 0x02.
     */
    private Integer[] iconImages = {
            R.drawable.circle_full_red_view,
            R.drawable.circle_full_pink_view,
            R.drawable.circle_full_purple_view,
            R.drawable.circle_full_deep_purple_view,
            R.drawable.circle_full_indigo_view,
            R.drawable.circle_full_blue_view,
            R.drawable.circle_full_light_blue_view,
            R.drawable.circle_full_cyan_view,
            R.drawable.circle_full_teal_view,
            R.drawable.circle_full_green_view,
            R.drawable.circle_full_light_green_view,
            R.drawable.circle_full_lime_view,
            R.drawable.circle_full_yellow_view,
            R.drawable.circle_full_amber_view,
            R.drawable.circle_full_orange_view,
            R.drawable.circle_full_deep_orange_view,
            R.drawable.circle_full_brown_view,
            R.drawable.circle_full_grey_view,
            R.drawable.circle_full_black_view,
            R.drawable.circle_full_blue_grey_view,

            R.drawable.circle_half_pink_view,
            R.drawable.circle_half_purple_view,
            R.drawable.circle_half_deep_purple_view,
            R.drawable.circle_half_indigo_view,
            R.drawable.circle_half_blue_view,
            R.drawable.circle_half_light_blue_view,
            R.drawable.circle_half_cyan_view,
            R.drawable.circle_half_teal_view,
            R.drawable.circle_half_green_view,
            R.drawable.circle_half_light_green_view,
            R.drawable.circle_half_lime_view,
            R.drawable.circle_half_yellow_view,
            R.drawable.circle_half_amber_view,
            R.drawable.circle_half_orange_view,
            R.drawable.circle_half_deep_orange_view,
            R.drawable.circle_half_brown_view,
            R.drawable.circle_half_grey_view,
            R.drawable.circle_half_black_view,
            R.drawable.circle_half_blue_grey_view,

            R.drawable.circle_outline_pink_view,
            R.drawable.circle_outline_purple_view,
            R.drawable.circle_outline_deep_purple_view,
            R.drawable.circle_outline_indigo_view,
            R.drawable.circle_outline_blue_view,
            R.drawable.circle_outline_light_blue_view,
            R.drawable.circle_outline_cyan_view,
            R.drawable.circle_outline_teal_view,
            R.drawable.circle_outline_green_view,
            R.drawable.circle_outline_light_green_view,
            R.drawable.circle_outline_lime_view,
            R.drawable.circle_outline_yellow_view,
            R.drawable.circle_outline_amber_view,
            R.drawable.circle_outline_orange_view,
            R.drawable.circle_outline_deep_orange_view,
            R.drawable.circle_outline_brown_view,
            R.drawable.circle_outline_grey_view,
            R.drawable.circle_outline_black_view,
            R.drawable.circle_outline_blue_grey_view,

            R.drawable.circle_ring_pink_view,
            R.drawable.circle_ring_purple_view,
            R.drawable.circle_ring_deep_purple_view,
            R.drawable.circle_ring_indigo_view,
            R.drawable.circle_ring_blue_view,
            R.drawable.circle_ring_light_blue_view,
            R.drawable.circle_ring_cyan_view,
            R.drawable.circle_ring_teal_view,
            R.drawable.circle_ring_green_view,
            R.drawable.circle_ring_light_green_view,
            R.drawable.circle_ring_lime_view,
            R.drawable.circle_ring_yellow_view,
            R.drawable.circle_ring_amber_view,
            R.drawable.circle_ring_orange_view,
            R.drawable.circle_ring_deep_orange_view,
            R.drawable.circle_ring_brown_view,
            R.drawable.circle_ring_grey_view,
            R.drawable.circle_ring_black_view,
            R.drawable.circle_ring_blue_grey_view
    };
    // high byte: icon type (full, half, outline, ring), low byte: color
    private Integer[] iconIds = {
            0x001, 0x002, 0x003, 0x004, 0x005, 0x006, 0x007, 0x008, 0x009,
            0x010, 0x011, 0x012, 0x013, 0x014, 0x015, 0x016, 0x017, 0x018,
            0x020, 0x019,

            0x102, 0x103, 0x104, 0x105, 0x106, 0x107, 0x108, 0x109,
            0x110, 0x111, 0x112, 0x113, 0x114, 0x115, 0x116, 0x117, 0x118,
            0x120, 0x119,

            0x202, 0x203, 0x204, 0x205, 0x206, 0x207, 0x208, 0x209,
            0x210, 0x211, 0x212, 0x213, 0x214, 0x215, 0x216, 0x217, 0x218,
            0x220, 0x219,

            0x302, 0x303, 0x304, 0x305, 0x306, 0x307, 0x308, 0x309,
            0x310, 0x311, 0x312, 0x313, 0x314, 0x315, 0x316, 0x317, 0x318,
            0x320, 0x319
    };
    private int fiveDpInPixel;

    public CircleLauncherNewIconAdapter(Context c) {
        context = c;

        // Five density-independent pixels in physical pixels; at density 3.0 this is 15, making
        // each cell 180 by 180 pixels with 15 pixels of padding.
        fiveDpInPixel = (int) (context.getResources().getDisplayMetrics().density * 5.0F);
    }

    public int getCount() {
        return iconImages.length;
    }

    public Object getItem(int position) {
        return position;
    }

    /**
     * Returns the style and color code, not the position. Position 39, circle_outline_pink_view,
     * gives 0x202.
     */
    public long getItemId(int position) {
        return iconIds[position];
    }

    /**
     * Only new views get the size, scale type and padding. A recycled view keeps them and has just
     * its image resource replaced.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(fiveDpInPixel * 12, fiveDpInPixel * 12));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(fiveDpInPixel, fiveDpInPixel,
                    fiveDpInPixel, fiveDpInPixel);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(iconImages[position]);
        return imageView;
    }
}
