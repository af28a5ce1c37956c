/*
 * A mutable settings holder with public fields and default values. CircleLauncherView reads style,
 * iconSize, textSize, textColor, launcherLabelPosition and parallaxFxStrength from it, and writes
 * forceCenter into it.
 */
package de.beltano.circlelauncher.base;

public class ConfigData {

    public int id;

    public String name = "backup";

    /**
     * Read directly by onDraw to decide on ellipsizing, separately from the style resolved in
     * setStyle.
     */
    public int style = 0;

    public int type = 0;

    public String items = "";

    public String itemOrder = "";

    public int iconId = 10079283;

    public String iconPath = "";

    public String label = "Launcher";

    public int labelColor = -2;

    public int labelPosition = 0;

    /**
     * 0 makes the view use its density default and label only items flagged as default icons.
     */
    public int textSize = 0;

    public int textColor = -2;

    /**
     * A percentage that becomes the view's icon scale.
     */
    public int iconSize = 100;

    public int dimValue = 35;

    public boolean instantDim = false;

    public boolean blurBackground = false;

    /**
     * Overwritten by CircleLauncherView.setLayoutParameter.
     */
    public boolean forceCenter = false;

    public boolean forceFullscreen = false;

    public boolean vibrateOnOpen = false;

    public int alignmentOffsetX = 0;

    public int alignmentOffset = 0;

    public int widgetPosition = 0;

    public int widgetSize = 100;

    public int widgetIconTransparency = 0;

    public int circleSize = 0;

    public int secondCircleSize = 0;

    public int backgroundWidth = 100;

    public int iconSpacingX = 0;

    public int iconSpacingY = 0;

    public int circleColor = BaseConstants.WIDGET_CIRCLE_COLOR;

    public int contactsShortClickBehavior = 0;

    public boolean showContactsApp = false;

    public int contactsMode = 0;

    public int contactImageFrame = 2;

    public int locale = 0;

    public String adwTheme = null;

    public String goTheme = null;

    public int openingAnimation = 0;

    public int openingAnimationSpeed = 1000;

    public String openingSoundUri = null;

    public String selectingSoundUri = null;

    public int closingAnimation = 0;

    public int closingAnimationSpeed = 1000;

    public boolean inverseSortOrder = false;

    /**
     * Only the BELOW and ABOVE constants move the label off the icon center.
     */
    public int launcherLabelPosition = 0;

    public int launcherIconOffset = 0;

    public int widgetTextSize = 0;

    public int launcherVisualStartValue = -1;
    public int launcherVisualEndValue = -1;

    public int launcherOutlineColor = BaseConstants.WIDGET_CIRCLE_COLOR;

    public int launcherOutlineLineWidth = 0;

    public boolean useParallaxFx = false;

    /**
     * A percentage; at 0 the background stays still, but icons still move by 0.2 pixels per input
     * unit.
     */
    public int parallaxFxStrength = 0;

    public int columnsCount = -1;
}
