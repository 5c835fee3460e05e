package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.view.customdraw.SwitchView;

import org.junit.Test;

public class AccountSettingsActivityTest extends ApiTestCase {

    @Test
    public void showsTheUserAndLogsOutAfterYes() {
        signUp("pat@example.com");
        selectRestaurant(0);
        AccountSettingsActivity settings = startScreen(AccountSettingsActivity.class);
        assertEquals("Pat Booie", ((TextView) settings.findViewById(R.id.as_login_name)).getText().toString());
        assertEquals(settings.getString(R.string.as_garrero), ((TextView) settings.findViewById(R.id.as_login_type)).getText().toString());
        assertNotNull(item(settings, R.string.as_order_history));
        assertNotNull(item(settings, R.string.as_about));

        settings.findViewById(R.id.as_logout_icon).performClick();
        // Button 0 cancels and leaves the user logged in.
        tapModalButton(shownModal(settings, R.string.as_logout_title), 0); // cancel
        assertTrue(AppCredentialsController.getInstance().isLoggedIn());
        settings.findViewById(R.id.as_logout_icon).performClick();
        tapModalButton(shownModal(settings, R.string.as_logout_title), 1); // yes
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        // The account options hide once logged out.
        assertEquals(View.GONE, settings.findViewById(R.id.ac_options).getVisibility());
    }

    @Test
    public void entriesFollowTheConfigAndTheUsersEntriesAskForTheLoginFirst() {
        // The flags are set before the screen starts, since the entries are built from the config.
        GarreRoApplication.getConfig().setProperty(ConfigKeys.ORDER_HIST, "false");
        GarreRoApplication.getConfig().setProperty(ConfigKeys.ABOUT_REST, "false");
        signUp("pat@example.com");
        // The account now exists but nobody is logged in, so the later login has an account to
        // use.
        AppCredentialsController.getInstance().logout();
        selectRestaurant(0);
        AccountSettingsActivity settings = startScreen(AccountSettingsActivity.class);
        assertNull(item(settings, R.string.as_order_history));
        assertNull(item(settings, R.string.as_about));
        assertEquals(View.GONE, settings.findViewById(R.id.ac_options).getVisibility());

        // A logged-out tap on a user entry opens the login screen first.
        item(settings, R.string.as_promotions).performClick();
        LoginActivity login = nextScreen(settings, LoginActivity.class);
        logIn(login, "secret1");
        resume(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ac_options).getVisibility());
        // After login and resume, the tapped entry's screen starts.
        assertEquals(PromotionsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDragThatScrollsTheListLeavesTheNotificationsSwitch() {
        signUp("pat@example.com");
        selectRestaurant(0);
        AccountSettingsActivity settings = startScreen(AccountSettingsActivity.class);
        boolean notifications = AppCredentialsController.getInstance().getUser().getNotificationsOn();
        View list = settings.findViewById(R.id.ac_items_wrapper);
        SwitchView toggle = (SwitchView) settings.findViewById(R.id.as_switch);
        int[] at = new int[2], listAt = new int[2];
        toggle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Events go to the list, so the switch's centre is taken relative to the list, not the
        // window.
        float x = at[0] - listAt[0] + toggle.getWidth() / 2f, y = at[1] - listAt[1] + toggle.getHeight() / 2f;

        // the finger comes down on the switch and moves up: the list takes the gesture and scrolls
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 40 px, 20 ms apart: 200 px upward, far past touch slop, so the list
            // takes the gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
        settle();
        assertTrue(list.getScrollY() > 0);
        // The drag started on the switch, yet the setting is unchanged.
        assertEquals(notifications, AppCredentialsController.getInstance().getUser().getNotificationsOn());
        assertEquals(!notifications, toggle.isSelected());
    }

    /**
     * Finds an entry by its shown text; returns null when the entry is not listed, which the
     * config test relies on.
     */
    private static View item(AccountSettingsActivity settings, int text) {
        ViewGroup items = (ViewGroup) settings.findViewById(R.id.ac_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = (TextView) items.getChildAt(i).findViewById(R.id.as_item_text);
            if (name != null && name.getText().toString().equals(settings.getString(text))) {
                return items.getChildAt(i);
            }
        }
        return null;
    }
}
