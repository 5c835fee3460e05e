package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;

import org.junit.Test;

public class SplashScreenActivityTest extends ApiTestCase {

    @Test
    public void opensTheHubAtTheNearestRestaurant() {
        placeDevice(41.8850, -87.6540);
        SplashScreenActivity splash = startScreen(SplashScreenActivity.class);
        MobileHubActivity hub = nextScreen(splash, MobileHubActivity.class);
        assertEquals("Booie's Pizza West Loop", ((TextView) hub.findViewById(R.id.mh_location_name)).getText().toString());
        assertEquals("1000 W Randolph St, Chicago IL",
                ((TextView) hub.findViewById(R.id.mh_location_address)).getText().toString());
    }
}
