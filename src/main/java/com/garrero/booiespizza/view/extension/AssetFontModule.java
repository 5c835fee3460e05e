/*
 * Turns a font asset name into a cached Typeface and applies it to the host view. A null name is
 * ignored, so the view keeps whatever typeface it had.
 */
package com.garrero.booiespizza.view.extension;

import android.graphics.Typeface;

import com.garrero.booiespizza.util.TypeFacesCache;

public class AssetFontModule {
    private AssetFontExtensionBase parent;

    private static final String FONTS_FOLDER = "fonts/";

    public AssetFontModule(AssetFontExtensionBase parent) {
        this.parent = parent;
    }

    public void setCustomTypeface (String customFont) {
        if (customFont != null) {
            // A name without the folder prefix gets it, so "bold.ttf" becomes "fonts/bold.ttf". A
            // name that already starts with "fonts/" passes through unchanged.
            if (!customFont.startsWith(FONTS_FOLDER)) {
                customFont = FONTS_FOLDER + customFont;
            }

            Typeface font = TypeFacesCache.get(parent.getContext(), customFont);
            parent.setTypeface(font);
        }
    }
}
