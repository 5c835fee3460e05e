package com.garrero.booiespizza.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.booiespizza.R;

import java.util.Locale;

/**
 * Tells the user that the order went through, with its confirmation number.
 * Its confirm listener runs when it is dismissed.
 */
public class OrderConfirmationModal extends MessageDialog {

	public OrderConfirmationModal showConfirmation(FragmentActivity activity, String confirmationNumber) {
		// The resource string takes the confirmation number as its one format argument. Locale.US
		// keeps the formatting the same on every device.
		String message = String.format(Locale.US, activity.getResources().getString(R.string.modal_oc_message), confirmationNumber);
		showMessage(activity, message, activity.getResources().getString(R.string.modal_oc_title));
		return this;
	}
}
