/*
 * Shows the restaurants on a Google map under a swipeable pager of restaurant details, with a
 * pull-up drawer listing delivery or pick-up hours, a saved-address picker and a GPS toggle.
 * onCreate wires the pager, hours list, map fragment and swipe callbacks; onLayoutReady sizes
 * every view from screen ratios and derives the drawer and map heights; onMapReady stores the map
 * and places the camera. restaurantCurrentIndex is the shared state behind the markers, the hours
 * list and the camera, while gpsLocation and addressLocation add extra pins and hoursDrawerState
 * gates swipes and location updates. onSelectLocation returns the pager index under REST_INDEX and
 * finishes.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNRestaurantHours;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.DistanceMeasurer;
import com.garrero.booiespizza.util.DrawerState;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.util.animation.HeightAnimation;
import com.garrero.booiespizza.view.adapters.AddressListAdapter;
import com.garrero.booiespizza.view.adapters.MapDetailsPager;
import com.garrero.booiespizza.view.adapters.MapHoursAdapter;
import com.garrero.booiespizza.view.component.MapDetailsTouchInterceptor;
import com.garrero.booiespizza.view.customdraw.MapPin;
import com.garrero.booiespizza.view.customdraw.PageIndicator;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.modal.AddressModal;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class MapActivity extends BaseActivity implements OnMapReadyCallback
{
    public static final float TITLE_TEXT_RATIO = 0.032846715F;

    /**
     * Height of one row in the address picker list; showAddressList adds one per address plus one
     * for the add-address row when there are three or fewer addresses.
     */
    public static final float ADDRESS_ITEM_HEIGHT = 0.11861314F;
    public static final float ADDRESS_LINE2 = 0.03F;
    public static final float ADDRESS_LINE1 = 0.032F;
    /**
     * Used both as the picker's side and top margin and, through calcWidthPixels, as part of the
     * camera padding in animateCameraIncludeLatLng.
     */
    public static final float ADDRESS_SELECTOR = 0.0625F;

    /**
     * Fractions handed to LayoutModule; the margin ratio is counted twice in the height sums
     * because the page indicator gets that margin above and below.
     */
    private static final float PAGER_HEIGHT_RATIO = 0.1551095f;
    private static final float PAGER_MARGIN_HEIGHT_RATIO = 0.01559854f;

    /**
     * Height of the always-visible details area; both drawer heights and both map heights are
     * built from it.
     */
    private static final float DETAILS_TOP_HEIGHT_RATIO = 0.20529197f;
    public static final float HOURS_TEXT_RATIO = 0.02189781f;
    public static final float DETAIL_TEXT_RATIO = 0.025072994f;
    private static final float HOUR_BUTTON_HEIGHT_RATIO = 0.0625f;
    public static final float HOURS_BUTTON_TEXT_RATIO = 0.027372263f;

    /**
     * Height of the hours list; this value plus HOUR_BUTTON_HEIGHT_RATIO is the distance the
     * drawer travels between open and closed.
     */
    private static final float HOURS_HEIGHT_RATIO = 0.40052816f;

    private static final float BOTTOM_BUTTON_HEIGHT_RATIO = 0.09683099f;
    private static final float BOTTOM_BUTTON_TEXT_RATIO = 0.03649635f;

    private static final float ADDRESS_PICKER_ICON = 0.05f;
    private static final float ADDRESS_PICKER_INNER = 0.046875f;
    private static final float ADDRESS_PICKER_TITLE = 0.04f;
    private static final float ADDRESS_PICKER_HEIGHT = 0.105f;
    /**
     * Cap on the open picker height, applied once there are more than three addresses so the list
     * scrolls instead of growing.
     */
    private static final float ADDRESS_PICKER_HEIGHT_MAX = 0.6021898f;

    /**
     * The GPS button is square: width and height are both derived from this width ratio.
     */
    private static final float GPS_WIDTH = 0.15f;
    private static final float GPS_SIZE = 0.055f;
    /**
     * Untoggled background alpha; Math.round(0.46 * 255) gives 117, while the toggled background
     * uses full 255.
     */
    private static final float GPS_BG_ALPHA = 0.46f;

    /**
     * Milliseconds for the pressed overlay on the GPS button to fade back out.
     */
    protected static final long GPS_FADE_TOGGLE = 400L;

    /**
     * Drawer animation lengths in milliseconds; opening decelerates, closing accelerates.
     */
    private static final long OPEN_DURATION = 500L;
    private static final long CLOSE_DURATION = 400L;

    /**
     * Intent extra key under which onSelectLocation returns the chosen pager index.
     */
    public static final String REST_INDEX = "REST_INDEX";

    /**
     * Default zoom for a restaurant, and also the upper bound for the zoom computed for
     * delivery-only areas.
     */
    private static final int MAP_ZOOM_LEVEL = 15;

    /**
     * Selects which hours array of the current restaurant setHoursAdapter shows.
     */
    private enum HoursType { Delivery, PickUp }

    /**
     * Index into appData's restaurants that drives markers, hours and camera; changed by a settled
     * pager swipe, a GPS fix or a geocoded address.
     */
    int restaurantCurrentIndex;

    ViewPager mViewPager;
    PageIndicator mPageIndicator;

    /**
     * Bottom panel that reports vertical swipes; it is moved with translationY rather than resized
     * to open and close the drawer.
     */
    private MapDetailsTouchInterceptor bottomContent;
    private RelativeLayout picker;

    /**
     * Picker heights computed in showAddressList and reused in reverse by closeAddressPicker, so
     * the close animation matches the last open.
     */
    private int openHeight;
    private int closedHeight;

    /**
     * Offset that pushes bottomContent down when the drawer is closed; it equals bottomHeightOpen
     * minus bottomHeightClosed.
     */
    private int closedTranslateY;
    private int bottomHeightOpen;
    private int bottomHeightClosed;

    /**
     * Map heights with the drawer closed and open; only mapBigHeight is applied to the view, and
     * their difference feeds the camera shift in smallMapMoveToSelectedRestaurant.
     */
    private int mapBigHeight;
    private int mapSmallHeight;

    /**
     * Guards showAddressList and closeAddressPicker so opening or closing twice does nothing.
     */
    private boolean isShowingAddressList;

    private ListView hours;
    private View divider;
    private TextView pickup, delivery;

    private RelativeLayout gpsWrapper;
    private View gpsToggleView;
    private CNIcon gpsIcon;
    /**
     * True while location updates are registered; onPause and onResumeFragments use it to drop and
     * restore the registration.
     */
    private boolean isGPSToggled;

    /**
     * Device location for the G pin; setAddressViewable also uses it briefly to hold a geocoded
     * address before moving it to addressLocation.
     */
    private LatLng gpsLocation;
    /**
     * Geocoded position of the selected address, drawn as the A pin and used for camera framing
     * when GPS is off.
     */
    LatLng addressLocation;

    private HoursType hoursType = HoursType.Delivery;
    /**
     * CLOSED, OPENING, OPEN or CLOSING; swipes act only in CLOSED or OPEN, so a swipe during an
     * animation is ignored.
     */
    private DrawerState hoursDrawerState = DrawerState.CLOSED;
    /**
     * Null until onMapReady runs; the methods that touch the map check it except
     * zoomToSelectedRestaurant.
     */
    private GoogleMap googleMap;
    /**
     * The map fragment's view, kept so onLayoutReady can set its height.
     */
    private View gmView;




    private MapDetailsPager pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step below needs the layout inflated into baseContent before the findViewById
        // calls can resolve.
        super.onCreate(savedInstanceState);

        // Run before any markers exist and again in onResume; the marker code reads pin bitmaps
        // from the application image cache under keys such as mapPin.R.
        MapPin.fillCache();

        getLayoutInflater().inflate(R.layout.map_activity, baseContent);
        titleBar.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);

        // One pager page per restaurant in appData, so pager positions and restaurant indices line
        // up.
        pagerAdapter = new MapDetailsPager(getSupportFragmentManager(), appData.getRestaurants());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);

        mPageIndicator = (PageIndicator) findViewById(R.id.map_page_indicator);
        mPageIndicator.setTotalNoOfDots(pagerAdapter.getCount());
        mPageIndicator.setActiveDot(AppDataController.getInstance().getCurrentSelectedRestaurantIndex());
        // With a single restaurant there is nothing to page through, so the dots are hidden.
        if (appData.getRestaurantCount() == 1) {
            mPageIndicator.setVisibility(View.GONE);
        }

        // Only the idle scroll state is handled, so hours, camera and dot update once a swipe
        // settles; the index comparison skips the work when the page did not change or was already
        // set by code.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) { }
            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (state == ViewPager.SCROLL_STATE_IDLE && restaurantCurrentIndex != mViewPager.getCurrentItem())
                {
                    restaurantCurrentIndex = mViewPager.getCurrentItem();
                    setHoursAdapter();
                    animateToMarker();
                    mPageIndicator.setActiveDot(mViewPager.getCurrentItem());
                }

            }
        });


        hours = (ListView) findViewById(R.id.map_hours);
        pickup = (TextView) findViewById(R.id.map_pickup_hours);
        delivery = (TextView) findViewById(R.id.map_delviery_hours);

        // Starting index for markers and hours; onResume later moves the pager to the app's
        // selected restaurant index.
        restaurantCurrentIndex = appData.getRestaurantIndex();
        // Delivery is the default tab; onLayoutReady switches to pick-up when the cart's order
        // type is pick-up.
        hoursType = HoursType.Delivery;
        setHoursAdapter();

        SupportMapFragment map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // The map arrives asynchronously in onMapReady, so nothing in onCreate may use googleMap.
        map.getMapAsync(this);
        gmView = map.getView();

        bottomContent = (MapDetailsTouchInterceptor) findViewById(R.id.map_layout_bottom);
        // Swipe up opens only from the fully closed state and swipe down closes only from the
        // fully open state.
        bottomContent.setOnSwipeUp(new SimpleCallback()
        {
            @Override
            public void call()
            {
                if (hoursDrawerState.equals(DrawerState.CLOSED))
                {
                    openHoursDrawer();
                }
            }
        });
        bottomContent.setOnSwipeDown(new SimpleCallback()
        {
            @Override
            public void call()
            {
                if (hoursDrawerState.equals(DrawerState.OPEN))
                {
                    closeHoursDrawer();
                }
            }
        });
        divider = findViewById(R.id.map_divider);
        // Shifts the divider down one pixel.
        ViewHelper.setTranslationY(divider, 1);

        RelativeLayout useLocationButton = (RelativeLayout) findViewById(R.id.map_use_location_wrapper);
        TactileUtil.setupTactileButton(useLocationButton, useLocationButton, TactileColors.HIT_LIGHT, false, false, false, false);
        RelativeLayout deliveryHoursButton = (RelativeLayout) findViewById(R.id.map_delviery_hours_wrapper);
        TactileUtil.setupTactileButton(deliveryHoursButton, deliveryHoursButton, TactileColors.HIT_LIGHT, false, false, false, false);
        RelativeLayout pickupHoursButton = (RelativeLayout) findViewById(R.id.map_pickup_hours_wrapper);
        TactileUtil.setupTactileButton(pickupHoursButton, pickupHoursButton, TactileColors.HIT_LIGHT, false, false, false, false);

        RelativeLayout pickerC = (RelativeLayout) findViewById(R.id.map_address_title_closed);
        TactileUtil.setupTactileButton(pickerC, pickerC, TactileColors.HIT_LIGHT3, true, true, true, true);
        RelativeLayout pickerO = (RelativeLayout) findViewById(R.id.map_address_title_open);
        TactileUtil.setupTactileButton(pickerO, pickerO, TactileColors.HIT_LIGHT, true, true, true, true);

        // Only the closed title opens the list; the open title's click handler is set in
        // showAddressList to close it.
        pickerC.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                showAddressList(v);
            }
        });

        picker = (RelativeLayout) findViewById(R.id.map_address_picker);

        // If a selected address is already stored, this geocodes it and positions the map on the
        // nearest restaurant.
        setAddressViewable();
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Zoom buttons and compass are turned off; the camera is then placed for the current
        // restaurant and adjusted by animateToMarker.
        this.googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);

        zoomToSelectedRestaurant();
        animateToMarker();
    }

    /**
     * Redraws everything from scratch: clears the map, then adds either the restaurant, GPS and
     * address pins, or, for a delivery-only restaurant, just its delivery area.
     */
    final void resetAvailableMarkers()
    {
        if(googleMap != null) {
            googleMap.clear();
            // Delivery-only value 0 means a normal location with a pin; 1 means only a delivery
            // area is drawn, so the GPS and address pins are not shown for it.
            if (appData.getRestaurant(restaurantCurrentIndex).getDeliveryOnly() == 0) {
                googleMap.addMarker(new MarkerOptions().position(appData.getRestaurant(restaurantCurrentIndex).getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get("mapPin.R"))));
                if (gpsLocation != null) {
                    googleMap.addMarker(new MarkerOptions().position(gpsLocation)
                            .icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get("mapPin.G"))));
                }
                if (addressLocation != null) {
                    googleMap.addMarker(new MarkerOptions().position(addressLocation)
                            .icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get("mapPin.A"))));
                }
            } else if (appData.getRestaurant(restaurantCurrentIndex).getDeliveryOnly() == 1) {
                // Array layout: element 0 is the shape type; type 1 holds a radius in miles then
                // the centre latitude and longitude, type 2 holds latitude/longitude pairs from
                // index 1.
                double[] deliveryArray = appData.getRestaurant(restaurantCurrentIndex).getDeliveryOnlyArray();
                if (deliveryArray[0] == 1) {
                    //Radius Area
                    CircleOptions circleOpt = new CircleOptions();
                    //.radius() requires meters.
                    circleOpt.radius(deliveryArray[1] * 1609.344);
                    circleOpt.center(new LatLng(deliveryArray[2], deliveryArray[3]));
                    // Masking with 0x8FFFFFFF keeps the RGB and limits alpha; an opaque colour's
                    // alpha byte FF becomes 8F, about 56 percent opacity.
                    circleOpt.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
                    circleOpt.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);
                    googleMap.addCircle(circleOpt);
                } else if (deliveryArray[0] == 2) {
                    //Bound Area
                    PolygonOptions polyOpt = new PolygonOptions();
                    // Reads pairs at i and i+1, so the array must have an odd length: the type
                    // followed by complete pairs.
                    for (int i = 1; i < deliveryArray.length; i += 2) {
                        polyOpt.add(new LatLng(deliveryArray[i], deliveryArray[i + 1]));
                    }
                    polyOpt.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
                    polyOpt.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);
                    googleMap.addPolygon(polyOpt);
                }
            }
        }
    }

    @Override
    protected void onLayoutReady() {
        // Runs once views have real sizes, so heights derived from getHeight on the indicator,
        // divider and base are meaningful here.
        LayoutModule layout = getLayoutModule();
        layout.layoutHeight(mViewPager, PAGER_HEIGHT_RATIO);

        layout.layoutTextSize(R.id.map_delviery_hours, HOURS_BUTTON_TEXT_RATIO);
        layout.layoutTextSize(R.id.map_pickup_hours, HOURS_BUTTON_TEXT_RATIO);
        layout.layoutHeight(R.id.pager_group, DETAILS_TOP_HEIGHT_RATIO);
        layout.layoutHeight(R.id.map_delviery_hours_wrapper, HOUR_BUTTON_HEIGHT_RATIO);
        layout.layoutHeight(R.id.map_pickup_hours_wrapper, HOUR_BUTTON_HEIGHT_RATIO);
        layout.layoutHeight(hours, HOURS_HEIGHT_RATIO);

        layout.layoutHeight(R.id.map_use_location_wrapper, BOTTOM_BUTTON_HEIGHT_RATIO);

        layout.layoutMarginHeight(mPageIndicator, PAGER_MARGIN_HEIGHT_RATIO);
        layout.layoutTextSize(R.id.map_use_location, BOTTOM_BUTTON_TEXT_RATIO);
        layout.layoutTracking(R.id.map_use_location, 0.0078125f);


        // Open panel = details area + indicator + two indicator margins + divider + hours list +
        // hours tab row; the closed height leaves out the last two.
        bottomHeightOpen = layout.calcHeightPixels(DETAILS_TOP_HEIGHT_RATIO) + mPageIndicator.getHeight() + layout.calcHeightPixels(PAGER_MARGIN_HEIGHT_RATIO)*2
                + divider.getHeight() + layout.calcHeightPixels(HOURS_HEIGHT_RATIO) + layout.calcHeightPixels(HOUR_BUTTON_HEIGHT_RATIO);
        bottomHeightClosed = layout.calcHeightPixels(DETAILS_TOP_HEIGHT_RATIO) + mPageIndicator.getHeight() + layout.calcHeightPixels(PAGER_MARGIN_HEIGHT_RATIO)*2
                + divider.getHeight();
        // The subtraction cancels terms: mapBigHeight is base height minus details area and bottom
        // button, and mapSmallHeight additionally subtracts the hours list and tab row, so their
        // difference equals closedTranslateY.
        mapBigHeight = base.getHeight() - (bottomHeightClosed + layout.calcHeightPixels(BOTTOM_BUTTON_HEIGHT_RATIO)
                - divider.getHeight() - mPageIndicator.getHeight() - layout.calcHeightPixels(PAGER_MARGIN_HEIGHT_RATIO)*2);
        mapSmallHeight = base.getHeight() - (bottomHeightOpen + layout.calcHeightPixels(BOTTOM_BUTTON_HEIGHT_RATIO)
                - divider.getHeight() - mPageIndicator.getHeight() - layout.calcHeightPixels(PAGER_MARGIN_HEIGHT_RATIO)*2);

        // The map keeps the big height permanently; when the drawer opens it covers the lower part
        // and the camera is shifted instead of resizing.
        gmView.getLayoutParams().height = mapBigHeight;

        gmView.requestLayout();


        // Starting with the panel pushed down by the hours section means the drawer begins closed;
        // opening animates translationY back to 0.
        closedTranslateY = bottomHeightOpen - bottomHeightClosed;
        ViewHelper.setTranslationY(bottomContent, closedTranslateY);

        // A swipe must travel a third of the closed panel height before it counts.
        bottomContent.setTouchSlop(bottomHeightClosed * 0.33333333F);


        //Address pickers
        layout.layoutHeight(R.id.map_address_picker, ADDRESS_PICKER_HEIGHT);
        layout.layoutHeight(R.id.map_address_title_open, ADDRESS_PICKER_HEIGHT);

        layout.layoutMarginWidth(R.id.map_address_picker, ADDRESS_SELECTOR);

        // Top margin is taken from the width ratio so it matches the side margin set just above.
        layout.layoutMarginTopFromWidthRatio(R.id.map_address_picker, ADDRESS_SELECTOR);

        layout.layoutMarginLeft(R.id.map_address_selection, ADDRESS_PICKER_INNER);
        layout.layoutMarginLeft(R.id.map_address_no_selection, ADDRESS_PICKER_INNER);
        TextView addyIcon = (TextView)findViewById(R.id.map_address_icon);
        layout.layoutMarginRight(addyIcon, ADDRESS_PICKER_INNER);
        layout.layoutMarginLeft(R.id.map_address_selecting, ADDRESS_PICKER_INNER);
        layout.layoutPaddingWidth(R.id.map_address_selecting_done, ADDRESS_PICKER_INNER);


        layout.layoutTextSize(R.id.map_address_selection_line1, ADDRESS_LINE1);
        layout.layoutTextSize(R.id.map_address_selection_line2, ADDRESS_LINE2);
        layout.layoutTextSize(R.id.map_address_no_selection, ADDRESS_PICKER_TITLE);
        layout.layoutTextSize(R.id.map_address_selecting, ADDRESS_PICKER_TITLE);
        layout.layoutTextSize(R.id.map_address_selecting_done, ADDRESS_PICKER_TITLE);

        layout.layoutTextSize(R.id.map_address_icon, ADDRESS_PICKER_ICON);
        layout.layoutMarginWidth(R.id.map_address_picker_list, ADDRESS_PICKER_INNER);



        //GPS button/toggle
        gpsToggleView = findViewById(R.id.map_gps_click);
        gpsWrapper = (RelativeLayout) findViewById(R.id.map_gps_wrapper);
        gpsIcon = (CNIcon) findViewById(R.id.map_gps);

        layout.layoutMarginRight(gpsWrapper, 0.0625f);
        layout.layoutMarginBottomFromWidthRatio(gpsWrapper, 0.0625f);
        layout.layoutTextSize(gpsIcon, GPS_SIZE);
        layout.layoutWidth(gpsWrapper, GPS_WIDTH);
        layout.layoutHeightFromWidthRatio(gpsWrapper, GPS_WIDTH);
        layout.layoutWidth(gpsToggleView, GPS_WIDTH);
        layout.layoutHeightFromWidthRatio(gpsToggleView, GPS_WIDTH);

        // Moved by the same offset as the closed panel so the button keeps its place relative to
        // it.
        ViewHelper.setTranslationY(gpsWrapper, closedTranslateY);
        // Shifts the icon glyph down by a third of its font descent; the address icon gets the
        // same nudge below.
        ViewHelper.setTranslationY(gpsIcon, gpsIcon.getPaint().descent()/3);

        GradientDrawable gpsBg = (GradientDrawable) gpsWrapper.getBackground();
        // Starts at the untoggled alpha of 117; turnOnGPS and turnOffGPS switch between this and
        // 255.
        gpsBg.setAlpha(Math.round(GPS_BG_ALPHA*255));
        ViewHelper.setAlpha(gpsToggleView, 0F);

        // Down shows the overlay at once, up, cancel or outside fade it over 400 ms, and only up
        // hands the event to TactileUtil.clickIfValid; returning true consumes every event so the
        // wrapper gets no other touch handling.
        gpsWrapper.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ViewHelper.setAlpha(gpsToggleView, 1F);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_UP)
                {
                    AnimUtil.animateAlpha(gpsToggleView, 0F, GPS_FADE_TOGGLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    TactileUtil.clickIfValid(v, event);
                }
                return true;
            }
        });

        ViewHelper.setTranslationY(addyIcon, addyIcon.getPaint().descent() / 3);
        // Passing null is fine because showPickupHours does not read its view argument.
        if (appCart.getOrderType() == CNOrderType.PICK_UP)
        {
            showPickupHours(null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while paused but leaves isGPSToggled true, so onResumeFragments can
        // register again with the stored manager and provider.
        if(isGPSToggled && listener.getLm() != null) {
            listener.getLm().removeUpdates(listener);
        }
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        if (isGPSToggled && listener.getLm() != null)
        {
            // Asks for updates no more often than every 1000 ms and only after at least 1 metre of
            // movement.
            listener.getLm().requestLocationUpdates(listener.getProvider(), 1000, 1, listener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Moves the pager to the app's selected restaurant, then redraws markers and repositions
        // the camera; both map calls return early if the map is not ready yet.
        MapPin.fillCache();
        mViewPager.setCurrentItem(appData.getCurrentSelectedRestaurantIndex());
        resetAvailableMarkers();
        animateToMarker();
    }

    private boolean isHoursOpen(){
        // True in OPENING, OPEN and CLOSING, so location fixes are ignored whenever the drawer is
        // not fully closed.
        return hoursDrawerState != DrawerState.CLOSED;
    }

    protected void closeHoursDrawer()
    {
        // State changes immediately so swipes are blocked until the animation end sets CLOSED.
        hoursDrawerState = DrawerState.CLOSING;
        // Camera shift for the closing case puts the restaurant back at the centre of the full
        // map.
        smallMapMoveToSelectedRestaurant(false);

        ObjectAnimator anim = AnimUtil.translateY(0, closedTranslateY, bottomContent, CLOSE_DURATION);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                hoursDrawerState = DrawerState.CLOSED;
            }
        });

        // GPS icon and picker are made visible before fading in, reversing openHoursDrawer, which
        // hides them with GONE after fading out.
        View gps = findViewById(R.id.map_gps);
        gps.setVisibility(View.VISIBLE);
        picker.setVisibility(View.VISIBLE);
        AnimUtil.animateAlpha(picker, 1F, 200);
        AnimUtil.animateAlpha(gps, 1F, 200);

    }

    protected void openHoursDrawer()
    {
        // Camera shift for the opening case moves the restaurant into the area left above the
        // drawer.
        hoursDrawerState = DrawerState.OPENING;
        smallMapMoveToSelectedRestaurant(true);
        ObjectAnimator anim = AnimUtil.translateY(closedTranslateY, 0, bottomContent, OPEN_DURATION);

        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                hoursDrawerState = DrawerState.OPEN;
            }
        });

        AnimUtil.animateAlpha(findViewById(R.id.map_gps), 0F, 200L);
        // Once faded, both views are set to GONE so they cannot be tapped while the drawer covers
        // the map.
        AnimUtil.animateAlpha(picker, 0F, 200L).addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                picker.setVisibility(View.GONE);
                findViewById(R.id.map_gps).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

    }

    /**
     * Calls googleMap without a null check, so it must run only after onMapReady. Normal
     * restaurants use the default zoom; delivery-only ones get a zoom estimated from the size of
     * their delivery area.
     */
    final void zoomToSelectedRestaurant()
    {
        resetAvailableMarkers();
        CNRestaurant restaurant = appData.getRestaurant(restaurantCurrentIndex);
        if (restaurant.getDeliveryOnly() == 0) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurant.getLatLng(), MAP_ZOOM_LEVEL)
            );
        } else {
            double[] deliveryArray = restaurant.getDeliveryOnlyArray();
            float deliveryZoom = MAP_ZOOM_LEVEL;
            if (deliveryArray[0] == 1) {
                // Zoom drops by one for every doubling of the radius in metres beyond 500.
                // Example: a 2 mile radius is 3218.688 m, /500 = 6.44, log2 = 2.69, 16 - 2.69 =
                // 13.31, truncated to 13.
                deliveryZoom = (int) (16 - Math.log(deliveryArray[1] * 1609.344 / 500) / Math.log(2));
            } else if (deliveryArray[0] == 2) {
                // Finds the pairs with the largest and the smallest latitude (odd indices), then
                // takes the straight-line degree distance between those two points.
                int upperLeft = 1;
                int lowerRight = 1;
                for (int i = 1; i < deliveryArray.length; i += 2) {
                    if(deliveryArray[i] > deliveryArray[upperLeft]) {
                        upperLeft = i;
                    } else if (deliveryArray[i] < deliveryArray[lowerRight]) {
                        lowerRight = i;
                    }
                }
                double upper = Math.abs(deliveryArray[upperLeft] - deliveryArray[lowerRight]);
                upper *= upper;
                double side = Math.abs(deliveryArray[upperLeft+1] - deliveryArray[lowerRight+1]);
                side*= side;
                // Example: latitude difference 0.03 and longitude difference 0.04 give 0.05; *
                // 110600 / 1000 = 5.53, log2 = 2.47, 16 - 2.47 = 13.53, truncated to 13.
                deliveryZoom = (int) (16 - Math.log(Math.sqrt(upper + side) * 110600 / 1000) / Math.log(2));
            }
            // A small area can produce a zoom above 15, for example a 0.25 mile radius gives 16,
            // so the result is capped at MAP_ZOOM_LEVEL.
            if (deliveryZoom > MAP_ZOOM_LEVEL) {
                deliveryZoom = MAP_ZOOM_LEVEL;
            }
            //Set zoom level based off of delivery information.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(restaurant.getLatLng(), deliveryZoom)
            );
        }
        // The listener removes itself before scrolling, otherwise the scrollBy would fire another
        // camera change and the map would keep scrolling.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pos) {
                //Make sure we only call this inside the callback once!!! very important!
                googleMap.setOnCameraChangeListener(null);
                //Lift the map to account for the pin icon since it sits on the location.
                googleMap.animateCamera(CameraUpdateFactory.scrollBy(0,
                        -GarreRoApplication.getImageCache().get("mapPin.R").getHeight() / 2));
            }
        });
    }

    /**
     * Recentres using the restaurant's current screen position. Example: big 1200 px, small 800 px
     * gives centerDiff 200; with a 60 px pin and the restaurant at y 600, opening targets y 770,
     * leaving the restaurant at y 430, the middle of the 800 px visible area plus half the pin.
     */
    private void smallMapMoveToSelectedRestaurant(boolean opening)
    {
        resetAvailableMarkers();
        if(googleMap != null) {
            Projection projection = googleMap.getProjection();
            Point loc = projection.toScreenLocation(appData.getRestaurant(restaurantCurrentIndex).getLatLng());
            float centerDiff = (mapBigHeight / 2F) - (mapSmallHeight / 2F);
            //The offset needs to account for the known size of the pin.
            if (opening) {
                float beforeY = loc.y;
                loc.y = (int)(centerDiff - GarreRoApplication.getImageCache().get("mapPin.R").getHeight() / 2 + beforeY);
            } else {
                // Closing targets half a pin above the restaurant, so the restaurant ends half a
                // pin below the full map's centre.
                loc.y -= GarreRoApplication.getImageCache().get("mapPin.R").getHeight() / 2;
            }
            LatLng target = projection.fromScreenLocation(loc);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(target));
        }
    }

    /**
     * Returns the pager's current page, not restaurantCurrentIndex, and logs whether it differs
     * from the app's selected index.
     */
    public void onSelectLocation(View v)
    {
        int newIndex = mViewPager.getCurrentItem();
        setResult(RESULT_OK, new Intent().putExtra(REST_INDEX, newIndex));
        if (newIndex != appData.getCurrentSelectedRestaurantIndex())
        {
            AnalyticHooks.onSelectNewLocation(getActiveTime());
        }
        else
        {
            AnalyticHooks.onSelectSameLocation(getActiveTime());
        }
        finish();
    }

    @Override
    protected void onCloseApp()
    {
        super.onCloseApp();
        AnalyticHooks.onCloseAppAtMap(getActiveTime());
    }

    @Override
    public void onBackPressed() {
        // The analytics hook runs after the base back handling.
        super.onBackPressed();
        AnalyticHooks.onBackOutOfMap(getActiveTime());
    }

    /**
     * Does nothing if the tab is already showing, so the colour swap never animates from the wrong
     * state.
     */
    public void showPickupHours(View v)
    {
        if (hoursType != HoursType.PickUp)
        {
            hoursType = HoursType.PickUp;
            setHoursAdapter();
            swapHoursType(pickup, delivery);
        }
    }

    public void showDeliveryHours(View v)
    {
        if (hoursType != HoursType.Delivery)
        {
            hoursType = HoursType.Delivery;
            setHoursAdapter();
            swapHoursType(delivery, pickup);
        }
    }

    /**
     * Builds a new adapter for the current restaurant and tab; if the restaurant lookup returns
     * null the list keeps its old adapter.
     */
    private void setHoursAdapter()
    {
        CNRestaurant rest = appData.getRestaurant(restaurantCurrentIndex);
        if (rest != null)
        {
            CNRestaurantHours[] hours = null;
            if (hoursType.equals(HoursType.Delivery))
            {
                hours = rest.getDeliveryHours();
            }
            else if (hoursType.equals(HoursType.PickUp))
            {
                hours = rest.getPickUpHours();
            }
            MapHoursAdapter adapter = new MapHoursAdapter(hours, getLayoutModule());
            this.hours.setAdapter(adapter);
        }
    }

    /**
     * Animates over 200 ms the text colour of the two labels and the background of their parent
     * views, which must therefore be the tab wrappers.
     */
    private void swapHoursType(View selected, View unSelected)
    {
        Resources res = getResources();
        int selectedColor = res.getColor(R.color.map_hours_tab_selected_text);
        int selectedBgColor = res.getColor(R.color.map_hours_tab_selected_bg);
        int unselectedColor = res.getColor(R.color.map_hours_tab_unselected_text);
        int unselectedBgColor = res.getColor(R.color.map_hours_tab_unselected_bg);

        AnimUtil.animateViewColor("textColor", selectedColor, unselectedColor, unSelected, 200);
        AnimUtil.animateViewColor("textColor", unselectedColor, selectedColor, selected, 200);

        AnimUtil.animateViewColor("backgroundColor", selectedBgColor, unselectedBgColor, (View) unSelected.getParent(), 200);
        AnimUtil.animateViewColor("backgroundColor", unselectedBgColor, selectedBgColor, (View) selected.getParent(), 200);


    }

    /**
     * A user who is not logged in gets the address modal directly, prefilled with the selected
     * address or a blank one; a logged-in user with no addresses gets a blank one; otherwise the
     * picker list opens.
     */
    public void showAddressList(final View v)
    {
        if (!appCreds.isLoggedIn())
        {
            if (appCreds.getUser().getSelectedAddress() == null)
            {
                showAddAddress(new CNUserAddress());
            }
            else
            {
                showAddAddress(appCreds.getUser().getSelectedAddress());
            }
        }
        else if (!isShowingAddressList)
        {
            //Show address modal to add an address if one does not exist.
            if (appCreds.getUser().getAddresses().length == 0)
            {
                showAddAddress(new CNUserAddress());
            }
            else
            {
                //Set the flag for showing an open address picker
                isShowingAddressList = true;

                closedHeight = getLayoutModule().calcHeightPixels(ADDRESS_PICKER_HEIGHT);
                CNUserAddress[] addresses = appCreds.getUser().getAddresses();
                // Example: two addresses give closedHeight plus three row heights, the extra row
                // being add-address; four or more use the fixed maximum.
                if (addresses.length > 3)
                {
                    openHeight = getLayoutModule().calcHeightPixels(ADDRESS_PICKER_HEIGHT_MAX);
                }
                else
                {
                    openHeight = closedHeight;
                    //+1 for the add new address button
                    for (int i = 0; i < addresses.length+1; i++)
                    {
                        openHeight = openHeight + getLayoutModule().calcHeightPixels(ADDRESS_ITEM_HEIGHT);
                    }
                }
                final RelativeLayout closed = (RelativeLayout) findViewById(R.id.map_address_title_closed);
                final RelativeLayout opened = (RelativeLayout) findViewById(R.id.map_address_title_open);
                final ListView listView = (ListView) findViewById(R.id.map_address_picker_list);
                listView.setAdapter(new AddressListAdapter(getLayoutModule()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Row 0 is treated as the add-address entry and its adapter item is passed
                        // to the modal.
                        if (position == 0)
                        {
                            showAddAddress((CNUserAddress) listView.getAdapter().getItem(position));
                        }
                        else
                        {
                            // Tapping the already selected address deselects it: GPS off, address
                            // pin cleared, selection set to null, picker closed and camera back to
                            // the restaurant.
                            if (listView.getAdapter().getItem(position).equals(appCreds.getUser().getSelectedAddress()))
                            {
                                //Deselecting the address also turns the GPS off
                                if (isGPSToggled) {
                                    turnOffGPS();
                                }
                                // Clear address location for marker.
                                addressLocation = null;

                                //Set user address to null and close the picker
                                appCreds.getUser().setSelectedAddress(null);
                                closeAddressPicker();

                                //Reset the map to select a restaurant
                                zoomToSelectedRestaurant();

                                //Reset the Views, not selected now the default.
                                findViewById(R.id.map_address_no_selection).setVisibility(View.VISIBLE);
                                findViewById(R.id.map_address_selection).setVisibility(View.GONE);
                                return;
                            }
                            // Picking a different address stores it and lets setAddressViewable
                            // geocode it and pick the nearest restaurant.
                            appCreds.getUser().setSelectedAddress((CNUserAddress) listView.getAdapter().getItem(position));
                            closeAddressPicker();
                            setAddressViewable();
                        }
                    }
                });
                opened.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

                // The open title starts transparent so it cross-fades with the closed title over
                // the same 200 ms the height animation takes.
                ViewHelper.setAlpha(opened, 0F);
                AnimUtil.animateAlpha(closed, 0F, 200L);
                AnimUtil.animateAlpha(opened, 1F, 200L);

                HeightAnimation animation = new HeightAnimation(picker, closedHeight, openHeight);
                picker.startAnimation(animation);

                animation.setDuration(200L);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Closed title is hidden only after the grow finishes; closeAddressPicker
                        // makes it visible again first.
                        closed.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

                // The mask fades in behind the picker and closes it on a tap outside.
                final View mask = findViewById(R.id.map_address_mask);
                mask.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(mask, 0F);
                AnimUtil.animateAlpha(mask, 1F, 200L);
                mask.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        closeAddressPicker();
                    }
                });

                opened.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        closeAddressPicker();
                    }
                });
            }
        }
    }

    /**
     * Confirmation for a logged-in user saves the address through the server and selects the
     * returned copy; otherwise the entered address is only selected locally.
     */
    private void showAddAddress(final CNUserAddress address)
    {
        final AddressModal modal = new AddressModal();
        modal.setTitle(getResources().getString(R.string.ma_add_title));
        modal.setAddress(address);
        modal.show(getSupportFragmentManager(), "ADD ADDRESS");
        modal.setOnConfirmListener(new BaseModal.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                if (appCreds.isLoggedIn())
                {
                    final CNUpdateTransport transport = new CNUpdateTransport(appCreds.getUser(), address);
                    // Validation failures are routed to the modal, which stays open; the success
                    // path alone dismisses it.
                    GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(MapActivity.this, transport)
                    {
                        @Override
                        public void onSuccess()
                        {
                            // The server's returned address, not the one typed in, is added to the
                            // user and selected.
                            CNUserAddress newAddress = (CNUserAddress) transport.getData();
                            appCreds.getUser().addAddress(newAddress);
                            appCreds.getUser().setSelectedAddress(newAddress);
                            super.onSuccess();
                            modal.dismiss();
                            closeAddressPicker();
                            setAddressViewable();
                        }
                    }.setOnValidationFailHandler(modal));
                }
                else
                {
                    modal.dismiss();
                    appCreds.getUser().setSelectedAddress(address);
                    // closeAddressPicker returns at once when the list is not showing, so calling
                    // it here is harmless.
                    closeAddressPicker();
                    setAddressViewable();
                }
            }
        });
    }

    /**
     * Toggling off clears gpsLocation, so animateToMarker falls back to the address or the
     * restaurant.
     */
    public void onGps(View v)
    {
        if (isGPSToggled)
        {
            turnOffGPS();
            //Now to reset to the other address or the default.
            animateToMarker();
        }
        else
        {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Accepts any enabled provider regardless of accuracy or power, so GPS fails only when
            // no enabled provider exists.
            criteria.setAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            String provider = lm.getBestProvider(criteria, true);
            if (provider == null)
            {
                MessageDialog dialog = new MessageDialog();
                dialog.showMessage(this, R.string.ma_gps_mesg1, R.string.ma_gps_title);
            }
            else
            {
                // The last known fix gives an immediate answer; if it is null the first
                // onLocationChanged does the same work because gpsLocation is still null.
                Location location = lm.getLastKnownLocation(provider);
                turnOnGPS(lm, provider);
                if(location != null) {
                    doGpsCalculations(location);
                }
            }
        }
    }

    /**
     * Index -1 from DistanceMeasurer means no restaurant was found and nothing changes.
     */
    private void doGpsCalculations(Location location){
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            int index = DistanceMeasurer.indexOfClosestRestaurant(latLng);
            if (index > -1) {
                // The index is set before moving the pager, so the pager's idle callback sees no
                // change and does not repeat this work.
                restaurantCurrentIndex = index;
                setHoursAdapter();
                mViewPager.setCurrentItem(restaurantCurrentIndex);
                mPageIndicator.setActiveDot(restaurantCurrentIndex);
                gpsLocation = latLng;
                animateCameraIncludeLatLng(latLng);
            }
        }
    }

    /**
     * Priority: open drawer first, then address pin with GPS off, then GPS pin with GPS on, else
     * the restaurant itself.
     */
    private void animateToMarker() {
        if(googleMap != null) {
            //If we have an open drawer just move to the selected item
            if (hoursDrawerState.equals(DrawerState.OPEN)) {
                smallMapMoveToSelectedRestaurant(true);
                //If we are closed then we see if we have the GPS turned on, otherwise its the default
            } else if (!isGPSToggled && addressLocation != null) {
                animateCameraIncludeLatLng(addressLocation);
            } else if (isGPSToggled && gpsLocation != null) {
                animateCameraIncludeLatLng(gpsLocation);
            } else {
                zoomToSelectedRestaurant();
            }
        }
    }

    /**
     * Location listener that also stores its manager and provider, so pause, resume and turnOffGPS
     * can unregister or re-register it.
     */
    private interface MapLocationListener extends LocationListener
    {
        public LocationManager getLm();

        public void setLm(LocationManager lm);

        public String getProvider();

        public void setProvider(String p);
    }

    private MapLocationListener listener = new MapLocationListener()
    {
        private LocationManager lm;
        private String provider;

        @Override
        public LocationManager getLm()
        {
            return lm;
        }

        @Override
        public void setLm(LocationManager lm)
        {
            this.lm = lm;
        }

        @Override
        public String getProvider()
        {
            return provider;
        }

        @Override
        public void setProvider(String p)
        {
            this.provider = p;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {
            // Re-registers on the newly enabled provider, but only after turnOnGPS has stored a
            // manager.
            if (lm != null)
            {
                turnOnGPS(lm, provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Repositions only when the activity is in the foreground; turnOffGPS runs either way.
            turnOffGPS();
            if (!isInBackground()) {
                animateToMarker();
            }
        }

        @Override
        public void onLocationChanged(Location location)
        {
            // First fix selects the nearest restaurant and frames the camera; later fixes just
            // move the G pin without changing restaurant or camera.
            if (!isHoursOpen()) {
                if (gpsLocation == null) {
                    doGpsCalculations(location);
                } else {
                    updateGPSMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        }
    };

    /**
     * Markers are cleared and redrawn since resetAvailableMarkers keeps no marker handles.
     */
    private void updateGPSMarker(LatLng latLng) {
        gpsLocation = latLng;
        resetAvailableMarkers();
    }

    /**
     * Frames the given point and the current restaurant together, padding every side by two
     * selector margins, the picker height and the A pin height so neither pin sits under the
     * picker.
     */
    final void animateCameraIncludeLatLng(LatLng includeLatLng) {
        resetAvailableMarkers();
        LatLngBounds.Builder latLngBuild = LatLngBounds.builder();
        latLngBuild.include(includeLatLng);
        latLngBuild.include(appData.getRestaurant(restaurantCurrentIndex).getLatLng());


        LatLngBounds bounds = latLngBuild.build();
        //Padding leaves room for the address picker and the pin above the bounds.
        int calcWidthPixels = getLayoutModule().calcWidthPixels(ADDRESS_SELECTOR);
        int scrollDownBy = getLayoutModule().calcHeightPixels(ADDRESS_PICKER_HEIGHT);
        int mapHeaderHeight = calcWidthPixels + scrollDownBy + GarreRoApplication.getImageCache().get("mapPin.A").getHeight();
        int offset = mapHeaderHeight + getLayoutModule().calcWidthPixels(ADDRESS_SELECTOR);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, offset));
        }
    }

    protected void setAddressViewable()
    {
        // Nothing happens without a selected address; with one, GPS is switched off because the
        // address takes over positioning.
        if (appCreds.getUser().getSelectedAddress() != null)
        {
            if (isGPSToggled)
                turnOffGPS();
            findViewById(R.id.map_address_no_selection).setVisibility(View.GONE);
            findViewById(R.id.map_address_selection).setVisibility(View.VISIBLE);
            TextView line1 = (TextView) findViewById(R.id.map_address_selection_line1);
            TextView line2 = (TextView) findViewById(R.id.map_address_selection_line2);

            final CNUserAddress address = appCreds.getUser().getSelectedAddress();
            line1.setText(address.getStreetAddress1());
            // Produces the city, two spaces, state and zip; a city A, state B and zip C print as
            // "A,  B C".
            line2.setText(String.format(Locale.US, "%s,  %s %s", address.getCity(), address.getState(), address.getZip()));

            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "GEOCODE");

			// Geocoding runs off the main thread while a loading dialog blocks; onPostExecute runs
			// on the main thread, so view and map updates are allowed there.
			new AsyncTask<Void, Void, Void>()
            {
            	Address result;
            	
                @Override
                protected Void doInBackground(Void... params)
                {
					
					// A null result means the address could not be located; the dialog closes and
					// the map stays where it is.
					result = ResourceUtil.getAddress(address);
					return null;
                }
                
				@Override
                protected void onPostExecute(Void result) {
					dialog.dismiss();
					if (this.result != null)
					{
						// Set your location to the location of the address.
						gpsLocation = new LatLng(this.result.getLatitude(), this.result.getLongitude());
						// Get the index of the restaurant closest to your address.
						int index = DistanceMeasurer.indexOfClosestRestaurant(gpsLocation);
						// If it's a valid index. Set your restaurant to the one picked for your address.
						if (index > -1) {
							// Same steps as doGpsCalculations, except the point ends up in
							// addressLocation and gpsLocation is cleared so no G pin is drawn.
							restaurantCurrentIndex = index;
							setHoursAdapter();
							mViewPager.setCurrentItem(restaurantCurrentIndex);
							mPageIndicator.setActiveDot(restaurantCurrentIndex);
							// finish setting gps location.
							addressLocation = gpsLocation;
							gpsLocation = null;
							animateToMarker();
						}
					}
				}
            }.execute();
        }
    }

    /**
     * Reverses showAddressList: the closed title becomes visible before fading in, and the list,
     * mask and open title are set to GONE only after the shrink ends so the mask stops catching
     * taps.
     */
    private void closeAddressPicker()
    {
        if (isShowingAddressList)
        {
            isShowingAddressList = false;
            final RelativeLayout closed = (RelativeLayout) findViewById(R.id.map_address_title_closed);
            final RelativeLayout opened = (RelativeLayout) findViewById(R.id.map_address_title_open);
            final ListView listView = (ListView) findViewById(R.id.map_address_picker_list);
            final View mask = findViewById(R.id.map_address_mask);

            closed.setVisibility(View.VISIBLE);

            AnimUtil.animateAlpha(mask, 0F, 200L);
            AnimUtil.animateAlpha(opened, 0F, 200L);
            AnimUtil.animateAlpha(closed, 1F, 200L);

            HeightAnimation animation = new HeightAnimation(picker, openHeight, closedHeight);
            picker.startAnimation(animation);

            animation.setDuration(200L);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    opened.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
    }

    /**
     * Shows the toggled background at full alpha, stores manager and provider in the listener for
     * pause and resume, then registers with a 1000 ms and 1 metre minimum.
     */
    private void turnOnGPS(LocationManager lm, String provider)
    {
        ViewUtil.setBackground(gpsWrapper, getResources().getDrawable(R.drawable.gps_background_toggled));
        GradientDrawable gpsBg = (GradientDrawable) gpsWrapper.getBackground();
        gpsBg.setAlpha(255);

        isGPSToggled = true;
        this.listener.setLm(lm);
        listener.setProvider(provider);
        lm.requestLocationUpdates(provider, 1000, 1, listener);
    }

    /**
     * Keeps the manager stored in the listener, so the isGPSToggled checks in onPause and
     * onResumeFragments are what stop a re-registration after turning off.
     */
    private void turnOffGPS()
    {
        ViewUtil.setBackground(gpsWrapper, getResources().getDrawable(R.drawable.gps_background));
        GradientDrawable gpsBg = (GradientDrawable) gpsWrapper.getBackground();
        gpsBg.setAlpha(Math.round(GPS_BG_ALPHA*255));

        if (listener.getLm() != null)
        {
            listener.getLm().removeUpdates(listener);
        }
        gpsLocation = null;
        isGPSToggled = false;
        gpsIcon.setTextColor(getResources().getColor(R.color.app_color_text));
    }

    @Override
    public String getScreenName() {
        return "map_screen";
    }
}
