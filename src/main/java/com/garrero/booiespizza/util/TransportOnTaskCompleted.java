/*
 * Base callback for a user-data update request. Building it shows a loading dialog at once, and
 * onComplete dismisses that dialog. Success saves the activity's current user to disk, and failure
 * shows a dialog unless the callback is silent. A validation error keyed "token" shows a
 * session-timeout dialog whose confirmation finishes the activity. Other validation errors go
 * first to an optional handler, and the generic error dialog appears only when there is no handler
 * or it returns false.
 */
package com.garrero.booiespizza.util;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.GenericSessionTimeoutMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;

public abstract class TransportOnTaskCompleted implements OnTaskCompleted {
	public interface TransportValidationHandler {
		/** Return false if you want the generic handler to run, too. */
		public boolean onValidationError(CNUpdateTransport transport);
	}
    private LoadingDialog loadingDialog;
	private BaseActivity parent;
	private CNUpdateTransport transport;
	/**
	 * Silences failure dialogs only; the loading dialog and the saving still happen.
	 */
	private boolean isSilent = false;
	private TransportValidationHandler handler;
    private static final String LOADING = "UPDATING CN USER DATA";

	public TransportOnTaskCompleted(BaseActivity parent, CNUpdateTransport transport) {
		this.parent = parent;
		this.transport = transport;
        loadingDialog = new LoadingDialog();
        // Shown as soon as the callback is constructed, so onComplete must be called for the
        // dialog to go away.
        loadingDialog.show(parent.getSupportFragmentManager(), LOADING);
	}

	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}

	@Override
	public void onSuccess() {
		parent.getAppCreds().getUser().saveToDisk();
	}

	@Override
	public void onFail(FailureReason reason) {
		if (!isSilent) {
			if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
				if (transport.getError("token") != null) {
					new GenericSessionTimeoutMessage().showError(parent).setOnConfirmListener(new BaseModal.OnConfirmListener() {
						@Override
						public void onConfirm() {
							parent.finish();
						}
					});
				} else {
					if (handler == null || !handler.onValidationError(transport)) {
						MessageDialog fixErrors = new MessageDialog();
						fixErrors.showMessage(parent.getSupportFragmentManager(), transport.getErrorMessage(), parent.getResources().getString(R.string.ab_errors),
								parent.getResources().getString(R.string.modal_ok));
					}
				}
			} else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
				new GenericNetworkFailMessage().showError(parent);
			} else if (FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR.equals(reason)) {
				new GenericOopsMessage().showError(parent);
			}
		}
	}

	@Override
	public void onComplete() {
        // Unlike a plain dismiss, this does not throw when the activity has already saved its
        // state.
        loadingDialog.dismissAllowingStateLoss();
	}

	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public TransportOnTaskCompleted setOnValidationFailHandler(TransportValidationHandler handler) {
		this.handler = handler;
		return this;
	}
}
