/*
 * Android-style 0xAARRGGBB ints; the alpha bytes below 0xFF make these translucent overlays.
 */
package com.garrero.booiespizza.config;

public class TactileColors {

    // Button Colors
    public static final int HIT_LIGHT = 0x44FFFFFF;
    public static final int HIT_LIGHT3 = 0x88FFFFEB;
    public static final int HIT_LIGHT_RED = 0x88D0493E;

}
