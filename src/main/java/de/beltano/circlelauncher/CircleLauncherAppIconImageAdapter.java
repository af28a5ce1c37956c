/*
 * Turns the cached app infos into square icon views for a Gallery. The constructor reads the
 * styled item background once. It then copies each cached app's icon and name into two parallel
 * arrays, so getDrawable and getAppName with the same index describe the same app. Count and
 * positions are fixed when the adapter is built, and item and id are simply the position.
 */
package de.beltano.circlelauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;

import java.util.HashMap;

public class CircleLauncherAppIconImageAdapter extends BaseAdapter {
    int galleryItemBackground;
    Gallery.LayoutParams lp;
    /**
     * The parent context
     */
    private Context myContext;

    private Drawable[] iconImages;
    private CharSequence[] appNames;

    public CircleLauncherAppIconImageAdapter(Context c) {
        // Every item view is laid out at 160 by 160 through this one shared params object.
        lp = new Gallery.LayoutParams(160, 160);
        myContext = c;
        TypedArray a = myContext.obtainStyledAttributes(R.styleable.GalleryBackground);
        // Index 0 is the first attribute of the GalleryBackground styleable, and 0 is the fallback
        // when it is unset; recycle must follow the read.
        galleryItemBackground = a.getResourceId(0, 0);
        a.recycle();
        HashMap<String, AppInfo> mapAppInfo = CircleLauncherCache.getAppInfoCache();

        // Copy icons and names out of the cached app infos
        this.iconImages = new Drawable[mapAppInfo.size()];
        this.appNames = new CharSequence[mapAppInfo.size()];
        // Positions follow the HashMap's iteration order, not any sorting by name.
        int i = 0;
        for (String key : mapAppInfo.keySet()) {
            iconImages[i] = mapAppInfo.get(key).getAppIcon();
            appNames[i] = mapAppInfo.get(key).getAppName();
            i++;
        }
    }

    public int getCount() {
        return iconImages.length;
    }

    public Object getItem(int position) {
        return position;
    }
    public Drawable getDrawable(int i){
        return iconImages[i];
    }
    public CharSequence getAppName(int i){
        return appNames[i];
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = new ImageView(myContext);
        iv.setImageDrawable(iconImages[position]);
        // FIT_XY stretches each icon to fill the square.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setBackgroundResource(galleryItemBackground);
        iv.setLayoutParams(lp);

        return iv;
    }
}
