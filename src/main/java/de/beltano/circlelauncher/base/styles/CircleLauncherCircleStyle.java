/*
 * Places launcher icons on a circle or arc around the widget's source bounds and draws a ring
 * behind them. calculateIconPositions must run first. It picks the arc, either from the configured
 * start and end degrees or, when both are auto, from how close the widget sits to the overlay
 * edges. It then sizes the radius, writes each item's center and zoom, and stores imageDimensions,
 * zoomFactor, innerCircleSize and paintBounds. drawBackground reuses those stored values to paint
 * the ring, an optional dim and outlines. checkInside, checkInsideConfiguration and
 * getSelectedItem use the same center, radius and item list for touch handling.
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

public class CircleLauncherCircleStyle extends CircleLauncherStyle {

    private static final String TAG = "CircleLauncherCircleStyle";

    /**
     * Side of the square draw area, set during layout and used by drawBackground to find the
     * circle center.
     */
    private int imageDimensions;
    /**
     * backgroundWidth as a fraction, so 100 gives 1.0; it scales how far the ring reaches beyond
     * the icon circle.
     */
    private double zoomFactor;
    /**
     * Radius of the hole cleared inside the ring.
     */
    private int innerCircleSize;
    /**
     * A single Paint reused by drawBackground; each circle sets color and transfer mode again
     * before drawing.
     */
    private Paint glassPaint = new Paint();

    @Override
    public ArrayList<ItemDetail> calculateIconPositions(ArrayList<ItemDetail> itemInfos, Rect overlayBounds, Point widgetPosition) {
        // Kept so getSelectedItem later reads this same list.
        this.itemDetails = itemInfos;
        final int numberOfApps = itemInfos.size();
        // horizontal: 0 = left, 1 = middle, 2 = right; vertical: 0 = top, 1 = middle, 2 = bottom
        int widget_horizontal_position = 1;
        int widget_vertical_position = 1;

        // The arc is worked out anew on every call; the configuration keeps what the user set.
        int visualStartValue = configData.launcherVisualStartValue;
        int visualEndValue = configData.launcherVisualEndValue;

        // figure out the general widget position in view
        if ((visualStartValue != BaseConstants.LAUNCHER_VALUE_AUTO) || (visualEndValue != BaseConstants.LAUNCHER_VALUE_AUTO)) {
            // With a configured degree range, the arc stays as set, and only the edge position
            // comes from the configured widget position; a value matching no case leaves both
            // positions at 1.
            switch (configData.widgetPosition) {
                case BaseConstants.WIDGET_POSITION_LEFT_TOP:
                    widget_horizontal_position = 0;
                    widget_vertical_position = 0;
                    break;
                case BaseConstants.WIDGET_POSITION_LEFT_MIDDLE:
                    widget_horizontal_position = 0;
                    widget_vertical_position = 1;
                    break;
                case BaseConstants.WIDGET_POSITION_LEFT_BOTTOM:
                    widget_horizontal_position = 0;
                    widget_vertical_position = 2;
                    break;
                case BaseConstants.WIDGET_POSITION_MIDDLE_TOP:
                    widget_horizontal_position = 1;
                    widget_vertical_position = 0;
                    break;
                case BaseConstants.WIDGET_POSITION_MIDDLE_BOTTOM:
                    widget_horizontal_position = 1;
                    widget_vertical_position = 2;
                    break;
                case BaseConstants.WIDGET_POSITION_RIGHT_TOP:
                    widget_horizontal_position = 2;
                    widget_vertical_position = 0;
                    break;
                case BaseConstants.WIDGET_POSITION_RIGHT_MIDDLE:
                    widget_horizontal_position = 2;
                    widget_vertical_position = 1;
                    break;
                case BaseConstants.WIDGET_POSITION_RIGHT_BOTTOM:
                    widget_horizontal_position = 2;
                    widget_vertical_position = 2;
                    break;
            }
        } else {
            // A widget within one icon width plus 10 of the left edge counts as left; the right
            // edge is checked only when it is not left, so left wins when both are near. Top and
            // bottom follow the same pattern.
            if (sourceBounds.left < (halfIconSize * 2) + 10) {
                widget_horizontal_position = 0;
            } else {
                if (overlayBounds.right - sourceBounds.right < (halfIconSize * 2) + 10) {
                    widget_horizontal_position = 2;
                }
            }

            // now top/bottom
            if (sourceBounds.top < (halfIconSize * 2) + 10) {
                widget_vertical_position = 0;
            } else {
                if (overlayBounds.bottom - sourceBounds.bottom < (halfIconSize * 2) + 10) {
                    widget_vertical_position = 2;
                }
            }

            // now figure out how much of the view is used
            if (widget_vertical_position == 0) {
                // Degrees follow the sin/cos placement below, where 0 points down, 90 right, 180
                // up and 270 left. Top-left therefore uses 0 to 90, facing into the screen, and
                // top-middle uses 270 to 450, the lower half wrapping past 360.
                if (widget_horizontal_position == 0) {
                    visualStartValue = 0;
                    visualEndValue = 90;
                } else {
                    if (widget_horizontal_position == 2) {
                        visualStartValue = 270;
                        visualEndValue = 360;
                    } else {
                        visualStartValue = 270;
                        visualEndValue = 450;
                    }
                }
            } else {
                if (widget_vertical_position == 2) {
                    if (widget_horizontal_position == 0) {
                        visualStartValue = 90;
                        visualEndValue = 180;
                    } else {
                        if (widget_horizontal_position == 2) {
                            visualStartValue = 180;
                            visualEndValue = 270;
                        } else {
                            visualStartValue = 90;
                            visualEndValue = 270;
                        }
                    }
                } else {
                    if (widget_horizontal_position == 0) {
                        visualStartValue = 0;
                        visualEndValue = 180;
                    } else {
                        if (widget_horizontal_position == 2) {
                            visualStartValue = 180;
                            visualEndValue = 360;
                        } else {
                            visualStartValue = 0;
                            visualEndValue = 360;
                        }
                    }
                }
            }
        }

        // we want to calculate the radius so that all icons fit
        if (configData.circleSize == BaseConstants.WIDGET_CIRCLE_SIZE_AUTO) {
            // The auto radius gives each icon three half-icon widths of circumference plus 10 in
            // total, then divides by 2π. Example: halfIconSize 40 and 6 apps give 730, which is a
            // radius of 116.
            double iconSizes = (((halfIconSize * numberOfApps) * 3) + 10);
            circleSize = (int) (iconSizes / Math.PI / 2);

            if (configData.forceCenter) {
                // Forced centering caps the radius at half the smaller overlay side minus one icon
                // width.
                if (circleSize > Math.min(overlayBounds.width() / 2 - (halfIconSize * 2), overlayBounds.height() / 2 - (halfIconSize * 2))) {
                    circleSize = Math.min(overlayBounds.width() / 2 - (halfIconSize * 2), overlayBounds.height() / 2 - (halfIconSize * 2));
                }
            } else {
                // keep the circle within the space around the source bounds
                int leftSpace = sourceBounds.left + configData.alignmentOffsetX;
                int rightSpace = overlayBounds.width() - sourceBounds.right - configData.alignmentOffsetX;
                int topSpace = sourceBounds.top - toolbarHeight + configData.alignmentOffset;
                int bottomSpace = overlayBounds.height() - sourceBounds.bottom - configData.alignmentOffset;

                // A middle widget must fit on both sides, a left widget is limited only by the
                // space to its right, and a right widget only by the space to its left. Vertical
                // positions are handled the same way.
                if (widget_horizontal_position == 1) {
                    circleSize = Math.min(circleSize, leftSpace);
                    circleSize = Math.min(circleSize, rightSpace);
                } else {
                    if (widget_horizontal_position == 0) {
                        circleSize = Math.min(circleSize, rightSpace);
                    } else {
                        circleSize = Math.min(circleSize, leftSpace);
                    }
                }

                if (widget_vertical_position == 1) {
                    circleSize = Math.min(circleSize, topSpace);
                    circleSize = Math.min(circleSize, bottomSpace);
                } else {
                    if (widget_vertical_position == 0) {
                        circleSize = Math.min(circleSize, bottomSpace);
                    } else {
                        circleSize = Math.min(circleSize, topSpace);
                    }
                }
            }

            // Lower limit: the widget's smaller side scaled by widgetSize percent plus 20.
            // Example: a 200 by 150 widget at widgetSize 100 gives a minimum of 170.
            double minCircleSize = Math.min(((sourceBounds.width() * (configData.widgetSize * 0.01)) + 20),
                    ((sourceBounds.height() * (configData.widgetSize * 0.01)) + 20));
            if (circleSize < minCircleSize) {
                circleSize = (int) minCircleSize;
            }
        } else {
            circleSize = configData.circleSize;
        }

        // Upper limit of 800, applied to auto and configured sizes alike.
        if (circleSize > 800) {
            circleSize = 800;
        }

        // Partial arcs are widened by 3 degrees at each end, while a full 360 is left as is.
        // Example: 0 to 90 becomes -3 to 93, a span of 96.
        int circleVisualBoundsInDegrees = Math.round(visualEndValue - visualStartValue);
        if (circleVisualBoundsInDegrees < 360) {
            visualStartValue = visualStartValue - 3;
            visualEndValue = visualEndValue + 3;
            circleVisualBoundsInDegrees = circleVisualBoundsInDegrees + 6;
        }

        double angle = 0;
        double startAngle = 0;

        // A full circle divides by numberOfApps so the last icon does not land on the first, and a
        // partial arc divides by numberOfApps - 1 so icons sit at both ends. Example: a 96 degree
        // span with 5 apps gives steps of 24 degrees.
        if (numberOfApps > 1) {
            if (circleVisualBoundsInDegrees >= 360) {
                angle = (((double) circleVisualBoundsInDegrees / 360) * ((2 * Math.PI) / numberOfApps));
            } else {
                angle = (((double) circleVisualBoundsInDegrees / 360) * ((2 * Math.PI) / (numberOfApps - 1)));
            }
            startAngle = ((double) visualStartValue / 360) * 2 * Math.PI;
        } else {
            // With one app only the start angle matters, since i is 0, and it is set to the middle
            // of the arc using integer halving of the span; with zero apps the loop does not run.
            angle = (((double) circleVisualBoundsInDegrees / 360) * ((2 * Math.PI) / (numberOfApps + 1)));
            double centerOfCircleVisual = visualStartValue + (circleVisualBoundsInDegrees / 2);
            startAngle = (centerOfCircleVisual / 360) * 2 * Math.PI;
        }

        for (int i = 0; i < numberOfApps; i++) {
            Point iconPoint = new Point();
            // launcherIconOffset moves icons off the circle radius. The center is the one
            // paintBounds and the touch checks use: the source center plus the alignment offsets,
            // shifted up by toolbarHeight.
            double f = circleSize + configData.launcherIconOffset;
            iconPoint.x = ((int) (f * Math.sin(startAngle + i * angle))) + sourceBounds.centerX() + configData.alignmentOffsetX;
            iconPoint.y = ((int) (f * Math.cos(startAngle + i * angle))) + sourceBounds.centerY() - toolbarHeight + configData.alignmentOffset;
            itemInfos.get(i).setIconCenterPosition(iconPoint);
            // Every zoom is reset to 1.0 here; getSelectedItem only accepts an item whose zoom was
            // raised above 1 afterwards.
            itemInfos.get(i).setItemZoom(1.0);
        }

        zoomFactor = configData.backgroundWidth / (float) 100;
        // The square side is the outer ring radius doubled plus the outline width on each side.
        // Example: radius 116, halfIconSize 40, zoomFactor 1.0 and no outline give (116 + 12) * 2
        // = 256.
        imageDimensions = (int) ((circleSize + (zoomFactor * 0.3) * halfIconSize) * 2) + 2 * configData.launcherOutlineLineWidth;
        // With the same numbers, the hole radius is 116 - 60 = 56.
        innerCircleSize = (int) (circleSize - (zoomFactor * 1.5) * halfIconSize);
        // The draw area is centered on the same point as the icons.
        int drawAreaLeft = sourceBounds.centerX() - imageDimensions / 2 + configData.alignmentOffsetX;
        int drawAreaTop = sourceBounds.centerY() - imageDimensions / 2 - toolbarHeight + configData.alignmentOffset;
        int drawAreaRight = sourceBounds.centerX() + imageDimensions / 2 + configData.alignmentOffsetX;
        int drawAreaBottom = sourceBounds.centerY() + imageDimensions / 2 - toolbarHeight + configData.alignmentOffset;
        paintBounds = new Rect(drawAreaLeft, drawAreaTop, drawAreaRight, drawAreaBottom);

        return itemInfos;
    }

    @Override
    public void drawBackground(Canvas canvas, Rect paintArea) {
        glassPaint.setStyle(Paint.Style.FILL);
        glassPaint.setAntiAlias(true);
        glassPaint.setColor(configData.circleColor);
        // DST_OVER paints the outer disc beneath whatever is already on the canvas.
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // The center uses imageDimensions / 2 relative to paintArea, so paintArea is expected to be the
        // paintBounds box.
        canvas.drawCircle(imageDimensions / 2 + paintArea.left, imageDimensions / 2 + paintArea.top, (int) (circleSize + (zoomFactor * 0.3f) * halfIconSize), glassPaint); // !!! we need the same zoom level here also!!!
        glassPaint.setColor(BaseConstants.WIDGET_CIRCLE_TRANSPARENT_COLOR);
        // CLEAR then erases a smaller disc, which leaves a ring. Both radii add the same 0.3
        // zoomed half icon, so the ring is 1.5 zoomed half icons wide: 60 in the example above.
        glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(imageDimensions / 2 + paintArea.left, imageDimensions / 2 + paintArea.top, (int) (innerCircleSize + (zoomFactor * 0.3f) * halfIconSize), glassPaint);

        if (configData.instantDim) {
            // The optional dim fills the hole with black at dimValue percent opacity, again
            // beneath existing content. Example: dimValue 50 gives alpha 127.
            glassPaint.setColor(Color.argb((int) ((configData.dimValue / 100f) * 255), 0, 0, 0));
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawCircle(imageDimensions / 2 + paintArea.left, imageDimensions / 2 + paintArea.top, (int) (innerCircleSize + (zoomFactor * 0.3f) * halfIconSize), glassPaint);
        }

        if (configData.launcherOutlineLineWidth > 0) {
            // draw outlines
            glassPaint.setColor(configData.launcherOutlineColor);
            glassPaint.setStyle(Paint.Style.STROKE);
            glassPaint.setStrokeWidth(configData.launcherOutlineLineWidth);
            // SRC replaces the pixels under each stroke. Offsetting each radius by half the line
            // width puts the outer stroke just outside the ring and the inner stroke just inside
            // the hole, which matches the outline width that imageDimensions adds.
            glassPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawCircle(imageDimensions / 2 + paintArea.left, imageDimensions / 2 + paintArea.top,
                    (int) (circleSize + (zoomFactor * 0.3f) * halfIconSize + (configData.launcherOutlineLineWidth / 2)), glassPaint);
            canvas.drawCircle(imageDimensions / 2 + paintArea.left, imageDimensions / 2 + paintArea.top,
                    (int) (innerCircleSize + (zoomFactor * 0.3f) * halfIconSize - (configData.launcherOutlineLineWidth / 2)), glassPaint);
        }
    }

    @Override
    public boolean checkInside(float x, float y) {
        // With no source bounds, every touch counts as inside.
        boolean inside = true;

        // check inside the widget
        if (sourceBounds != null) {
            int xCalc = (sourceBounds.centerX() - (int) x) + configData.alignmentOffsetX;
            int yCalc = (sourceBounds.centerY() - (int) y) - toolbarHeight + configData.alignmentOffset;
            // Distance of the touch from the circle center; anything beyond 1.3 times the radius
            // is outside, for example beyond 150.8 at radius 116.
            double radiusTouched = Math.sqrt(xCalc * xCalc + yCalc * yCalc);
            if (radiusTouched > circleSize * 1.3) {
                inside = false;
            }
        }

        return inside;
    }

    @Override
    public boolean checkInsideConfiguration(float x, float y) {
        // Starts false, unlike checkInside, so a touch with no source bounds never counts.
        boolean inside = false;

        // check inside the widget
        if (sourceBounds != null) {
            // only touches in the inner circle count
            int xCalc = (sourceBounds.centerX() - (int) x) + configData.alignmentOffsetX;
            int yCalc = (sourceBounds.centerY() - (int) y) - toolbarHeight + configData.alignmentOffset;
            double radiusTouched = Math.sqrt(xCalc * xCalc + yCalc * yCalc);
            // The limit is 90 percent of the hole radius without the zoom factor. With radius 116
            // and halfIconSize 40 that is (116 - 60) * 0.9 = 50.4.
            if (radiusTouched < (circleSize - (halfIconSize * 1.5f)) * 0.9) {
                inside = true;
            }
        }
        return inside;
    }

    @Override
    public ItemDetail getSelectedItem(float x, float y) {
        // The view sorts the items by zoom on every touch, so the last item is the one nearest the
        // touch; it counts only when the touch has enlarged it, else null is returned.
        if (itemDetails != null && itemDetails.size() > 0 && itemDetails.get(itemDetails.size() - 1).getItemZoom() > 1) {
            return itemDetails.get(itemDetails.size() - 1);
        } else {
            return null;
        }
    }
}
