/*
 * Argument-free callback; FailureMessageHandler runs one when its dialog is dismissed.
 */
package com.garrero.booiespizza.util;

public interface SimpleCallback {
	public void call();
}
