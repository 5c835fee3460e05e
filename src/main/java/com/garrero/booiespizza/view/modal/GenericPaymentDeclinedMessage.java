/*
 * Shows a payment-declined error modal using fixed English message and title literals instead of
 * string resources, returning itself.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public class GenericPaymentDeclinedMessage extends GenericErrorMessage {

	@Override
	public GenericPaymentDeclinedMessage showError(BaseActivity activity) {
		showMessage(activity, "Payment declined, please review your payment info.", "Payment Declined");
		return this;
	}

}
