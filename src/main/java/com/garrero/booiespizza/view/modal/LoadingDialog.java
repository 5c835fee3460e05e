package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;

import com.garrero.booiespizza.view.customdraw.LoadingWheel;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * A title-less, non-cancelable spinner that swallows every key, so only code can close it.
 */
@Instrumented
public class LoadingDialog extends DialogFragment implements TraceFieldInterface {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog alert = new Dialog(getActivity());
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setCancelable(false);
		// The background is fully transparent, so only the wheel shows and the dialog frame does
		// not.
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		final LoadingWheel loadingWheel = new LoadingWheel(getActivity().getApplicationContext());
		alert.setContentView(loadingWheel);
		
		// Rotate loading wheel
		alert.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				loadingWheel.rotate();
			}
		});
		
		// Fade animation on dismiss
		alert.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadingWheel.fadeOut(200, null);  
			}
		});
		
		// prevent user exiting dialog
		alert.setOnKeyListener(new OnKeyListener() {
		    // Returning true for every key, including Back, keeps the user from leaving while
		    // loading.
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ) {
		        // Consume every key event
		    	return true;
		    }
		});
		
		return alert;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports start and stop to the New Relic state monitor, as an instrumented activity
		// would.
		ApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

	/** As in later support libraries, a dismissal of a dismissed dialog does nothing (r7 fails on it). */
	@Override
	public void dismiss() {
		// A null fragment manager means this fragment is not attached, so there is nothing to
		// dismiss.
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}

	/** Not in support-v4 r7: the dialog's dismissal calls onDismiss, which removes this fragment allowing state loss. */
	public void dismissAllowingStateLoss() {
		getDialog().dismiss();
	}

	/**
	 * This is required by TraceFieldInterface; no trace is kept here.
	 */
	@Override
	public void _nr_setTrace(Trace trace) {
	}

}
