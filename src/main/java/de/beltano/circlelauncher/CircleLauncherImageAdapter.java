/*
 * Supplies a gallery-style widget with one image view per icon drawable, each given a background
 * resource read from a styled attribute at construction. The widget asks getCount for the size,
 * then calls getView and getItemId by position; both index two parallel arrays whose entries at
 * the same index belong together.
 */
package de.beltano.circlelauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CircleLauncherImageAdapter extends BaseAdapter {
	public CircleLauncherImageAdapter(Context c) {
		context = c;

		// ---setting the style---
		TypedArray a = context
				.obtainStyledAttributes(R.styleable.GalleryBackground);

		// Index 0 is the first attribute of the GalleryBackground styleable; if the theme sets
		// none, 0 is stored and applied to every item. Recycling comes only after this read, since
		// the array must not be used afterwards.
		galleryItemBackground = a.getResourceId(0, 0);
		a.recycle();

	}

	// ---returns the number of images---
	public int getCount() {
		// Only the image array's length is checked, so iconIds must hold at least as many entries
		// (both hold 34) or getItemId throws for the last positions.
		return iconImages.length;
	}

	// ---returns the position as the item---
	public Object getItem(int position) {
		return position;
	}

	// ---returns the ID of an item---
	public long getItemId(int position) {
		// The value is unboxed and widened to long, so a negative id such as -176 stays -176.
		return iconIds[position].intValue();
	}

	// ---returns an ImageView view---
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a fresh view; FIT_XY then stretches the
		// drawable to the view's bounds whatever its aspect ratio.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(iconImages[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(galleryItemBackground);

		return imageView;
	}

	// ---the images to display---
	private Integer[] iconImages = { R.drawable.icon_000000_view,
			R.drawable.icon_000000_glass_view, R.drawable.icon_404040_view,
			R.drawable.icon_404040_glass_view, R.drawable.icon_808080_view,
			R.drawable.icon_808080_glass_view, R.drawable.icon_bfbfbf_view,
			R.drawable.icon_bfbfbf_glass_view, R.drawable.icon_ffffff_view,
			R.drawable.icon_ffffff_glass_view, R.drawable.icon_ffcc00_view,
			R.drawable.icon_ffcc00_glass_view, R.drawable.icon_ff9900_view,
			R.drawable.icon_ff9900_glass_view, R.drawable.icon_ff6600_view,
			R.drawable.icon_ff6600_glass_view, R.drawable.icon_cc0000_view,
			R.drawable.icon_cc0000_glass_view, R.drawable.icon_ff00ff_view,
			R.drawable.icon_ff00ff_glass_view, R.drawable.icon_003399_view,
			R.drawable.icon_003399_glass_view, R.drawable.icon_3366cc_view,
			R.drawable.icon_3366cc_glass_view, R.drawable.icon_6699ff_view,
			R.drawable.icon_6699ff_glass_view, R.drawable.icon_00ffff_view,
			R.drawable.icon_00ffff_glass_view, R.drawable.icon_669900_view,
			R.drawable.icon_669900_glass_view, R.drawable.icon_99cc33_view,
			R.drawable.icon_99cc33_glass_view, R.drawable.icon_00cc00_view,
			R.drawable.icon_00cc00_glass_view };

	// ---item ids encoding the colour of each image---
	private Integer[] iconIds = { 0, 80, 4210752, 1077952592, 8421504,
			-2139062192, 12566463, -1077952688, 16777215, -176, 16763904,
			-3407792, 16750848, -6750128, 16737792, -10092464, 13369344,
			-872415152, 16711935, -16711856, 13209, 3381584, 3368652,
			862374992, 6724095, 1721368400, 65535, 16777040, 6723840,
			1721303120, 10079283, -1714670768, 52224, 13369424 };

	// ---Context---
	private Context context;

	// ---background resource of the gallery items---
	int galleryItemBackground;

}
