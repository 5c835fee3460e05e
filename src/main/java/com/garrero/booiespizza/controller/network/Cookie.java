package com.garrero.booiespizza.controller.network;

import java.util.List;

/**
 * A cookie the Garrero API set, named in a Set-Cookie header ("name=value; attributes").
 */
public class Cookie {
	private String name;

	public Cookie(String setCookieHeader) {
		// Splits at the first "=" or ";": "session=abc; Path=/" gives "session", and "flag;
		// Secure" gives "flag".
		name = setCookieHeader.split("[=;]", 2)[0].trim();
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
}
