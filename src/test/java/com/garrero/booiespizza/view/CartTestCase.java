package com.garrero.booiespizza.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.view.customdraw.DashedTitle;

import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the cart, checkout and tip tests: fills the cart through the app's model (the selected
 * restaurant's menu items), reads the cart's totals and the modals as the user sees them.
 */
public abstract class CartTestCase extends ApiTestCase {

    /** Selects the restaurant, loads its menus and puts the items (by name, with quantity 1) in an empty cart. */
    protected static AppShoppingCartController fillCart(int restaurantIndex, String... names) {
        selectRestaurant(restaurantIndex);
        downloadMenus();
        AppShoppingCartController cart = AppShoppingCartController.getInstance();
        cart.emptyCart();
        for (String name : names) {
            cart.addToCart(new CNShoppingCartItem(item(name)));
        }
        return cart;
    }

    /** A pizza with a hand-tossed crust and pepperoni, as the item details screen makes it. */
    protected static CNShoppingCartItem pizza() {
        CNMenuItem item = item("Build Your Own Pizza");
        CNShoppingCartItem pizza = new CNShoppingCartItem(item);
        pizza.addOption(item.getOptionMap().get("801").getValues()[1], item.getOptionMap().get("801"));
        pizza.addOption(item.getOptionMap().get("802").getValues()[0], item.getOptionMap().get("802"));
        return pizza;
    }

    protected static CNMenuItem item(String name) {
        for (CNMenu menu : AppDataController.getInstance().getMenus()) {
            for (CNMenuItem item : menu.getItems()) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        throw new AssertionError(name);
    }

    /** Runs the screen until the open cart has its validated totals, and gives them as "label amount" lines. */
    protected static String totals(Activity screen) {
        long timeout = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            ViewGroup rows = (ViewGroup) screen.findViewById(R.id.mc_total_rows);
            if (rows != null && !AppShoppingCartController.getInstance().needsValidation()
                    && screen.findViewById(R.id.cart_validating).getVisibility() == View.GONE) {
                return texts(rows);
            }
            assertTrue("no totals", System.currentTimeMillis() < timeout);
            pause();
        }
    }

    /** The texts that show in the view, joined by spaces. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (!(view instanceof ViewGroup)) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && text.length() > 0 ? " " : "").append(text);
        }
        return texts.toString();
    }

    /** Runs the screen until a modal shows, and gives it. */
    protected static Dialog modal() {
        long timeout = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("no modal", System.currentTimeMillis() < timeout);
            idle();
            pause();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The title and the message of the modal that shows. */
    protected static String message() {
        Dialog modal = modal();
        return ((DashedTitle) modal.findViewById(R.id.modal_title_text)).getText() + ": " + texts(modal.findViewById(R.id.modal_content));
    }

    /** Taps the modal's confirm (or only) button. */
    protected static void confirm() {
        ViewGroup buttons = (ViewGroup) modal().findViewById(R.id.modal_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle();
    }

    protected static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
