package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartErrorsTest extends ApiTestCase {

    @Test
    public void withoutNetworkTheNetworkFailureModalShowsAndClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to go back online for the second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = startScreen(SplashScreenActivity.class);
        tapModalButton(shownModal(splash, R.string.modal_network), 0);
        // OK on the network modal closes the app.
        assertTrue(splash.isFinishing());

        // on line, but the server cannot be reached
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A stopped server gives the same network modal as no network.
        GarreroApiServer.stop();
        splash = startScreen(SplashScreenActivity.class);
        shownModal(splash, R.string.modal_network);
    }

    @Test
    public void aServerWithoutRestaurantsShowsTheNoRestaurantsMessage() {
        // The server lists no restaurants.
        GarreroApiServer.setRestaurantsHidden(true);
        SplashScreenActivity splash = startScreen(SplashScreenActivity.class);
        shownModal(splash, R.string.modal_no_restaurants_title);
    }
}
