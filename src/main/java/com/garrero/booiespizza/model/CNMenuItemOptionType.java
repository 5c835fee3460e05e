/*
 * The two option kinds. CNMenuItemOption chooses SINGLE_SELECTION when its maximum is 1.
 */
package com.garrero.booiespizza.model;

public enum CNMenuItemOptionType
{
	SINGLE_SELECTION, MULTI_SELECTION;
}
