package de.beltano.circlelauncher;

/**
 * The 1x1 widget; buildUpdate picks its layout by this class name.
 */
public class CircleLauncherWidget extends CircleLauncherWidgetBase {

}
