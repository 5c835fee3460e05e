/*
 * Lists what AssetFontModule needs from its host: a context and a typeface setter.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.graphics.Typeface;

public interface AssetFontExtensionBase {
    public void setTypeface(Typeface typeface);
    public Context getContext();
}
