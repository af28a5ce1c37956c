/*
 * Lays out launcher items on two concentric rings around the widget's source bounds and paints
 * matching ring backgrounds. calculateIconPositions must run before drawBackground. It picks the
 * arc and sizes the outer ring (circleSize) and inner ring (circleInSize). It puts roughly two
 * thirds of the items on the outer ring and the rest inside, then stores imageDimensions and
 * paintBounds. The inherited fields circleSize, circleInSize, sourceBounds, toolbarHeight and
 * configData are shared by layout, painting and the touch checks.
 */
package de.beltano.circlelauncher.base.styles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import de.beltano.circlelauncher.base.BaseConstants;
import de.beltano.circlelauncher.base.ItemDetail;

import java.util.ArrayList;

public class CircleLauncherDoubleCircleStyle extends CircleLauncherStyle {
    private static final String TAG = CircleLauncherDoubleCircleStyle.class.getSimpleName();

    /**
     * Radius of the hole cut into the outer ring, circleSize minus 1.5 halfIconSize, set during
     * layout and read by drawBackground.
     */
    private int innerCircleOutSize;
    /**
     * Radius of the inner ring's hole, derived the same way from circleInSize.
     */
    private int innerCircleInSize;
    /**
     * Side of the square paint area; drawBackground centres every circle on half of it, so it
     * stays 0 until a layout pass has run.
     */
    private int imageDimensions;

    /**
     * One Paint is reused for every circle, so each step below sets style, colour and transfer
     * mode again before drawing.
     */
    private Paint glassPaint = new Paint();


    public CircleLauncherDoubleCircleStyle() {
        super();
    }

    /**
     * Paints the outer ring, then the inner ring, each as a filled disk with its middle erased.
     * Every radius adds 0.3 halfIconSize of margin. The centre is availableSpace's corner plus
     * half of imageDimensions.
     */
    @Override
    public void drawBackground(Canvas canvas, Rect availableSpace) {

        glassPaint.setStyle(Paint.Style.FILL);
        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        // DST_OVER puts the fill behind pixels already on the canvas instead of covering them.
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (circleSize + halfIconSize * 0.3f), glassPaint);

        glassPaint.setColor(BaseConstants.WIDGET_CIRCLE_TRANSPARENT_COLOR);
        // CLEAR erases the middle to transparent, leaving a ring between innerCircleOutSize and
        // circleSize plus margin.
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleOutSize + halfIconSize * 0.3f), glassPaint);

        if (configData.instantDim) {
            // Alpha comes from a percentage: dimValue 50 gives (int)(0.5 * 255) = 127 of black,
            // drawn behind into the erased hole.
            glassPaint.setColor(Color.argb((int) ((float) configData.dimValue / 100 * 255), 0, 0, 0));
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleOutSize + halfIconSize * 0.3f), glassPaint);
        }

        if (configData.launcherOutlineLineWidth > 0) {
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Half the stroke width is added so the outline lies just outside the filled ring, and
            // subtracted on the inner edge so it sits inside the hole; the division is on ints, so
            // a width of 3 shifts by 1.
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (circleSize + halfIconSize * 0.3f + configData.launcherOutlineLineWidth / 2), glassPaint);
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleOutSize + halfIconSize * 0.3f - configData.launcherOutlineLineWidth / 2), glassPaint);
        }

        // The outline branch left the paint in STROKE mode, so FILL is set again before the inner
        // ring is drawn.
        glassPaint.setStyle(Paint.Style.FILL);
        glassPaint.setColor(configData.circleColor);
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // Drawn behind existing pixels, so this disk only shows through the transparent hole of
        // the outer ring.
        canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (circleInSize + halfIconSize * 0.3f), glassPaint);

        glassPaint.setColor(BaseConstants.WIDGET_CIRCLE_TRANSPARENT_COLOR);
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleInSize + halfIconSize * 0.3f), glassPaint);

        if (configData.instantDim) {
            glassPaint.setColor(Color.argb((int) ((float) configData.dimValue / 100 * 255), 0, 0, 0));
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleInSize + halfIconSize * 0.3f), glassPaint);
        }

        if (configData.launcherOutlineLineWidth > 0) {
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (circleInSize + halfIconSize * 0.3f + configData.launcherOutlineLineWidth / 2), glassPaint);
            canvas.drawCircle(imageDimensions / 2 + availableSpace.left, imageDimensions / 2 + availableSpace.top, (int) (innerCircleInSize + halfIconSize * 0.3f - configData.launcherOutlineLineWidth / 2), glassPaint);
        }
    }


    /**
     * Computes each item's centre, both ring radii, imageDimensions and paintBounds from
     * sourceBounds and the configuration, and keeps the list in itemDetails for getSelectedItem.
     * Items 0 to outerIconsCount - 1 go on the outer ring in list order, the rest on the inner
     * ring.
     */
    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> items, Rect availableSpace, Point touchPoint) {
        // A partial arc is widened by 45 / 15 = 3 degrees on each side, using integer division.
        int ANGLE_OFFSET = 45;

        itemDetails = items;
        int itemCount = items.size();

        // Two thirds of the items, truncated: 7 items give 4 outer and 3 inner; 1 item gives 0
        // outer and 1 inner, so the outer loop then does nothing.
        int outerIconsCount = (int) (0.66666666666666666666 * items.size());
        int innerIconsCount = items.size() - outerIconsCount;

        int verticalPosition;
        int horizontalPosition;

        // The arc is worked out anew on every call; the configuration keeps what the user set.
        int visualStartValue = configData.launcherVisualStartValue;
        int visualEndValue = configData.launcherVisualEndValue;

        // Both values at -1 mean the arc is chosen here from the source bounds; otherwise the
        // else branch takes the sides from widgetPosition.
        if (visualStartValue == BaseConstants.LAUNCHER_VALUE_AUTO && visualEndValue == BaseConstants.LAUNCHER_VALUE_AUTO) {
            // auto calculate circle position (avoid places outside the screen)
            if (sourceBounds.left < halfIconSize * 2 + 10)
                horizontalPosition = 0;
            else if (availableSpace.right - sourceBounds.right < halfIconSize * 2 + 10)
                horizontalPosition = 2;
            else
                horizontalPosition = 1;

            // Vertical side is chosen like the horizontal one: 0 within two icon widths plus 10 px
            // of the top, 2 of the bottom, otherwise 1.
            if (sourceBounds.top < halfIconSize * 2 + 10)
                verticalPosition = 0;
            else if (availableSpace.bottom - sourceBounds.bottom < halfIconSize * 2 + 10)
                verticalPosition = 2;
            else
                verticalPosition = 1;

            // Angles map to x = sin and y = cos, so 0 degrees points down and 90 right, and each
            // arc opens away from the nearby edges. A top-left widget gets 0 to 90, the
            // lower-right quarter; a widget far from all edges gets the full 0 to 360.
            if (verticalPosition == 0) {
                if (horizontalPosition == 0) {
                    visualStartValue = 0;
                    visualEndValue = 90;
                } else if (horizontalPosition == 2) {
                    visualStartValue = 270;
                    visualEndValue = 360;
                } else {
                    // 270 to 450 sweeps from left through down to right, the lower half, passing
                    // 360 without wrapping.
                    visualStartValue = 270;
                    visualEndValue = 450;
                }
            } else if (verticalPosition == 2) {
                if (horizontalPosition == 0) {
                    visualStartValue = 90;
                    visualEndValue = 180;
                } else if (horizontalPosition == 2) {
                    visualStartValue = 180;
                    visualEndValue = 270;
                } else {
                    visualStartValue = 90;
                    visualEndValue = 270;
                }
            } else {
                if (horizontalPosition == 0) {
                    visualStartValue = 0;
                    visualEndValue = 180;
                } else if (horizontalPosition == 2) {
                    visualStartValue = 180;
                    visualEndValue = 360;
                } else {
                    visualStartValue = 0;
                    visualEndValue = 360;
                }

            }
        } else {
            // Here the arc keeps the configured values; widgetPosition only steers the circle-size
            // clamp below, and an unknown position counts as centred.
            switch (configData.widgetPosition) {
                case BaseConstants.WIDGET_POSITION_RIGHT_TOP:
                    verticalPosition = 0;
                    horizontalPosition = 2;
                    break;
                case BaseConstants.WIDGET_POSITION_RIGHT_MIDDLE:
                    verticalPosition = 1;
                    horizontalPosition = 2;
                    break;
                case BaseConstants.WIDGET_POSITION_RIGHT_BOTTOM:
                    verticalPosition = 2;
                    horizontalPosition = 2;
                    break;
                case BaseConstants.WIDGET_POSITION_MIDDLE_TOP:
                    verticalPosition = 0;
                    horizontalPosition = 1;
                    break;
                case BaseConstants.WIDGET_POSITION_MIDDLE_BOTTOM:
                    verticalPosition = 2;
                    horizontalPosition = 1;
                    break;
                case BaseConstants.WIDGET_POSITION_LEFT_TOP:
                    verticalPosition = 0;
                    horizontalPosition = 0;
                    break;
                case BaseConstants.WIDGET_POSITION_LEFT_MIDDLE:
                    verticalPosition = 1;
                    horizontalPosition = 0;
                    break;
                case BaseConstants.WIDGET_POSITION_LEFT_BOTTOM:
                    verticalPosition = 2;
                    horizontalPosition = 0;
                    break;
                default:
                    verticalPosition = 1;
                    horizontalPosition = 1;
            }
        }

        if (configData.circleSize == BaseConstants.WIDGET_CIRCLE_SIZE_AUTO) {

            // Auto size grows with the outer icon count: 4 outer icons with halfIconSize 40 give a
            // radius of 160.
            circleSize = halfIconSize * outerIconsCount;
            if (configData.forceCenter) {
                // When forced to the centre, the radius is capped at half the smaller side of
                // availableSpace minus two icon widths.
                if (circleSize > Math.min(availableSpace.width() / 2 - halfIconSize * 2, availableSpace.height() / 2 - halfIconSize * 2))
                    circleSize = Math.min(availableSpace.width() / 2 - halfIconSize * 2, availableSpace.height() / 2 - halfIconSize * 2);
            } else {
                // Space from the widget to each side, moved by the alignment offsets; the top
                // space also loses the toolbar height.
                int leftSpace = sourceBounds.left + configData.alignmentOffsetX;
                int rightSpace = availableSpace.width() - sourceBounds.right - configData.alignmentOffsetX;
                int topSpace = sourceBounds.top - toolbarHeight + configData.alignmentOffset;
                int bottomSpace = availableSpace.height() - sourceBounds.bottom - configData.alignmentOffset;

                // Only the sides the arc opens towards limit the radius: a widget at the left edge
                // (0) is checked against the right space only, a centred one against both.
                if (horizontalPosition == 1) {
                    circleSize = Math.min(circleSize, leftSpace);
                    circleSize = Math.min(circleSize, rightSpace);
                } else if (horizontalPosition == 0) {
                    circleSize = Math.min(circleSize, rightSpace);
                } else {
                    circleSize = Math.min(circleSize, leftSpace);
                }

                if (verticalPosition == 1) {
                    circleSize = Math.min(circleSize, topSpace);
                    circleSize = Math.min(circleSize, bottomSpace);
                } else if (verticalPosition == 0) {
                    circleSize = Math.min(circleSize, bottomSpace);
                } else {
                    circleSize = Math.min(circleSize, topSpace);
                }
            }


            // The radius is raised to at least the widget's bounds scaled by widgetSize percent
            // plus 1.5 icon halves and 20 px, using the smaller of width and height. Example: 200
            // by 200, widgetSize 50, halfIconSize 40 gives 100 + 60 + 20 = 180.
            if (circleSize < Math.min(sourceBounds.width() * ((double) configData.widgetSize * 0.01) + halfIconSize * 1.5f + 20, sourceBounds.height() * ((double) configData.widgetSize * 0.01) + halfIconSize * 1.5f + 20))
                circleSize = (int) Math.min(sourceBounds.width() * ((double) configData.widgetSize * 0.01) + halfIconSize * 1.5f + 20, sourceBounds.height() * ((double) configData.widgetSize * 0.01) + halfIconSize * 1.5f + 20);

        } else {
            circleSize = configData.circleSize;
        }

        // Hard cap, applied to auto and configured sizes alike.
        if (circleSize > 800)
            circleSize = 800;

        double iconAngle, iconPositionX, iconPositionY;

        double radius;

        // A 90 degree arc becomes 96 after widening; a full circle is left unchanged.
        int arcAngle = Math.round(visualEndValue - visualStartValue);
        if (arcAngle < 360) {
            visualStartValue -= ANGLE_OFFSET / 15;
            visualEndValue += ANGLE_OFFSET / 15;
            arcAngle += 2*(ANGLE_OFFSET / 15);
        }

        double angleStep;
        double startAngle;
        // A full circle uses 360/n per icon so the last icon does not land on the first; a partial
        // arc uses arc/(n-1) so icons sit on both ends. Example: 4 outer icons on 96 degrees step
        // 32 degrees.
        if (outerIconsCount > 1) {
            if (arcAngle >= 360) {
                angleStep = (arcAngle / 360.0) * ((2 * Math.PI) / (outerIconsCount));
            } else {
                angleStep = (arcAngle / 360.0) * ((2 * Math.PI) / (outerIconsCount - 1));
            }
            startAngle = ((double) visualStartValue / 360) * 2 * Math.PI;
        } else {
            // With one icon or none, the step is not used and a single icon sits in the middle of
            // the arc.
            angleStep = (arcAngle / 360.0) * ((2 * Math.PI) / (outerIconsCount + 1));
            startAngle = ((double) visualStartValue + arcAngle / 2) / 360 * 2 * Math.PI;
        }

        double angleStepInner;
        double startAngleInner;
        // The inner ring starts at the same angle and follows the same rules with its own count.
        if (innerIconsCount > 1) {
            if (arcAngle >= 360) {
                angleStepInner = (arcAngle / 360.0) * ((2 * Math.PI) / (innerIconsCount));
            } else {
                angleStepInner = (arcAngle / 360.0) * ((2 * Math.PI) / (innerIconsCount - 1));
            }
            startAngleInner = (double) visualStartValue / 360 * 2 * Math.PI;
        } else {
            angleStepInner = (arcAngle / 360.0) * ((2 * Math.PI) / (innerIconsCount + 1));
            startAngleInner = ((double) visualStartValue + arcAngle / 2) / 360 * 2 * Math.PI;
        }

        innerCircleOutSize = (int) (circleSize - 1.5f * halfIconSize);

        if (configData.secondCircleSize == BaseConstants.WIDGET_CIRCLE_SIZE_AUTO) {
            // By default the inner ring sits one icon width inside the outer one: radius 160
            // becomes 80 with halfIconSize 40.
            circleInSize = circleSize - 2 * halfIconSize;
        } else {
            circleInSize = configData.secondCircleSize;
        }

        innerCircleInSize = (int) (circleInSize - 1.5f * halfIconSize);



        for (int i = 0; i < outerIconsCount; i++) {
            // launcherIconOffset moves icons off the ring radius without changing the painted
            // rings.
            radius = (circleSize + configData.launcherIconOffset);
            iconAngle = startAngle + i * angleStep;

            // Centres are taken from the widget centre shifted by the alignment offsets and
            // toolbar height, the same point the paint area and hit tests use; the trigonometric
            // part is truncated to int first.
            iconPositionX = (int) (radius * Math.sin(iconAngle)) + sourceBounds.centerX() + configData.alignmentOffsetX;
            iconPositionY = (int) (radius * Math.cos(iconAngle)) + sourceBounds.centerY() - toolbarHeight + configData.alignmentOffset;
            Point iconCenterPosition = new Point((int) iconPositionX, (int) iconPositionY);

            items.get(i).setIconCenterPosition(iconCenterPosition);
            // Zoom is reset to 1 on every layout, and getSelectedItem only reports an item whose
            // zoom is above 1.
            items.get(i).setItemZoom(1f);
        }

        for (int i = outerIconsCount; i < itemCount; i++) {
            radius = (circleInSize + configData.launcherIconOffset);
            iconAngle = startAngleInner + (i - outerIconsCount) * angleStepInner;

            iconPositionX = (int) (radius * Math.sin(iconAngle)) + sourceBounds.centerX() + configData.alignmentOffsetX;
            iconPositionY = (int) (radius * Math.cos(iconAngle)) + sourceBounds.centerY() - toolbarHeight + configData.alignmentOffset;
            Point iconCenterPosition = new Point((int) iconPositionX, (int) iconPositionY);

            items.get(i).setIconCenterPosition(iconCenterPosition);
            items.get(i).setItemZoom(1f);
        }
        // calculate size of paint bounds
        imageDimensions = (int) (2 * (circleSize + halfIconSize * 0.3));
        // Room for the outline on both sides: circleSize 160, halfIconSize 40 and a 2 px outline
        // give 2 * 172 + 4 = 348.
        imageDimensions = imageDimensions + configData.launcherOutlineLineWidth * 2;

        // A square of that side centred where the icons are centred, so drawBackground's circles
        // line up with them.
        int drawAreaLeft = sourceBounds.centerX() - imageDimensions / 2 + configData.alignmentOffsetX;
        int drawAreaTop = sourceBounds.centerY() - imageDimensions / 2 - toolbarHeight + configData.alignmentOffset;
        int drawAreaRight = sourceBounds.centerX() + imageDimensions / 2 + configData.alignmentOffsetX;
        int drawAreaBottom = sourceBounds.centerY() + imageDimensions / 2 - toolbarHeight + configData.alignmentOffset;

        paintBounds = new Rect(drawAreaLeft, drawAreaTop, drawAreaRight, drawAreaBottom);


        return items;
    }

    /**
     * True when the point lies within 1.3 times circleSize of the ring centre, 208 px for a radius
     * of 160; also true while sourceBounds is still null.
     */
    @Override
    public boolean checkInside(float x, float y) {
        if (sourceBounds != null) {

            int subX, subY;
            subX = sourceBounds.centerX() - (int) x + configData.alignmentOffsetX;
            subY = sourceBounds.centerY() - (int) y - toolbarHeight + configData.alignmentOffset;
            if (Math.sqrt((subX * subX + subY * subY)) > circleSize * 1.3)
                return false;
            else
                return true;
        } else
            return true;
    }

    /**
     * True only inside 90 percent of the inner ring's hole radius, the area within both rings;
     * false while sourceBounds is null.
     */
    @Override
    public boolean checkInsideConfiguration(float x, float y) {
        if (sourceBounds != null) {

            int subX, subY;
            subX = sourceBounds.centerX() - (int) x + configData.alignmentOffsetX;
            subY = sourceBounds.centerY() - (int) y - toolbarHeight + configData.alignmentOffset;
            if (Math.sqrt((subX * subX + subY * subY)) < (circleInSize - 1.5f * halfIconSize) * 0.9)
                return true;
            else
                return false;
        } else
            return false;
    }

    @Override
    public ItemDetail getSelectedItem(float x, float y) {

        // The view sorts the items by zoom on every touch, so the last item is the one nearest the
        // touch; it counts only when the touch has enlarged it.
        if (itemDetails != null && itemDetails.size() > 0 && itemDetails.get(itemDetails.size() - 1).getItemZoom() > 1)
            return itemDetails.get(itemDetails.size() - 1);
        else
            return null;
    }

}
