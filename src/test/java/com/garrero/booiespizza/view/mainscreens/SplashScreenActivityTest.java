package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashScreenActivityTest extends ApiTestCase {

    @Test
    public void opensTheHubAtTheNearestRestaurant() {
        // The hub must open at the restaurant nearest these coordinates.
        placeDevice(41.8850, -87.6540);
        SplashScreenActivity splash = startScreen(SplashScreenActivity.class);
        MobileHubActivity hub = nextScreen(splash, MobileHubActivity.class);
        assertEquals("Booie's Pizza West Loop", ((TextView) hub.findViewById(R.id.mh_location_name)).getText().toString());
        assertEquals("1000 W Randolph St, Chicago IL",
                ((TextView) hub.findViewById(R.id.mh_location_address)).getText().toString());
    }

    @Test
    public void theNetworkFailureModalClosesForGood() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash screen shows the network modal.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = startScreen(SplashScreenActivity.class);
        // Focus is lost while the modal shows and regained after it closes; regaining it must not
        // show the modal again.
        controller(splash).windowFocusChanged(false); // behind the modal
        tapModalButton(shownModal(splash, R.string.modal_network), 0);
        controller(splash).windowFocusChanged(true);
        idle();
        assertNull(modal());
    }
}
