package de.beltano.circlelauncher;

/**
 * The 2x2 widget; buildUpdate picks its layout by this class name.
 */
public class CircleLauncherWidget2x2 extends CircleLauncherWidgetBase {

}
