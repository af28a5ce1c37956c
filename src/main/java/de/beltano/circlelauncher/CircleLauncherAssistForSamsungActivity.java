/*
 * Adds nothing, so it behaves exactly like the assist activity.
 */
package de.beltano.circlelauncher;

public class CircleLauncherAssistForSamsungActivity extends CircleLauncherAssistActivity {

}
