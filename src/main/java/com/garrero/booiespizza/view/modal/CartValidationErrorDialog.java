/*
 * Shows the error message of a cart validation through MessageDialog.showMessage, passing the
 * string modal_validation, read through the application context, as the third argument, and
 * returns this same dialog.
 */
package com.garrero.booiespizza.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNShoppingCartValidation;

public class CartValidationErrorDialog extends MessageDialog {
	
	public MessageDialog showError(FragmentActivity activity, CNShoppingCartValidation validation) {
		String error = validation.getErrorMessage();
		showMessage(activity, error, GarreRoApplication.getAppContext().getResources().getString(R.string.modal_validation));
		return this;
	}
}
