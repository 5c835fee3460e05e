/*
 * Lets a view have its text size set from a float.
 */
package com.garrero.booiespizza.view.extension;

public interface TextSizeable
{
	abstract void setTextSize(float size);
}
