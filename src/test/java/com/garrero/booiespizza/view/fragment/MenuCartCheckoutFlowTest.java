package com.garrero.booiespizza.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.view.mainscreens.BaseMenuActivity;
import com.garrero.booiespizza.view.mainscreens.LoginActivity;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;

import org.junit.Test;

public class MenuCartCheckoutFlowTest extends ApiTestCase {

    @Test
    public void cashOrderAfterLoginWithAPhoneIsPlacedAndTheCartEmpties() {
        AppShoppingCartController cart = fillCart(2, "Fountain Soda"); // West Loop: cash only
        MenuActivity menu = openCart();
        // Tax counts on the subtotal: 2.29 × 0.1025 ≈ 0.23, 2.29 + 0.23 = 2.52.
        assertEquals("Subtotal $2.29 Sales Tax $0.23 Total $2.52", totals(menu));

        // a guest logs in first
        menu.findViewById(R.id.mc_buy_with_regular_flow).performClick();
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag sends the login screen back to this cart rather than elsewhere.
        assertTrue(login.getBooleanExtra(BaseMenuActivity.BEFORE_CART_LOGIN, false));
        signUp("pat@example.com");
        // On resume with a user now logged in, checkout goes on by itself with the phone prompt.
        resume(menu);

        assertModal("PHONE NUMBER: ");
        type("312555019");
        confirm(modal());
        // Nine digits are refused, and the modal asks again, showing the number as typed.
        assertModal("INVALID PHONE NUMBER: 312555019");
        // Punctuated input is accepted and shown back formatted.
        type("(312) 555-0199");
        confirm(modal());
        assertModal("Confirm Order: Your order will be ready for pickup at: Booie's Pizza West Loop Chicago, IL 60607"
                + " We will call this number if there is a question about your order: (312) 555-0199 ✎");
        confirm(modal());
        assertModal("ORDER PLACED: Thank you! Your order is on its way.\nConfirmation number: 10001"); // the stand-in's first
        assertEquals("10001", cart.getLastOrderID());
        assertEquals("SUBMITTED", cart.getValidation().getStatus());
        confirm(modal());
        // Only the final confirm empties the cart and closes the menu.
        assertTrue(cart.isEmpty());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void cardOrderForDeliveryLeftUnpaidIsDeclined() {
        signUp("pat@example.com");
        fillCart(0, "Garlic Knots");
        deliverTo("1520 N Milwaukee Ave", "60622");
        MenuActivity menu = openCart();
        // Tax leaves the delivery fee out: 5.99 × 0.1025 ≈ 0.61, and 5.99 + 2.99 + 0.61 = 9.59.
        assertEquals("Subtotal $5.99 Delivery Fee $2.99 Sales Tax $0.61 Total $9.59", totals(menu));
        assertEquals(View.GONE, menu.findViewById(R.id.mc_buy_with_google).getVisibility()); // Wallet: not ready to pay

        menu.findViewById(R.id.mc_buy_with_regular_flow).performClick();
        assertModal("Add a Tip: Would you like to add a tip for your driver?");
        // The tip modal comes first and ends the tap, so buy is tapped again.
        tapModalButton(modal(), 0); // no tip
        menu.findViewById(R.id.mc_buy_with_regular_flow).performClick();
        assertModal("Credit Card: ");
        // The number differs from the accepted one only in its last digit. The expiry is typed as
        // 1230 and shown as 12/30.
        type("4111111111111112", "1230", "123", "60622");
        confirm(modal());
        assertModal("Please Check the Card: 4111 1111 1111 1112 12/30 123 60622");
        type("4111111111111111");
        confirm(modal());
        assertModal("Payment: xxxx-1111 Exp. 12/30 ✓ + ADD A CARD Pay with a new card");
        confirm(modal());
        // No saved phone, so the phone prompt follows the card.
        type("3125550199");
        confirm(modal());
        assertModal("Confirm Order: Your order will be delivered to: 1520 N Milwaukee Ave Chicago, IL 60622 ✎"
                + " We will call this number if there is a question about your order: (312) 555-0199 ✎");
        confirm(modal());
        // Charges are not approved unless set, and a decline leaves the item in the cart.
        assertModal("Payment Declined: Payment declined, please review your payment info.");
        assertEquals(1, AppShoppingCartController.getInstance().getItems().length);
    }

    @Test
    public void savedCardIsEnteredAgainForItsSecurityCodeAndPaid() {
        signUp("pat@example.com");
        CNUserCard card = new CNUserCard();
        card.setCardNumber("4111111111111111");
        card.setExpirationDate("12/30");
        card.setSecurityCode("123");
        card.setZip("60622");
        save(card);
        CNUserPhone phone = new CNUserPhone();
        phone.setPhoneNumber("3125550199");
        save(phone);
        logBackIn(); // the server keeps no security code
        // Without this the charge is declined, as in the test above.
        GarreroApiServer.setChargesApproved(true);
        AppShoppingCartController cart = fillCart(0, "Garlic Knots");
        MenuActivity menu = openCart();
        totals(menu);

        menu.findViewById(R.id.mc_buy_with_regular_flow).performClick();
        assertModal("Payment: xxxx-1111 Exp. 12/30 ✓ + ADD A CARD Pay with a new card");
        confirm(modal());
        // A saved card has no security code, so choosing it asks for the card again.
        assertModal("Invalid Card: Please re-enter your card number.");
        confirm(modal());
        // The re-entry form keeps the expiry and zip but not the number or code.
        assertModal("Credit Card: 12/30 60622");
        type("4111111111111111", "12/30", "123");
        confirm(modal());
        assertModal("Confirm Order: Your order will be ready for pickup at: Booie's Pizza Wicker Park Chicago, IL 60622"
                + " We will call this number if there is a question about your order: (312) 555-0199 ✎");
        confirm(modal());
        assertModal("ORDER PLACED: Thank you! Your order is on its way.\nConfirmation number: 10001"); // the stand-in's first
        assertEquals("10001", cart.getLastOrderID());
    }
}
