/*
 * Adapter that reports a network read's outcome to an OnTaskCompleted, calling onComplete after
 * either onSuccess or onFail. A subclass can call forceInherentFailure before success() so that a
 * finished read still reports failure. Cookies set by the reader are kept for lookup by name.
 */
package com.garrero.booiespizza.controller.network;

import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;

abstract class AbstractInputStreamReaderReady implements InputStreamReaderReady {
	private OnTaskCompleted callback;
	private Boolean aborted = false;
	private FailureReason reason;
	private Cookie[] cookies;

	public AbstractInputStreamReaderReady(OnTaskCompleted callback) {
		this.callback = callback;
	}

	@Override
	public void success() {
		if (aborted) {
			callback.onFail(reason);
		} else {
			callback.onSuccess();
		}
		callback.onComplete();
	}

	@Override
	public void fail(FailureReason reason) {
		callback.onFail(reason);
		callback.onComplete();
	}
	
	protected void forceInherentFailure(FailureReason reason) {
		aborted = true;
		this.reason = reason;
	}
	
	@Override
	public void setCookies(Cookie[] cookies) {
		this.cookies = cookies;
	}
	
	public Cookie[] getCookies() {
		return cookies;
	}
	
	/**
	 * Matches names case-insensitively and returns the first hit, or null if none match.
	 */
	public Cookie getCookie(String name) {
		Cookie result = null;
		
		for (Cookie c : cookies) {
			if (name.equalsIgnoreCase(c.getCookieName())) {
				result = c;
				break;
			}
		}
		
		return result;
	}
}
