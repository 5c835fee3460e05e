/*
 * Resets the activity's stored app credentials, then shows the session time-out message and title
 * from string resources, returning this instance.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public class GenericSessionTimeoutMessage extends GenericErrorMessage {

	@Override
	public GenericErrorMessage showError(BaseActivity activity) {
		// Clear any user information
		activity.getAppCreds().reset();
		showMessage(activity, R.string.modal_session_mesg, R.string.modal_session_time_out);
		return this;
	}

}
