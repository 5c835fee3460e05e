package com.garrero.booiespizza.googlewallet;

import com.braintreepayments.api.Braintree;
import com.garrero.booiespizza.config.ConfigKeys.Currency;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartTotals;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.NotifyTransactionStatusRequest;

import java.util.Locale;

/**
 * Builds the Google Wallet (Android Pay) requests for the cart.
 */
public class WalletUtil {

	/**
	 * The request that lets the buyer pick a card and billing address (with the phone number the order needs)
	 * for the cart's validated total.
	 * The payment processor and its Braintree set-up would give the wallet's tokenization parameters; the code
	 * holds none of their keys, so the request names none and the token's form is read by processor later.
	 */
	public static MaskedWalletRequest createMaskedWalletRequest(CNShoppingCartItem[] items, CNShoppingCartTotals totals,
			String paymentProcessorId, Braintree braintree, Currency currency) {
		// Both the estimated total and the cart total come from the validated total, so the wallet
		// shows the amount the server checked.
		return MaskedWalletRequest.newBuilder()
				.setPhoneNumberRequired(true)
				.setCurrencyCode(currency.toString())
				.setEstimatedTotalPrice(totals.getValidatedTotalActualCharge())
				.setCart(createCart(items, totals, currency))
				.build();
	}

	/**
	 * The request for the payment credentials of the wallet the buyer picked, for the cart's validated total.
	 */
	public static FullWalletRequest createFullWalletRequest(CNShoppingCartItem[] items, CNShoppingCartTotals totals,
			String googleTransactionId, Currency currency) {
		// Rebuilt from the same inputs as the masked request, so both requests carry the same cart
		// when items and totals are unchanged.
		return FullWalletRequest.newBuilder()
				.setGoogleTransactionId(googleTransactionId)
				.setCart(createCart(items, totals, currency))
				.build();
	}

	/**
	 * Tells the wallet how the order's payment ended.
	 *
	 * @param status 1 for success, else the checkout's error code
	 */
	public static NotifyTransactionStatusRequest createNotifyTransactionStatusRequest(String googleTransactionId, int status) {
		// The status is passed through unchanged: 1 for success, otherwise the checkout's error
		// code.
		return NotifyTransactionStatusRequest.newBuilder()
				.setGoogleTransactionId(googleTransactionId)
				.setStatus(status)
				.build();
	}

	/**
	 * The cart total is the validated charge, not the sum of the line totals, and nothing here
	 * makes the two agree. Items must not be null.
	 */
	private static Cart createCart(CNShoppingCartItem[] items, CNShoppingCartTotals totals, Currency currency) {
		Cart.Builder cart = Cart.newBuilder()
				.setCurrencyCode(currency.toString())
				.setTotalPrice(totals.getValidatedTotalActualCharge());
		// An empty array gives a cart with no line items but still with the validated total.
		for (CNShoppingCartItem item : items) {
			cart.addLineItem(LineItem.newBuilder()
					.setCurrencyCode(currency.toString())
					.setDescription(item.getName())
					.setQuantity(String.valueOf(item.getQuantity()))
					.setUnitPrice(formatPrice(item.getUnitPrice()))
					.setTotalPrice(formatPrice(item.getPrice()))
					.build());
		}
		return cart.build();
	}

	private static String formatPrice(double price) {
		// Locale.US keeps a dot as the decimal separator whatever the device locale, e.g. 12.5
		// becomes "12.50", never "12,50".
		return String.format(Locale.US, "%.2f", price);
	}
}
