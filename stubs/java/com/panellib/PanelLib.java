/*
 * Stand-in for com.panellib.PanelLib, the panel's /libpanel.so: it records the backlight colour.
 */
package com.panellib;

public class PanelLib {
    /** The last colour set, as {r, g, b}. */
    public static int[] mColor;

    public int SetBacklightColor(int r, int g, int b) {
        mColor = new int[]{r, g, b};
        return 0;
    }
}
