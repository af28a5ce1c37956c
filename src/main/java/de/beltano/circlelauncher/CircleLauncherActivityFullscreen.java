/*
 * A subclass that adds nothing to CircleLauncherActivity; shortcuts whose config forces fullscreen
 * launch it.
 */
package de.beltano.circlelauncher;

public class CircleLauncherActivityFullscreen extends CircleLauncherActivity {

}
