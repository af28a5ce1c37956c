/*
 * Lays the launcher items out in one evenly spaced vertical column at the hovered icon's x
 * position and draws a rounded strip behind them. calculateIconPositions must run first. It stores
 * the list, places each icon, and sets the zoom factor, image size and paintBounds that
 * drawBackground and the hit tests use. checkInside accepts touches within half the hovered icon's
 * width of the column, and getSelectedItem reports the last item only when its zoom exceeds 1.2.
 */
package de.beltano.circlelauncher.base.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;

public class CircleLauncherVLineStyle extends CircleLauncherStyle {

    private static final String TAG = CircleLauncherVLineStyle.class.getSimpleName();
    /**
     * The paint is shared across draws, so each shape sets its color, style and stroke width
     * again.
     */
    private Paint glassPaint = new Paint();
    private int imageDimensionsX;
    private int imageDimensionsY;
    private double zoomFactor;

    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> itemDetailList, Rect overlayBounds, Point touchPosition) {
        itemDetails = itemDetailList;
        // subtract the toolbar size for calculation
        int mHeight = overlayBounds.height() - toolbarHeight;

        int itemCount = itemDetailList.size();
        // Integer steps divide the usable height into itemCount + 1 gaps. An overlay 1920 tall
        // with toolbar 25 leaves 1895, so 4 items get a stepY of 379.
        int stepY = Math.round(mHeight / (itemCount + 1));
        // calculate for each ItemDetail the new screen position
        for (int idx = 0;idx < itemCount; idx++) {
            // Each y is moved up by the toolbar height, so the example yields centers at 354, 733,
            // 1112 and 1491. An empty list places nothing.
            Point iconCenter = new Point( sourceBounds.centerX() + configData.alignmentOffsetX + configData.launcherIconOffset, (idx  + 1) * stepY - toolbarHeight);
            itemDetailList.get(idx).setIconCenterPosition(iconCenter);
            itemDetailList.get(idx).setItemZoom(1.0);
        }

        // backgroundWidth is a percentage, so 150 gives 1.5.
        zoomFactor = configData.backgroundWidth / 100f;
        imageDimensionsX = (int) (sourceBounds.width() * zoomFactor);
        imageDimensionsY = overlayBounds.height() + 20;
        // The strip is centered on the hovered icon's x plus alignmentOffsetX, and it runs 10
        // pixels past the top and bottom of the overlay.
        paintBounds = new Rect(sourceBounds.centerX() - (imageDimensionsX / 2) + configData.alignmentOffsetX,
                -10, sourceBounds.centerX()+ (imageDimensionsX / 2) + configData.alignmentOffsetX,
                imageDimensionsY - 10);
        return itemDetailList;
    }

    @Override
    public void drawBackground(Canvas temp, Rect overlayRectangle) {
        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        glassPaint.setStyle(Paint.Style.FILL);

        // The fill is 2 * (int)(halfIconSize * 0.9 * zoomFactor) wide around half the image width,
        // offset by overlayRectangle.left. halfIconSize 36 at zoom 1.5 yields 96 pixels.
        temp.drawRoundRect(new RectF(((imageDimensionsX /2) - (int)(halfIconSize*0.9*zoomFactor)) + overlayRectangle.left, -10,
                ((imageDimensionsX /2) + (int)(halfIconSize*0.9*zoomFactor)) + overlayRectangle.left, imageDimensionsY + 20),
                5, 5, glassPaint);
        // draw lines on the background
        if (configData.launcherOutlineLineWidth > 0) {
            // Both lines are moved outward by half the stroke width so they frame the fill instead
            // of covering it. They are drawn after the fill so they appear on top.
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            // draw first line left of center
            temp.drawLine( ((imageDimensionsX /2) - (int)(halfIconSize*0.9*zoomFactor)) - configData.launcherOutlineLineWidth / 2 + overlayRectangle.left, -10,
                    ((imageDimensionsX /2) - (int)(halfIconSize*0.9*zoomFactor)) - configData.launcherOutlineLineWidth / 2 + overlayRectangle.left, imageDimensionsY + 20,
                    glassPaint);
            // draw second line right of center
            temp.drawLine( ((imageDimensionsX /2) + (int)(halfIconSize*0.9*zoomFactor)) + configData.launcherOutlineLineWidth / 2 + overlayRectangle.left, -10,
                    ((imageDimensionsX /2) + (int)(halfIconSize*0.9*zoomFactor)) + configData.launcherOutlineLineWidth / 2 + overlayRectangle.left, imageDimensionsY + 20,
                    glassPaint);
        }
    }

    @Override
    public boolean checkInside(float touchX, float touchY) {
        boolean doIt = false;
        // Before parameters are set, every touch counts as inside.
        if (sourceBounds== null) return true;
        // A touch counts when its x lies within half the hovered icon's width of the column
        // center, including alignmentOffsetX. launcherIconOffset is not part of this test.
        if (( Math.abs(sourceBounds.centerX() - (int) touchX + configData.alignmentOffsetX)) <= sourceBounds.width() / 2) {
            doIt = true;
        }
        return doIt;
    }

    @Override
    public ItemDetail getSelectedItem(float x, float y) {
        ItemDetail item = null;
        if (itemDetails != null && itemDetails.size() > 0) {
            // Only the last item is checked. Any zoom of 1.2 or less gives null.
            ItemDetail tempDetail = itemDetails.get(itemDetails.size() - 1);
            if (tempDetail.getItemZoom() > 1.2) {
                item = tempDetail;
            }
        }
        return item;
    }
}
