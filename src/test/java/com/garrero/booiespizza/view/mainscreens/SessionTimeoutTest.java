package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

import org.junit.Test;

public class SessionTimeoutTest extends ApiTestCase {

    @Test
    public void aUserCallWithAnExpiredSessionShowsTheTimeoutAndResetsTheUser() {
        signUp("pat@example.com");
        selectRestaurant(0);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        hub.findViewById(R.id.mh_location_selector).performClick();
        MapActivity map = nextScreen(hub, MapActivity.class);
        GarreroApiServer.reset(); // the server has forgotten the session

        map.findViewById(R.id.map_address_title_closed).performClick();
        // Lets the add-address form open.
        idle();
        Dialog form = shownModal(map, "ADD ADDRESS");
        ((TextView) form.findViewById(R.id.ma_address)).setText("1600 N Milwaukee Ave");
        ((TextView) form.findViewById(R.id.ma_city)).setText("Chicago");
        ((TextView) form.findViewById(R.id.ma_state)).setText("IL");
        ((TextView) form.findViewById(R.id.ma_zip)).setText("60647");
        // Button 1 submits the address; this user call reaches the server with the forgotten
        // session.
        tapModalButton(form, 1);

        // OK on the timeout modal must log the user out and close the map screen.
        tapModalButton(shownModal(map, R.string.modal_session_time_out), 0);
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        assertTrue(map.isFinishing());
    }
}
