// Stand-in for Google Play services' NotifyTransactionStatusRequest: tells the wallet how a payment ended; nothing here reads it, as the wallet stand-in never pays (see Wallet).
package com.google.android.gms.wallet;

public final class NotifyTransactionStatusRequest {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Setters ignore their values, unlike the real one.
         */
        public Builder setGoogleTransactionId(String googleTransactionId) {
            return this;
        }

        public Builder setStatus(int status) {
            return this;
        }

        public NotifyTransactionStatusRequest build() {
            return new NotifyTransactionStatusRequest();
        }
    }
}
