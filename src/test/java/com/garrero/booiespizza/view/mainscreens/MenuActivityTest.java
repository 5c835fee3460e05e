package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.view.customdraw.AmountView;
import com.garrero.booiespizza.view.customdraw.MenuPriceTag;

import org.junit.Test;

public class MenuActivityTest extends ApiTestCase {

    @Test
    public void categoriesItemsAndPricesOpenTheItemsDetails() {
        selectRestaurant(0);
        MenuActivity menu = startScreen(MenuActivity.class);
        ListView list = loaded(menu);
        // The number in parentheses is the category's item count from its AmountView.
        assertEquals("Pizza (2)", category(list.getChildAt(0)));
        assertEquals("Sides (2)", category(list.getChildAt(1)));
        assertEquals("Drinks (2)", category(list.getChildAt(2)));
        // The pinned header repeats the title of the topmost category.
        assertEquals("Pizza", ((TextView) menu.findViewById(R.id.menu_pinned_title).findViewById(R.id.menu_group_title)).getText());

        list.getChildAt(1).findViewById(R.id.menu_group_layout).performClick();
        idle();
        assertEquals("Garlic Knots 5.99, Caesar Salad 8.49", items(list.getChildAt(1)));

        // a second tap while the details open starts nothing more
        View knots = list.getChildAt(1).findViewById(R.id.menu_child_layout);
        knots.performClick();
        knots.performClick();
        ItemDetailsActivity details = nextScreen(menu, ItemDetailsActivity.class);
        // The double tap above must start only the one details screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Garlic Knots", ((TextView) details.findViewById(R.id.menu_item_name)).getText());
    }

    @Test
    public void theMenuLoadsAgainAfterTheKeepAliveTime() {
        selectRestaurant(0);
        MenuActivity menu = startScreen(MenuActivity.class);
        loaded(menu);
        // A reference is kept so a reload can be told apart by identity below.
        CNMenu pizza = menu.getAppData().getMenus()[0];

        // kept alive: coming back shows the same menu
        resume(menu);
        // Only equality is checked here; assertNotSame below is what proves a fresh load.
        assertEquals(pizza, menu.getAppData().getMenus()[0]);

        // With a keep-alive of zero minutes, any resume counts as expired and loads the menus
        // again.
        GarreRoApplication.getConfig().setProperty(ConfigKeys.KEEP_ALIVE_MINUTES, "0");
        resume(menu);
        ListView list = loaded(menu);
        assertNotSame(pizza, menu.getAppData().getMenus()[0]);
        assertEquals("Pizza (2)", category(list.getChildAt(0)));
    }

    @Test
    public void aMenuThatCannotLoadClosesTheScreen() {
        selectRestaurant(0);
        // With the server stopped, the load fails with the network modal, and confirming it
        // finishes the screen.
        GarreroApiServer.stop();
        MenuActivity menu = startScreen(MenuActivity.class);
        String title = menu.getString(R.string.modal_network);
        assertEquals(menu.getString(R.string.modal_network_msg), modalText(menu, title));
        confirm(shownModal(menu, title));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aCategoryOpenedAgainWhileItClosesStaysOpen() {
        selectRestaurant(0);
        MenuActivity menu = startScreen(MenuActivity.class);
        View sides = loaded(menu).getChildAt(1);
        sides.findViewById(R.id.menu_group_layout).performClick();
        settle();
        // The second tap starts closing, and idle() does not let the animation finish before the
        // third tap opens it again.
        sides.findViewById(R.id.menu_group_layout).performClick();
        idle();
        sides.findViewById(R.id.menu_group_layout).performClick();
        settle();
        assertTrue(sides.findViewById(R.id.menu_child_layout).isShown());
    }

    /** The menu's list once the menus are loaded and the waiting dialog is gone. */
    private static ListView loaded(MenuActivity menu) {
        ListView list = (ListView) menu.findViewById(R.id.menu_expandable_list);
        idle();
        // The load may finish off the main looper, so idle() is polled against a 30 s wall-clock
        // limit instead of being trusted once.
        long timeout = System.currentTimeMillis() + 30000;
        while (list.getChildCount() == 0 || menu.getSupportFragmentManager().findFragmentByTag("WAIT_FOR_MENU_DIALOG") != null) {
            assertTrue("menu not loaded", System.currentTimeMillis() < timeout);
            idle();
        }
        return list;
    }

    private static String category(View row) {
        return ((TextView) row.findViewById(R.id.menu_group_title)).getText() + " ("
                + ((AmountView) row.findViewById(R.id.menu_group_item_amount)).getText() + ")";
    }

    private static String items(View row) {
        // Item rows are siblings of the first child layout, so its parent holds every item of the
        // category.
        ViewGroup items = (ViewGroup) row.findViewById(R.id.menu_child_layout).getParent();
        String text = "";
        for (int i = 0; i < items.getChildCount(); i++) {
            MenuPriceTag price = (MenuPriceTag) items.getChildAt(i).findViewById(R.id.menu_child_price_tag);
            // Dollars and cents come from separate texts, for example "5" + "." + "99" gives
            // "5.99".
            text += (i > 0 ? ", " : "") + ((TextView) items.getChildAt(i).findViewById(R.id.menu_child_title)).getText()
                    + " " + price.getDollarText() + "." + price.getCentsText();
        }
        return text;
    }
}
