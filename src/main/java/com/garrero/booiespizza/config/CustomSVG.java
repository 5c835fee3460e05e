/*
 * Lists SVG image paths under "svg/" as string constants: card brand images, a Facebook icon, logo
 * variants and a powered-by logo.
 */
package com.garrero.booiespizza.config;

public class CustomSVG {
    public static final String VISA = "svg/visa.svg";
    public static final String MASTERCARD = "svg/mastercard.svg";
    public static final String AMEX = "svg/amex.svg";
    public static final String DISCOVER = "svg/discover.svg";
    public static final String DINERS = "svg/diners.svg";
    public static final String JCB = "svg/jcb.svg";
    /**
     * The constant name is spelled UNKOWNCARD while the file is unknowncard.svg, so code must use
     * the constant name as written.
     */
    public static final String UNKOWNCARD = "svg/unknowncard.svg";
    public static final String FB_ICON = "svg/iconFb.svg";
    /**
     * Three layouts of one logo: horizontal, vertical and pin.
     */
    public static final String CNLOGO_HORIZONTAL = "svg/CNlogo_horiz.svg";
    public static final String CNLOGO_VERTICAL = "svg/CNlogo_vert.svg";
    public static final String CNLOGO_ICON = "svg/CNlogo_pin.svg";
    public static final String POWERED_BY = "svg/powered-by-logo.svg";

}
