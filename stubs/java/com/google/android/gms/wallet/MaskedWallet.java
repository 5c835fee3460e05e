// Stand-in for Google Play services' MaskedWallet: the buyer's picked wallet with its card hidden, a plain value.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class MaskedWallet implements Parcelable {
    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final String[] paymentDescriptions;
    private final UserAddress buyerBillingAddress;

    /**
     * This stub has a public constructor; the real MaskedWallet comes only from Play services.
     */
    public MaskedWallet(String googleTransactionId, String merchantTransactionId, String email,
            String[] paymentDescriptions, UserAddress buyerBillingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
        this.buyerBillingAddress = buyerBillingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeString(email);
        dest.writeStringArray(paymentDescriptions);
        dest.writeSerializable(buyerBillingAddress);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in.readString(), in.readString(), in.readString(), in.createStringArray(),
                    (UserAddress) in.readSerializable());
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
