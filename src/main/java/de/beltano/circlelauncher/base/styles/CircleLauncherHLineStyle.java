/*
 * Lays the launcher items out in one evenly spaced horizontal row across the overlay and draws a
 * rounded band behind them. calculateIconPositions must run first. It stores the list, places each
 * icon, and sets the zoom factor, image size and paintBounds that drawBackground and the hit tests
 * read later. checkInside accepts touches within half the hovered icon's height of the row, and
 * getSelectedItem reports the last item only when its zoom is above 1.2.
 */
package de.beltano.circlelauncher.base.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;

public class CircleLauncherHLineStyle extends CircleLauncherStyle {

    private static final String TAG = CircleLauncherHLineStyle.class.getSimpleName();
    /**
     * The same paint is reused for every draw, so color, style and stroke width are set again
     * before each shape.
     */
    private Paint glassPaint = new Paint();
    private int imageDimensionsX;
    private int imageDimensionsY;
    private double zoomFactor;

    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> itemDetailList, Rect overlayBounds, Point touchPosition) {
        itemDetails = itemDetailList;
        int mWidth = overlayBounds.width();

        int itemCount = itemDetailList.size();
        // The width is split into itemCount + 1 integer steps so the icons sit between equal gaps.
        // For a 1080 wide overlay and 5 items stepX is 180, giving centers at 180, 360, 540, 720
        // and 900. An empty list gives stepX equal to the width and places nothing.
        int stepX = Math.round(mWidth / (itemCount + 1));
        // calculate for each ItemDetail the new screen position
        for (int idx = 0;idx < itemCount; idx++) {
            Point iconCenter = new Point( (idx + 1) * stepX, sourceBounds.centerY() - toolbarHeight + configData.alignmentOffset + configData.launcherIconOffset);
            itemDetailList.get(idx).setIconCenterPosition(iconCenter);
            itemDetailList.get(idx).setItemZoom(1.0);
        }

        // backgroundWidth is a percentage, so 150 becomes 1.5.
        zoomFactor = configData.backgroundWidth / 100f;
        // The 20 extra pixels, together with the -10 left edge below, let the band run 10 pixels
        // past both sides of the overlay.
        imageDimensionsX = overlayBounds.width() + 20;
        imageDimensionsY = (int) (sourceBounds.height() * zoomFactor);
        paintBounds = new Rect(-10, sourceBounds.centerY() - (imageDimensionsY / 2) - toolbarHeight + configData.alignmentOffset, imageDimensionsX - 10, sourceBounds.centerY() + (imageDimensionsY / 2) - toolbarHeight + configData.alignmentOffset);
        return itemDetailList;
    }

    @Override
    public void drawBackground(Canvas temp, Rect overlayRectangle) {
        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        glassPaint.setStyle(Paint.Style.FILL);
        // The fill is a band 2 * (int)(halfIconSize * 0.9 * zoomFactor) tall, centered on half the
        // image height below overlayRectangle.top. With halfIconSize 36 and zoom 1.5 the half
        // height is 48, so the band is 96 pixels tall.
        temp.drawRoundRect(new RectF(-10,
                ((imageDimensionsY /2) - (int)(halfIconSize*0.9*zoomFactor)) + overlayRectangle.top,
                imageDimensionsX + 20,((imageDimensionsY /2) + (int)(halfIconSize*0.9*zoomFactor)) + overlayRectangle.top),
                5, 5, glassPaint);
        // draw lines on the background
        if (configData.launcherOutlineLineWidth > 0) {
            // Each outline line is moved out by half the stroke width, so the stroke lies just
            // outside the band edge instead of over the fill. The lines are drawn after the fill
            // so they stay on top.
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            // draw first line above center
            temp.drawLine(-10, ((imageDimensionsY / 2) - (int) (halfIconSize * 0.9 * zoomFactor)) - configData.launcherOutlineLineWidth / 2 + overlayRectangle.top,
                    imageDimensionsX+ 20, ((imageDimensionsY / 2) - (int) (halfIconSize * 0.9 * zoomFactor)) - configData.launcherOutlineLineWidth / 2 + overlayRectangle.top,
                    glassPaint);
            // draw second line below center
            temp.drawLine(-10, ((imageDimensionsY / 2) + (int) (halfIconSize * 0.9 * zoomFactor)) + configData.launcherOutlineLineWidth / 2 + overlayRectangle.top,
                    imageDimensionsX+ 20, ((imageDimensionsY / 2) + (int) (halfIconSize * 0.9 * zoomFactor)) + configData.launcherOutlineLineWidth / 2 + overlayRectangle.top,
                    glassPaint);
        }
    }

    @Override
    public boolean checkInside(float touchX, float touchY) {
        boolean doIt = false;
        // Before parameters are set, every touch counts as inside.
        if (sourceBounds == null) return true;
        // The row center is computed as for the icons, but without launcherIconOffset. A touch
        // counts when its y lies within half the hovered icon's height of that center.
        if ((Math.abs(sourceBounds.centerY() - toolbarHeight + configData.alignmentOffset - (int) touchY)) <= sourceBounds.height() / 2) {
            doIt = true;
        }
        return doIt;
    }

    @Override
    public ItemDetail getSelectedItem(float x, float y) {
        ItemDetail item = null;
        if (itemDetails != null && itemDetails.size() > 0) {
            // Only the last item in the list is checked. Any zoom of 1.2 or less yields null.
            ItemDetail tempDetail = itemDetails.get(itemDetails.size() - 1);
            if (tempDetail.getItemZoom() > 1.2) {
                item = tempDetail;
            }
        }
        return item;
    }
}
