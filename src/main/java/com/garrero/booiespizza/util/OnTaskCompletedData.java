/*
 * Adds typed result hooks: one may transform the result, the other consumes it.
 */
package com.garrero.booiespizza.util;

public interface OnTaskCompletedData<T> extends OnTaskCompleted {
	public T preProcessResult(T result);

	public void postProcessResult(T result);
}
