// Stand-in for Google Play services' FullWallet: the buyer's wallet with the credentials to charge, a plain value.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class FullWallet implements Parcelable {
    private final String googleTransactionId;
    private final UserAddress buyerBillingAddress;
    private final ProxyCard proxyCard;
    private final PaymentMethodToken paymentMethodToken;

    /**
     * A public constructor, which Play services' FullWallet lacks; there, the wallet API makes it.
     */
    public FullWallet(String googleTransactionId, UserAddress buyerBillingAddress, ProxyCard proxyCard,
            PaymentMethodToken paymentMethodToken) {
        this.googleTransactionId = googleTransactionId;
        this.buyerBillingAddress = buyerBillingAddress;
        this.proxyCard = proxyCard;
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public ProxyCard getProxyCard() {
        return proxyCard;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeSerializable(buyerBillingAddress);
        dest.writeSerializable(proxyCard);
        dest.writeSerializable(paymentMethodToken);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), (UserAddress) in.readSerializable(), (ProxyCard) in.readSerializable(),
                    (PaymentMethodToken) in.readSerializable());
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
