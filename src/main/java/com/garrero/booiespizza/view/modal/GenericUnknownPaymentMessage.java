/*
 * Shows an unknown-payment-status error modal with fixed English message and title literals,
 * returning this instance for chaining.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public class GenericUnknownPaymentMessage extends GenericErrorMessage {

	@Override
	public GenericUnknownPaymentMessage showError(BaseActivity activity) {
		showMessage(activity, "We can't access your payment status, please check your emails.", "Unknown Error");
		return this;
	}

}
