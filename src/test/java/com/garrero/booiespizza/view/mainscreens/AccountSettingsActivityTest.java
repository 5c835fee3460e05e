package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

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
        tapModalButton(shownModal(settings, R.string.as_logout_title), 0); // cancel
        assertTrue(AppCredentialsController.getInstance().isLoggedIn());
        settings.findViewById(R.id.as_logout_icon).performClick();
        tapModalButton(shownModal(settings, R.string.as_logout_title), 1); // yes
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        assertEquals(View.GONE, settings.findViewById(R.id.ac_options).getVisibility());
    }

    @Test
    public void entriesFollowTheConfigAndTheUsersEntriesAskForTheLoginFirst() {
        GarreRoApplication.getConfig().setProperty(ConfigKeys.ORDER_HIST, "false");
        GarreRoApplication.getConfig().setProperty(ConfigKeys.ABOUT_REST, "false");
        signUp("pat@example.com");
        AppCredentialsController.getInstance().logout();
        selectRestaurant(0);
        AccountSettingsActivity settings = startScreen(AccountSettingsActivity.class);
        assertNull(item(settings, R.string.as_order_history));
        assertNull(item(settings, R.string.as_about));
        assertEquals(View.GONE, settings.findViewById(R.id.ac_options).getVisibility());

        item(settings, R.string.as_promotions).performClick();
        LoginActivity login = nextScreen(settings, LoginActivity.class);
        logIn(login, "secret1");
        resume(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ac_options).getVisibility());
        assertEquals(PromotionsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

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
