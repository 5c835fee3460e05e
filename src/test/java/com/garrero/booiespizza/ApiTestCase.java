package com.garrero.booiespizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.modal.BaseModal;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the tests that run the app's controllers against the Garrero API stand-in. Before each
 * test it starts the stand-in at the app's configured api_base_url and resets it, and restarts the
 * app's controllers; AsyncTasks (the user's saves to disk) run at once. The screen helpers start
 * screens and run them with the clock going on (the loading wheels turn for ever).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {

    @Before
    public void startApi() {
        GarreroApiServer.start(GarreRoApplication.getConfigString(ConfigKeys.API_BASE_URL, null));
        GarreroApiServer.reset();
        restartControllers();
        // frames come when the clock goes on (idle()), not by themselves: the loading wheels turn for ever
        ShadowChoreographer.setPaused(true);
        // a new start of the app has no animations of the last test's screens (nineoldandroids keeps them)
        ValueAnimator.clearAllAnimations();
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
                Field instance = controller.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records what a task reports; await() waits for it.
     */
    public static class Result implements OnTaskCompleted, SimpleCallback {
        public boolean success;
        public FailureReason failure;
        public boolean complete;

        @Override
        public void onSuccess() {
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
            complete = true;
        }
    }

    /**
     * Runs the UI thread's messages until the task completes (the network answers on a background thread),
     * with the clock going on: a screen that is up holds the messages back until its next frame.
     */
    protected static Result await(Result result) {
        long timeout = System.currentTimeMillis() + 30000;
        while (!result.complete) {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    protected static Result succeeds(Result result) {
        await(result);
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
        await(result);
    }

    /**
     * Signs up and so logs in a user with the password "secret1", as the sign-up screen does.
     */
    protected static void signUp(String email) {
        AppCredentialsController creds = AppCredentialsController.getInstance();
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
     * Starts the screen as the app would (created, started, resumed, shown and given the focus) and runs its
     * first messages.
     */
    protected static <T extends Activity> T startScreen(Class<T> screen) {
        return startScreen(screen, null);
    }

    protected static <T extends Activity> T startScreen(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /**
     * Runs the UI thread's messages while the clock goes on by a tenth of a second.
     */
    protected static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the screen until it starts another one (the network answers on a background thread), checks that
     * it is the expected screen, and starts it.
     */
    protected static <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
        long timeout = System.currentTimeMillis() + 30000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return startScreen(screen, intent);
    }

    /**
     * Runs the screen until the modal of that title (its tag) shows (the network answers on a background thread).
     */
    protected static BaseModal shownModal(FragmentActivity screen, int title) {
        long timeout = System.currentTimeMillis() + 30000;
        BaseModal modal;
        while ((modal = (BaseModal) screen.getSupportFragmentManager().findFragmentByTag(screen.getString(title))) == null
                || !modal.getDialog().isShowing()) {
            assertTrue("no modal " + screen.getString(title), System.currentTimeMillis() < timeout);
            idle();
        }
        return modal;
    }

    /**
     * Taps the modal's button at the index (of two, 0 is no and 1 is yes) and runs what follows.
     */
    protected static void tapModalButton(BaseModal modal, int index) {
        ((ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Types the text into the field key by key, as the keyboard does (a field that takes no typing stays as it is).
     */
    protected static void type(TextView field, String text) {
        field.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    /**
     * Taps the modal's confirm button (the last of its buttons), which takes taps only while its form is valid.
     */
    protected static void confirm(BaseModal modal) {
        ViewGroup buttons = (ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons);
        View button = buttons.getChildAt(buttons.getChildCount() - 1);
        assertTrue("the confirm button is off", button.isClickable());
        button.performClick();
        idle();
    }

    /**
     * Runs the screen until the server has answered its update of an address, phone or card (the loading
     * dialog of TransportOnTaskCompleted is gone).
     */
    protected static void answered(FragmentActivity screen) {
        long timeout = System.currentTimeMillis() + 30000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            idle();
        } while (screen.getSupportFragmentManager().findFragmentByTag("UPDATING CN USER DATA") != null);
        idle();
    }

    /**
     * Whether the field shows an error (its text turns to the error colour in 300 ms, from the next frame).
     */
    protected static boolean showsError(TextView field) {
        idle();
        idle();
        idle();
        idle();
        return field.getCurrentTextColor() == field.getResources().getColor(R.color.app_error_color);
    }

    /**
     * Runs the screen while the dialog of that tag shows (a LoadingDialog waits for the network).
     */
    protected static void whileShown(FragmentActivity screen, String tag) {
        long timeout = System.currentTimeMillis() + 30000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            idle();
        } while (screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /**
     * Brings the screen back to the front, as when the screen started over it finishes.
     */
    protected static void resume(Activity screen) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        idle();
    }
}
