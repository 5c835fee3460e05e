/*
 * Shows the dialog that matches a failure reason: a message dialog built from the given string
 * resources for server-side validation errors, a generic network-failure dialog for failed
 * connections, and a generic error dialog for every other reason, including null. The
 * four-argument overload shows the same dialogs but also runs a callback when the dialog is
 * dismissed. It does this through one lazily built listener that reads the callback field stored
 * on this handler.
 */
package com.garrero.booiespizza.util;

import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.MessageDialog;

public class FailureMessageHandler {
	private BaseActivity parent;
	private SimpleCallback afterModal;
	private BaseModal.OnDismissListener onDismissListener;

	public FailureMessageHandler(BaseActivity parent) {
		this.parent = parent;
	}

	public void handleFailure(FailureReason reason, int messageResource, int titleResource) {
		if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
			new MessageDialog().showMessage(parent, messageResource, titleResource);
		} else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
			new GenericNetworkFailMessage().showError(parent);
		} else {
			new GenericOopsMessage().showError(parent);
		}
	}

	/**
	 * A null callback falls back to the plain overload, so no dismiss listener is attached.
	 */
	public void handleFailure(FailureReason reason, int messageResource, int titleResource, SimpleCallback afterModal) {
		if (afterModal == null) {
			handleFailure(reason, messageResource, titleResource);
			return;
		}

		// Kept in a field rather than captured, so a later call replaces the callback that any
		// still-open dialog from this handler will run on dismiss.
		this.afterModal = afterModal;
		if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
			new MessageDialog().showMessage(parent, messageResource, titleResource).setOnDismissListener(getOnDismissListener());
		} else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
			new GenericNetworkFailMessage().showError(parent).setOnDismissListener(getOnDismissListener());
		} else {
			new GenericOopsMessage().showError(parent).setOnDismissListener(getOnDismissListener());
		}
	}

	/**
	 * Built once and shared by every dialog; it reads afterModal only at dismiss time.
	 */
	private BaseModal.OnDismissListener getOnDismissListener() {
		if (onDismissListener == null) {
			onDismissListener = new BaseModal.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (afterModal != null) {
						afterModal.call();
					}
				}
			};
		}
		return onDismissListener;
	}
}
