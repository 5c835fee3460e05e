package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenuItemMetaCollection;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.view.customdraw.MenuPriceTag;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ItemDetailsActivityTest extends ApiTestCase {

    @Test
    public void sizeOptionsQuantityAndInstructionsGoToTheCart() {
        ItemDetailsActivity details = showItem(0, 0, 0); // Build Your Own Pizza, Medium first
        assertEquals("Build Your Own Pizza", ((TextView) details.findViewById(R.id.menu_item_name)).getText());
        // Medium is the item's first size, at 14.99.
        assertEquals("14.99", price(details, R.id.menu_item_price_total));

        // the crust is required
        details.findViewById(R.id.menu_item_add_button_wrapper).performClick();
        String missing = details.getString(R.string.menu_item_missing_title);
        assertEquals("Please choose: 1 Crust", modalText(details, missing));
        confirm(shownModal(details, missing));

        details.findViewById(R.id.menu_item_size_selection_box).performClick();
        pick(details, ItemDetailsActivity.SELECT_SIZE, 2); // Large
        confirm(shownModal(details, ItemDetailsActivity.SELECT_SIZE));
        // Large is 17.99; the size tag shows the size's price apart from the total.
        assertEquals("17.99", price(details, R.id.menu_item_size_price_tag));

        View crust = option(details, 1);
        crust.findViewById(R.id.menu_item_option_selection_box).performClick();
        // Crust takes one choice, so Deep Dish replaces Thin: 17.99 + 3.00 = 20.99.
        pick(details, "ShowOptions", 0, 2); // Thin, then Deep Dish (+3.00) instead
        confirm(shownModal(details, "ShowOptions"));
        assertEquals("20.99", price(details, R.id.menu_item_price_total));

        View toppings = option(details, 2);
        // Toppings are optional; their choices open only after the title is tapped.
        toppings.findViewById(R.id.menu_item_option_title_wrapper).performClick();
        idle();
        toppings.findViewById(R.id.menu_item_option_selection_box).performClick();
        // The fourth tap is ignored at the limit of 3. Those three take 20.99 to 24.99.
        pick(details, "ShowOptions", 0, 1, 2, 3); // at most 3: Pepperoni, Italian Sausage, Mushrooms
        confirm(shownModal(details, "ShowOptions"));
        assertEquals("24.99", price(details, R.id.menu_item_price_total));

        details.findViewById(R.id.menu_item_qty_more).performClick();
        settle();
        GridView numberPad = (GridView) details.findViewById(R.id.menu_item_numpad);
        // Position 1 on the pad is 5, so the total becomes 5 × 24.99 = 124.95.
        numberPad.performItemClick(numberPad.getChildAt(1), 1, 1); // 5
        settle();
        assertEquals("124.95", price(details, R.id.menu_item_price_total));
        ((TextView) details.findViewById(R.id.menu_item_instructions_field)).setText("Well done");

        details.findViewById(R.id.menu_item_add_button_wrapper).performClick();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        CNShoppingCartItem item = AppShoppingCartController.getInstance().getItems()[0];
        // The cart gets the chosen size's id (Large), not the Medium shown first.
        assertEquals("7003", item.getId());
        assertEquals(5, item.getQuantity());
        // Crust plus three toppings.
        assertEquals(4, item.getOptions().length);
        assertEquals("Well done", item.getInstructions());
        // The stored price is the line total with the quantity in it.
        assertEquals(124.95, item.getPrice(), 0.001);
    }

    @Test
    public void anOptionalOptionClosedAgainTakesItsChoicesOut() {
        ItemDetailsActivity details = showItem(0, 0, 0);
        View toppings = option(details, 2);
        toppings.findViewById(R.id.menu_item_option_title_wrapper).performClick();
        idle();
        toppings.findViewById(R.id.menu_item_option_selection_box).performClick();
        pick(details, "ShowOptions", 0, 1);
        confirm(shownModal(details, "ShowOptions"));
        // Two toppings on Medium: 14.99 → 17.99.
        assertEquals("17.99", price(details, R.id.menu_item_price_total));

        // Closing the title again drops its choices and the price falls back to 14.99.
        toppings.findViewById(R.id.menu_item_option_title_wrapper).performClick();
        settle();
        assertEquals("14.99", price(details, R.id.menu_item_price_total));
        assertEquals(View.GONE, toppings.findViewById(R.id.menu_item_option_hidden_content).getVisibility());
    }

    @Test
    public void aPlainItemWhereTheRestaurantTakesNoInstructions() {
        ItemDetailsActivity details = showItem(2, 1, 0); // West Loop's Fountain Soda
        // One size only: the box is invisible but keeps its space.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.menu_item_size_selection_box).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.menu_item_required).getVisibility());
        // The instructions field is absent when the restaurant takes none.
        assertNull(details.findViewById(R.id.menu_item_instructions_field));

        details.findViewById(R.id.menu_item_qty_3).performClick();
        idle();
        // 3 × 2.29 = 6.87.
        assertEquals("6.87", price(details, R.id.menu_item_price_total));
        details.findViewById(R.id.menu_item_add_button_wrapper).performClick();
        assertTrue(details.isFinishing());
        // The total quantity comes back as a string.
        assertEquals("3", AppShoppingCartController.getInstance().getTotalQuantity());
    }

    @Test
    public void anOptionPickerRecreatedWithoutItsOptionsComesBackEmpty() {
        ItemDetailsActivity details = showItem(0, 0, 0);
        option(details, 1).findViewById(R.id.menu_item_option_selection_box).performClick();
        shownModal(details, "ShowOptions");
        // The recreated picker has lost the options it was built with. It shows empty, and
        // confirming dismisses it.
        details = recreate(details);
        confirm(shownModal(details, "ShowOptions"));
        assertNull(details.getSupportFragmentManager().findFragmentByTag("ShowOptions"));
    }

    @Test
    public void aSizeWithOtherOptionsKeepsTheItemsOwnDetails() {
        ItemDetailsActivity details = showItem(0, 0, 0);
        CNMenuItem large = ((CNMenuItemMetaCollection) AppDataController.getInstance().getSelectedItem()).getItem("7003");
        // The field is set by reflection, leaving Large with option 801 alone.
        ReflectionHelpers.setField(large, "options", new CNMenuItemOption[] { large.getOptionMap().get("801") }); // no toppings
        details.findViewById(R.id.menu_item_size_selection_box).performClick();
        pick(details, ItemDetailsActivity.SELECT_SIZE, 2);
        confirm(shownModal(details, ItemDetailsActivity.SELECT_SIZE));
        assertEquals("17.99", price(details, R.id.menu_item_size_price_tag));
        // Position 0 is the item's own details, kept after the size change.
        assertEquals("Build Your Own Pizza", ((TextView) option(details, 0).findViewById(R.id.menu_item_name)).getText());
        assertEquals(View.VISIBLE, details.findViewById(R.id.menu_item_qty_1).getVisibility());
        // With the crust alone at 1, the row at 2 has no selection box.
        assertNull(option(details, 2).findViewById(R.id.menu_item_option_selection_box)); // the crust alone
    }

    /** Opens the details of the item as a tap in the restaurant's menu does. */
    private static ItemDetailsActivity showItem(int restaurant, int category, int item) {
        selectRestaurant(restaurant);
        downloadMenus();
        AppDataController data = AppDataController.getInstance();
        data.setSelectedItem(data.getMenus()[category].getItems()[item]);
        ItemDetailsActivity details = startScreen(ItemDetailsActivity.class);
        settle(); // the add button is live after half a second
        return details;
    }

    /** Taps the rows of the picker modal of that tag, in turn. */
    private static void pick(ItemDetailsActivity details, String tag, int... rows) {
        ViewGroup content = (ViewGroup) shownModal(details, tag).findViewById(R.id.modal_content);
        // The picker list is the last child of the modal content.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        for (int row : rows) {
            list.getChildAt(row).performClick();
            // Idling after each tap applies the choice before the next one, so single-choice
            // replacement and the limit take effect.
            idle();
        }
    }

    private static String price(Activity screen, int id) {
        MenuPriceTag tag = (MenuPriceTag) screen.findViewById(id);
        return tag.getDollarText() + "." + tag.getCentsText();
    }

    /** The option at the position in the list under the item (0: the item's own details). */
    private static View option(ItemDetailsActivity details, int position) {
        return ((ViewGroup) details.findViewById(R.id.menu_item_options_list)).getChildAt(position);
    }
}
