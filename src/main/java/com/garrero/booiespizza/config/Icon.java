/*
 * Maps each icon to a text string and the icon font that draws it, so an icon is shown as a
 * character rather than an image. Many values sit in the Unicode Private Use Area (U+E000 to
 * U+F8FF), where the glyph is defined only by the font, so the string and font must always be used
 * together.
 */
package com.garrero.booiespizza.config;

import static com.garrero.booiespizza.config.CustomFonts.GIZMO;
import static com.garrero.booiespizza.config.CustomFonts.PIKA;

public enum Icon {
    MINUS("-", GIZMO),
    GPS("\ue670", GIZMO),
    BACK("\u25C5", GIZMO),
    CART("\ue500", GIZMO),
    FORWARD("\u25BB", GIZMO),
    LOCATION("\ue6d0", GIZMO),
    /**
     * Same code point as LOCATION but drawn with PIKA, so the two can render differently.
     */
    LOCATION2("\ue6d0", PIKA),
    DOWN("\uf501", GIZMO),
    UP("\uf500", GIZMO),
    DELETE("\u2421", GIZMO),
    UNDO("\u21bb", GIZMO),
    SMARTPHONE("\uea02", GIZMO),
    EMAIL("\u2709", GIZMO),
    CLOCK("\u23f2", GIZMO),
    TAG("\ue100", GIZMO),
    /**
     * This escape is a UTF-16 surrogate pair for one supplementary code point, so getUnicode
     * returns a two-char string for entries like this one.
     */
    NOTIFICATION("\uD83D\uDD14", GIZMO),
    ADDRESS("\uD83D\uDCD3", GIZMO),
    DOCUMENT("\uD83D\uDCC4", GIZMO),
    CREDITCARD("\uD83D\uDCB3", GIZMO),
    PASSWORD("\uD83D\uDD13", GIZMO),
    LOCKED("\uD83D\uDD12", GIZMO),
    LOGOUT("\uee02", GIZMO),
    USER("\uD83D\uDC64", GIZMO),
    PHONE("\uD83D\uDCF1", GIZMO),
    ERROR("\u26a0", GIZMO),
    ERROR2("\u26a0", PIKA),
    /**
     * MINUS and PLUS use plain ASCII characters, yet they still rely on GIZMO for their look.
     */
    PLUS("+", GIZMO),
    BACKSPACE("\u232b", GIZMO),
    EDIT("\u270e", GIZMO),
    UNEDIT("\ue071", GIZMO),
    KEY("\uD83D\uDD11", GIZMO),
    THUMBSUP2("\uD83D\uDC4D", GIZMO),
    CHECK("\u2713", PIKA),
    INFO("\u2139", PIKA),
    THUMBSUP("\uD83D\uDC4D", PIKA);

    private final String unicode;
    private final String font;

    Icon(String unicode, String font) {
        this.unicode = unicode;
        this.font = font;
    }

    public String getUnicode() {
        return unicode;
    }

    public String getFont() {
        return font;
    }
}
