/*
 * Order kinds, each carrying the token the second API uses for it.
 */
package com.garrero.booiespizza.model;

public enum CNOrderType {
	DELIVERY("delivery"), PICK_UP("pickup");

	private String api2Name;

	private CNOrderType(String api2Name) {
		this.api2Name = api2Name;
	}

	public String api2JSONToken() {
		return this.api2Name;
	}
}
