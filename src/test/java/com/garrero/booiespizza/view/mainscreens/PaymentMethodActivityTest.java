package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

import org.junit.Test;

public class PaymentMethodActivityTest extends ApiTestCase {

    @Test
    public void cardsAreAddedWithTheirBillingAddressListedAndDeleted() {
        signUp("pat@example.com");
        PaymentMethodActivity screen = startScreen(PaymentMethodActivity.class);
        // This first card is refused by the server, as the comment below says.
        newCard(screen, "4111111111111112", "0120");
        confirmBilling(screen, "Pat Booie", "1520 N Milwaukee Ave", "Chicago", "IL");

        // the server refuses the number and the expiry: the card form comes back with them marked
        Dialog card = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD);
        assertTrue(showsError(field(card, R.id.mc_cardnumber)) && showsError(field(card, R.id.mc_exp)));
        retype(field(card, R.id.mc_cardnumber), "4111111111111111");
        retype(field(card, R.id.mc_exp), "1230");
        confirmCard(screen);
        // The billing form is confirmed again without typing anything new.
        confirmBilling(screen, "", "", "", "");
        // The expiry typed as "1230" is listed as MM/YY, "Exp. 12/30".
        assertEquals("Exp. 12/30", line(screen, R.id.ab_item_subtitle));

        // the next start lists the card from the server; the DELETE button's mode deletes the tapped card
        logBackIn();
        screen = startScreen(PaymentMethodActivity.class);
        assertEquals("xxxx-1111", line(screen, R.id.ab_item_title));
        // This button puts the list in delete mode, so the tap on the first card deletes it
        // instead of opening it.
        screen.findViewById(R.id.base_right_button).performClick();
        items(screen).getChildAt(0).performClick();
        answered(screen);
        assertEquals(0, items(screen).getChildCount());
        // Logging in again reloads the user from the server, so zero cards proves the delete
        // reached it.
        logBackIn();
        assertEquals(0, AppCredentialsController.getInstance().getUser().getCards().length);
    }

    @Test
    public void refusalsShowInTheFormThatHoldsTheField() {
        signUp("pat@example.com");
        PaymentMethodActivity screen = startScreen(PaymentMethodActivity.class);
        // a JCB number passes the app's own checks, but the server does not take the type
        newCard(screen, "3530111333300000", "1230");
        confirmBilling(screen, "Pat Booie", "1520 N Milwaukee Ave", "Chicago", "IL");
        // The refusal shows the not-supported modal and reopens the card form with the number
        // marked.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(screen.getString(R.string.modal_card_not_supported_title)));
        Dialog card = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD);
        assertTrue(showsError(field(card, R.id.mc_cardnumber)));

        // a billing zip the server refuses is marked in the billing form, which stays
        retype(field(card, R.id.mc_cardnumber), "4111111111111111");
        confirmCard(screen);
        // A four-digit zip, which the server refuses in the billing form.
        retype(field(modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS), R.id.ma_zip), "6062");
        confirmBilling(screen, "", "", "", "");
        assertTrue(showsError(field(modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS), R.id.ma_zip)));
        // No card is added while the billing form is refused.
        assertEquals(0, items(screen).getChildCount());
    }

    @Test
    public void theCardFormsOutliveAQuickCancelAndARotation() {
        signUp("pat@example.com");
        PaymentMethodActivity screen = startScreen(PaymentMethodActivity.class);
        // cancelled before the form puts the cursor in its number field (half a second on)
        screen.findViewById(R.id.ac_add_button_wrapper).performClick();
        tapModalButton(shownModal(screen, PaymentMethodActivity.NEW_CREDIT_CARD), 0);
        // The half-second focus step comes due after the form is gone, and the next ADD must still
        // work.
        settle();

        // the billing form, recreated without its card, comes back empty
        newCard(screen, "4111111111111111", "1230");
        // The screen is recreated while the billing form is open after a confirmed card.
        screen = recreate(screen);
        assertEquals("", field(modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS), R.id.ma_address).getText().toString());
    }

    /** Taps ADD, types the card into the card form (its cvc and zip are good) and confirms it. */
    private static void newCard(PaymentMethodActivity screen, String number, String expiry) {
        screen.findViewById(R.id.ac_add_button_wrapper).performClick();
        Dialog card = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD);
        type(field(card, R.id.mc_cardnumber), number);
        type(field(card, R.id.mc_exp), expiry);
        type(field(card, R.id.mc_cvc), "123");
        type(field(card, R.id.mc_zip), "60622");
        confirmCard(screen);
    }

    private static void confirmCard(PaymentMethodActivity screen) {
        confirm(shownModal(screen, PaymentMethodActivity.NEW_CREDIT_CARD));
    }

    /** Types into the billing address form that follows the card form and confirms it. */
    private static void confirmBilling(PaymentMethodActivity screen, String name, String street, String city, String state) {
        Dialog address = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS);
        // The name field has no id of its own; it is the first child of the form.
        type((TextView) ((ViewGroup) address.findViewById(R.id.ma_address_form)).getChildAt(0), name);
        type(field(address, R.id.ma_address), street);
        type(field(address, R.id.ma_city), city);
        type(field(address, R.id.ma_state), state);
        confirm(address);
        answered(screen);
    }

    /** The modal's dialog, once the card form has put the cursor in its number field (half a second on). */
    private static Dialog modal(PaymentMethodActivity screen, String tag) {
        settle();
        return shownModal(screen, tag);
    }

    private static TextView field(Dialog modal, int id) {
        return (TextView) modal.findViewById(id);
    }

    private static void retype(TextView field, String text) {
        // The field is cleared first so the new text replaces the refused one.
        field.setText("");
        type(field, text);
    }

    private static ViewGroup items(PaymentMethodActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.ac_items);
    }

    private static String line(PaymentMethodActivity screen, int id) {
        return ((TextView) items(screen).getChildAt(0).findViewById(id)).getText().toString();
    }
}
