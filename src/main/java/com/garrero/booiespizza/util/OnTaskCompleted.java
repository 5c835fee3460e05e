/*
 * Callback contract for a task: success, failure with a reason, and completion.
 */
package com.garrero.booiespizza.util;

public interface OnTaskCompleted {
	public void onSuccess();

	public void onFail(FailureReason reason);

	public void onComplete();
}
