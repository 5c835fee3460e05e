package com.garrero.booiespizza.controller.network;

import java.util.List;

/**
 * A cookie the Garrero API set, read from a Set-Cookie header ("name=value; attributes").
 */
public class Cookie {
	private String name;
	private String value;

	public Cookie(String setCookieHeader) {
		String pair = setCookieHeader.split(";", 2)[0];
		int equals = pair.indexOf('=');
		name = (equals < 0 ? pair : pair.substring(0, equals)).trim();
		value = equals < 0 ? "" : pair.substring(equals + 1).trim();
	}

	static Cookie[] fromHeaders(List<String> setCookieHeaders) {
		if (setCookieHeaders == null) {
			return new Cookie[0];
		}
		Cookie[] cookies = new Cookie[setCookieHeaders.size()];
		for (int i = 0; i < cookies.length; i++) {
			cookies[i] = new Cookie(setCookieHeaders.get(i));
		}
		return cookies;
	}

	public String getCookieName() {
		return name;
	}

	public String getCookieValue() {
		return value;
	}
}
