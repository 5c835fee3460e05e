/*
 * Callbacks a reader calls with the response text, the cookies and the final outcome.
 */
package com.garrero.booiespizza.controller.network;

import com.garrero.booiespizza.util.FailureReason;

interface InputStreamReaderReady {
	void onInputStreamReaderReady(String responseString);
	void success();
	void fail(FailureReason reason);
	void setCookies(Cookie[] cookies);
}
