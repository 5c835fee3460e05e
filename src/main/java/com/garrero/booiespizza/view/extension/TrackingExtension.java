/*
 * Declares get and set for a float text tracking value, and text get and set with a buffer type.
 */
package com.garrero.booiespizza.view.extension;

import android.widget.TextView;

/**
 * This class defines the TrackingExtension interface.
 */
public interface TrackingExtension extends TrackingExtensionBase
{
	public void setTextTracking(float tracking);

	public float getTextTracking();

	public CharSequence getText();

	public void setText(CharSequence charSequence, TextView.BufferType type);
}
