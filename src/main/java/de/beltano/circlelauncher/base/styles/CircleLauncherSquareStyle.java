/*
 * Arranges the launcher items in a grid of columns and rows centered on the hovered icon, and
 * keeps that grid at least 10 pixels inside the overlay. It draws a rounded panel with an optional
 * outline behind the grid. calculateIconPositions picks the grid shape from a fixed table of item
 * counts or from the configured column count. It then derives the panel size, computes paintBounds
 * and places the items row by row. drawBackground and getSelectedItem depend on the sizes and list
 * stored there, and checkInside tests touches against paintBounds.
 */
package de.beltano.circlelauncher.base.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import de.beltano.circlelauncher.base.BaseConstants;
import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;

public class CircleLauncherSquareStyle extends CircleLauncherStyle {

    private static final String TAG = CircleLauncherSquareStyle.class.getSimpleName();
    private Paint glassPaint = new Paint();
    private int imageDimensionsX;
    private int imageDimensionsY;

    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> itemDetailList, Rect overlayBounds, Point touchPosition) {
        itemDetails = itemDetailList;
        int itemCount = itemDetailList.size();
        int iconSizeX;
        int iconSizeY;
        // This is only a default column count; every branch below overwrites it.
        int iconCount = 7;
        // iconSize definiert den Faktor der Halben IkonSize
        // bei 36x36 bei iconSize=100
        // Ikongröße addiert sich auch für eine evtl BeschriftungsSize auf Y
        iconSizeX = (int) (halfIconSize * 2.2 * configData.iconSize / 100);
        if (iconSizeX <= 0) iconSizeX = (int) (halfIconSize * 2.2);
        // The row height adds the text height below the icon, so textSize 20 makes cells 99 tall
        // in the example above.
        iconSizeY = (int) (halfIconSize * 2.2 * configData.iconSize / 100) + configData.textSize;
        // Balkengröße
        if (iconSizeY <= 0) iconSizeY = (int) (halfIconSize * 2.2);
        // Anzahl Reihen bestimmen
        int rowsCount = 4;
        // In auto mode the table picks columns and rows from the item count; for example, 11 items
        // fall into the 10 to 12 branch and get 4 columns by 3 rows. 57 or more items get 8 by 8,
        // and items past the 64th receive no new position in the loop below.
        if (configData.columnsCount == BaseConstants.LAUNCHER_VALUE_AUTO) {
            if (itemCount == 0) {
                iconCount = 1;
                rowsCount = 1;
            } else if (itemCount < 4) {
                iconCount = itemCount;
                rowsCount = 1;
            } else if (itemCount == 4) {
                iconCount = 2;
                rowsCount = 2;
            } else if (itemCount > 4 && itemCount < 7) {
                iconCount = 3;
                rowsCount = 2;
            } else if (itemCount > 6 && itemCount < 9) {
                iconCount = 4;
                rowsCount = 2;
            } else if (itemCount > 8 && itemCount < 10) {
                iconCount = 3;
                rowsCount = 3;
            } else if (itemCount > 9 && itemCount < 13) {
                iconCount = 4;
                rowsCount = 3;
            } else if (itemCount > 12 && itemCount < 17) {
                iconCount = 4;
                rowsCount = 4;
            } else if (itemCount > 16 && itemCount < 21) {
                iconCount = 5;
                rowsCount = 4;
            } else if (itemCount > 20 && itemCount < 26) {
                iconCount = 5;
                rowsCount = 5;
            } else if (itemCount > 25 && itemCount < 31) {
                iconCount = 6;
                rowsCount = 5;
            } else if (itemCount > 30 && itemCount < 37) {
                iconCount = 6;
                rowsCount = 6;
            } else if (itemCount > 36 && itemCount < 43) {
                iconCount = 6;
                rowsCount = 7;
            } else if (itemCount > 42 && itemCount < 50) {
                iconCount = 7;
                rowsCount = 7;
            } else if (itemCount > 49 && itemCount < 57) {
                iconCount = 8;
                rowsCount = 7;
            } else {
                iconCount = 8;
                rowsCount = 8;
            }
        } else {
            // ich weiß, dass es wohl über den Gesamtscreen gehen würde.
            // Wenn nicht erwünscht ItemCount prüfen von size auf column begrenzen.
            iconCount = configData.columnsCount;
            // Rows are rounded up so a partly filled last row still counts: 10 items in 4 columns
            // give 3 rows. An empty list gives 0, which is raised to 1 next.
            rowsCount = (int) Math.ceil((double)itemCount / (double)iconCount);
            if (rowsCount == 0) rowsCount = 1;
        }
        // Größe des Hintergrundbalkens
        imageDimensionsX = (iconCount * iconSizeX) - (iconSizeX / 4) + ((iconCount - 1) * configData.iconSpacingX);
        imageDimensionsY = (rowsCount * iconSizeY) - (iconSizeY / 4) + ((rowsCount - 1) * configData.iconSpacingY);
        // korrektur wenn Balken nicht im sichtbaren Bereich, bei alignment alle dazuaddieren
        int canvasShiftX = 0;
        // If the centered panel would start less than 10 pixels from the left edge, it is pushed
        // right by the shortfall; centerX 100 and width 327 give a left edge of -63 and a shift of
        // 73. Otherwise it is pulled left when its right side passes overlayBounds.right - 10.
        if ((sourceBounds.centerX() - (imageDimensionsX / 2) + configData.alignmentOffsetX) < 10) {
            // links aus dem Bild daher verschieben
            canvasShiftX = 10 - (sourceBounds.centerX() - (imageDimensionsX / 2) + configData.alignmentOffsetX);
        } else if ((sourceBounds.centerX() + (imageDimensionsX / 2) + configData.alignmentOffsetX) > overlayBounds.right - 10) {
            canvasShiftX = (overlayBounds.right - 10) - (sourceBounds.centerX() + (imageDimensionsX / 2) + configData.alignmentOffsetX);
        }
        int canvasShiftY = 0;
        // Vertically the same 10 pixel margin applies. The top test subtracts toolbarHeight, while
        // the bottom test compares the raw center against overlayBounds.bottom - 10, and neither
        // test includes alignmentOffset.
        if ((sourceBounds.centerY() - (imageDimensionsY / 2) - toolbarHeight) < 10) {
            // oberhalb des Bildes daher verschieben
            canvasShiftY = 10 - (sourceBounds.centerY() - (imageDimensionsY / 2) - toolbarHeight);
        } else if ((sourceBounds.centerY() + (imageDimensionsY / 2)) > overlayBounds.bottom - 10) {
            canvasShiftY = (overlayBounds.bottom - 10) - (sourceBounds.centerY() + (imageDimensionsY / 2));
        }
        // The shifts are applied here as well as in the icon positions below, so the drawn area
        // and the grid move together.
        paintBounds = new Rect(sourceBounds.centerX() - (imageDimensionsX / 2) + configData.alignmentOffsetX + canvasShiftX,
                sourceBounds.centerY() - (imageDimensionsY / 2) - toolbarHeight + canvasShiftY + configData.alignmentOffset,
                sourceBounds.centerX() + (imageDimensionsX / 2) + configData.alignmentOffsetX + canvasShiftX,
                sourceBounds.centerY() + (imageDimensionsY / 2) - toolbarHeight + canvasShiftY + configData.alignmentOffset);

        // calculate for each ItemDetail the new screen position
        int stepX = sourceBounds.centerX() + configData.alignmentOffsetX + canvasShiftX - ((iconCount -1) * (configData.iconSpacingX + iconSizeX) / 2);
        int stepY = sourceBounds.centerY() + configData.alignmentOffset - toolbarHeight + canvasShiftY  - ((rowsCount - 1) * (configData.iconSpacingY + iconSizeY) / 2);
        // actPos walks the grid slots row by row and advances for every slot, so slots after the
        // last item in the final row stay empty.
        int actPos = 0;
        for (int row = 0; row < rowsCount; row++) {
            for (int column = 0; column < iconCount; column++) {
                if (actPos < itemCount) {
                    Point iconCenter = new Point(stepX + column * (configData.iconSpacingX + iconSizeX), stepY + row * (configData.iconSpacingY + iconSizeY));
                    itemDetailList.get(actPos).setIconCenterPosition(iconCenter);
                    itemDetailList.get(actPos).setItemZoom(1.0);
                }
                actPos++;
            }
        }
        return itemDetailList;
    }

    @Override
    public void drawBackground(Canvas temp, Rect overlayRectangle) {
        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        // FILL_AND_STROKE also uses the paint's current stroke width. Because glassPaint is
        // reused, that width is still launcherOutlineLineWidth after an outline has been drawn.
        glassPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill is drawn in the overlay's local frame starting at overlayRectangle.left and
        // top. It is inset by the outline width on every side so the later stroke hugs its border.
        temp.drawRoundRect(new RectF(configData.launcherOutlineLineWidth + overlayRectangle.left, configData.launcherOutlineLineWidth + overlayRectangle.top,
                        imageDimensionsX - configData.launcherOutlineLineWidth + overlayRectangle.left, imageDimensionsY - configData.launcherOutlineLineWidth + overlayRectangle.top),
                15, 15, glassPaint);

        // draw an outline around the background
        if (configData.launcherOutlineLineWidth > 0) {
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            temp.drawRoundRect(new RectF(0 + (configData.launcherOutlineLineWidth / 2)+ overlayRectangle.left, 0 + configData.launcherOutlineLineWidth+ overlayRectangle.top,
                            imageDimensionsX - configData.launcherOutlineLineWidth+ overlayRectangle.left, imageDimensionsY - (configData.launcherOutlineLineWidth / 2)+ overlayRectangle.top),
                    15, 15, glassPaint);
        }
    }

    @Override
    public boolean checkInside(float touchX, float touchY) {
        // Rect.contains excludes the right and bottom edges. Before any layout paintBounds is
        // null, and every touch counts as inside.
        if (paintBounds != null) {
            return paintBounds.contains((int) touchX, (int) touchY);
        } else {
            return true;
        }
    }

    @Override
    public ItemDetail getSelectedItem(float x, float y) {
        ItemDetail item = null;
        if (itemDetails != null && itemDetails.size() > 0) {
            // Only the last item is considered, and only when its zoom exceeds 1.2; otherwise the
            // result is null.
            ItemDetail tempDetail = itemDetails.get(itemDetails.size() - 1);
            if (tempDetail.getItemZoom() > 1.2) {
                item = tempDetail;
            }
        }
        return item;
    }
}
