/*
 * Declares explicit text get and set with a buffer type, plus getters for the typeface and the
 * text size.
 */
package com.garrero.booiespizza.view.extension;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * This class defines the TrackingExtensionBase interface.
 */
public interface TrackingExtensionBase
{
	public CharSequence explicitGetText();

	public void explicitSetText(CharSequence text, TextView.BufferType type);

	public Typeface getTypeface();

	public float getTextSize();
}
