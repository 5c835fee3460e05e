package com.garrero.booiespizza.controller.app;

import android.content.Context;
import android.text.TextUtils;

import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenus;
import com.garrero.booiespizza.model.CNPastOrder;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNRestaurantHours;
import com.garrero.booiespizza.model.CNRestaurants;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.OnTaskCompletedData;
import com.garrero.booiespizza.util.SimpleCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The restaurants, the selected one, its menus and the user's past orders.
 */
public class AppDataController {

    public enum MenuState {
        NOT_LOADED, IN_PROGRESS, LOADED, FAILED
    }

    private static AppDataController instance;
    /**
     * Static, so it is kept apart from the restaurant and menu data of the instance.
     */
    private static boolean justOpened = false;

    private CNRestaurants restaurants = new CNRestaurants();
    /**
     * Starts at 0 even with no restaurants; getSelectedRestaurant() stays null until the list is
     * downloaded.
     */
    private int selectedIndex = 0;

    private CNMenus menus = new CNMenus();
    /**
     * The CNMenus of the download that currently counts. The callbacks compare against it by
     * identity, and setting it to null makes every running download stale.
     */
    private CNMenus loadingMenus;
    private MenuState menuState = MenuState.NOT_LOADED;
    private FailureReason menuFailureReason = FailureReason.DID_NOT_FAIL;
    private ArrayList<SimpleCallback> menuLoadedCallbacks = new ArrayList<SimpleCallback>();
    private CNMenuItem selectedItem;

    private CNPastOrder[] orders;
    private String pastOrderErrorMessage = "";

    /**
     * Gets the single instance of AppDataController.
     *
     * @return single instance of AppDataController
     */
    public static AppDataController getInstance() {
        if (instance == null) {
            instance = new AppDataController();
        }
        return instance;
    }

    public static void setJustOpened(boolean opened) {
        justOpened = opened;
    }

    public static boolean isJustOpened() {
        return justOpened;
    }

    // Restaurants

    public void downloadRestaurants(OnTaskCompleted callback) {
        GarreroConnectionController.getInstance().downloadRestaurants(restaurants, callback);
    }

    public int getRestaurantCount() {
        return restaurants.size();
    }

    public CNRestaurant[] getRestaurants() {
        return restaurants.getArray();
    }

    public CNRestaurant getRestaurant(int index) {
        return restaurants.get(index);
    }

    /**
     * @return the selected restaurant, or null when there is none
     */
    public CNRestaurant getSelectedRestaurant() {
        // Any index out of range, such as -1 or one past the end, gives null rather than an
        // exception.
        return selectedIndex >= 0 && selectedIndex < restaurants.size() ? restaurants.get(selectedIndex) : null;
    }

    public int getCurrentSelectedRestaurantIndex() {
        return selectedIndex;
    }

    public int getRestaurantIndex() {
        return getCurrentSelectedRestaurantIndex();
    }

    /**
     * Selects a restaurant and saves the choice with the user.
     */
    public void setCurrentSelectedRestaurantIndex(int index) {
        select(index);
        if (getSelectedRestaurant() != null) {
            // The id is saved only when the index points at a restaurant.
            AppCredentialsController.getInstance().getUser().setSelectedRestaurantId(getSelectedRestaurant().getId());
        }
    }

    /**
     * Selects the restaurant with this id, if there is one (the user's saved choice).
     */
    public void setSelectedRestaurantById(int restaurantId) {
        // There is no break. If two restaurants share the id the last one is selected; if none has
        // it, the selection does not change.
        for (int i = 0; i < restaurants.size(); i++) {
            if (restaurants.get(i).getId() == restaurantId) {
                select(i);
            }
        }
    }

    private void select(int index) {
        // Reselecting the same index keeps the loaded menus and any download still running.
        if (index != selectedIndex) {
            // the menus belong to the restaurant selected before, and so does a download still running
            menuState = MenuState.NOT_LOADED;
            // The old download now returns early, and callbacks waiting on it stay queued for the
            // next download. menus still holds the previous restaurant's menus until then.
            loadingMenus = null;
        }
        selectedIndex = index;
    }

    public CharSequence[] getLocationNames() {
        CharSequence[] names = new CharSequence[restaurants.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = restaurants.get(i).getName();
        }
        return names;
    }

    public boolean hasDelivery() {
        // Needs a selected restaurant; with none this throws NullPointerException, and so does
        // isCashOnly.
        return getSelectedRestaurant().getHasDelivery();
    }

    public boolean isCashOnly() {
        return getSelectedRestaurant().isCashOnly();
    }

    // Time windows

    /**
     * @return now if the selected restaurant is open for the cart's order type, else its next opening
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context) {
        CNRestaurant restaurant = getSelectedRestaurant();
        Date now = new Date();
        // firstOpenDate returns its argument itself exactly when the restaurant is open at that
        // time. This check ignores the minimum lead time, which the overload below applies.
        if (restaurant == null || now.equals(firstOpenDate(restaurant, now))) {
            return new CNTimeWindow(context);
        }
        return getNearestRelevantTimeWindow(context, now);
    }

    /**
     * @return the first time at or after date, and after the lead time, when the selected restaurant is open
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context, Date date) {
        CNRestaurant restaurant = getSelectedRestaurant();
        if (restaurant == null) {
            return new CNTimeWindow(context, date);
        }
        // Never earlier than the lead time allows: with a minimum lead time of 30 minutes, a date
        // of now becomes now plus 30 minutes.
        Date earliest = new Date(Math.max(date.getTime(), earliestOrderTime(restaurant)));
        Date open = firstOpenDate(restaurant, earliest);
        // If there are no opening hours within the week, the earliest allowed time is used even
        // though the restaurant is closed then.
        return new CNTimeWindow(context, open == null ? earliest : open);
    }

    /**
     * @return the window if it is a later time that is still valid, else the nearest relevant one
     */
    public CNTimeWindow getNearestRelevantTimeWindow(Context context, CNTimeWindow window) {
        // A time picked for later is kept only while validateTime still accepts it; a time for now
        // is always recomputed.
        if (window != null && window.getRelivance() == CNTimeWindow.Relivance.LATER && validateTime(window.getPreferredDate())) {
            return window;
        }
        return getNearestRelevantTimeWindow(context);
    }

    /**
     * @return true if an order can be placed for this time: after the lead time, within the
     *         maximum lead time and while the selected restaurant is open
     */
    public boolean validateTime(Date date) {
        CNRestaurant restaurant = getSelectedRestaurant();
        if (restaurant == null || date.getTime() < earliestOrderTime(restaurant)) {
            return false;
        }
        // Lead times are in minutes, and a maximum of 0 or less means no upper bound. A maximum of
        // 1440 allows orders up to 24 hours from now.
        if (restaurant.getMaxLeadTime() > 0 && date.getTime() > System.currentTimeMillis() + restaurant.getMaxLeadTime() * 60000L) {
            return false;
        }
        // Only a time inside opening hours is its own first open date.
        return date.equals(firstOpenDate(restaurant, date));
    }

    private long earliestOrderTime(CNRestaurant restaurant) {
        return System.currentTimeMillis()
                + restaurant.getMinLeadTimeForOrderType(AppShoppingCartController.getInstance().getOrderType()) * 60000L;
    }

    /**
     * @return from if the restaurant is open then, else the start of its next opening hours
     *         within a week, or null
     */
    private Date firstOpenDate(CNRestaurant restaurant, Date from) {
        // Delivery and pickup have separate hours; the cart's order type picks which set is used.
        boolean delivery = AppShoppingCartController.getInstance().isDelivery();
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        // start the day before: its hours may run past midnight
        day.add(Calendar.DAY_OF_MONTH, -1);

        // Nine days: the day before, the day itself and seven more. An opening up to a week ahead
        // is still found.
        for (int i = 0; i < 9; i++) {
            CNRestaurantHours[] hours = delivery
                    ? restaurant.getDeliveryHoursForDayOfWeek(day.get(Calendar.DAY_OF_WEEK))
                    : restaurant.getPickupHoursForDayOfWeek(day.get(Calendar.DAY_OF_WEEK));

            for (CNRestaurantHours range : hours) {
                Date open = onDay(day, range.getFrom());
                Date close = onDay(day, range.getTo());
                // A close that is not after the open crosses midnight: 18:00 to 02:00 closes at
                // 02:00 the next day. Equal times mean open for 24 hours.
                if (!close.after(open)) {
                    close = new Date(close.getTime() + 24 * 60 * 60 * 1000L);
                }
                // Ranges are tried in the order the restaurant gives them, and the first one not
                // yet closed at from wins. Close is exclusive and open is inclusive.
                if (from.before(close)) {
                    return from.before(open) ? open : from;
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    /**
     * Only the hour and minute of time are used, in the default time zone; its date, seconds and
     * milliseconds are dropped.
     */
    private static Date onDay(Calendar day, Date time) {
        Calendar timeOfDay = Calendar.getInstance();
        timeOfDay.setTime(time);
        Calendar result = (Calendar) day.clone();
        result.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }

    // Menus

    /**
     * Downloads the selected restaurant's menus, then calls the attached callbacks. Only the last download
     * started for the selected restaurant counts; the ones before it end unheard.
     */
    public void downloadCurrentRestaurantMenus() {
        CNRestaurant restaurant = getSelectedRestaurant();
        if (restaurant == null) {
            return;
        }
        // Set even when menus were loaded before, so callbacks attached from now on wait for this
        // download.
        menuState = MenuState.IN_PROGRESS;
        final CNMenus loading = new CNMenus();
        loadingMenus = loading;

        GarreroConnectionController.getInstance().downloadMenus(restaurant.getId(), loading, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // A download replaced by a newer one, or by a change of restaurant, is ignored in
                // all three callbacks.
                if (loading != loadingMenus) return;
                menus = loading;
                menuState = MenuState.LOADED;
                menuFailureReason = FailureReason.DID_NOT_FAIL;
                // The menu id is given to the cart only when a cart already exists.
                if (!AppShoppingCartController.isNull()) {
                    AppShoppingCartController.getInstance().setMenuID(menus.getMenuId());
                }
            }

            @Override
            public void onFail(FailureReason reason) {
                if (loading != loadingMenus) return;
                menuState = MenuState.FAILED;
                menuFailureReason = reason;
            }

            @Override
            public void onComplete() {
                if (loading != loadingMenus) return;
                // The list is swapped before the calls. A callback that attaches another callback
                // or starts a new download adds to the fresh list and is not run in this loop.
                ArrayList<SimpleCallback> callbacks = menuLoadedCallbacks;
                menuLoadedCallbacks = new ArrayList<SimpleCallback>();
                for (SimpleCallback callback : callbacks) {
                    callback.call();
                }
            }
        });
    }

    public MenuState getMenuState() {
        return menuState;
    }

    /**
     * Calls back once the menus are loaded or failed; at once if they already are.
     */
    public void attachMenuLoadedCallback(SimpleCallback callback) {
        // In NOT_LOADED the callback waits until downloadCurrentRestaurantMenus is called and
        // finishes.
        if (menuState == MenuState.LOADED || menuState == MenuState.FAILED) {
            callback.call();
        } else {
            menuLoadedCallbacks.add(callback);
        }
    }

    public FailureReason getMenuFailureReason() {
        return menuFailureReason;
    }

    public CNMenu[] getMenus() {
        return menus.getArray();
    }

    public String getMenuID() {
        return menus.getMenuId();
    }

    public void setSelectedItem(CNMenuItem item) {
        selectedItem = item;
    }

    public CNMenuItem getSelectedItem() {
        return selectedItem;
    }

    // Order history

    public void downloadOrderHistory(final OnTaskCompleted callback) {
        // The request fills this with the server's messages when it fails.
        final HashMap<String, String> errors = new HashMap<String, String>();

        GarreroConnectionController.getInstance().downloadOrderHistory(AppCredentialsController.getInstance().getUser(), errors,
                new OnTaskCompletedData<CNPastOrder[]>() {
            @Override
            public CNPastOrder[] preProcessResult(CNPastOrder[] result) {
                return result;
            }

            @Override
            public void postProcessResult(CNPastOrder[] result) {
                // Runs before onSuccess, so the orders are in place when the caller is told.
                orders = result;
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFail(FailureReason reason) {
                // Joins the server messages with ", ". A failure without any messages, such as a
                // lost connection, leaves an empty string.
                pastOrderErrorMessage = TextUtils.join(", ", errors.values());
                callback.onFail(reason);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * @return the past orders, null until they are downloaded
     */
    public CNPastOrder[] getOrders() {
        return orders;
    }

    public String getPastOrderErrorMessage() {
        return pastOrderErrorMessage;
    }
}
