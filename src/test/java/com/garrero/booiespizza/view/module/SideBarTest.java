package com.garrero.booiespizza.view.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.view.mainscreens.AccountSettingsActivity;
import com.garrero.booiespizza.view.mainscreens.LoginActivity;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;
import com.garrero.booiespizza.view.mainscreens.MobileHubActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SideBarTest extends ApiTestCase {

    @Test
    public void opensFromTheHubsMenuIconWithLoginAndSettings() {
        // No sign-up, so the sidebar offers Log In.
        selectRestaurant(0);
        MobileHubActivity hub = openSidebar(startScreen(MobileHubActivity.class));
        assertTrue(hub.getSideBarModule().isOpen());
        assertEquals(Arrays.asList("Settings", "Log In"), entries(hub));
        sidebarEntry(hub, R.string.sidebar_login).performClick();
        nextScreen(hub, LoginActivity.class);

        hub = openSidebar(startScreen(MobileHubActivity.class));
        sidebarEntry(hub, R.string.sidebar_settings).performClick();
        nextScreen(hub, AccountSettingsActivity.class);
    }

    @Test
    public void cancellingTheOrderAndLoggingOutAskFirst() {
        signUp("pat@example.com");
        fillCart(0, "Garlic Knots");
        MobileHubActivity hub = openSidebar(startScreen(MobileHubActivity.class));
        // With a cart and a user, the order entries come first and Log Out takes Log In's place.
        assertEquals(Arrays.asList("Cancel Order", "Back to My Order", "Settings", "Log Out"), entries(hub));

        sidebarEntry(hub, R.string.sidebar_cancel).performClick();
        // Button 0 declines, so the cart must keep its items.
        tapModalButton(shownModal(hub, R.string.modal_cancel_order_title), 0);
        assertTrue(AppShoppingCartController.getInstance().hasData());
        sidebarEntry(hub, R.string.sidebar_cancel).performClick();
        // Button 1 confirms the cancel.
        tapModalButton(shownModal(hub, R.string.modal_cancel_order_title), 1);
        // Lets the sidebar close before its state is checked.
        settle();
        assertFalse(AppShoppingCartController.getInstance().hasData());
        assertFalse(hub.getSideBarModule().isOpen());

        openSidebar(hub);
        sidebarEntry(hub, R.string.sidebar_logout).performClick();
        // Declining keeps the user logged in.
        tapModalButton(shownModal(hub, R.string.as_logout_title), 0);
        assertTrue(AppCredentialsController.getInstance().isLoggedIn());
        sidebarEntry(hub, R.string.sidebar_logout).performClick();
        tapModalButton(shownModal(hub, R.string.as_logout_title), 1);
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        // Logging out opens the login screen.
        nextScreen(hub, LoginActivity.class);
    }

    @Test
    public void backToTheOrderOpensTheCartOnTheMenuWhoseSidebarCancelsAndLeaves() {
        // The cart is filled without signing up; Back to My Order still shows.
        fillCart(0, "Garlic Knots");
        MobileHubActivity hub = openSidebar(startScreen(MobileHubActivity.class));
        sidebarEntry(hub, R.string.sidebar_backToOrder).performClick();
        MenuActivity menu = nextScreen(hub, MenuActivity.class);
        settle();
        assertTrue(menu.isCartOpen());

        menu.findViewById(R.id.base_left_button).performClick(); // closes the cart
        settle();
        openSidebar(menu);
        assertTrue(menu.getSideBarModule().isOpen());
        // On the menu the entry is Current Order, which reopens the cart in place instead of
        // starting a screen.
        sidebarEntry(menu, R.string.sidebar_currentOrder).performClick();
        settle();
        assertTrue(menu.isCartOpen());

        menu.findViewById(R.id.base_left_button).performClick();
        settle();
        openSidebar(menu);
        sidebarEntry(menu, R.string.sidebar_cancel).performClick();
        tapModalButton(shownModal(menu, R.string.modal_cancel_order_title), 1);
        assertFalse(AppShoppingCartController.getInstance().hasData());
        // Cancelling from the menu empties the cart and leaves the menu.
        assertTrue(menu.isFinishing());
    }

    /** Taps the title bar's menu icon. */
    private static <T extends Activity> T openSidebar(T screen) {
        // On the menu the same button closes an open cart, so the cart must be closed first.
        screen.findViewById(R.id.base_left_button).performClick();
        settle();
        return screen;
    }

    /** The names of the sidebar's entries (the dividers between them have none). */
    private static List<String> entries(Activity screen) {
        List<String> names = new ArrayList<String>();
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.sb_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = (TextView) items.getChildAt(i).findViewById(R.id.sidebar_item_text);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
