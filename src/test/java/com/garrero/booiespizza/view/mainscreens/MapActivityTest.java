package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNUserAddress;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

public class MapActivityTest extends ApiTestCase {

    @Test
    public void restaurantsArePagedWithDetailsHoursAndPinAndTheSelectedOneGoesToTheHub() {
        placeDevice(41.8843, -87.6527);
        selectRestaurant(0);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        MapActivity map = openMap(hub);

        ViewPager pager = (ViewPager) map.findViewById(R.id.pager);
        // Three restaurants, one page each, in the same order as the pages of the hub test.
        assertEquals(3, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Booie's Pizza Wicker Park", text(page, R.id.md_location));
        assertEquals("1520 N Milwaukee Ave", text(page, R.id.md_address));
        assertEquals("(312) 555-0101", text(page, R.id.md_phone));
        // Distance from the device placed above to the Wicker Park restaurant.
        assertEquals("2.1 miles away", text(page, R.id.md_distance));
        assertEquals("MONDAY 11:00 AM - 11:00 PM", firstHours(map));
        // This tap switches the hours list to delivery hours, so the first row changes from 11:00
        // AM - 11:00 PM to 11:30 AM - 10:30 PM.
        map.findViewById(R.id.map_delviery_hours_wrapper).performClick();
        idle();
        assertEquals("MONDAY 11:30 AM - 10:30 PM", firstHours(map));
        assertEquals(new LatLng(41.909, -87.6776), googleMap(map).getMarkers().get(0).getPosition());

        pager.setCurrentItem(1, true);
        settle(map);
        // The page indicator keeps its position in the private field activeDot, which is read by
        // reflection.
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(map.findViewById(R.id.map_page_indicator), "activeDot"));
        assertEquals("TUESDAY 4:00 PM - 9:30 PM", firstHours(map));
        assertEquals(new LatLng(41.9297, -87.7079), googleMap(map).getMarkers().get(0).getPosition());
        // The camera is checked with a 0.01 degree tolerance, as it may not sit exactly on the
        // pin.
        assertEquals(41.9297, googleMap(map).getCameraPosition().target.latitude, 0.01);

        // Use-location takes the restaurant on the current page, page 1, back to the hub.
        map.findViewById(R.id.map_use_location_wrapper).performClick();
        back(hub, map);
        assertEquals("Booie's Pizza Logan Square", text(hub.getWindow().getDecorView(), R.id.mh_location_name));
    }

    @Test
    public void deliveryOnlyRestaurantsShowTheirZoneInsteadOfAPin() {
        // With pickup closed, each restaurant shows its delivery zone instead of a pin.
        GarreroApiServer.setPickupClosed(true);
        selectRestaurant(0);
        MapActivity map = openMap(startScreen(MobileHubActivity.class));
        GoogleMap googleMap = googleMap(map);
        assertEquals(0, googleMap.getMarkers().size());
        assertEquals(new LatLng(41.909, -87.6776), googleMap.getCircles().get(0).getCenter());
        // The zone radius is given in miles and drawn in metres: 2.5 × 1609.344 = 4023.36 m.
        assertEquals(2.5 * 1609.344, googleMap.getCircles().get(0).getRadius(), 0.01);

        ((ViewPager) map.findViewById(R.id.pager)).setCurrentItem(1, true);
        settle(map);
        // The circle of page 0 is removed when the page changes, and page 1's zone is a polygon.
        assertEquals(0, googleMap.getCircles().size());
        assertEquals(5, googleMap.getPolygons().get(0).getPoints().size());
        assertEquals(new LatLng(41.948, -87.73), googleMap.getPolygons().get(0).getPoints().get(0));
    }

    @Test
    public void gpsShowsTheNearestRestaurantAndTheDeviceOrSaysItIsOff() {
        selectRestaurant(0);
        MapActivity map = openMap(startScreen(MobileHubActivity.class));
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // With location off, the GPS tap shows the GPS modal instead of moving the map, and button
        // 0 closes it.
        shadowOf(locations).setLocationEnabled(false);
        map.findViewById(R.id.map_gps_wrapper).performClick();
        tapModalButton(shownModal(map, R.string.ma_gps_title), 0);

        shadowOf(locations).setLocationEnabled(true);
        // The device is placed a few metres from the Logan Square pin, so the nearest restaurant
        // is page 1.
        placeDevice(41.9301, -87.7085);
        map.findViewById(R.id.map_gps_wrapper).performClick();
        settle(map);
        assertEquals(1, ((ViewPager) map.findViewById(R.id.pager)).getCurrentItem());
        // Pickup is the order type here, so these are Logan Square's pickup hours, unlike the
        // delivery hours in the first test.
        assertEquals("TUESDAY 11:00 AM - 10:00 PM", firstHours(map));
        assertEquals(new LatLng(41.9297, -87.7079), googleMap(map).getMarkers().get(0).getPosition());
        // Marker 0 is the restaurant and marker 1 is the device.
        assertEquals(new LatLng(41.9301, -87.7085), googleMap(map).getMarkers().get(1).getPosition());
    }

    @Test
    @Config(shadows = LoganSquareGeocoder.class)
    public void theChosenAddressShowsItsNearestRestaurantAndItsHours() {
        selectRestaurant(0);
        CNUserAddress address = new CNUserAddress();
        address.setAddressLine1("2600 N Milwaukee Ave");
        // The geocoder shadow places this street in Logan Square, so the map must open on page 1.
        AppCredentialsController.getInstance().getUser().setSelectedAddress(address);
        AppShoppingCartController.getInstance().setOrderType(CNOrderType.DELIVERY);
        MapActivity map = startScreen(MapActivity.class);
        settle(map);
        assertEquals(1, ((ViewPager) map.findViewById(R.id.pager)).getCurrentItem());
        // With DELIVERY as the order type, the map opens on delivery hours without the hours tap.
        assertEquals("TUESDAY 4:00 PM - 9:30 PM", firstHours(map));
    }

    /** The device's geocoder, which places every address in Logan Square. */
    @Implements(Geocoder.class)
    public static class LoganSquareGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(41.9301);
            address.setLongitude(-87.7085);
            return Collections.singletonList(address);
        }
    }

    private static MapActivity openMap(MobileHubActivity hub) {
        hub.findViewById(R.id.mh_location_selector).performClick();
        return nextScreen(hub, MapActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String firstHours(MapActivity map) {
        View row = ((ListView) map.findViewById(R.id.map_hours)).getChildAt(0);
        return text(row, R.id.map_dayname) + " " + text(row, R.id.map_hours);
    }

    private static GoogleMap googleMap(MapActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Draws the screen while the clock goes on, so that a page scrolling into place settles. */
    private static void settle(Activity screen) {
        // The bitmap is only a target to draw into, at an arbitrary phone-sized 480 × 800.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing runs the pager's scroll computation, and idle() alone does not, so each of the
        // five rounds does both.
        for (int i = 0; i < 5; i++) {
            idle();
            screen.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }
}
