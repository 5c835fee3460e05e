package com.garrero.booiespizza.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;

import org.junit.Test;

public class MenuCartFragmentTest extends ApiTestCase {

    @Test
    public void cartShowsItemsAndServerTotalsThatFollowQuantitiesAndPromoCode() {
        fillCart(0, "Garlic Knots").addToCart(pizza());
        MenuActivity menu = openCart();
        // 5.99 + 16.49 = 22.48, tax 22.48 × 0.1025 ≈ 2.30, total 24.78.
        assertEquals("Subtotal $22.48 Sales Tax $2.30 Total $24.78", totals(menu));
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.menu_cart_items);
        assertEquals("- 1 + $5.99 Garlic Knots", texts(items.getChildAt(0)));
        assertEquals("- 1 + $16.49 Build Your Own Pizza Medium 12\"\nCrust: Hand-Tossed\nToppings: Pepperoni",
                texts(items.getChildAt(1)));

        // two more knots and the pizza taken out, tapped faster than the server answers
        items.getChildAt(0).findViewById(R.id.mc_item_plus).performClick();
        items.getChildAt(0).findViewById(R.id.mc_item_plus).performClick();
        // Minus at quantity 1 takes the pizza out of the cart.
        items.getChildAt(1).findViewById(R.id.mc_item_minus).performClick();
        // 3 × 5.99 = 17.97, tax ≈ 1.84, total 19.81.
        assertEquals("Subtotal $17.97 Sales Tax $1.84 Total $19.81", totals(menu));
        assertEquals("- 3 + $17.97 Garlic Knots", texts(items.getChildAt(0)));
        // The badge counts units, not lines.
        assertEquals("3", texts(menu.findViewById(R.id.menu_cart_amount)));

        // a mistyped promo code is refused, the right one gives its discount
        EditText coupon = (EditText) menu.findViewById(R.id.menu_cart_coupon);
        coupon.setText("BOOIE1");
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A near-miss code gets a modal naming it; it must be confirmed before the next attempt.
        assertModal("Please Check Your Order: The promo code BOOIE1 is not valid");
        confirm(modal());
        coupon.setText("BOOIE10");
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 10% of 17.97 ≈ 1.80. Tax is on the discounted 16.17 (≈ 1.66), so 16.17 + 1.66 = 17.83.
        assertEquals("Subtotal $17.97 10% off -$1.80 Sales Tax $1.66 Total $17.83", totals(menu));
    }

    @Test
    public void itemTheServerRejectsIsTakenOutWithItsMessage() {
        AppShoppingCartController cart = fillCart(0, "Fountain Soda", "Garlic Knots");
        cart.getItems()[0].setQuantity(0); // taken down to 0: still listed, left out of the order
        cart.addToCart(new CNShoppingCartItem(item("Build Your Own Pizza"))); // no crust chosen
        MenuActivity menu = openCart();

        // Opening the cart validates at once, and the rejected item's message is shown.
        assertModal("Please Check Your Order: Build Your Own Pizza is missing a required option.");
        // Only the rejected pizza is removed; the soda at 0 stays listed ahead of the knots.
        assertEquals(2, cart.getItems().length);
        assertEquals("Garlic Knots", cart.getItems()[1].getName());
        // The soda at 0 adds nothing, so the badge counts only the knots.
        assertEquals("1", texts(menu.findViewById(R.id.menu_cart_amount)));
        confirm(modal());
        // Confirming the message closes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void guestsDeliveryAddressIsSavedWhenTheCartOpensAfterLogin() {
        fillCart(0, "Garlic Knots").setOrderType(CNOrderType.DELIVERY);
        CNUserAddress address = new CNUserAddress(); // chosen at the hub as a guest: not saved
        address.setAddressLine1("1520 N Milwaukee Ave");
        address.setCity("Chicago");
        address.setState("IL");
        address.setZip("60622");
        AppCredentialsController.getInstance().getUser().setSelectedAddress(address);
        signUp("pat@example.com");

        MenuActivity menu = openCart();
        // Once the cart opens after login, the guest's address is offered for saving.
        assertModal("Delivery Address: 1520 N Milwaukee Ave Chicago IL 60622");
        confirm(modal());
        assertEquals("Subtotal $5.99 Delivery Fee $2.99 Sales Tax $0.61 Total $9.59", totals(menu));
        // Confirming saves exactly one address to the account.
        assertEquals(1, AppCredentialsController.getInstance().getUser().getAddresses().length);
    }
}
