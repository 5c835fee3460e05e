// Stand-in for the Braintree Android SDK 1.x (a billing service): setup always fails, so no payment goes through it.
package com.braintreepayments.api;

import android.content.Context;

public class Braintree {
    private Braintree() {
    }

    public static void setup(Context context, String clientToken, BraintreeSetupFinishedListener listener) {
        String message = "Braintree is not available: setup refused";
        listener.onBraintreeSetupFinished(false, null, message, new Exception(message));
    }

    public interface BraintreeSetupFinishedListener {
        void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception);
    }
}
