package de.beltano.circlelauncher;

/**
 * The 1x2 widget; buildUpdate picks its layout by this class name.
 */
public class CircleLauncherWidget1x2 extends CircleLauncherWidgetBase {

}
