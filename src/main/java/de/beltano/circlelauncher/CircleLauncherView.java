/*
 * Draws a launcher overlay over a home-screen widget: an optional dim colour, a background (a
 * generated translucent ring for the circle style, or a decoded line bitmap for the horizontal and
 * vertical styles), then each item's icon and optional label at positions computed around the
 * widget's screen rectangle. The constructors read screen density, then setStyle, setLayoutParams
 * and setItems must run in that order, because each step reads state the one before sets. Touch
 * handling calls recalculateItemIcons to grow icons near the finger and re-sort the shared item
 * list so the most zoomed item is last. getSelectedItem and onDraw both rely on that last
 * position.
 */
package de.beltano.circlelauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All geometry is in view pixels; fields set by the layout calls are read again by onDraw and by
 * the touch hit tests.
 */
public class CircleLauncherView extends View {
	
    private static final String TAG = CircleLauncherView.class.getSimpleName();
    
    /**
     * Screen size classes picked in setLayoutParams; they set how much is taken off the automatic
     * circle radius and which line background bitmap is decoded.
     */
    private static final int DISPLAY_QVGA_240_320 = 1;
    private static final int DISPLAY_HVGA_320_480 = 2;
    private static final int DISPLAY_WVGA_480_800 = 3;
    private static final int DISPLAY_TABLET = 4;
    
    // style: 0 = circle, 1 = horizontal line, 2 = vertical line
	private int style = 0;
    /**
     * Radius in pixels of the circle the icons sit on, set by setItems and capped at 500.
     * checkInside accepts touches within 1.5 times this value, and checkInsideConfiguration treats
     * half of it as the dead centre.
     */
    private int circleSize = 80;
    /**
     * Half of an icon's edge in pixels, replaced by setDensityParameter; it also serves as the
     * margin unit in layout and edge detection.
     */
    private int halfIconSize = 36;
    /**
     * Subtracted from the widget's screen y coordinates to get y in this view, and added back in
     * the hit tests. setItems zeroes it when asked to, and only setDensityParameter sets it
     * otherwise.
     */
    private int toolbarHeight = 25;
    /**
     * Extra zoom at zero distance, so an icon touched dead centre is drawn at 2.5 times its size.
     */
    private double maxZoom = 1.5;
    /**
     * Touch radius within which icons zoom; setDensityParameter resets it to twice halfIconSize.
     */
    private int zoomDistance = 40;
    /**
     * -1 means no dimming; as ARGB that value is opaque white, so white cannot be used as a dim
     * colour.
     */
    private int dimColor = -1;
    /**
     * The widget's rectangle in screen coordinates; setItems, the hit tests and getSelectedItem
     * dereference it, so setLayoutParams must run first.
     */
    private Rect sourceBounds = null;
    private Display display = null;
    // position: -1 = centered on screen, 0 = left/top, 1 = center/middle, 2 = right/bottom
    private int widgetPositionX = 0;
    private int widgetPositionY = 0;
    private int displayResolution = DISPLAY_HVGA_320_480;

    /**
     * Holds the caller's own list after setItems, and recalculateItemIcons sorts it in place.
     */
    private ArrayList<ItemDetail> itemDetails = new ArrayList<ItemDetail>();
    /**
     * Drawn unscaled, centred on the widget; bitmapBounds covers the whole bitmap and paintBounds
     * is where it lands on screen.
     */
    private Bitmap launcherBitmap = null;
    /**
     * Created in setLayoutParams; onDraw uses it for labels, so that call must come before any
     * drawing with a non-zero text size.
     */
    private Paint paint = null;
    private Rect bitmapBounds = null;
    private Rect paintBounds = null;
    
    /**
     * Label size in pixels; 0 draws no labels.
     */
    private int textSize = 0;
    /**
     * Icon scale in percent, turned into iconZoom by setIconSize; 0 or less hides icons.
     */
    private int iconSize = 1;
    private double iconZoom = 1.0;
    
    /**
     * Grey with alpha 0 and alpha 80; the ring gradient fades between them so only a band near the
     * circle shows.
     */
    int transparentColor = Color.argb(0, 128, 128, 128);
    int circleColor = Color.argb(80, 128, 128, 128);
    
    /**
     * Both constructors read density first, so halfIconSize is final before any layout uses it.
     */
    public CircleLauncherView(Context context) {
        super(context);
        setDensityParameter(context);
    }
    
    public CircleLauncherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDensityParameter(context);
    }
    
    /**
     * Paint order is dim colour, background, then items in list order, so later items cover
     * earlier ones; after sorting, the most zoomed icon ends up on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
        if (dimColor != -1) {
            canvas.drawColor(dimColor);
        }
        
        if (launcherBitmap != null) {
            canvas.drawBitmap(launcherBitmap, bitmapBounds, paintBounds, paint);
        }
        
        if (itemDetails != null) {
	        for (int i=0; i<itemDetails.size(); i++) {
	        	ItemDetail currentItemDetail = itemDetails.get(i);
	        	if (currentItemDetail != null) {
	        		Point iconCenterPosition = currentItemDetail.getIconCenterPosition();
	        		if (iconCenterPosition != null) {
		        		double itemZoom = currentItemDetail.getItemZoom();
			            Drawable currentIcon = currentItemDetail.getItemIcon();
	                    if ((currentIcon != null) && (iconSize > 0)) {
				            // Square bounds of half-edge halfIconSize*itemZoom*iconZoom around the
				            // centre; with 36, zoom 1.5 and iconZoom 1.0 the icon is 108 px wide.
				            currentIcon.setBounds(new Rect(
				            		iconCenterPosition.x - (int)(halfIconSize*itemZoom*iconZoom),
				            		iconCenterPosition.y - (int)(halfIconSize*itemZoom*iconZoom),
				            		iconCenterPosition.x + (int)(halfIconSize*itemZoom*iconZoom),
				            		iconCenterPosition.y + (int)(halfIconSize*itemZoom*iconZoom)));
				            currentIcon.draw(canvas);
	                    }
		                // Text scales with itemZoom but not with iconZoom; because of CENTER
		                // alignment the label is centred on the icon, with its baseline textSize
		                // below the icon's lower edge.
		                if (textSize > 0) {
			            	paint.setTextSize((float)(textSize*itemZoom));
			                canvas.drawText(currentItemDetail.getItemLabel().toString(), iconCenterPosition.x, iconCenterPosition.y + (int)(halfIconSize*itemZoom*iconZoom) + textSize, paint);		                		            	
		            	}
	        		}
	        	}
	        }
        }        
    }
    
    /**
     * Stores the widget rectangle and display, decides which edge or corner the widget is at,
     * classifies the screen, and builds the text paint.
     */
    public void setLayoutParams(Rect sourceBounds, Display display, int widgetPosition, boolean centered, int dimColor0) {

    	this.dimColor = dimColor0;
    	
    	this.sourceBounds = sourceBounds;
    	
    	this.display = display;

    	// circle in the center
        if ((style == 0) && (centered)) {
        	widgetPositionX = -1;
        	widgetPositionY = -1;
        } else {
	    	// Position 0 means automatic: a widget closer than halfIconSize*2+10 to an edge counts
	    	// as touching it (82 px when halfIconSize is 36). Left is tested before right and top
	    	// before bottom, so a widget near both edges counts as left or top.
	    	if (widgetPosition == 0) {
		    	// left, center or right?
		    	if (sourceBounds.left < halfIconSize*2+10) {
		    		// left
		    		widgetPositionX = 0;
		    	} else if (display.getWidth()-sourceBounds.right < halfIconSize*2+10) {
		    		// right
		    		widgetPositionX = 2;
		    	} else {
		    		// center
		    		widgetPositionX = 1;
		    	}
		    	// top, middle or bottom?
		    	if (sourceBounds.top < halfIconSize*2+10) {
		    		// top
		    		widgetPositionY = 0;
		    	} else if (display.getHeight()-sourceBounds.bottom < halfIconSize*2+10) {
		    		// bottom
		    		widgetPositionY = 2;
		    	} else {
		    		// middle
		    		widgetPositionY = 1;
		    	}    		
	    	} else {
	    		// fixed position
	    		switch (widgetPosition) {
					case 1 : widgetPositionX = 0; widgetPositionY = 0; break;
					case 2 : widgetPositionX = 0; widgetPositionY = 1; break;
					case 3 : widgetPositionX = 0; widgetPositionY = 2; break; 
					case 4 : widgetPositionX = 1; widgetPositionY = 0; break;
					case 5 : widgetPositionX = 1; widgetPositionY = 1; break;
					case 6 : widgetPositionX = 1; widgetPositionY = 2; break;
					case 7 : widgetPositionX = 2; widgetPositionY = 0; break;
					case 8 : widgetPositionX = 2; widgetPositionY = 1; break;
					case 9 : widgetPositionX = 2; widgetPositionY = 2; break;
				}
	    	}
    	}
    	
    	// The class is chosen from the sum of width and height; any sum not listed, such as
    	// 320+480=800, falls to HVGA.
    	switch (display.getWidth() + display.getHeight()) {
    		case 560 : displayResolution = DISPLAY_QVGA_240_320; break;
    		case 640 : displayResolution = DISPLAY_QVGA_240_320; break;
    		case 672 : displayResolution = DISPLAY_QVGA_240_320; break;
    		case 1280 : displayResolution = DISPLAY_WVGA_480_800; break;
    		case 1334 : displayResolution = DISPLAY_WVGA_480_800; break;
    		case 1624 : displayResolution = DISPLAY_TABLET; break;
    		case 2080 : displayResolution = DISPLAY_TABLET; break;
    		default : displayResolution = DISPLAY_HVGA_320_480;
    	}
    	
    	// White antialiased text centred on the x passed to drawText, which is the icon centre.
    	paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setColor(Color.WHITE);
    	paint.setTextAlign(Paint.Align.CENTER);
    	
    }
    
    /**
     * Must be called before setLayoutParams, which reads the style to decide centring, and before
     * setItems.
     */
    public void setStyle(int style0) {
    	this.style = style0;
    }
    
    /**
     * Buckets densityDpi below 130, below 220, and the rest. The icon size and bar height for each
     * bucket are fixed numbers.
     */
    private void setDensityParameter(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	if (dm.densityDpi < 130) {
    		// LDPI
    		halfIconSize = 18;
    		toolbarHeight = 19;
    	} else if (dm.densityDpi < 220) {
    		// MDPI
    		halfIconSize = 24;
    		toolbarHeight = 25;
    	} else {
    		// HDPI and above
    		halfIconSize = 36;
    		toolbarHeight = 38;
    	}
    	// At halfIconSize 36 the zoom radius is 72 px.
    	zoomDistance = 2*halfIconSize;    	
    }
    
    /**
     * Places every item for the current style, resets its zoom to 1.0, and builds or decodes the
     * background with its target rectangle. It needs sourceBounds and display from
     * setLayoutParams.
     */
    public void setItems(ArrayList<ItemDetail> itemDetails0, int noStatusBar, int customCircleSize) {
    	
    	this.itemDetails = itemDetails0;
    	
    	int itemCount = itemDetails0.size();
    	    	
    	// Any other value leaves the current bar height unchanged.
    	if (noStatusBar == 1) {
    		toolbarHeight = 0;
    	}

    	// circle
    	if (style == 0) {
    		
            // calculate items position and apply it to the item details
	    	double circleParts;
	    	double circleOffset;

	        if (widgetPositionY == 0) {
		        if (widgetPositionX == 0) {
		        	// top left
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI*(1.0/4.0);
		        	} else {
			        	// Corner arcs span 0.6*PI from the offset. With 3 items at top left the
			        	// step is 0.3*PI, giving -0.05, 0.25 and 0.55 times PI: from just left of
			        	// straight down round to slightly above right, fanning away from the
			        	// corner.
			        	circleParts = (Math.PI*0.6)/(itemCount-1);
			        	circleOffset = Math.PI*(-0.05);
		        	}
		        } else if (widgetPositionX == 2) {
		        	// top right
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI*(7.0/4.0);
		        	} else {
			        	circleParts = (Math.PI*0.6)/(itemCount-1);
			        	circleOffset = Math.PI*1.45;
		        	}
		        } else {
		        	// top center
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = 0;
		        	} else {
			        	// Starts at 3PI/2 (left) and sweeps through 2PI (down) to 5PI/2 (right),
			        	// so the items fill the lower half circle.
			        	circleParts = Math.PI/(itemCount-1);
			        	circleOffset = Math.PI*3.0/2.0;
		        	}
		        }	        		
	        } else if (widgetPositionY == 2) {
		        if (widgetPositionX == 0) {
		        	// bottom left
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI*(3.0/4.0);
		        	} else {
			        	circleParts = (Math.PI*0.6)/(itemCount-1);
			        	circleOffset = Math.PI*0.45;
		        	}
		        } else if (widgetPositionX == 2) {
		        	// bottom right
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI*(5.0/4.0);
		        	} else {
			        	circleParts = (Math.PI*0.6)/(itemCount-1);
			        	circleOffset = Math.PI*0.95;
		        	}
		        } else {
		        	// bottom center
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI;
		        	} else {
			        	// Runs from PI/2 (right) through PI (up) to 3PI/2 (left), the upper half
			        	// circle.
			        	circleParts = Math.PI/(itemCount-1);
			        	circleOffset = Math.PI*1.0/2.0;
		        	}
		        }	
	        } else {
		        if (widgetPositionX == 0) {
		        	// middle left
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI/2;
		        	} else {
			        	// Runs from down through right to up, the half circle facing away from the
			        	// left edge. The middle-right branch mirrors this, going from up through
			        	// left to down.
			        	circleParts = Math.PI/(itemCount-1);
			        	circleOffset = 0;
		        	}
		        } else if (widgetPositionX == 2) {
		        	// middle right
		        	if (itemCount == 1) {
		        		circleParts = 1.0;
		        		circleOffset = Math.PI/2*3.0;
		        	} else {
			        	circleParts = Math.PI/(itemCount-1);
			        	circleOffset = Math.PI;
		        	}
		        } else {
		        	// full circle
		        	circleParts = (2*Math.PI)/itemCount;
		        	circleOffset = 0;
		        }	
	        }
	    	
	    	// check if item distance is big enough
	    	if (customCircleSize == 0) {
		    	switch (displayResolution) {
					case DISPLAY_QVGA_240_320 : circleSize = itemCount*halfIconSize-60; break;
					case DISPLAY_WVGA_480_800 : circleSize = itemCount*halfIconSize-120; break;
					case DISPLAY_TABLET : circleSize = itemCount*halfIconSize-180; break;
					default : circleSize = itemCount*halfIconSize-80;
		    	}		        	
	    		int left, right, top, bottom;
		        if (widgetPositionX == -1) {
		        	// With the circle centred on screen, the radius is capped so icons stay
		        	// inside: at 480x800 with 36 the cap is min(240-72, 400-72) = 168.
		        	if (circleSize > Math.min(display.getWidth()/2-2*halfIconSize, display.getHeight()/2-2*halfIconSize)) {
		        		circleSize = Math.min(display.getWidth()/2-2*halfIconSize, display.getHeight()/2-2*halfIconSize);        		
		        	}		        	
		        } else {
		        	// Otherwise the radius is capped by the free space on the sides the circle
		        	// reaches: both sides for the centre column or row, only the opposite side for
		        	// an edge. The space above the widget excludes the bar.
		        	left = sourceBounds.left;
			        right = display.getWidth()-sourceBounds.right;
			        top = sourceBounds.top-toolbarHeight;
			        bottom = display.getHeight()-sourceBounds.bottom;
			        if (widgetPositionX == 1) {
				        circleSize = Math.min(circleSize, left);
				        circleSize = Math.min(circleSize, right);
			        } else if (widgetPositionX == 0) {
				        circleSize = Math.min(circleSize, right);
			        } else if (widgetPositionX == 2) {
				        circleSize = Math.min(circleSize, left);            	
			        }
			        if (widgetPositionY == 1) {
				        circleSize = Math.min(circleSize, top);
				        circleSize = Math.min(circleSize, bottom);
			        } else if (widgetPositionY == 0) {
				        circleSize = Math.min(circleSize, bottom);
			        } else if (widgetPositionY == 2) {
				        circleSize = Math.min(circleSize, top);            	
			        }	        	
		        }
		        // This floor is applied after the space caps, so it wins over them; a 146x74
		        // widget gives a radius of at least 77.
		        if (circleSize < Math.min(sourceBounds.width()+3, sourceBounds.height()+3)) {
		        	// keep the circle at least as big as the widget
		        	circleSize = Math.min(sourceBounds.width()+3, sourceBounds.height()+3);
		        }
	    	} else {
	    		circleSize = customCircleSize;
	    	}
	    	// The cap also applies to custom sizes.
	    	if (circleSize > 500) {
	    		circleSize = 500;
	    	}
    	
    		System.currentTimeMillis();
    		// The ring's outer radius is circleSize+0.3*halfIconSize. With 168 and 36 that is
    		// 178.8, so the bitmap is 357 px square after truncation.
    		int diameter = (int)((circleSize+0.3*halfIconSize)*2);
	        launcherBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

	        int[] glassGradientColors = new int[] { transparentColor, transparentColor, circleColor, circleColor, transparentColor };
	    	float innerCircle = circleSize-1.5f*halfIconSize;
            // Transparent up to the inner radius circleSize-1.5*halfIconSize, a near-hard step to
            // circleColor over the next 0.01, solid to 0.99 and transparent at the rim. With 168
            // and 36 the step sits at 114/178.8, about 0.64.
            float[] glassGradientPositions = new float[] {0.0f, innerCircle/(circleSize+0.3f*halfIconSize), innerCircle/(circleSize+0.3f*halfIconSize)+0.01f, 0.99f, 1.0f };        	  
            RadialGradient glassShader = new RadialGradient(diameter/2, diameter/2, circleSize+0.3f*halfIconSize, glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);
            Paint glassPaint = new Paint();
            glassPaint.setShader(glassShader);
            glassPaint.setAntiAlias(true);
            
            Canvas canvas = new Canvas(launcherBitmap);
            canvas.drawCircle(diameter/2, diameter/2, circleSize+0.3f*halfIconSize, glassPaint);
	        
	        bitmapBounds = new Rect(0, 0, launcherBitmap.getWidth(), launcherBitmap.getHeight());
	        // Centres the bitmap on the widget, moved up by the bar height, the same shift the
	        // icon positions use.
	        paintBounds = new Rect(sourceBounds.centerX()-launcherBitmap.getWidth()/2, sourceBounds.centerY()-launcherBitmap.getHeight()/2-toolbarHeight, sourceBounds.centerX()+launcherBitmap.getWidth()/2, sourceBounds.centerY()+launcherBitmap.getHeight()/2-toolbarHeight);
	        
	        for (int i=0; i<itemCount; i++) {
	            // Example with radius 168 and the second of 4 full-circle items: angle PI/2, so x
	            // = centreX+168 and y = centreY-toolbarHeight.
	            Point iconPosition = new Point(((int)(circleSize*(Math.sin(i*circleParts+circleOffset))))+sourceBounds.centerX(), ((int)(circleSize*(Math.cos(i*circleParts+circleOffset))))+sourceBounds.centerY()-toolbarHeight);
	        	itemDetails.get(i).setIconCenterPosition(iconPosition);
	        	itemDetails.get(i).setItemZoom(1.0);
	        }
	        
    	//  line
    	} else if (style == 1) {
    		
            // calculate items position and apply it to the item details
	        if (widgetPositionX == 0) {
	        	int availableSpace = display.getWidth()-sourceBounds.right-halfIconSize*2;
	        	int leftPosition = sourceBounds.right+halfIconSize;
	            int itemParts = itemCount-1;
	            if (itemParts == 0) {
		            Point iconPosition = new Point(availableSpace/2+leftPosition, sourceBounds.centerY()-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<itemCount; i++) {
			            Point iconPosition = new Point((availableSpace/itemParts*i)+leftPosition, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		        }	            	
	            }
	        } else if (widgetPositionX == 1) {	        	    
	        	// Both sides lose a full icon width as margin. The items are split in proportion
	        	// to the free space, with the left share rounded down and the rest on the right.
	        	// With 100 px left and 300 right, 5 items give floor(1.25) = 1 on the left and 4
	        	// on the right.
	        	int availableSpaceLeft = sourceBounds.left-2*halfIconSize;
	        	int availableSpaceRight = display.getWidth()-sourceBounds.right-halfIconSize*2;
	        	int totalSpace = availableSpaceLeft + availableSpaceRight;
	        	double percentageLeft = (double)availableSpaceLeft/totalSpace;
	            int leftPositionLeft = halfIconSize;
	            int leftPositionRight = sourceBounds.right+halfIconSize;
	            int itemPartsLeft = Math.max(0, (int)Math.floor(itemCount*percentageLeft));
	            if (itemPartsLeft > 0) {
		            // A lone item on a side goes in the middle of that side's space. Otherwise the
		            // first and last items sit at the two ends of the span.
		            if (itemPartsLeft == 1) {
			            Point iconPosition = new Point(availableSpaceLeft/2+leftPositionLeft, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(0).setIconCenterPosition(iconPosition);
			        	itemDetails.get(0).setItemZoom(1.0);	            	
		            } else {
			            for (int i=0; i<itemPartsLeft; i++) {
				            Point iconPosition = new Point((availableSpaceLeft/(itemPartsLeft-1)*i)+leftPositionLeft, sourceBounds.centerY()-toolbarHeight);
				        	itemDetails.get(i).setIconCenterPosition(iconPosition);
				        	itemDetails.get(i).setItemZoom(1.0);
			            }	            	
		            }
	            }
	            int itemPartsRight = itemCount-itemPartsLeft;
	            if (itemPartsRight > 0) {
		            if (itemPartsRight == 1) {
			            Point iconPosition = new Point(availableSpaceRight/2+leftPositionRight, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(itemPartsLeft).setIconCenterPosition(iconPosition);
			        	itemDetails.get(itemPartsLeft).setItemZoom(1.0);	            	
		            } else {
			            for (int i=itemPartsLeft; i<itemCount; i++) {
				            Point iconPosition = new Point((availableSpaceRight/(itemPartsRight-1)*(i-itemPartsLeft))+leftPositionRight, sourceBounds.centerY()-toolbarHeight);
				        	itemDetails.get(i).setIconCenterPosition(iconPosition);
				        	itemDetails.get(i).setItemZoom(1.0);
			            }	            	
		            }
	            }
	        } else if (widgetPositionX == 2) {
	        	// Widget at the right: the mirror of the left case, spreading icons from
	        	// halfIconSize out to the widget's left edge.
	        	int availableSpace = sourceBounds.left-2*halfIconSize;
	        	int leftPosition = halfIconSize;
	            int itemParts = itemCount-1;
	            if (itemParts == 0) {
		            Point iconPosition = new Point(availableSpace/2+leftPosition, sourceBounds.centerY()-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<itemCount; i++) {
			            Point iconPosition = new Point((availableSpace/itemParts*i)+leftPosition, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }
	        } else if (widgetPositionX == -1) {
	        	// Half the items, rounded down, go left and the rest go right, and both sides
	        	// reuse the left space. With 5 items, indices 0 and 1 go left with step
	        	// availableSpaceLeft/1, and indices 2 to 4 go right with step
	        	// availableSpaceRight/2.
	        	int availableSpaceLeft = sourceBounds.left-2*halfIconSize;
	        	int availableSpaceRight = availableSpaceLeft;
	            int leftPositionLeft = halfIconSize;
	            int leftPositionRight = sourceBounds.right+halfIconSize;
	            int itemPartsLeft = (int)(itemCount/2.0)-1;
	            if (itemPartsLeft == 0) {
		            Point iconPosition = new Point(availableSpaceLeft/2+leftPositionLeft, sourceBounds.centerY()-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<(int)(itemCount/2.0); i++) {
			            Point iconPosition = new Point((availableSpaceLeft/(itemPartsLeft)*i)+leftPositionLeft, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }
	            int itemPartsRight = itemCount-(int)(itemCount/2.0)-1;
	            if (itemPartsRight == 0) {
		            Point iconPosition = new Point(availableSpaceRight/2+leftPositionRight, sourceBounds.centerY()-toolbarHeight);
		        	itemDetails.get((int)(itemCount/2.0)).setIconCenterPosition(iconPosition);
		        	itemDetails.get((int)(itemCount/2.0)).setItemZoom(1.0);	            	
	            } else {
		            for (int i=(int)(itemCount/2.0); i<itemCount; i++) {
			            Point iconPosition = new Point((availableSpaceRight/(itemPartsRight)*(i-(int)(itemCount/2.0)))+leftPositionRight, sourceBounds.centerY()-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }	            
	        }   	    		 		

	        // fetch the background bitmap
	        switch (displayResolution) {
		    	case DISPLAY_QVGA_240_320 : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_small_horizontal);
		    		break;
				case DISPLAY_WVGA_480_800 : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_big_horizontal);
					break;
				case DISPLAY_TABLET : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_big_horizontal);
					break;
				default : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_medium_horizontal);
	    	}
	        bitmapBounds = new Rect(0, 0, launcherBitmap.getWidth(), launcherBitmap.getHeight());
	        paintBounds = new Rect(sourceBounds.centerX()-launcherBitmap.getWidth()/2, sourceBounds.centerY()-launcherBitmap.getHeight()/2-toolbarHeight, sourceBounds.centerX()+launcherBitmap.getWidth()/2, sourceBounds.centerY()+launcherBitmap.getHeight()/2-toolbarHeight);

    	//  line
    	} else if (style == 2) {

    		// calculate items position and apply it to the item details
	        if (widgetPositionY == 1) {
	        	// Vertical counterpart of the centre-column split. The first top position adds the
	        	// bar height and then subtracts it, so the top icon's y is halfIconSize in view
	        	// coordinates.
	        	int availableSpaceTop = sourceBounds.top-toolbarHeight-2*halfIconSize;
	        	int availableSpaceBelow = display.getHeight()-sourceBounds.bottom-halfIconSize*2;
	        	int totalSpace = availableSpaceTop + availableSpaceBelow;
	        	double percentageTop = (double)availableSpaceTop/totalSpace;
	            int topPositionTop = halfIconSize+toolbarHeight;
	            int topPositionBelow = sourceBounds.bottom+halfIconSize;
	            int itemPartsTop = Math.max(0, (int)Math.floor(itemCount*percentageTop));

	            if (itemPartsTop > 0) {

		            if (itemPartsTop == 1) {
			            Point iconPosition = new Point(sourceBounds.centerX(), availableSpaceTop/2+topPositionTop-toolbarHeight);
			        	itemDetails.get(0).setIconCenterPosition(iconPosition);
			        	itemDetails.get(0).setItemZoom(1.0);	            	
		            } else {
			            for (int i=0; i<itemPartsTop; i++) {
				            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpaceTop/(itemPartsTop-1)*i)+topPositionTop-toolbarHeight);
				        	itemDetails.get(i).setIconCenterPosition(iconPosition);
				        	itemDetails.get(i).setItemZoom(1.0);
			            }	            	
		            }
	            }
	            int itemPartsBelow = itemCount-itemPartsTop;
	            if (itemPartsBelow > 0) {

	        		if (itemPartsBelow == 1) {
			            Point iconPosition = new Point(sourceBounds.centerX(), availableSpaceBelow/2+topPositionBelow-toolbarHeight);
			        	itemDetails.get(itemPartsTop).setIconCenterPosition(iconPosition);
			        	itemDetails.get(itemPartsTop).setItemZoom(1.0);	            	
		            } else {
			            for (int i=itemPartsTop; i<itemCount; i++) {
				            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpaceBelow/(itemPartsBelow-1)*(i-itemPartsTop))+topPositionBelow-toolbarHeight);
				        	itemDetails.get(i).setIconCenterPosition(iconPosition);
				        	itemDetails.get(i).setItemZoom(1.0);
			            }	            	
		            }
	            }

	        } else if (widgetPositionY == 0) {	        	    
	        	// Widget at the top: the span is the screen height less the bar, the widget's
	        	// height and one icon, and it starts halfIconSize below the widget.
	        	int availableSpace = display.getHeight()-toolbarHeight-sourceBounds.height()-halfIconSize*2;
	        	int topPosition = sourceBounds.bottom+halfIconSize;
	            int itemParts = itemCount-1;
	            if (itemParts == 0) {
		            Point iconPosition = new Point(sourceBounds.centerX(), availableSpace/2+topPosition-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<itemCount; i++) {
			            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpace/itemParts*i)+topPosition-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }
	        } else if (widgetPositionY == 2) {
	        	// Widget at the bottom: icons spread from the top margin down to one icon above
	        	// the widget.
	        	int availableSpace = sourceBounds.top-toolbarHeight-2*halfIconSize;
	        	int leftPosition = halfIconSize+toolbarHeight;
	            int itemParts = itemCount-1;
	            if (itemParts == 0) {
		            Point iconPosition = new Point(sourceBounds.centerX(), availableSpace/2+leftPosition-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<itemCount; i++) {
			            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpace/itemParts*i)+leftPosition-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }
	        } else if (widgetPositionY == -1) {
	        	// Same half split as the horizontal centred case, with the lower side reusing the
	        	// upper side's space.
	        	int availableSpaceTop = sourceBounds.top-toolbarHeight-2*halfIconSize;
	        	int availableSpaceBelow = availableSpaceTop;
	            int topPositionTop = halfIconSize+toolbarHeight;
	            int topPositionBelow = sourceBounds.bottom+halfIconSize;
	            int itemPartsTop = (int)(itemCount/2.0)-1;
	            if (itemPartsTop == 0) {
		            Point iconPosition = new Point(sourceBounds.centerX(), availableSpaceTop/2+topPositionTop-toolbarHeight);
		        	itemDetails.get(0).setIconCenterPosition(iconPosition);
		        	itemDetails.get(0).setItemZoom(1.0);	            	
	            } else {
		            for (int i=0; i<(int)(itemCount/2.0); i++) {
			            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpaceTop/(itemPartsTop)*i)+topPositionTop-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }
	            int itemPartsBelow = itemCount-(int)(itemCount/2.0)-1;
	            if (itemPartsBelow == 0) {
		            Point iconPosition = new Point(sourceBounds.centerX(), availableSpaceBelow/2+topPositionBelow-toolbarHeight);
		        	itemDetails.get((int)(itemCount/2.0)).setIconCenterPosition(iconPosition);
		        	itemDetails.get((int)(itemCount/2.0)).setItemZoom(1.0);	            	
	            } else {
		            for (int i=(int)(itemCount/2.0); i<itemCount; i++) {
			            Point iconPosition = new Point(sourceBounds.centerX(), (availableSpaceBelow/(itemPartsBelow)*(i-(int)(itemCount/2.0)))+topPositionBelow-toolbarHeight);
			        	itemDetails.get(i).setIconCenterPosition(iconPosition);
			        	itemDetails.get(i).setItemZoom(1.0);
		            }	            	
	            }	            
	        }   	    		 		

	        switch (displayResolution) {
		    	case DISPLAY_QVGA_240_320 : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_small_vertical);
		    		break;
				case DISPLAY_WVGA_480_800 : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_big_vertical);
					break;
				case DISPLAY_TABLET : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_big_vertical);
					break;
				default : launcherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_medium_vertical);
			}
	        bitmapBounds = new Rect(0, 0, launcherBitmap.getWidth(), launcherBitmap.getHeight());
	        paintBounds = new Rect(sourceBounds.centerX()-launcherBitmap.getWidth()/2, sourceBounds.centerY()-launcherBitmap.getHeight()/2-toolbarHeight, sourceBounds.centerX()+launcherBitmap.getWidth()/2, sourceBounds.centerY()+launcherBitmap.getHeight()/2-toolbarHeight);

    	}

    }

    /**
     * Zoom is 1+(zoomDistance-d)*maxZoom/zoomDistance, with d the pixel distance from the touch to
     * the icon centre. With zoomDistance 72, d=36 gives 1.75 and d=0 gives 2.5; beyond 72 zoom
     * stays 1.0.
     */
    public void recalculateItemIcons(float touchPositionX, float touchPositionY) {
    	
        for (int i=0; i<itemDetails.size(); i++) {

        	ItemDetail itemDetail = itemDetails.get(i);
        	if (itemDetail != null) {
	        	Point iconCenterPosition = itemDetail.getIconCenterPosition();
	        	if (iconCenterPosition != null) {
		        	int distanceX = iconCenterPosition.x-(int)touchPositionX;
		        	int distanceY = iconCenterPosition.y-(int)touchPositionY;
		        	double distance = Math.sqrt(distanceX*distanceX+distanceY*distanceY);
		        	if (distance > zoomDistance) {
		        		itemDetail.setItemZoom(1.0);
		        	} else {
		        		itemDetail.setItemZoom(1.0+(zoomDistance-distance)*(maxZoom/zoomDistance));        		
		        	}	        		
	        	}
        	}	        		
        }
        
        // sort by zoom, the biggest item ends up last
        Collections.sort(itemDetails, new ItemDetailsByZoomComparator());
    	
        // Requests an onDraw pass with the new sizes.
        this.invalidate();
    }
    
    /**
     * Restores normal size without restoring the order from setItems.
     */
    public void resetItemIcons() {
    	
        for (int i=0; i<itemDetails.size(); i++) {
        	itemDetails.get(i).setItemZoom(1.0);
        }

        this.invalidate();
    }

    /**
     * Orders by ascending zoom; a null on either side compares as equal.
     */
    class ItemDetailsByZoomComparator implements Comparator<ItemDetail>{

		@Override
		public int compare(ItemDetail itemDetailOne, ItemDetail itemDetailTwo) {
			int returnValue = 0;
			if ((itemDetailOne != null) && (itemDetailTwo != null)) {
				if (itemDetailOne.getItemZoom() > itemDetailTwo.getItemZoom()) {
					returnValue = 1;
				} else if (itemDetailOne.getItemZoom() < itemDetailTwo.getItemZoom()) {
					returnValue = -1;
				}
			}
			return returnValue;
		}	
    }

    /**
     * All tests are against the drawn centre (widget centre moved up by the bar). Circle: within
     * 1.5 times the radius, 252 px for radius 168. Horizontal line: within half the widget height
     * vertically, at any x. Vertical line: within half the widget width horizontally. Any other
     * style counts as inside.
     */
    public boolean checkInside(float touchPositionX, float touchPositionY) {
    	boolean returnValue = true;
    	if (style == 0) {
	    	int distanceX = sourceBounds.centerX()-(int)touchPositionX;
	    	int distanceY = sourceBounds.centerY()-(int)touchPositionY-toolbarHeight;
	    	double distance = Math.sqrt(distanceX*distanceX+distanceY*distanceY);
	    	if (distance > circleSize*1.5) {
	    		returnValue = false;
	    	}
    	} else if (style == 1) {
	    	int distanceY = Math.abs(sourceBounds.centerY()-(int)(touchPositionY+toolbarHeight));
	    	if (distanceY > sourceBounds.height()/2) {
	    		returnValue = false;
	    	}
    	} else if (style == 2) {
	    	int distanceX = Math.abs(sourceBounds.centerX()-(int)touchPositionX);
	    	if (distanceX > sourceBounds.width()/2) {
	    		returnValue = false;
	    	}
    	}
    	return returnValue;
    }

    public boolean checkInsideConfiguration(float touchPositionX, float touchPositionY) {
    	boolean returnValue = false;
    	int distanceX = sourceBounds.centerX()-(int)touchPositionX;
    	int distanceY = sourceBounds.centerY()-(int)touchPositionY-toolbarHeight;
    	double distance = Math.sqrt(distanceX*distanceX+distanceY*distanceY);
    	// circleSize/2 is integer division, so radius 168 gives a dead zone of under 84 px around
    	// the drawn centre.
    	if (distance < circleSize/2) {
    		returnValue = true;
    	}
    	return returnValue;
    }

    /**
     * Reads the last list entry, which is the most zoomed only if recalculateItemIcons has run for
     * the current touch. It returns null for an empty list or a touch in the centre dead zone.
     */
    public ItemDetail getSelectedItem(float touchPositionX, float touchPositionY) {
    	ItemDetail returnValue = null;
    	
    	if ((itemDetails != null) && (itemDetails.size() > 0)) {
    		// check if we are not in the circle's center
    		boolean circleCenter = checkInsideConfiguration(touchPositionX, touchPositionY);
    		if (circleCenter) {
    			// item not reachable
    		} else {
    			// The circle style returns that entry even at zoom 1.0, when the touch is far from
    			// every icon.
    			if (style == 0) {
	        		// has to be the last one since it is the biggest
	        		returnValue = itemDetails.get(itemDetails.size()-1);
    			} else if ((style == 1) || (style == 2)) {
    				ItemDetail biggestItem = itemDetails.get(itemDetails.size()-1);
    		        // Lines require zoom above 1.2. With zoomDistance 72 that means d below about
    		        // 62.4 px, since (72-d)*1.5/72 must exceed 0.2.
    		        if (biggestItem.getItemZoom() > 1.2) {
    		        	returnValue = biggestItem;
    		        }
		        }
	        }
    	} 	
    	
    	return returnValue;
    }

    public void setTextSize(int textSize) {
    	
    	this.textSize = textSize;
    	
    }

    /**
     * A percentage; 150 draws icons at 1.5 times their normal size, and 0 hides them.
     */
    public void setIconSize(int iconSize) {
    	
    	this.iconSize = iconSize;
    	this.iconZoom = iconSize/100.0;
    	
    }
    
    /**
     * Returns 0 once setItems has been told there is no status bar.
     */
    public int getToolbarHeight() {
        
    	return toolbarHeight;
    	
    }
  
}
