/*
 * Serves 27 single-color icons for a grid. Each position shows the drawable from iconImages, and
 * getItemId returns the matching RGB value from iconIds. The two arrays are parallel, so any
 * change to one must be made at the same index in the other.
 */
package de.beltano.circlelauncher.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * This class adapts the project icons (old icon look) to a grid view layout element
 *
 */
public class CircleLauncherOldIconAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entry i here must match iconIds entry i. Each drawable name carries the same hex color as
     * its id; position 3, icon_bfbfbf_view, pairs with 0xBFBFBF.
     */
    private Integer[] iconImages = {
            R.drawable.icon_000000_view,
            R.drawable.icon_404040_view,
            R.drawable.icon_808080_view,
            R.drawable.icon_bfbfbf_view,
            R.drawable.icon_ffffff_view,

            R.drawable.icon_ffcc00_view,
            R.drawable.icon_ff9900_view,
            R.drawable.icon_ff6600_view,
            R.drawable.icon_cc0000_view,
            R.drawable.icon_ff00ff_view,

            R.drawable.icon_003399_view,
            R.drawable.icon_3366cc_view,
            R.drawable.icon_6699ff_view,
            R.drawable.icon_00ffff_view,
            R.drawable.icon_669900_view,

            R.drawable.icon_99cc33_view,
            R.drawable.icon_00cc00_view,
            R.drawable.icon_00cebd_view,
            R.drawable.icon_17c0ef_view,
            R.drawable.icon_2d2d2d_view,

            R.drawable.icon_3f1f47_view,
            R.drawable.icon_c2e20d_view,
            R.drawable.icon_f24507_view,
            R.drawable.icon_f4d04b_view,
            R.drawable.icon_fcece8_view,

            R.drawable.icon_fe0338_view,
            R.drawable.icon_ff3200_view};
    // the ids are the RGB colors of the icons
    private Integer[] iconIds = {
            0x000000,
            0x404040,
            0x808080,
            0xBFBFBF,
            0xFFFFFF,

            0xFFCC00,
            0xFF9900,
            0xFF6600,
            0xCC0000,
            0xFF00FF,

            0x003399,
            0x3366CC,
            0x6699FF,
            0x00FFFF,
            0x669900,

            0x99CC33,
            0x00CC00,
            0x00CEBD,
            0x17C0EF,
            0x2D2D2D,

            0x3F1F47,
            0xC2E20D,
            0xF24507,
            0xF4D04B,
            0xFCECE8,

            0xFE0338,
            0xFF3200};
    private int fiveDpInPixel;

    public CircleLauncherOldIconAdapter(Context c) {
        context = c;

        // Five density-independent pixels in physical pixels; at density 1.5 this is 7, so each
        // cell is 84 by 84 pixels.
        fiveDpInPixel = (int) (context.getResources().getDisplayMetrics().density * 5.0F);
    }

    public int getCount() {
        return iconImages.length;
    }

    public Object getItem(int position) {
        return position;
    }

    /**
     * Returns the color, not the position. Position 3 yields 0xBFBFBF, which is 12566463.
     */
    public long getItemId(int position) {
        return iconIds[position];
    }

    /**
     * A recycled view keeps its creation-time size and padding; only the image resource changes.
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
