// Stand-in for Google Play services' PendingResult: the stand-in APIs answer at once, so the result is held ready.
package com.google.android.gms.common.api;

/**
 * Calls back at once, inside this call, unlike Play services, which delivers the result later on
 * the main thread.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
