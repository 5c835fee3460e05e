package com.garrero.booiespizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNRestaurantHoursCollective;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.mainscreens.LoginActivity;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the tests that run the app's controllers against the Garrero API stand-in. Before each
 * test it starts the stand-in at the app's configured api_base_url and resets it, and restarts the
 * app's controllers; AsyncTasks (the user's saves to disk) run at once. The screen helpers start
 * screens and run them with the clock going on (the loading wheels turn for ever), and read and tap their
 * modals.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {

    /** The controllers of the screens started, which bring them back to the front. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

    @Before
    public void startApi() {
        // Cleared so that resume and recreate never reach a screen from the last test.
        screens.clear();
        GarreroApiServer.start(GarreRoApplication.getConfigString(ConfigKeys.API_BASE_URL, null));
        GarreroApiServer.reset();
        // After the server reset, so every controller created from here on starts empty.
        restartControllers();
        // frames come when the clock goes on (idle()), not by themselves: the loading wheels turn for ever
        ShadowChoreographer.setPaused(true);
        // a new start of the app has no animations of the last test's screens (nineoldandroids keeps them)
        ValueAnimator.clearAllAnimations();
        // Runs each AsyncTask's background work inline on the calling thread, so a save is
        // finished before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Drops the controllers' singletons, as a new start of the app would: only what is on disk stays.
     */
    protected static void restartControllers() {
        for (Class<?> controller : new Class<?>[] { AppDataController.class, AppCredentialsController.class,
                AppShoppingCartController.class, GarreroConnectionController.class }) {
            try {
                // Each controller keeps its singleton in a static field named "instance". Nulling
                // it makes the next getInstance build a new one.
                Field instance = controller.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing or renamed field fails the test at once instead of carrying state into
                // it.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records what a task reports; await() waits for it.
     */
    public static class Result implements OnTaskCompleted, SimpleCallback {
        /**
         * success and failure can both stay unset: only the task's calls set them.
         */
        public boolean success;
        public FailureReason failure;
        public boolean complete;

        @Override
        public void onSuccess() {
            // onSuccess alone does not end await; the task must also call onComplete.
            success = true;
        }

        @Override
        public void onFail(FailureReason reason) {
            failure = reason;
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void call() {
            // As a SimpleCallback, call() counts as completion, which is what the menu-loaded
            // callback gives.
            complete = true;
        }
    }

    /**
     * Runs the UI thread's messages until the task completes (the network answers on a background thread),
     * with the clock going on: a screen that is up holds the messages back until its next frame.
     */
    protected static Result await(Result result) {
        long deadline = deadline();
        // No success check here; step() fails the test after 30 seconds.
        while (!result.complete) {
            step(deadline);
        }
        return result;
    }

    /** When a wait for the network gives up: 30 seconds on. */
    private static long deadline() {
        // Wall-clock time, not the shadow clock that idle() moves, so the limit is real seconds.
        return System.currentTimeMillis() + 30000;
    }

    /** Runs the UI thread's messages and lets the network's background thread go on a moment; fails past the deadline. */
    private static void step(long deadline) {
        assertTrue("timed out", System.currentTimeMillis() < deadline);
        idle();
        pause();
    }

    private static void pause() {
        try {
            // Real time, which lets the background network thread post its answer to the UI
            // thread.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static Result succeeds(Result result) {
        await(result);
        // Passes only when success was set and no failure was reported.
        assertTrue("failed: " + result.failure, result.success && result.failure == null);
        return result;
    }

    protected static void downloadRestaurants() {
        Result result = new Result();
        AppDataController.getInstance().downloadRestaurants(result);
        succeeds(result);
    }

    protected static void downloadMenus() {
        Result result = new Result();
        AppDataController.getInstance().downloadCurrentRestaurantMenus();
        AppDataController.getInstance().attachMenuLoadedCallback(result);
        // Waits only for completion; a failed menu load is not asserted here.
        await(result);
    }

    /**
     * Signs up and so logs in a user with the password "secret1", as the sign-up screen does.
     */
    protected static void signUp(String email) {
        AppCredentialsController creds = AppCredentialsController.getInstance();
        // Clears the previous user's details from the controller before filling them in again.
        creds.reset();
        creds.setEmail(email);
        creds.setPassword("secret1");
        creds.setFirstName("Pat");
        creds.setLastName("Booie");
        creds.setIsOptOut(false);
        Result result = new Result();
        creds.createUser(result);
        succeeds(result);
    }

    /**
     * Restarts the app's controllers and logs the stored user back in, as the splash screen does at the next start.
     */
    protected static void logBackIn() {
        restartControllers();
        AppCredentialsController creds = AppCredentialsController.getInstance();
        // The user must already be on disk from an earlier sign-up. After the restart, only what
        // was loaded from disk is used to log in.
        assertTrue(creds.getUser().loadFromDisk() && creds.isLoggedIn());
        Result result = new Result();
        creds.login(result);
        succeeds(result);
    }

    /**
     * Places the device at the position, with the location permissions granted.
     */
    protected static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the location is set, so the app's location reads are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Downloads the restaurants and selects the one at the index, as the user's choice would.
     */
    protected static void selectRestaurant(int index) {
        downloadRestaurants();
        AppDataController.getInstance().setCurrentSelectedRestaurantIndex(index);
    }

    /**
     * Pickup and delivery hours from to on each of the days (the app reads them by date).
     */
    protected static CNRestaurantHoursCollective hours(String from, String to, Calendar... days) throws JSONException {
        JSONArray hours = new JSONArray();
        for (Calendar day : days) {
            // Each day becomes {"date": yyyy-MM-dd, "ranges": [{"from", "to"}]}, with Locale.US
            // keeping the digits ASCII.
            hours.put(new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))
                    .put("ranges", new JSONArray().put(new JSONObject().put("from", from).put("to", to))));
        }
        JSONObject fulfillment = new JSONObject().put("hours", hours);
        // The same hours object is used for both pickup and delivery.
        return new CNRestaurantHoursCollective(new JSONObject().put("pickup", fulfillment).put("delivery", fulfillment));
    }

    /** Selects the restaurant, loads its menus and puts the items (by name, with quantity 1) in an empty cart. */
    protected static AppShoppingCartController fillCart(int restaurantIndex, String... names) {
        selectRestaurant(restaurantIndex);
        downloadMenus();
        AppShoppingCartController cart = AppShoppingCartController.getInstance();
        // Emptied after the menus load, so items from an earlier test do not count.
        cart.emptyCart();
        for (String name : names) {
            cart.addToCart(new CNShoppingCartItem(item(name)));
        }
        return cart;
    }

    /** The selected restaurant's menu item of that name. */
    protected static CNMenuItem item(String name) {
        for (CNMenu menu : AppDataController.getInstance().getMenus()) {
            for (CNMenuItem item : menu.getItems()) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        // An unknown name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    /** A pizza with a hand-tossed crust and pepperoni, as the item details screen makes it. */
    protected static CNShoppingCartItem pizza() {
        CNMenuItem item = item("Build Your Own Pizza");
        CNShoppingCartItem pizza = new CNShoppingCartItem(item);
        pizza.addOption(item.getOptionMap().get("801").getValues()[1], item.getOptionMap().get("801"));
        pizza.addOption(item.getOptionMap().get("802").getValues()[0], item.getOptionMap().get("802"));
        return pizza;
    }

    /** Saves a delivery address for the logged-in user and chooses it, as the hub does. */
    protected static void deliverTo(String street, String zip) {
        CNUserAddress address = new CNUserAddress();
        address.setAddressLine1(street);
        address.setCity("Chicago");
        address.setState("IL");
        address.setZip(zip);
        // Saved on the server before it goes on the user and is selected.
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

    /**
     * Starts the screen as the app would (created, started, resumed, shown and given the focus) and runs its
     * first messages.
     */
    protected static <T extends Activity> T startScreen(Class<T> screen) {
        return startScreen(screen, null);
    }

    protected static <T extends Activity> T startScreen(Class<T> screen, Intent intent) {
        // setup() creates, starts, resumes and makes the screen visible. Focus is given only after
        // the first messages have run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        // Recorded so that resume, recreate and controller can reach it.
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the menu screen and opens its cart. */
    protected static MenuActivity openCart() {
        MenuActivity menu = startScreen(MenuActivity.class);
        menu.findViewById(R.id.base_right_button).performClick();
        return menu;
    }

    /**
     * Runs the UI thread's messages while the clock goes on by a tenth of a second.
     */
    protected static void idle() {
        // Six frames of 17 ms move the shadow clock by 102 ms, and each frame runs the messages
        // that are due.
        for (int i = 0; i < 6; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the screen for 0.6 seconds: its animations end. */
    protected static void settle() {
        // Six calls to idle make 36 frames, about 0.6 s of shadow clock.
        for (int i = 0; i < 6; i++) {
            idle();
        }
    }

    /**
     * Runs the screen until it starts another one (the network answers on a background thread), checks that
     * it is the expected screen, and starts it.
     */
    protected static <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
        long deadline = deadline();
        Intent intent;
        // getNextStartedActivity consumes the intent, so each started screen is seen only once.
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            step(deadline);
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return startScreen(screen, intent);
    }

    /**
     * Brings the screen back to the front, as when the screen started over it finishes.
     */
    protected static void resume(Activity screen) {
        // Pause and then resume, as when the screen on top goes away.
        screens.get(screen).pause().resume();
        idle();
    }

    /** Hands the result of the finished screen next back to the screen that started it, which comes back to the front. */
    protected static void back(Activity screen, Activity next) {
        assertTrue(next.isFinishing());
        // The finished screen's own intent tells which startActivityForResult call this result
        // answers.
        shadowOf(screen).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        resume(screen);
    }

    /** A tap of the finger at (x, y) in the view; its animations end. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point: a tap, not a long press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Types the text into the field key by key, as the keyboard does (a field that takes no typing stays as it is).
     */
    protected static void type(TextView field, String text) {
        field.requestFocus();
        // The virtual keyboard map turns the text into key down and key up events.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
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
            // A space goes only between two non-empty texts, so "Total", "" and "$5" join as
            // "Total $5".
            texts.append(texts.length() > 0 && text.length() > 0 ? " " : "").append(text);
        }
        return texts.toString();
    }

    /** The text of a view that the app spaces out letter by letter (TrackUtil.packString). */
    protected static String unpacked(Activity screen, int id) {
        CharSequence packed = ((TextView) screen.findViewById(id)).getText();
        StringBuilder text = new StringBuilder();
        // Keeps every other character: a packed "P I Z" reads "PIZ".
        for (int i = 0; i < packed.length(); i += 2) {
            text.append(packed.charAt(i));
        }
        return text.toString();
    }

    /**
     * Whether the field shows an error (its text turns to the error colour in 300 ms, from the next frame).
     */
    protected static boolean showsError(TextView field) {
        // Settles first, because the colour change needs the next frame plus 300 ms, which fits
        // inside settle's 0.6 s.
        settle();
        return field.getCurrentTextColor() == field.getResources().getColor(R.color.app_error_color);
    }

    /**
     * Runs the screen until the modal of that title (its tag) shows (the network answers on a background thread).
     */
    protected static Dialog shownModal(FragmentActivity screen, int title) {
        return shownModal(screen, screen.getString(title));
    }

    protected static Dialog shownModal(FragmentActivity screen, String tag) {
        long deadline = deadline();
        DialogFragment modal;
        // The fragment is looked up by tag, then its dialog must exist and be showing, because
        // show() only schedules the fragment.
        while ((modal = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)) == null
                || modal.getDialog() == null || !modal.getDialog().isShowing()) {
            step(deadline);
        }
        return modal.getDialog();
    }

    /** The texts of the content of the modal of that tag, once it shows. */
    protected static String modalText(FragmentActivity screen, String tag) {
        return texts(shownModal(screen, tag).findViewById(R.id.modal_content));
    }

    /** The last modal shown that still shows (not a loading wheel), or null. */
    protected static Dialog modal() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first. Modals have a title view; loading wheels do not.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.modal_title_text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the screen until the modal that shows reads "title: message" (or fails with the last one seen). */
    protected static void assertModal(String expected) {
        long deadline = deadline();
        String seen = null;
        // Never fails inside the loop; the assert afterwards reports the last text seen.
        while (!expected.equals(seen) && System.currentTimeMillis() < deadline) {
            idle();
            pause();
            Dialog modal = modal();
            seen = modal == null ? null : ((DashedTitle) modal.findViewById(R.id.modal_title_text)).getText() + ": "
                    + texts(modal.findViewById(R.id.modal_content));
        }
        assertEquals(expected, seen);
    }

    /** Types the texts into the fields of the modal that shows, in their order, in place of their text (after a look). */
    protected static void type(String... texts) {
        // Settles so the modal has laid out its fields. Fields are found in view order.
        settle();
        List<EditText> fields = new ArrayList<EditText>();
        fields(modal().findViewById(R.id.modal_content), fields);
        for (int i = 0; i < texts.length; i++) {
            // Cleared first, so the typed keys replace the old text instead of adding to it.
            fields.get(i).setText("");
            type(fields.get(i), texts[i]);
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

    /**
     * Taps the modal's button at the index (of two, 0 is no and 1 is yes) and runs what follows.
     */
    protected static void tapModalButton(Dialog modal, int index) {
        ((ViewGroup) modal.findViewById(R.id.modal_buttons)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Taps the modal's confirm button (the last of its buttons, or its only one), which takes taps only while its
     * form is valid.
     */
    protected static void confirm(Dialog modal) {
        ViewGroup buttons = (ViewGroup) modal.findViewById(R.id.modal_buttons);
        // The confirm button is always the last child.
        View button = buttons.getChildAt(buttons.getChildCount() - 1);
        // performClick runs the listener even on a button that takes no taps, so this is checked
        // first.
        assertTrue("the confirm button is off", button.isClickable());
        button.performClick();
        idle();
    }

    /**
     * Runs the screen while the dialog of that tag shows (a LoadingDialog waits for the network).
     */
    protected static void whileShown(FragmentActivity screen, String tag) {
        long deadline = deadline();
        // Steps at least once, so work that was just started gets a turn even if the tag is
        // already gone.
        do {
            step(deadline);
        } while (screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /**
     * Runs the screen until the server has answered its update of an address, phone or card (the loading
     * dialog of TransportOnTaskCompleted is gone).
     */
    protected static void answered(FragmentActivity screen) {
        // The tag of the loading dialog that an update shows.
        whileShown(screen, "UPDATING CN USER DATA");
        idle();
    }

    /** Runs the screen until the open cart has its validated totals, and gives their texts. */
    protected static String totals(Activity screen) {
        long deadline = deadline();
        // Waits until the totals view exists, the cart needs no validation, and the validating
        // indicator is gone.
        do {
            step(deadline);
        } while (screen.findViewById(R.id.mc_total_rows) == null || AppShoppingCartController.getInstance().needsValidation()
                || screen.findViewById(R.id.cart_validating).getVisibility() != View.GONE);
        return texts(screen.findViewById(R.id.mc_total_rows));
    }

    /** Logs pat@example.com in with the password through the login screen's email form. */
    protected static void logIn(LoginActivity login, String password) {
        login.findViewById(R.id.login_garrero_wrapper).performClick(); // shows the email and password fields
        settle();
        ((TextView) login.findViewById(R.id.email)).setText("pat@example.com");
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // The second tap submits the form.
        login.findViewById(R.id.login_garrero_wrapper).performClick();
        whileShown(login, "LOGIN_ATTEMPT");
    }

    /** The sidebar's entry of that name, or null. */
    protected static View sidebarEntry(Activity screen, int name) {
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.sb_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(R.id.sidebar_item_text);
            // Matched by the visible text of the entry.
            if (text != null && text.getText().toString().equals(screen.getString(name))) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /** Recreates the screen as a rotation does (its modals come back without what their screen gave them). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T screen) {
        Bundle state = new Bundle();
        // Removed from screens, because this instance is destroyed; only the state bundle carries
        // over.
        screens.remove(screen).pause().stop().saveInstanceState(state).destroy();
        // The lifecycle a rotation runs, restoring the new instance from the saved state.
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
        idle();
        controller.windowFocusChanged(true);
        idle();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The controller of a screen that startScreen started, which takes it through its lifecycle. */
    protected static ActivityController<?> controller(Activity screen) {
        // Null for a screen that was not started through startScreen or recreate.
        return screens.get(screen);
    }
}
