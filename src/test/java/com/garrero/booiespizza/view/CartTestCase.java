package com.garrero.booiespizza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    /** Saves a delivery address for the logged-in user and chooses it, as the hub does. */
    protected static void deliverTo(String street, String zip) {
        CNUserAddress address = new CNUserAddress();
        address.setAddressLine1(street);
        address.setCity("Chicago");
        address.setState("IL");
        address.setZip(zip);
        save(address);
        AppCredentialsController.getInstance().getUser().addAddress(address);
        AppCredentialsController.getInstance().getUser().setSelectedAddress(address);
        AppShoppingCartController.getInstance().setOrderType(CNOrderType.DELIVERY);
    }

    /** Saves the user's address, phone or card on the server, as the account screens do. */
    protected static void save(CNIdData data) {
        Result result = new Result();
        GarreroConnectionController.getInstance().updateCNIdData(
                new CNUpdateTransport(AppCredentialsController.getInstance().getUser(), data), result);
        succeeds(result);
    }

    /** Starts the menu screen as startScreen does and opens the cart; the controller takes the user away and back. */
    protected static ActivityController<MenuActivity> openCart() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        idle();
        menu.windowFocusChanged(true);
        idle();
        menu.get().findViewById(R.id.base_right_button).performClick();
        return menu;
    }

    /** The user comes back to the screen (stopped under another one). */
    protected static void comeBack(ActivityController<?> screen) {
        screen.restart().start().resume();
        idle();
    }

    /** Runs the screen until the open cart has its validated totals, and gives their texts. */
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

    /** The last modal shown that still shows (not a loading wheel), or null. */
    protected static Dialog modal() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.modal_title_text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the screen until the modal that shows reads "title: message" (or fails with the last one seen). */
    protected static void assertModal(String expected) {
        long timeout = System.currentTimeMillis() + 30000;
        String seen = null;
        while (!expected.equals(seen) && System.currentTimeMillis() < timeout) {
            idle();
            pause();
            Dialog modal = modal();
            seen = modal == null ? null : ((DashedTitle) modal.findViewById(R.id.modal_title_text)).getText() + ": "
                    + texts(modal.findViewById(R.id.modal_content));
        }
        assertEquals(expected, seen);
    }

    /** Types the texts in the modal's fields, in their order (after a look at it: half a second). */
    protected static void type(String... texts) {
        for (int i = 0; i < 5; i++) {
            idle();
        }
        List<EditText> fields = new ArrayList<EditText>();
        fields(modal().findViewById(R.id.modal_content), fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        idle();
    }

    private static void fields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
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
