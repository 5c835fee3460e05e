// Stand-in for Google Play services' Wallet / Android Pay (a billing service): it answers not ready to pay.
// The wallet's own screens are not here: a load or change starts their intent for the request code, with the
// request in it, and whatever answers sends the result to the activity's onActivityResult.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {
    public static final Api<WalletOptions> API = new Api<WalletOptions>(false);

    public static final String ACTION_LOAD_MASKED_WALLET = "com.google.android.gms.wallet.LOAD_MASKED_WALLET";
    public static final String ACTION_CHANGE_MASKED_WALLET = "com.google.android.gms.wallet.CHANGE_MASKED_WALLET";
    public static final String ACTION_LOAD_FULL_WALLET = "com.google.android.gms.wallet.LOAD_FULL_WALLET";
    public static final String EXTRA_REQUEST = "com.google.android.gms.wallet.EXTRA_REQUEST";
    public static final String EXTRA_GOOGLE_TRANSACTION_ID = "com.google.android.gms.wallet.EXTRA_GOOGLE_TRANSACTION_ID";
    public static final String EXTRA_MERCHANT_TRANSACTION_ID = "com.google.android.gms.wallet.EXTRA_MERCHANT_TRANSACTION_ID";

    public static final class WalletOptions {
        public final int environment;
        public final int theme;

        private WalletOptions(Builder builder) {
            environment = builder.environment;
            theme = builder.theme;
        }

        public static final class Builder {
            private int environment;
            private int theme;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }

    public static final class Payments {
        public static PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            // The result is always not ready (false), with status 0. The real service checks the
            // device and account.
            return new PendingResult<BooleanResult>(new BooleanResult(new Status(0), false));
        }

        public static void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            startWallet(client, new Intent(ACTION_LOAD_MASKED_WALLET).putExtra(EXTRA_REQUEST, request), requestCode);
        }

        public static void changeMaskedWallet(GoogleApiClient client, String googleTransactionId,
                String merchantTransactionId, int requestCode) {
            startWallet(client, new Intent(ACTION_CHANGE_MASKED_WALLET)
                    .putExtra(EXTRA_GOOGLE_TRANSACTION_ID, googleTransactionId)
                    .putExtra(EXTRA_MERCHANT_TRANSACTION_ID, merchantTransactionId), requestCode);
        }

        public static void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            startWallet(client, new Intent(ACTION_LOAD_FULL_WALLET).putExtra(EXTRA_REQUEST, request), requestCode);
        }

        /** The outcome goes to the wallet service, which keeps no state here. */
        public static void notifyTransactionStatus(GoogleApiClient client, NotifyTransactionStatusRequest request) {
        }

        /** Started through an IntentSender, as the real wallet does, so request codes above 16 bits pass FragmentActivity. */
        private static void startWallet(GoogleApiClient client, Intent intent, int requestCode) {
            Activity activity = (Activity) client.getContext();
            PendingIntent screen = PendingIntent.getActivity(activity, requestCode, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Wallet", "Could not start " + intent.getAction(), e);
            }
        }
    }
}
