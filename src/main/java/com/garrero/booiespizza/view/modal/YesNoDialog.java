package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garrero.booiespizza.R;

import java.util.ArrayList;

/**
 * A MessageDialog with a yes and a no button. The confirm listener runs on yes only; no cancels.
 * Arguments: "YES" and "NO" the button labels, "MPWR" the message's side padding as a ratio of the width.
 */
public class YesNoDialog extends MessageDialog {
	private ArrayList<View> extraContentViews = new ArrayList<View>();
	private OnConfirmListener onYesListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		String yes = getResources().getString(R.string.modal_yes);
		String no = getResources().getString(R.string.modal_cancel);
		Bundle args = getArguments();
		if (args != null) {
			yes = args.getString("YES", yes);
			no = args.getString("NO", no);
			// Applied only when the argument is given; otherwise the message keeps MessageDialog's
			// padding.
			if (args.containsKey("MPWR")) {
				getLayoutModule().layoutPaddingWidth(content.findViewById(MESSAGE_ID), args.getFloat("MPWR"));
			}
		}
		setYesNoButtons(yes, no);

		// Added each time the dialog is created, so a view queued after creation appears only on
		// the next creation.
		for (View view : extraContentViews) {
			content.addView(view);
		}

		return dialog;
	}

	/** Adds a view below the message; call it before the dialog shows. */
	public void addExtraContentView(View view) {
		extraContentViews.add(view);
	}

	@Override
	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		// kept apart: MessageDialog confirms on any dismissal
		this.onYesListener = onConfirmListener;
	}

	@Override
	public void onConfirm() {
		// MessageDialog's own confirm runs first, then the yes listener.
		super.onConfirm();

		if (onYesListener != null) {
			onYesListener.onConfirm();
		}
	}
}
