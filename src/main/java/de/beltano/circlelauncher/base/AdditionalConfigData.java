/*
 * Holds one swipe configuration as public mutable fields. These are the number of active areas on
 * the left, right and bottom edges, one enable flag per area (three left, three right, two
 * bottom), the area size and sensitivity, eight slots of launcher ids and a helper-activity flag.
 * toString prints the id, the flags grouped per edge and separated by "|", the size and the
 * sensitivity.
 */
package de.beltano.circlelauncher.base;

/**
 * This class holds additional config data (used for swipe area config and config (which apps are launched via swipe)
 *
 */
public class AdditionalConfigData {
    public int id;
    public int areaLeftCount = 0;
    public boolean areaLeft1Enabled = false;
    public boolean areaLeft2Enabled = false;
    public boolean areaLeft3Enabled = false;
    public int areaRightCount = 0;
    public boolean areaRight1Enabled = false;
    public boolean areaRight2Enabled = false;
    public boolean areaRight3Enabled = false;
    public int areaBottomCount = 0;
    public boolean areaBottom1Enabled = false;
    public boolean areaBottom2Enabled = false;

    public int swipeAreaSize = 50;
    public int swipeSensitivity = 75;

    /**
     * Fixed at eight entries, all 0 until assigned; the array is not part of toString output.
     */
    public int[] swipeLauncherIds = new int[8];

    public boolean helperActivityEnabled = false;

    @Override
    public String toString() {
        return "SwipeConfigData " +
                "[id=" + id +
                ", areaLeftEnabled=" + areaLeft1Enabled +
                "|" + areaLeft2Enabled +
                "|" + areaLeft3Enabled +
                ", areaRightEnabled=" + areaRight1Enabled +
                "|" + areaRight2Enabled +
                "|" + areaRight3Enabled +
                ", areaBottomEnabled=" + areaBottom1Enabled +
                "|" + areaBottom2Enabled +
                ",swipeAreaSize=" + swipeAreaSize +
                ", swipeSensitivity=" + swipeSensitivity +
                "]";
    }
}
