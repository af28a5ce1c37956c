/*
 * A custom View that places launcher items through a swappable style helper and draws a background
 * shape, icons that grow near the finger, and labels. Call setConfigData before
 * setLayoutParameter, because the latter writes into configData and builds the text paint that
 * onDraw uses. setItems marks positions stale, so the next onDraw measures the view's on-screen
 * rectangle and has the style helper place every item. recalculateItemIcons zooms and reorders
 * items from a touch point. recalculateParallaxFx moves the background and icons by clamped
 * offsets. Hit tests are passed to whichever style helper is current.
 */
package de.beltano.circlelauncher.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import de.beltano.circlelauncher.base.styles.CircleLauncherCircleStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherDoubleCircleStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherFolderStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherHLineStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherSquareStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherStyle;
import de.beltano.circlelauncher.base.styles.CircleLauncherVLineStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircleLauncherView extends View {

	private static final String TAG = "CircleLauncherView";

	ConfigData configData;
	private int style = BaseConstants.STYLE_CIRCLE;

	/**
	 * Starts as the circle style and is replaced by setStyle; layout, background drawing and every
	 * hit test go through it.
	 */
	private CircleLauncherStyle styleHelper = new CircleLauncherCircleStyle();

	/**
	 * Both defaults are overwritten in the constructors by setDensityParameter.
	 */
	private int halfIconSize = 36;
	private int toolbarHeight = 25;
	/**
	 * At zero distance an icon reaches 1 + maxZoom, so 2.5 times its normal size.
	 */
	private double maxZoom = 1.5;
	private int zoomDistance = 40;

	private Rect sourceBounds = null;

	private int displayResolution = 240;

	private ArrayList<ItemDetail> itemDetails = new ArrayList<ItemDetail>();
	/**
	 * Stays false from setItems until the next onDraw has computed positions.
	 */
	private boolean itemsCalculated = false;

	private TextPaint textPaint = null;
	private Rect paintBounds = null;
	private int defaultTextSize = 0;

	/**
	 * iconSize percentage as a factor, for example iconSize 80 gives 0.8.
	 */
	private double iconZoom = 1;

	private Rect viewRect = new Rect();
	private Point viewOffset = new Point();

	private Rect tempRect = new Rect();

	public CircleLauncherView(Context context) {
		super(context);

		setDensityParameter(context);
	}

	public CircleLauncherView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDensityParameter(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The offset's y value becomes toolbarHeight inside calculateIconPositions.
		if (!itemsCalculated) {
			getGlobalVisibleRect(viewRect, viewOffset);

			calculateIconPositions(viewRect, viewOffset);
		}

		// draw the background circle or line
		if (styleHelper != null && fxPaintBounds != null) {
			styleHelper.drawBackground(canvas, fxPaintBounds);
		}

		if (itemDetails != null) {
			ItemDetail actItem;
			double actItemZoom;

			// draw the items

			for (int i = 0; i < itemDetails.size(); i++) {
				actItem = itemDetails.get(i);

				if (actItem != null) {
					Point actIconCenter = actItem.getIconCenterPosition();

					if (actIconCenter != null) {

						actItemZoom = actItem.getItemZoom();

						Drawable actIcon = actItem.getItemIcon();

						// The icon is a square centered on its item, with half-side halfIconSize *
						// itemZoom * iconZoom, moved by the parallax offset; for example 36 * 1.5
						// * 1 gives 54, a 108-pixel square.
						if (actIcon != null && configData.iconSize > 0) {
							tempRect.left = actIconCenter.x
									- (int) (halfIconSize * actItemZoom * iconZoom)
									+ iconFxOffsetX;
							tempRect.top = actIconCenter.y
									- (int) (halfIconSize * actItemZoom * iconZoom)
									+ iconFxOffsetY;
							tempRect.right = actIconCenter.x
									+ (int) (halfIconSize * actItemZoom * iconZoom)
									+ iconFxOffsetX;
							tempRect.bottom = actIconCenter.y
									+ (int) (halfIconSize * actItemZoom * iconZoom)
									+ iconFxOffsetY;

							actIcon.setBounds(tempRect);
							actIcon.draw(canvas);
						}

						if (actItem.getItemLabel() != null) {
							int textOffset = 0;

							// A configured textSize is used for every label; when it is 0, only
							// items flagged as default icons get a label, drawn at the density
							// default size.
							if (configData.textSize > 0) {

								// BELOW puts the baseline textSize pixels under the icon's lower
								// edge, ABOVE puts it 5 pixels over the top edge, and any other
								// value leaves the baseline at the icon's center.
								if (configData.launcherLabelPosition == BaseConstants.LAUNCHER_LABEL_POSITION_BELOW) {
									textOffset = configData.textSize
											+ (int) (halfIconSize * actItemZoom * iconZoom);
								} else if (configData.launcherLabelPosition == BaseConstants.LAUNCHER_LABEL_POSITION_ABOVE) {
									textOffset = -5
											- (int) (halfIconSize * actItemZoom * iconZoom);
								}

								// Text grows with the item's zoom but not with iconZoom.
								textPaint
										.setTextSize((float) (configData.textSize * actItemZoom));

								// Square and folder layouts cut labels with an ellipsis at three
								// half-sizes, which is one and a half icon widths.
								if (configData.style == BaseConstants.STYLE_SQUARE
										|| configData.style == BaseConstants.STYLE_FOLDER) {
									canvas.drawText(TextUtils
											.ellipsize(
													actItem.getItemLabel(),
													textPaint,
													(float) (3.0 * halfIconSize * actItemZoom * iconZoom),
													TextUtils.TruncateAt.END).toString(),
											actIconCenter.x + iconFxOffsetX,
											actIconCenter.y + textOffset
													+ iconFxOffsetY, textPaint);
								} else {
									canvas.drawText(actItem.getItemLabel()
											.toString(), actIconCenter.x
											+ iconFxOffsetX, actIconCenter.y
											+ textOffset + iconFxOffsetY,
											textPaint);
								}
							} else {

								if (actItem.isDefaultIcon()) {

									if (configData.launcherLabelPosition == BaseConstants.LAUNCHER_LABEL_POSITION_BELOW) {
										textOffset = defaultTextSize
												+ (int) (halfIconSize
														* actItemZoom * iconZoom);
									} else if (configData.launcherLabelPosition == BaseConstants.LAUNCHER_LABEL_POSITION_ABOVE) {
										textOffset = -5
												- (int) (halfIconSize
														* actItemZoom * iconZoom);
									}

									textPaint
											.setTextSize((float) (defaultTextSize * actItemZoom));

									if (configData.style == BaseConstants.STYLE_SQUARE
											|| configData.style == BaseConstants.STYLE_FOLDER) {
										canvas.drawText(
												TextUtils.ellipsize(
														actItem.getItemLabel(),
														textPaint,
														(float) (3.0
																* halfIconSize
																* actItemZoom * iconZoom),
														TextUtils.TruncateAt.END)
														.toString(),
												actIconCenter.x + iconFxOffsetX,
												actIconCenter.y + textOffset
														+ iconFxOffsetY,
												textPaint);
									} else {
										canvas.drawText(actItem.getItemLabel()
												.toString(), actIconCenter.x
												+ iconFxOffsetX,
												actIconCenter.y + textOffset
														+ iconFxOffsetY,
												textPaint);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void setConfigData(ConfigData configData) {
		this.configData = configData;

		// Precondition for setLayoutParameter and onDraw, which both read configData.
		iconZoom = ((double) configData.iconSize / (double) 100);
	}

	/**
	 * Writes forceCenter into the shared ConfigData and replaces the text paint, which centers the
	 * text on its x coordinate.
	 */
	public void setLayoutParameter(Rect sourceRect, boolean forceCenter) {
		sourceBounds = sourceRect;

		configData.forceCenter = forceCenter;

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(configData.textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setStyle(int orientation, int style) {
		this.style = style;

		// styles 3 and 4 pick a horizontal or vertical line depending on the orientation
		if (style == BaseConstants.STYLE_LONG_SIDE_LINE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.style = BaseConstants.STYLE_HORIZONTAL_LINE;
			} else {
				this.style = BaseConstants.STYLE_VERTICAL_LINE;
			}
		} else if (style == BaseConstants.STYLE_SHORT_SIDE_LINE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.style = BaseConstants.STYLE_VERTICAL_LINE;
			} else {
				this.style = BaseConstants.STYLE_HORIZONTAL_LINE;
			}
		}

		// A resolved value that matches none of these branches keeps the previous helper.
		if (this.style == BaseConstants.STYLE_CIRCLE) {
			styleHelper = new CircleLauncherCircleStyle();

		} else if (this.style == BaseConstants.STYLE_VERTICAL_LINE) {
			styleHelper = new CircleLauncherVLineStyle();

		} else if (this.style == BaseConstants.STYLE_HORIZONTAL_LINE) {
			styleHelper = new CircleLauncherHLineStyle();

		} else if (this.style == BaseConstants.STYLE_SQUARE) {
			styleHelper = new CircleLauncherSquareStyle();

		} else if (this.style == BaseConstants.STYLE_DOUBLE_CIRCLE) {
			styleHelper = new CircleLauncherDoubleCircleStyle();

		} else if (this.style == BaseConstants.STYLE_FOLDER) {
			styleHelper = new CircleLauncherFolderStyle();
		}
	}

	private void setDensityParameter(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		displayResolution = metrics.densityDpi;

		// Exact density buckets get fixed sizes in pixels.
		switch (displayResolution) {
		case 160: {
			halfIconSize = 24;
			defaultTextSize = 12;
			break;
		}
		case 120: {
			halfIconSize = 18;
			defaultTextSize = 10;
			break;
		}
		case 213: { // DisplayMetrics.DENSITY_TV
			halfIconSize = 36;
			defaultTextSize = 16;
			break;
		}
		case 240: {
			halfIconSize = 36;
			defaultTextSize = 14;
			break;
		}
		case 320: {
			halfIconSize = 48;
			defaultTextSize = 16;
			break;
		}
		case 480: {
			halfIconSize = 72;
			defaultTextSize = 18;
			break;
		}
		// Other densities fall into ranges; for example 280 dpi gets a half size of 48 and text
		// size 16.
		default: {
			if (metrics.densityDpi < 130) {
				halfIconSize = 18;
				defaultTextSize = 10;
			} else if (metrics.densityDpi < 250) {
				halfIconSize = 24;
				defaultTextSize = 12;
			} else {
				halfIconSize = 48;
				defaultTextSize = 16;
			}
		}
		}

		// The zoom radius equals one full icon width, for example 72 pixels at 240 dpi.
		zoomDistance = halfIconSize * 2;
	}

	public void setItems(ArrayList<ItemDetail> items) {
		// Keeps the caller's list itself, which recalculateItemIcons later sorts in place.
		itemDetails = items;

		itemsCalculated = false;
	}

	private void calculateIconPositions(Rect widgetRect, Point offsetPoint) {
		toolbarHeight = offsetPoint.y;

		// The helper needs configData and sourceBounds, so setConfigData and setLayoutParameter
		// must have run first.
		styleHelper.setParameters(configData, sourceBounds, toolbarHeight, halfIconSize);
		styleHelper.calculateIconPositions(itemDetails, widgetRect, offsetPoint);
		paintBounds = styleHelper.getPaintBounds();

		// Resets the drawn bounds to the unshifted ones; the parallax shift returns only on the
		// next recalculateParallaxFx.
		fxPaintBounds = paintBounds;

		itemsCalculated = true;
	}

	/**
	 * Sorts by ascending zoom; a null on either side counts as equal.
	 */
	class ItemDetailsByZoomComparator implements Comparator<ItemDetail> {
		@Override
		public int compare(ItemDetail left, ItemDetail right) {
			if (left == null || right == null) {
				return 0;
			} else {
				if (left.getItemZoom() > right.getItemZoom()) {
					return 1;
				} else if (left.getItemZoom() < right.getItemZoom()) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Zoom falls linearly from 1 + maxZoom at the touch point to 1 at zoomDistance; for example
	 * with zoomDistance 72 and distance 36 it is 1 + 36 * (1.5 / 72) = 1.75.
	 */
	public void recalculateItemIcons(float touchX, float touchY) {
		ItemDetail actItem;

		for (int i = 0; i < itemDetails.size(); i++) {
			actItem = itemDetails.get(i);

			if (actItem != null) {
				Point actIconCenter = actItem.getIconCenterPosition();

				if (actIconCenter != null) {

					int deltaX = actIconCenter.x - (int) touchX;
					int deltaY = actIconCenter.y - (int) touchY;

					double distance = Math.sqrt((deltaX * deltaX)
							+ (deltaY * deltaY));

					if (distance > zoomDistance) {
						actItem.setItemZoom(1);
					} else {
						actItem.setItemZoom(1 + (zoomDistance - distance)
								* (maxZoom / zoomDistance));
					}
				}
			}
		}

		// Ascending order makes the largest icons draw last, on top; the caller's list order
		// changes too.
		Collections.sort(itemDetails, new ItemDetailsByZoomComparator());

		invalidate();
	}

	float fxValueX, fxValueY;
	float fxOldValueX, fxOldValueY;
	private Rect fxPaintBounds = null;
	/**
	 * Pixel shift added to every icon and label in onDraw.
	 */
	int iconFxOffsetX = 0;
	int iconFxOffsetY = 0;

	/**
	 * Each input is clamped to -30..30; with halfIconSize 36 and strength 100, factor is 0.36, so
	 * x = 30 moves the background by 10 pixels and icons by 30 * 0.56 = 16. Y is inverted.
	 */
	public void recalculateParallaxFx(final float valueX, final float valueY) {
		fxOldValueX = fxValueX;
		fxOldValueY = fxValueY;

		fxValueX = valueX;
		if (fxValueX > 30) {
			fxValueX = 30;
		} else if (fxValueX < -30) {
			fxValueX = -30;
		}

		fxValueY = valueY;
		if (fxValueY > 30) {
			fxValueY = 30;
		} else if (fxValueY < -30) {
			fxValueY = -30;
		}

		// parallaxFxStrength is a percentage, from 0 to 500.
		float factor = halfIconSize / 100f * (configData.parallaxFxStrength / 100f);

		// A fresh rect every call; when paintBounds is still null it stays empty, and onDraw still
		// passes it to drawBackground.
		fxPaintBounds = new Rect();

		if (paintBounds != null) {
			fxPaintBounds.left = paintBounds.left + (int) (fxValueX * factor);
			fxPaintBounds.right = paintBounds.right + (int) (fxValueX * factor);

			fxPaintBounds.top = paintBounds.top + (int) (fxValueY * -factor);
			fxPaintBounds.bottom = paintBounds.bottom + (int) (fxValueY * -factor);
		}

		double iconFactor = factor + 0.2;

		iconFxOffsetX = (int) (fxValueX * iconFactor);
		iconFxOffsetY = (int) (-iconFactor * fxValueY);

		invalidate();
	}

	/**
	 * Sets every zoom back to 1 but keeps the current order.
	 */
	public void resetItemIcons() {

		for (int i = 0; i < itemDetails.size(); i++) {
			itemDetails.get(i).setItemZoom(1);
		}

		invalidate();
	}

	/**
	 * These three checks use the current style helper's last layout.
	 */
	public boolean checkInside(float touchX, float touchY) {

		return styleHelper.checkInside(touchX, touchY);
	}

	public ItemDetail getSelectedItem(float touchX, float touchY) {

		return styleHelper.getSelectedItem(touchX, touchY);
	}

	public boolean checkInsideConfiguration(float touchX, float touchY) {

		return styleHelper.checkInsideConfiguration(touchX, touchY);
	}

	/**
	 * Returns 25 until the first layout, then the view's on-screen y offset.
	 */
	public int getToolbarHeight() {
		return toolbarHeight;
	}
}
