package com.garrero.booiespizza.controller.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenuItemMetaCollection;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.util.FailureReason;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class AppDataControllerTest extends ApiTestCase {

    @Test
    public void restaurantsDownloadAndTheSelectedOneSurvivesARestart() {
        downloadRestaurants();
        AppDataController data = AppDataController.getInstance();
        // The server's list has three restaurants. Wicker Park is selected first, and index 2 is
        // cash-only.
        assertEquals(3, data.getRestaurantCount());
        assertEquals("Booie's Pizza Wicker Park", data.getSelectedRestaurant().getName());
        assertTrue(data.getRestaurant(2).isCashOnly());

        signUp("pat@example.com");
        // Index 2 is restaurant 103 and index 1 is restaurant 102 in this list.
        data.setCurrentSelectedRestaurantIndex(2);

        restartControllers();
        downloadRestaurants();
        // The selection is read only after the restaurants are downloaded and the user is loaded
        // from disk.
        assertTrue(AppCredentialsController.getInstance().getUser().loadFromDisk());
        assertEquals(103, AppDataController.getInstance().getSelectedRestaurant().getId());

        // a user who is not logged in (no id) keeps the choice too
        AppCredentialsController.getInstance().logout();
        AppDataController.getInstance().setCurrentSelectedRestaurantIndex(1);
        restartControllers();
        downloadRestaurants();
        assertTrue(AppCredentialsController.getInstance().getUser().loadFromDisk());
        assertEquals(102, AppDataController.getInstance().getSelectedRestaurant().getId());
    }

    @Test
    public void menusLoadWithServingSizesAndOptions() {
        downloadRestaurants();
        downloadMenus();
        AppDataController data = AppDataController.getInstance();
        assertEquals(AppDataController.MenuState.LOADED, data.getMenuState());
        assertEquals("501", data.getMenuID());
        assertEquals(3, data.getMenus().length);

        CNMenuItem pizza = item("Build Your Own Pizza");
        assertTrue(pizza instanceof CNMenuItemMetaCollection);
        assertEquals(3, pizza.getServingSizes().length);
        assertEquals("Medium 12\"", pizza.getServingSizes()[0].getDescription());
        // Prices are doubles, so they are compared to within 0.001.
        assertEquals(14.99, pizza.getServingSizes()[0].getPrice(), 0.001);

        // Options are keyed by their id as a string.
        CNMenuItemOption crust = pizza.getOptionMap().get("801");
        assertEquals("Crust", crust.getCategory());
        assertEquals(1, crust.getMinQty());
        assertEquals(3, crust.getValues().length);
        assertEquals(3, pizza.getOptionMap().get("802").getMaxQty());

        // another restaurant chosen while the menus load: the ones on the way (answered before the restaurants that
        // follow them) are not taken for its menus
        data.downloadCurrentRestaurantMenus();
        data.setCurrentSelectedRestaurantIndex(1);
        downloadRestaurants();
        // NOT_LOADED shows the late answer was dropped, not stored as the new restaurant's menus.
        assertEquals(AppDataController.MenuState.NOT_LOADED, data.getMenuState());
        downloadMenus();
        assertEquals("502", data.getMenuID());
    }

    @Test
    public void timeWindowsFollowTheHoursAndLeadTimes() throws Exception {
        downloadRestaurants();
        AppDataController data = AppDataController.getInstance();
        Context context = GarreRoApplication.getAppContext();
        CNRestaurant restaurant = data.getSelectedRestaurant();
        restaurant.setMinLeadTimePickup(30);
        // This is two days in minutes: 2 × 24 × 60 = 2880.
        restaurant.setMaxLeadTime(2 * 24 * 60);
        // Days are counted from now, so the test holds on any date.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // closed today, open tomorrow from 10:00 to 14:00
        restaurant.setHours(hours("10:00", "14:00", tomorrow));
        CNTimeWindow window = data.getNearestRelevantTimeWindow(context);
        assertEquals(CNTimeWindow.Relivance.LATER, window.getRelivance());
        assertEquals(at(tomorrow, 10, 0), window.getPreferredDate());
        // Passing the current window back returns the same object.
        assertSame(window, data.getNearestRelevantTimeWindow(context, window));
        assertTrue(data.validateTime(at(tomorrow, 13, 45)));
        assertFalse(data.validateTime(at(tomorrow, 9, 45)));
        assertFalse(data.validateTime(at(tomorrow, 14, 15)));
        // the same hours, read on a device in German
        Locale language = Locale.getDefault();
        // The hours are parsed under a German default locale. The locale is restored before any
        // assertion.
        Locale.setDefault(Locale.GERMANY);
        restaurant.setHours(hours("10:00", "14:00", tomorrow));
        Locale.setDefault(language);
        assertTrue(data.validateTime(at(tomorrow, 13, 45)));
        restaurant.setMaxLeadTime(60);
        // With a 60-minute limit, tomorrow at 13:45 is more than an hour away, so it is refused.
        assertFalse(data.validateTime(at(tomorrow, 13, 45)));

        // hours that end after midnight count on the next day
        restaurant.setMaxLeadTime(0);
        restaurant.setHours(hours("22:00", "02:00", today));
        assertTrue(data.validateTime(at(tomorrow, 1, 0)));
        assertFalse(data.validateTime(at(tomorrow, 3, 0)));

        // open round the clock: now, and later times only after the lead time
        restaurant.setHours(hours("00:00", "00:00", yesterday, today, tomorrow));
        assertEquals(CNTimeWindow.Relivance.NOW, data.getNearestRelevantTimeWindow(context).getRelivance());
        // Ten minutes ahead is under the 30-minute pickup lead, so it is refused; forty minutes
        // ahead passes.
        assertFalse(data.validateTime(new Date(System.currentTimeMillis() + 10 * 60000)));
        assertTrue(data.validateTime(new Date(System.currentTimeMillis() + 40 * 60000)));
    }

    private static Date at(Calendar day, int hours, int minutes) {
        // Seconds and milliseconds are cleared so the Date equals the preferred date exactly.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hours);
        time.set(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTime();
    }

    @Test
    public void failuresReachTheCallbacksByKind() {
        AppDataController data = AppDataController.getInstance();
        String api = GarreRoApplication.getConfigString(ConfigKeys.API_BASE_URL, null);
        // Nothing listens on port 1 of localhost, so this is a connection failure.
        String nowhere = "http://localhost:1/api/";
        GarreRoApplication.getConfig().setProperty(ConfigKeys.API_BASE_URL, nowhere);
        Result result = new Result();
        data.downloadRestaurants(result);
        assertEquals(FailureReason.NETWORK_CONNECTION_FAILED, await(result).failure);
        // A failed download leaves no restaurant selected.
        assertNull(data.getSelectedRestaurant());

        // The server answers this path, but not with restaurants, so the failure is classed as
        // server behaviour.
        GarreRoApplication.getConfig().setProperty(ConfigKeys.API_BASE_URL, api + "none/");
        result = new Result();
        data.downloadRestaurants(result);
        assertEquals(FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR, await(result).failure);

        GarreRoApplication.getConfig().setProperty(ConfigKeys.API_BASE_URL, api);
        downloadRestaurants();
        // The restaurants come from the real address, and only the menu download fails.
        GarreRoApplication.getConfig().setProperty(ConfigKeys.API_BASE_URL, nowhere);
        downloadMenus();
        assertEquals(AppDataController.MenuState.FAILED, data.getMenuState());
        assertEquals(FailureReason.NETWORK_CONNECTION_FAILED, data.getMenuFailureReason());
    }
}
