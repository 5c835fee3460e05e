package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.view.modal.BaseModal;

import org.junit.Test;

public class PaymentMethodActivityTest extends ApiTestCase {

    @Test
    public void cardsAreAddedWithTheirBillingAddressListedAndDeleted() {
        signUp("pat@example.com");
        PaymentMethodActivity screen = startScreen(PaymentMethodActivity.class);
        screen.findViewById(R.id.ac_add_button_wrapper).performClick();
        idle();
        Dialog card = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD);
        type(field(card, R.id.mc_cardnumber), "4111111111111112");
        type(field(card, R.id.mc_exp), "0120");
        type(field(card, R.id.mc_cvc), "123");
        type(field(card, R.id.mc_zip), "60622");
        confirmAddress(screen, "Pat Booie", "1520 N Milwaukee Ave", "Chicago", "IL");

        // the server refuses the number and the expiry: the card form comes back with them marked
        card = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD);
        assertTrue(showsError(field(card, R.id.mc_cardnumber)) && showsError(field(card, R.id.mc_exp)));
        field(card, R.id.mc_cardnumber).setText("");
        type(field(card, R.id.mc_cardnumber), "4111111111111111");
        field(card, R.id.mc_exp).setText("");
        type(field(card, R.id.mc_exp), "1230");
        confirmAddress(screen, "", "", "", "");
        assertEquals("Exp. 12/30", line(screen, R.id.ab_item_subtitle));

        // the next start lists the card from the server; the DELETE button's mode deletes the tapped card
        logBackIn();
        screen = startScreen(PaymentMethodActivity.class);
        assertEquals("xxxx-1111", line(screen, R.id.ab_item_title));
        screen.findViewById(R.id.base_right_button).performClick();
        items(screen).getChildAt(0).performClick();
        answered(screen);
        assertEquals(0, items(screen).getChildCount());
        logBackIn();
        assertEquals(0, AppCredentialsController.getInstance().getUser().getCards().length);
    }

    /** Confirms the card form, types into the billing address form that follows and confirms it. */
    private static void confirmAddress(PaymentMethodActivity screen, String name, String street, String city, String state) {
        confirm((BaseModal) screen.getSupportFragmentManager().findFragmentByTag(PaymentMethodActivity.NEW_CREDIT_CARD));
        Dialog address = modal(screen, PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS);
        type((TextView) ((ViewGroup) address.findViewById(R.id.ma_address_form)).getChildAt(0), name);
        System.out.println("KL " + field(address, R.id.ma_address).getKeyListener() + " " + field(address, R.id.ma_address).getInputType()+ " " + field(address, R.id.ma_address).getText());
        type(field(address, R.id.ma_address), street);
        System.out.println("KL after " + field(address, R.id.ma_address).getText());
        type(field(address, R.id.ma_city), city);
        type(field(address, R.id.ma_state), state);
        confirm((BaseModal) screen.getSupportFragmentManager().findFragmentByTag(PaymentMethodActivity.NEW_CREDIT_CARD_ADDRESS));
        answered(screen);
    }

    /** The modal's dialog, once the card form has put the cursor in its number field. */
    private static Dialog modal(PaymentMethodActivity screen, String tag) {
        idle();
        idle();
        idle();
        idle();
        idle();
        return ((BaseModal) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static TextView field(Dialog modal, int id) {
        return (TextView) modal.findViewById(id);
    }

    private static ViewGroup items(PaymentMethodActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.ac_items);
    }

    private static String line(PaymentMethodActivity screen, int id) {
        return ((TextView) items(screen).getChildAt(0).findViewById(id)).getText().toString();
    }
}
