/*
 * Adds setting a font by asset name to the font host contract.
 */
package com.garrero.booiespizza.view.extension;

public interface AssetFontExtension extends AssetFontExtensionBase {
    public void setCustomTypeface(String customFont);
}
