package com.garrero.booiespizza.view.mainscreens;

/**
 * Told when the soft keyboard shows or hides over a screen (see BaseActivity#setupKeyboardListener).
 */
public interface KeyboardListener {
	/**
	 * @param keyboardHeight the height the keyboard covers
	 * @param screenDisplayableSpaceHeight the height of the window left visible above it
	 */
	public void onKeyboardShow(int keyboardHeight, int screenDisplayableSpaceHeight);

	/**
	 * Called once the soft keyboard hides; it takes no sizes.
	 */
	public void onKeyboardHide();
}
