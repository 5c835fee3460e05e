/*
 * Modal that shows a title, a centred message and one button, all taken from the stored text
 * fields. showMessage stores the texts and adds this fragment with the title as its tag, so the
 * texts must be set before onCreateDialog reads them. The static show helpers create a fresh
 * dialog and call showMessage on it. The button dismisses the dialog, and any dismissal then calls
 * onConfirmListener if one is set.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.view.extension.CNTextView;

public class MessageDialog extends BaseModal {
	protected static final int MESSAGE_ID = 10;
	/**
	 * Empty defaults keep toString in onCreateDialog from failing when no text was stored.
	 */
	protected CharSequence messageText = "";
	protected CharSequence titleText = "";
	protected CharSequence buttonText = "";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		title.setText(titleText.toString());
		CNTextView text = new CNTextView(getActivity());
		text.setId(MESSAGE_ID);
		text.setGravity(Gravity.CENTER);
		text.setText(messageText);
		text.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
		text.setTextColor(getResources().getColor(R.color.modal_content_text));
		content.addView(text);

		
		setOkButton(buttonText.toString());
		
		getLayoutModule().layoutPaddingWidth(text, 1f/16f);
		// COMPLEX_UNIT_PX takes the computed pixel height as it is, so the text scales with the
		// layout module and not with the user's font size setting.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(0.033f));

		return dialog;
	}

	public MessageDialog showMessage(FragmentManager manager, String message, String title, String buttonText) {
		this.messageText = message;
		this.titleText = title;
		this.buttonText = buttonText;
	
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, title);
		// Committing with state loss allowed lets the dialog be added even after the activity has
		// saved its state, but the add is lost if that saved state is restored.
		ft.commitAllowingStateLoss();
		
		return this;
	}
	
	public MessageDialog showMessage(FragmentActivity activity, String msg, String title) {
		String buttonText = activity.getResources().getString(R.string.modal_ok);
		showMessage(activity.getSupportFragmentManager(), msg, title, buttonText);
		
		return this;
	}
	
	/**
	 * Resolves all three strings from the activity's resources, with the button text fixed to the
	 * ok string.
	 */
	public MessageDialog showMessage(FragmentActivity activity, int messageResource, int titleResource) {
		String buttonText = activity.getResources().getString(R.string.modal_ok);
		String msg = activity.getResources().getString(messageResource);
		String title = activity.getResources().getString(titleResource);
		
		showMessage(activity.getSupportFragmentManager(), msg, title, buttonText);
		return this;
	}
	
	@Override
	public void onConfirm() {
		this.dismissAllowingStateLoss();
	}

	/**
	 * The listener runs on every dismissal, including the one made by the OK button's
	 * dismissAllowingStateLoss.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if (onConfirmListener != null) {
			onConfirmListener.onConfirm();
		}
	}

	public static MessageDialog show(FragmentActivity activity, int msgId, int titleId) {
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, msgId, titleId);
		return dialog;
	}

	/**
	 * These helpers resolve ids through ResourceUtil.getString rather than through the activity's
	 * resources.
	 */
	public static MessageDialog show(FragmentActivity activity, String msg, int titleId) {
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, msg, ResourceUtil.getString(titleId));
		return dialog;
	}
	
	public static MessageDialog show(FragmentActivity activity, String msg, String title) {
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, msg, title);
		return dialog;
	}
	
	public static MessageDialog show(FragmentActivity activity, int msgId, String title) {
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, ResourceUtil.getString(msgId), title);
		return dialog;
	}
}
