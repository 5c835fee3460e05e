/*
 * Shows the error modal with the network failure message and title from string resources,
 * returning itself for chaining.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public class GenericNetworkFailMessage extends GenericErrorMessage {

	@Override
	public GenericNetworkFailMessage showError(BaseActivity activity) {
		showMessage(activity, R.string.modal_network_msg, R.string.modal_network);
		return this;
	}

}
