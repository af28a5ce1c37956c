package de.beltano.circlelauncher;

/**
 * The 2x1 widget; buildUpdate picks its layout by this class name.
 */
public class CircleLauncherWidget2x1 extends CircleLauncherWidgetBase {

}
