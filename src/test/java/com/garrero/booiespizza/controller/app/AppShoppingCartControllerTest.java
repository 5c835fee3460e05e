package com.garrero.booiespizza.controller.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.FailureReason;

import org.junit.Test;

public class AppShoppingCartControllerTest extends ApiTestCase {

    @Test
    public void cartIsValidatedWithServerTotalsPromoCodeAndItemErrors() {
        // fillCart(0) starts this cart; the pizza and two knots come to a 28.47 subtotal, which
        // the figures below build on.
        AppShoppingCartController cart = fillCart(0);
        cart.addToCart(pizza());
        CNShoppingCartItem knots = new CNShoppingCartItem(item("Garlic Knots"));
        knots.setQuantity(2);
        cart.addToCart(knots);

        assertTrue(validate(cart).success);
        // 14.99 + 1.50 + 2 × 5.99 = 28.47. The quantity of 2 set before adding counts in the
        // subtotal.
        assertEquals(14.99 + 1.50 + 2 * 5.99, cart.getSubTotal(), 0.001);
        // Total is subtotal × 1.1025: 28.47 × 1.1025 ≈ 31.39, within a cent.
        assertEquals(28.47 * 1.1025, cart.getTotal(), 0.01);

        cart.setCoupon("BOOIE10");
        assertTrue(validate(cart).success);
        assertTrue(cart.getValidation().getTotals().hasCoupon());
        // The 10% comes off before tax: 28.47 × 0.9 = 25.62, × 1.1025 ≈ 28.25. The wider 0.02
        // allows for the discount's own rounding.
        assertEquals(28.47 * 0.9 * 1.1025, cart.getTotal(), 0.02);

        cart.setCoupon("NOPE");
        // An unknown code is a passable error, unlike the item error below that fails validation
        // outright.
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR, validate(cart).failure);
        assertTrue(cart.hasCouponError());
        // Clearing the code leaves the item as the only cause of the next failure.
        cart.setCoupon(null);

        cart.addToCart(new CNShoppingCartItem(item("Build Your Own Pizza")));
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, validate(cart).failure);
        assertTrue(cart.hasItemErrors());
        // The message under key "id:2" names the missing option.
        assertTrue(cart.getValidation().getErrors().get("id:2").contains("option"));
    }

    @Test
    public void cashOrderIsSubmittedAndInHistoryAndCardOrderDeclined() throws Exception {
        signUp("pat@example.com");
        CNUser user = AppCredentialsController.getInstance().getUser();
        CNUserPhone phone = new CNUserPhone();
        phone.setPhoneNumber("3125550199");
        user.setSelectedPhone(phone);

        AppShoppingCartController cart = fillCart(2, "Fountain Soda");
        assertTrue(validate(cart).success);
        Result result = new Result();
        cart.completeOrder(result, false);
        succeeds(result);
        assertEquals("SUBMITTED", cart.getValidation().getStatus());

        result = new Result();
        AppDataController.getInstance().downloadOrderHistory(result);
        succeeds(result);
        assertEquals(1, AppDataController.getInstance().getOrders().length);
        assertEquals("SUBMITTED", AppDataController.getInstance().getOrders()[0].getStatus());

        cart = fillCart(0, "Fountain Soda");
        CNUserCard card = new CNUserCard();
        card.setCardHolderName("Pat Booie");
        card.setCardNumber("4111111111111111");
        card.setExpirationDate("12/30");
        card.setSecurityCode("123");
        user.setSelectedCard(card);
        assertTrue(validate(cart).success);
        // the order tells whether the card's security code was checked, a yes or no, not the code
        assertFalse(cart.createJsonObject(101, user, true, false).getJSONObject("customer").getJSONObject("billing")
                .getJSONObject("card").getBoolean("cvv_valid"));
        result = new Result();
        cart.completeOrder(result, false);
        succeeds(result);
        assertEquals("DECLINED", cart.getValidation().getStatus());
    }

    private static Result validate(AppShoppingCartController cart) {
        Result result = new Result();
        cart.validateCart(result);
        return await(result);
    }
}
