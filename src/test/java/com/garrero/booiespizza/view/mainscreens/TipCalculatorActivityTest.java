package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.adapters.TipCalculatorNumPadAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TipCalculatorActivityTest extends ApiTestCase {

    @Test
    public void typedTipSetsTheTipAndTheCartTotalFollows() {
        MenuActivity menu = openDeliveryCart();
        TipCalculatorActivity tip = openTipCalculator(menu);
        // The display reads "$ tip % share of the subtotal", both zero before typing.
        assertEquals("$ 0.00 % 0.0", texts(tip.findViewById(R.id.tc_selection)));
        tap(tip, "5");
        tap(tip, "0");
        tap(tip, "0");
        tap(tip, "7"); // a slip, taken back
        // Digits fill from the cents: 5, 0, 0, 7 is $50.07, and 50.07 / 5.99 shows as 835.9
        // percent.
        assertEquals("$ 50.07 % 835.9", texts(tip.findViewById(R.id.tc_selection)));
        // BACK drops the last digit: $5.00, and 5 / 5.99 shows as 83.5 percent.
        tap(tip, TipCalculatorNumPadAdapter.BACK);
        assertEquals("$ 5.00 % 83.5", texts(tip.findViewById(R.id.tc_selection)));
        tap(tip, TipCalculatorNumPadAdapter.DONE);

        resume(menu);
        // 5.99 + 2.99 + 0.61 + 5.00 = 14.59.
        assertEquals("Subtotal $5.99 Delivery Fee $2.99 Sales Tax $0.61 Tip $5.00 Total $14.59", totals(menu));
    }

    @Test
    public void percentageTipFollowsTheSubtotal() {
        MenuActivity menu = openDeliveryCart();
        TipCalculatorActivity tip = openTipCalculator(menu);
        // 20% of $5.99 is 1.198, shown as $1.20; total 5.99 + 2.99 + 0.61 + 1.20 = 10.79.
        tip.findViewById(R.id.tc_quick_20).performClick();
        resume(menu);
        assertEquals("Subtotal $5.99 Delivery Fee $2.99 Sales Tax $0.61 Tip $1.20 Total $10.79", totals(menu));

        ViewGroup items = (ViewGroup) menu.findViewById(R.id.menu_cart_items);
        items.getChildAt(0).findViewById(R.id.mc_item_plus).performClick();
        // A second item doubles the subtotal to $11.98; the tip follows at 20% (2.396 to $2.40):
        // 11.98 + 2.99 + 1.23 + 2.40 = 18.60.
        assertEquals("Subtotal $11.98 Delivery Fee $2.99 Sales Tax $1.23 Tip $2.40 Total $18.60", totals(menu));
    }

    /** A delivery of garlic knots to a logged-in user, in the open cart with its totals. */
    private static MenuActivity openDeliveryCart() {
        signUp("pat@example.com");
        fillCart(0, "Garlic Knots");
        deliverTo("1520 N Milwaukee Ave", "60622");
        MenuActivity menu = openCart();
        assertEquals("Subtotal $5.99 Delivery Fee $2.99 Sales Tax $0.61 Total $9.59", totals(menu));
        return menu;
    }

    /** Checks out without a tip: the cart asks for one, and yes opens the tip screen. */
    private static TipCalculatorActivity openTipCalculator(MenuActivity menu) {
        menu.findViewById(R.id.mc_buy_with_regular_flow).performClick();
        assertModal("Add a Tip: Would you like to add a tip for your driver?");
        confirm(modal());
        // The tip screen is built from the intent the cart started.
        return startScreen(TipCalculatorActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void tap(TipCalculatorActivity tip, String key) {
        ViewGroup pad = (ViewGroup) tip.findViewById(R.id.tc_numpad);
        for (int i = 0; i < pad.getChildCount(); i++) {
            if (((TextView) pad.getChildAt(i)).getText().toString().equals(key)) {
                pad.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // A key not on the pad fails the test with that key as the message.
        throw new AssertionError(key);
    }
}
