/*
 * Holds three image key strings whose values keep their spaces and mixed case exactly.
 */
package com.garrero.booiespizza.config;

public class ImageKeys {
    public static final String CROPED_LOGO = "croped logo";
    public static final String BACKGROUND = "Background";
    public static final String PRE_BLUR_BG = "PreBlur";
}
