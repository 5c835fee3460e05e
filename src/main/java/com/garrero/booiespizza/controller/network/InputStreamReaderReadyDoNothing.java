/*
 * No-op InputStreamReaderReady for callers that need a reader callback but ignore the response,
 * cookies and outcome.
 */
package com.garrero.booiespizza.controller.network;

import com.garrero.booiespizza.util.FailureReason;

public class InputStreamReaderReadyDoNothing implements InputStreamReaderReady {

	@Override
	public void onInputStreamReaderReady(String responseString) {}
	
	@Override
	public void success() {}

	@Override
	public void fail(FailureReason reason) {}

	@Override
	public void setCookies(Cookie[] cookies) {}
}
