/*
 * Base for the launcher layout styles, holding the state they share: the configuration, the
 * hovered icon's bounds, the toolbar height, half the icon size and the paintBounds each style
 * computes. setParameters must be called before a subclass's calculateIconPositions, which
 * dereferences configData and sourceBounds. That call in turn must come before drawing or
 * selection. The defaults here draw nothing, select nothing, leave the list unchanged and treat no
 * touch as inside.
 */
package de.beltano.circlelauncher.base.styles;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;

public class CircleLauncherStyle {

    /**
     * Package-private list stored by calculateIconPositions for later selection lookups.
     */
    ArrayList<ItemDetail> itemDetails = null;
    protected ConfigData configData = null;
    protected Rect sourceBounds = null; // bounds of the icon with mouse hover
    protected Rect paintBounds = null; // area of drawing
    protected int toolbarHeight = 25;
    /**
     * Fallback of 36, used until setParameters supplies the scaled value.
     */
    protected int halfIconSize = 36;
    int circleSize = 0;
    int circleInSize = 0;
    protected int version = 0;

    public void setParameters(ConfigData data, Rect iconBounds, int toolbarHeight, int halfScaledIconSize) {
        configData = data;
        // Source bounds rectangle of icon with mouse over
        sourceBounds = iconBounds;
        this.toolbarHeight = toolbarHeight;
        // half of the standard icon size
        this.halfIconSize = halfScaledIconSize;
    }

    public Rect getPaintBounds() {
        return paintBounds;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void drawBackground(Canvas temp, Rect overlayRectangle) { }

    public ItemDetail getSelectedItem(float x, float y) {
        return null;
    }

    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> itemDetailList, Rect overlayBounds, Point touchPosition) {
        return itemDetailList;
    }

    public boolean checkInside(float touchX, float touchY) {
        return false;
    }

    public boolean checkInsideConfiguration(float x, float y) {
        return false;
    }
}
