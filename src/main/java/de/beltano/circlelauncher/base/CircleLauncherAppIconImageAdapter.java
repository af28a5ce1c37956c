/*
 * Copies every cached app's icon and name into two parallel arrays once, at construction, and
 * serves them to an adapter view as square image views. Apps added to or removed from the cache
 * later are not reflected until a new adapter is built.
 */
package de.beltano.circlelauncher.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * This class adapts images and appnames (representated as List icons) to layout elements
 *
 */
public class CircleLauncherAppIconImageAdapter extends BaseAdapter {
    private Context context;
    private Drawable[] iconImages;
    private CharSequence[] appNames;
    private int fiveDpInPixel;

    public CircleLauncherAppIconImageAdapter(Context c) {
        context = c;

        // Five density-independent pixels converted to physical pixels; at density 2.0 this is 10,
        // so each cell below is 120 by 120 pixels with 10 pixels of padding.
        fiveDpInPixel = (int) (context.getResources().getDisplayMetrics().density * 5.0F);

        HashMap<String, AppInfo> appCache = CircleLauncherCache.getAppInfoCache();

        iconImages = new Drawable[appCache.size()];
        appNames = new CharSequence[appCache.size()];
        int idx = 0;
        // Both arrays are filled in the same key order, so index i of iconImages and appNames
        // describes the same app. HashMap order is unspecified, so positions follow no sorting.
        for (String key : appCache.keySet()) {
            iconImages[idx] = appCache.get(key).getAppIcon();
            appNames[idx] = appCache.get(key).getAppName();
            idx++;
        }
    }

    public int getCount() {
        return iconImages.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public Drawable getDrawable(int position) {
        return iconImages[position];
    }

    public CharSequence getAppName(int position) {
        return appNames[position];
    }

    /**
     * A recycled view keeps the size, scale type and padding set when it was created; only the
     * drawable is replaced for the new position.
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
        imageView.setImageDrawable(iconImages[position]);
        return imageView;
    }
}
