/*
 * Callback told true when a field shows an error and false when the error is cleared.
 */
package com.garrero.booiespizza.view.extension;

public interface ErrorTextListener {
	public void onErrorChange(boolean isError);
}
