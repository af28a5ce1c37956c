/*
 * Lays the items out as a grid on a full-width rounded panel centred vertically on the widget,
 * with an optional label as a header, and paints that panel. calculateIconPositions must run
 * first: it sets imageDimensionsX, imageDimensionsY, headerTextSize and paintBounds, which
 * drawBackground and checkInside read.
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

public class CircleLauncherFolderStyle extends CircleLauncherStyle {

    private static final String TAG = CircleLauncherFolderStyle.class.getSimpleName();

    private int imageDimensionsY;
    private int imageDimensionsX;
    private Paint glassPaint = new Paint();
    /**
     * Height of the label text; it is 0 when there is no label, so no header space is reserved.
     */
    private float headerTextSize;


    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> items, Rect availableSpace, Point touchPoint) {
        itemDetails = items;
        int itemCount = items.size();

        // Cell size is 2.4 icon halves scaled by the iconSize percent: halfIconSize 40 at 100
        // gives 96. A result of 0 or less falls back to the unscaled size.
        int iconSizeX = (int) (2.4 * halfIconSize * (double) configData.iconSize / 100);
        if (iconSizeX <= 0) iconSizeX = (int) (2.4 * halfIconSize);
        int iconSizeY = (int) (2.4 * halfIconSize * (double) configData.iconSize / 100);
        if (iconSizeY <= 0) iconSizeY = (int) (2.4 * halfIconSize);

        // halfIconSize / 2 is integer division: 40 gives 20, so the header is 30.
        headerTextSize = 1.5f * (halfIconSize / 2);
        if (configData.label == null || configData.label.trim().length() == 0)
            headerTextSize = 0f;

        int columnCount;
        if (configData.columnsCount == BaseConstants.LAUNCHER_VALUE_AUTO)
            columnCount = 4;
        else
            columnCount = configData.columnsCount;

        // 9 items in 4 columns need 3 rows; an empty list still gets one row.
        int rows = (int) Math.ceil((double) itemCount / columnCount);
        if (rows == 0) rows = 1;

        imageDimensionsX = availableSpace.width();
        // Each row holds one icon and one line of text, plus twice the header height for the whole
        // panel.
        imageDimensionsY = (int) ((rows * iconSizeY) + rows * configData.textSize + 2 * headerTextSize);

        // Width left after the icons and a 1.5 icon-half margin on each side: 1080 - 4 * 96 - 120
        // = 576, which gives 192 px between four columns; a single column avoids dividing by zero.
        int paddingX = imageDimensionsX - (columnCount) * iconSizeX - 3 * halfIconSize;

        // calculate margin of icons from item center
        int itemSpacing = paddingX / Math.max((columnCount - 1), 1);

        // Moves the panel down when its top would come within 10 px of the area below the toolbar,
        // or up when its bottom would pass availableSpace.bottom minus 10.
        int shiftY = 0;
        if (sourceBounds.centerY() - imageDimensionsY / 2 - toolbarHeight < 10)
            shiftY = 10 - (sourceBounds.centerY() - imageDimensionsY / 2 - toolbarHeight);
        else if (sourceBounds.centerY() + imageDimensionsY / 2 > availableSpace.bottom - 10)
            shiftY = (availableSpace.bottom - 10) - (sourceBounds.centerY() + imageDimensionsY / 2);

        // draw area
        paintBounds = new Rect(
                configData.alignmentOffsetX,
                sourceBounds.centerY() - imageDimensionsY / 2 - toolbarHeight + shiftY + configData.alignmentOffset,
                imageDimensionsX + configData.alignmentOffsetX,
                sourceBounds.centerY() + imageDimensionsY / 2 - toolbarHeight + shiftY + configData.alignmentOffset
        );

        // Centre of the first column: the side margin plus half a cell.
        int startX = (int) (configData.alignmentOffsetX + 1.5 * halfIconSize + iconSizeX / 2);
        // Row centre below the header, lifted by half a text line; with several rows it moves up
        // half the grid height and back down half a row, so the grid is centred.
        int startY = sourceBounds.centerY() + configData.alignmentOffset - toolbarHeight + shiftY + (int) headerTextSize - configData.textSize / 2;

        if (rows > 1)
            startY = startY - (rows * iconSizeY + rows * configData.textSize) / 2 + iconSizeY / 2 + configData.textSize / 2;

        int itemNumber = 0;

        for (int currentRow = 0; currentRow < rows; currentRow++) {
            for (int currentItem = 0; currentItem < columnCount; currentItem++) {
                // The last row may be partly empty; itemNumber still counts every cell.
                if (itemNumber < itemCount) {
                    Point iconCenterPosition = new Point(
                            (iconSizeX + itemSpacing) * currentItem + startX,
                            (iconSizeY + configData.textSize) * currentRow + startY);
                    items.get(itemNumber).setIconCenterPosition(iconCenterPosition);
                    items.get(itemNumber).setItemZoom(1f);
                }
                itemNumber++;
            }


        }

        return items;
    }


    /**
     * The fill is inset by the outline width on all sides and by a quarter icon horizontally, with
     * 15 px corners. The outline is inset by half its width, so the stroke lies just outside the
     * fill.
     */
    @Override
    public void drawBackground(Canvas canvas, Rect availableSpace) {

        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        glassPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(new RectF(
                        configData.launcherOutlineLineWidth + halfIconSize / 2 + availableSpace.left,
                        configData.launcherOutlineLineWidth + availableSpace.top,
                        imageDimensionsX - configData.launcherOutlineLineWidth - halfIconSize / 2 + availableSpace.left,
                        imageDimensionsY - configData.launcherOutlineLineWidth + availableSpace.top
                ),
                15f,
                15f,
                glassPaint
        );

        if (configData.launcherOutlineLineWidth > 0) {
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            canvas.drawRoundRect(new RectF(
                            configData.launcherOutlineLineWidth / 2 + halfIconSize / 2 + availableSpace.left,
                            configData.launcherOutlineLineWidth / 2 + availableSpace.top,
                            imageDimensionsX - configData.launcherOutlineLineWidth / 2 - halfIconSize / 2 + availableSpace.left,
                            imageDimensionsY - configData.launcherOutlineLineWidth / 2 + availableSpace.top
                    ),
                    15f,
                    15f,
                    glassPaint
            );
        }

        if (configData.label != null && configData.label.trim().length() > 0) {
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(configData.textColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(headerTextSize);

            // The label starts at the 1.5 icon-half margin, with its baseline 1.5 header heights
            // down.
            canvas.drawText(configData.label, (int) (1.5 * halfIconSize) + availableSpace.left, (int) (1.5 * headerTextSize) + availableSpace.top, textPaint);

        }
    }

    /**
     * A plain rectangle test against the panel; true before any layout has set paintBounds.
     */
    @Override
    public boolean checkInside(float x, float y) {
        if (paintBounds != null)
            return paintBounds.contains((int) x, (int) y);
        else
            return true;
    }

    /**
     * Only the last item in the list is considered, and only when its zoom exceeds 1.2; the
     * coordinates are not used.
     */
    @Override
    public ItemDetail getSelectedItem(float x, float y) {

        if (itemDetails != null && itemDetails.size() > 0)
            if (itemDetails.get(itemDetails.size() - 1).getItemZoom() > 1.2)
                return itemDetails.get(itemDetails.size() - 1);
            else
                return null;
        else
            return null;
    }
}
