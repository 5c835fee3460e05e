package com.garrero.booiespizza.googlewallet;

/**
 * Thrown when a Google Wallet (Android Pay) answer can't be turned into a card, e.g. an unreadable payment token.
 */
public class CNGWException extends Exception {

	/**
	 * Exceptions are Serializable; keep this id unless the class's serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public CNGWException(String message) {
		super(message);
	}
}
