package com.garrero.booiespizza.util;

/**
 * The state of a sliding drawer (the cart, the map details, an item's options).
 */
public enum DrawerState {
	/**
	 * OPENING and CLOSING mark a drawer during its animation, between CLOSED and OPEN.
	 */
	CLOSED, OPENING, OPEN, CLOSING
}
