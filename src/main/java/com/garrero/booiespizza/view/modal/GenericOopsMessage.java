/*
 * Shows the error modal with the generic oops message and title string resources, returning this
 * instance for chaining.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public class GenericOopsMessage extends GenericErrorMessage {

	@Override
	public GenericOopsMessage showError(BaseActivity activity) {
		showMessage(activity, R.string.modal_oops_msg, R.string.modal_oops);
		return this;
	}

}
