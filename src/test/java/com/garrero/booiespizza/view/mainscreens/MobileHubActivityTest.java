package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.view.customdraw.DateCarousel;

import java.util.Calendar;

import org.json.JSONException;
import org.junit.Test;

public class MobileHubActivityTest extends ApiTestCase {

    @Test
    public void pickupOrDeliveryNowOrLaterAndAnotherLocation() throws Exception {
        selectRestaurant(0);
        // Open round the clock, ASAP is accepted whatever time the test runs.
        openRoundTheClock(true);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        assertEquals("Booie's Pizza Wicker Park", text(hub, R.id.mh_location_name));
        assertEquals("1520 N Milwaukee Ave, Chicago IL", text(hub, R.id.mh_location_address));
        // The hub opens on pickup and ASAP.
        assertEquals("PICKUP TODAY ASAP", unpacked(hub, R.id.mh_order_time_window));

        hub.findViewById(R.id.mh_order_type_delivery_wrapper).performClick();
        idle();
        assertEquals("DELIVER TODAY ASAP", unpacked(hub, R.id.mh_order_time_window));
        hub.findViewById(R.id.mh_order_type_pickup_wrapper).performClick();
        idle();
        assertEquals(CNOrderType.PICK_UP, hub.getAppCart().getOrderType());

        hub.findViewById(R.id.mh_time_later).performClick();
        OrderLaterActivity later = nextScreen(hub, OrderLaterActivity.class);
        DateCarousel days = (DateCarousel) later.findViewById(R.id.ol_date_picker);
        // A tap 5 px from the right edge of the carousel selects a later day.
        tap(days, days.getWidth() - 5, days.getHeight() / 2);
        later.findViewById(R.id.ol_confirm_wrapper).performClick();
        back(hub, later);
        assertEquals(CNTimeWindow.Relivance.LATER, hub.getAppCart().getTimeWindow().getRelivance());
        // Now brings the cart back from LATER to ASAP.
        hub.findViewById(R.id.mh_time_now).performClick();
        settle();
        assertEquals("PICKUP TODAY ASAP", unpacked(hub, R.id.mh_order_time_window));

        hub.findViewById(R.id.mh_location_selector).performClick();
        MapActivity map = nextScreen(hub, MapActivity.class);
        ((ViewPager) map.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        map.findViewById(R.id.map_use_location_wrapper).performClick();
        back(hub, map);
        assertEquals("Booie's Pizza West Loop", text(hub, R.id.mh_location_name));
        assertEquals("1000 W Randolph St, Chicago IL", text(hub, R.id.mh_location_address));
        // West Loop has no delivery
        assertEquals(View.GONE, hub.findViewById(R.id.mh_order_type_delivery_wrapper).getVisibility());
        assertEquals("PICKUP TODAY ASAP", unpacked(hub, R.id.mh_order_time_window));
    }

    @Test
    public void orderNowIsRefusedWhileClosed() throws Exception {
        selectRestaurant(0);
        // Every day but today is open, so the cart cannot be ASAP.
        openRoundTheClock(false);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        // The hub moves the cart to LATER at the first slot tomorrow, shown as 12:…, the hour 00
        // on a 12-hour clock.
        assertEquals(CNTimeWindow.Relivance.LATER, hub.getAppCart().getTimeWindow().getRelivance());
        assertTrue(unpacked(hub, R.id.mh_order_time_window).startsWith("PICKUP TOMORROW 12:"));

        hub.findViewById(R.id.mh_time_now).performClick();
        // Tapping now while closed shows a modal and leaves the cart on LATER.
        assertEquals(hub.getString(R.string.mh_order_now_unavailable),
                modalText(hub, hub.getString(R.string.mh_order_time_error_title)));
        assertEquals(CNTimeWindow.Relivance.LATER, hub.getAppCart().getTimeWindow().getRelivance());
    }

    @Test
    public void deliveryAsksForAnAddressInTheZone() throws Exception {
        signUp("pat@example.com");
        MobileHubActivity hub = deliveryHub();

        // no street: the hub asks again
        deliverTo(hub, "Chicago, IL 60622, USA");
        assertEquals(hub.getString(R.string.mh_error_autocomplete),
                modalText(hub, hub.getString(R.string.mh_delivery_error_title)));
        confirm(shownModal(hub, R.string.mh_delivery_error_title));

        deliverTo(hub, "1600 N Milwaukee Ave, Chicago, IL 60622, USA");
        // A usable street leads to ADD ADDRESS, then CONFIRM ADDRESS, then the menu, and the
        // address is saved as the user's first.
        confirm(shownModal(hub, "ADD ADDRESS"));
        assertTrue(modalText(hub, "CONFIRM ADDRESS").contains("1600 N Milwaukee Ave Chicago, IL 60622"));
        confirm(shownModal(hub, "CONFIRM ADDRESS"));
        nextScreen(hub, MenuActivity.class);
        assertEquals("1600 N Milwaukee Ave", hub.getAppCreds().getUser().getAddresses()[0].getStreetAddress1());
    }

    @Test
    public void deliveryOutsideTheZoneIsRefused() throws Exception {
        MobileHubActivity hub = deliveryHub();

        // This address lies outside the delivery zone, so after both confirmations the
        // out-of-range modal shows and no screen starts.
        deliverTo(hub, "3900 N Kedzie Ave, Chicago, IL 60618, USA");
        confirm(shownModal(hub, "ADD ADDRESS"));
        confirm(shownModal(hub, "CONFIRM ADDRESS"));
        assertEquals(hub.getString(R.string.modal_dr_outofrange),
                modalText(hub, hub.getString(R.string.modal_dr_outofrange_title)));
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void leavingTheAppWhileTheAddressIsCheckedStillOpensTheMenu() throws Exception {
        MobileHubActivity hub = deliveryHub();
        deliverTo(hub, "1600 N Milwaukee Ave, Chicago, IL 60622, USA");
        confirm(shownModal(hub, "ADD ADDRESS"));
        synchronized (GarreroApiServer.class) { // the server answers once the user has left the app
            // Pause, save and stop all run inside the block. The menu must still open once the
            // lock is released.
            confirm(shownModal(hub, "CONFIRM ADDRESS"));
            controller(hub).pause().saveInstanceState(new Bundle()).stop();
        }
        nextScreen(hub, MenuActivity.class);
    }

    /** The hub of the first restaurant, open round the clock, with delivery chosen. */
    private static MobileHubActivity deliveryHub() throws JSONException {
        selectRestaurant(0);
        openRoundTheClock(true);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        hub.findViewById(R.id.mh_order_type_delivery_wrapper).performClick();
        idle();
        return hub;
    }

    /** Taps CHOOSE ITEMS and types the address in the autocomplete screen that opens. */
    private static void deliverTo(MobileHubActivity hub, String address) {
        hub.findViewById(R.id.mh_choose_items_wrapper).performClick();
        AddressAutocompleteActivity autocomplete = nextScreen(hub, AddressAutocompleteActivity.class);
        EditText search = (EditText) autocomplete.findViewById(R.id.place_autocomplete_search_input);
        search.setText(address);
        // The search action submits the typed text as the chosen address.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        back(hub, autocomplete);
    }

    /**
     * Opens every restaurant round the clock on every day of the week, or on every day but today, as if the
     * data had just been downloaded so (the hours go by the day of the week).
     */
    private static void openRoundTheClock(boolean today) throws JSONException {
        // There are seven days from today, or six from tomorrow. With false, today's weekday is
        // the only one left without hours.
        Calendar[] days = new Calendar[today ? 7 : 6];
        for (int i = 0; i < days.length; i++) {
            days[i] = Calendar.getInstance();
            days[i].add(Calendar.DAY_OF_MONTH, today ? i : i + 1);
        }
        for (CNRestaurant restaurant : AppDataController.getInstance().getRestaurants()) {
            restaurant.setHours(hours("00:00", "00:00", days));
        }
        // The edited hours count as freshly downloaded data.
        GarreRoApplication.resetRefreshTime();
    }

    private static String text(MobileHubActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }
}
