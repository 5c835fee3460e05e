/*
 * Runs the ordering hub screen, where the user picks a restaurant, pickup or delivery, and an
 * order time of now or later, sees the restaurant and its delivery areas on a map, and then moves
 * on to the menu. onCreate binds the views and gives the cart a default time window. onLayoutReady
 * sizes them through the LayoutModule. Each onResumeFragments either downloads restaurants first
 * or goes straight to refreshVisibleData, which redraws the time buttons, the location bar and
 * map, the order-type buttons and the info bar from the shared appCart, appData and appCreds
 * state. Child screens report back through onActivityResult with request codes 1 (restaurant), 2
 * (time window) and 3 (address). Button handlers use the isLocked/lockUp/unLock guard so that a
 * second tap cannot start a flow while another one is running.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNRestaurantAddress;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.DistanceMeasurer;
import com.garrero.booiespizza.util.FailureMessageHandler;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.FontSpanInfo;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.SpannableFontBuilder;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.component.TactileGroup;
import com.garrero.booiespizza.view.customdraw.MapPin;
import com.garrero.booiespizza.view.customdraw.MenuIcon;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.extension.TextSizeable;
import com.garrero.booiespizza.view.extension.TrackUtil;
import com.garrero.booiespizza.view.modal.AddressModal;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.ConfirmDeliveryModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.modal.YesNoDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.garrero.booiespizza.view.module.SideBarInterface;
import com.garrero.booiespizza.view.module.SideBarMenuBuilder;
import com.garrero.booiespizza.view.module.SideBarModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class MobileHubActivity extends BaseActivity implements SideBarInterface 
{
    protected static final String ADD_ADDRESS = "ADD_ADDRESS";
	/**
	 * Fragment tag for the loading dialog shown while onResumeFragments downloads restaurant data.
	 */
	private static final String REFRESHING_RESTAURANT_DATA = "RefreshingData";
	private static final float ELEMENT_BOTTOM_RATIO = 0.04421127f;

	private static final float TIME_WINDOW_WIDTH_RATIO = 0.8125f;
	private static final float TIME_WINDOW_HEIGHT_RATIO = 0.075f;
	private static final float TIME_WINDOW_TEXT_RATIO = 0.030f;
	
	private static final float ORDER_TIME_HEIGHT_RATIO = 0.09947183f;	
	private static final float ORDER_TIME_TEXT_RATIO = 0.054744527f;
	
	private static final float ORDER_TYPE_HEIGHT_RATIO = 0.08802817f;
	private static final float ORDER_TYPE_HEIGHT_UNSELECTED_RATIO = 0.079225354f;
	private static final float ORDER_TYPE_TEXT_RATIO = 0.038777374f;
	
	private static final float ONLY_TEXT_RATIO = 0.03f;
	
	private static final float ORDER_TYPE_WIDH_RATIO = 0.40625f;
	
	private static final float LOCATION_BOTTOMBAR_PAD_RATIO = 0.046875f;
	private static final float LOCATION_BOTTOMBAR_HEIGHT_RATIO = 0.116197184f;
	
	private static final float ADDRESS_TEXT_RATIO = 0.025f;
	private static final float LOCATION_TEXT_RATIO = 0.035f;
	private static final float ARROW_ICON_RATIO = 0.05f;
	private static final float LOC_TEXT_WIDTH = 0.7234375f;
	
	private static final float LOCATION_TOPBAR_HEIGHT_RATIO = 0.06690141f;
	private static final float INFO_TEXT_RATIO = 0.027372263f;
	
	private static final float MAP_HEIGHT_RATIO = 0.22447184f;
	private static final float MAP_HEIGHT_EXTRA_RATIO = 0.029049296f;
	
	/**
	 * Duration passed to swapOrderTimeViews when the now/later selection changes; onOrderLater
	 * passes half of it (100).
	 */
	private static final long BUTTON_CHANGE_DURATION = 200;
	/**
	 * A zero duration makes the pickup/delivery background transitions and text colour animations
	 * switch at once instead of fading.
	 */
	private static final int DEL_PICK_BUTTON_CHANGE_DURATION = 0;
	
	private static final float BUTTON_HEIGHT_RATIO = 0.101232395f;
		
	private static final float WINDOWS_XRATIO = 0.4f;
	/**
	 * Default camera zoom for a restaurant pin, and also the upper bound for the zoom computed for
	 * delivery-only areas in setGeo.
	 */
	private static final float MAP_ZOOM_LEVEL = 15;
	
	private SideBarModule sideBarModule;
	private MenuIcon menuIcon;
	private AddressModal modal;
	private FailureMessageHandler failureHandler;

	/**
	 * Set by pushDateTimePicker and cleared in onResume, so the enter animation plays only when
	 * coming back from OrderLaterActivity.
	 */
	private boolean pushedDateTimePicker;

	private SupportMapFragment map;

	private CNTextView pickup;
	private CNTextView delivery;
	private RelativeLayout pickupLayout;
	private RelativeLayout deliveryLayout;
	
	private CNTextView timeWindow;
	
	private RelativeLayout now;
	private RelativeLayout later;
	
	private CNTextView nowText;
	private CNTextView laterText;
	
	private CNTextView address;
	private CNTextView location;
	
	/**
	 * Coordinates last centred on the map; setLocation compares against them so the map is cleared
	 * and redrawn only when the selected restaurant's position changes. Both start at 0.0.
	 */
	private double lastLat;
	private double lastLong;
	
	/**
	 * Pixel heights stored by onLayoutReady and applied by setOrderTypeViews and
	 * swapOrderTypeViews to the order-type wrappers; they stay 0 until onLayoutReady has run.
	 */
	private float unselectedOrderTypeHeight;
	private float selectedOrderTypeHeight;

	/**
	 * Records which button got the "selected" TransitionDrawable in setOrderTypeViews;
	 * swapOrderTypeViews needs it to choose between starting and reversing the transitions.
	 */
	private boolean isPickupSelectedFirst;

	private BaseModal.OnConfirmListener onAddressConfirmCallback = new BaseModal.OnConfirmListener()
	{
		@Override
		public void onConfirm()
		{
		}
	};

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		// The base class must run first because it supplies baseContent, config, the layout module
		// and the app controllers used below.
		super.onCreate(savedInstanceState);

		failureHandler = new FailureMessageHandler(this);
		
		// Prepares the map pin bitmaps; setGeo later reads the "mapPin.R" entry from the
		// application image cache for markers and for the camera offset.
		MapPin.fillCache();
		getLayoutInflater().inflate(R.layout.mobile_hub_activity, baseContent);
		
		if(Build.VERSION.SDK_INT >= 5)
    		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		// The final false argument and setBufferMainScreenOnSideBarPullOut(false) configure the
		// sidebar for this screen; the left title button below opens it.
		sideBarModule = new SideBarModule(getApplicationContext(), getLayoutInflater(), getLayoutModule(), base, false);
		sideBarModule.setBufferMainScreenOnSideBarPullOut(false);

		// Can be null if the layout has no such fragment; setGeo checks for null before using it.
		map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mh_map);
		
		pickup = (CNTextView) findViewById(R.id.mh_order_type_pickup);
		delivery = (CNTextView) findViewById(R.id.mh_order_type_delivery);
		
		pickupLayout = (RelativeLayout) findViewById(R.id.mh_order_type_pickup_wrapper);
		deliveryLayout = (RelativeLayout) findViewById(R.id.mh_order_type_delivery_wrapper);
		
		timeWindow = (CNTextView) findViewById(R.id.mh_order_time_window);
		
		now = (RelativeLayout) findViewById(R.id.mh_time_now);
		later = (RelativeLayout) findViewById(R.id.mh_time_later);
		
		nowText = (CNTextView) findViewById(R.id.mh_time_now_text);
		laterText = (CNTextView) findViewById(R.id.mh_time_later_text);		
		
		menuIcon = (MenuIcon) config.leftButtonInflateView(R.layout.sidebar_icon);
		menuIcon.setColor(getResources().getColor(R.color.mh_title));
		config.setLeftButtonClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view) 
			{
				MobileHubActivity.this.openSidebar();
			}
		});
		
		config.setTitleColor(getResources().getColor(R.color.mh_title));
				
		//default time window
		if(appCart.getTimeWindow() == null)
		{
			CNTimeWindow timeWindow = appData.getNearestRelevantTimeWindow(getApplicationContext());
			appCart.setOrderTimeWindow(timeWindow);
		}
		
		address = (CNTextView) findViewById(R.id.mh_location_address);
		location = (CNTextView)findViewById(R.id.mh_location_name);
		// These two labels sit inside the tactile location selector group, so their own tactile
		// feedback is switched off and only the group reacts to touches.
		address.getTactileTextModule().setActive(false);
		location.getTactileTextModule().setActive(false);

		// The menu is rebuilt here and again in onResume, so entries that depend on login or cart
		// state stay current after returning from other screens.
		SideBarMenuBuilder.buildMenu(this, getApplicationContext());
                
	    TactileGroup group = (TactileGroup)findViewById(R.id.mh_location_selector);
	    group.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MobileHubActivity.this.onSelectLocation(view);
            }
        });

		// Registers touch highlighting for each tappable area; the four booleans differ per button
		// (now and later get mirrored values) and are passed through unchanged to TactileUtil.
		TactileUtil.setupTactileButton(deliveryLayout, deliveryLayout, Color.WHITE & TactileColors.HIT_LIGHT,    false, false, true, true);
		TactileUtil.setupTactileButton(pickupLayout,   pickupLayout,   Color.WHITE & TactileColors.HIT_LIGHT,    false, false, true, true);
		TactileUtil.setupTactileButton(group,          group,          TactileColors.HIT_LIGHT3,     false, false, true, true);
		TactileUtil.setupTactileButton(later,          later,          TactileColors.HIT_LIGHT3,     false, true, true, false);
		TactileUtil.setupTactileButton(now,            now,            TactileColors.HIT_LIGHT3,     true, false, false, true);
		TactileUtil.setupTactileButton((ViewGroup) findViewById(R.id.mh_choose_items_wrapper), (ViewGroup) findViewById(R.id.mh_choose_items_wrapper), Color.WHITE & TactileColors.HIT_LIGHT, true, true, true, true);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected void onLayoutReady()
	{
		// Every size here is a ratio given to the LayoutModule, which turns it into pixels, so the
		// screen scales with the device instead of using fixed dimensions.
		LayoutModule m = getLayoutModule();

		m.layoutPaddingWidth(R.id.mh_main_layout, 1/16f);
		
		m.layoutHeight(R.id.mh_choose_items_wrapper, BUTTON_HEIGHT_RATIO);
		m.layoutMarginBottomFromWidthRatio(R.id.mh_choose_items_wrapper, 0.0625f);
		
		m.layoutHeight(timeWindow, TIME_WINDOW_HEIGHT_RATIO);
		m.layoutWidth(timeWindow, TIME_WINDOW_WIDTH_RATIO);
		m.layoutMarginBottom(timeWindow, ELEMENT_BOTTOM_RATIO);
		
		m.layoutHeight(now, ORDER_TIME_HEIGHT_RATIO);
		m.layoutHeight(later, ORDER_TIME_HEIGHT_RATIO);
		m.layoutMarginBottom(R.id.mh_order_type_buttons, ELEMENT_BOTTOM_RATIO);
		
		m.layoutHeight(R.id.mh_location_selector, LOCATION_BOTTOMBAR_HEIGHT_RATIO);
		m.layoutPaddingLeft(R.id.mh_location_name_text, LOCATION_BOTTOMBAR_PAD_RATIO);
		
		m.layoutPaddingLeft(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO);
		m.layoutPaddingRight(R.id.mh_delivery_status_icon, LOCATION_BOTTOMBAR_PAD_RATIO/2f);
		m.layoutPaddingRight(R.id.mh_location_arrow, LOCATION_BOTTOMBAR_PAD_RATIO);
		
		m.layoutHeight(R.id.mh_delivery_status_bar, LOCATION_TOPBAR_HEIGHT_RATIO);
		
		// The selected order-type button is drawn taller than the unselected one; these stored
		// pixel values are what swapOrderTypeViews switches between.
		selectedOrderTypeHeight = m.calcHeightPixels(ORDER_TYPE_HEIGHT_RATIO);
		unselectedOrderTypeHeight = m.calcHeightPixels(ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);

		m.layoutWidth(menuIcon, 0.078125f);
		m.layoutHeight(menuIcon, 0.037846714f);
		menuIcon.setStrokeWidth(m.calcHeightPixels(0.004474453f));
		
		m.layoutWidth(R.id.mh_location_address, LOC_TEXT_WIDTH);
		m.layoutWidth(R.id.mh_location_name, LOC_TEXT_WIDTH);

		m.layoutTextSize(R.id.mh_time_now_text, ORDER_TIME_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_time_later_text, ORDER_TIME_TEXT_RATIO);
		m.layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);
		
		m.layoutTextSize(R.id.mh_choose_items, ORDER_TYPE_TEXT_RATIO);
		
		m.layoutTextSize(R.id.mh_location_address, ADDRESS_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_location_name, LOCATION_TEXT_RATIO);

		m.layoutTextSize(R.id.mh_delivery_status_icon, INFO_TEXT_RATIO);
		m.layoutTextSize(R.id.mh_delivery_status, INFO_TEXT_RATIO);
		
		m.layoutTracking(R.id.mh_time_now_text, 0.0078125f);
		m.layoutTracking(R.id.mh_time_later_text, 0.0078125f);
		m.layoutTracking(R.id.mh_choose_items, 0.0078125f);
		
        TextView arrow = (TextView) findViewById(R.id.mh_location_arrow);
        m.layoutTextSize((TextSizeable) arrow, ARROW_ICON_RATIO);
        // Moves the arrow glyph down by a third of its font descent so that it lines up visually
        // with the neighbouring text; the status icon below gets the same nudge.
        ViewHelper.setTranslationY(arrow, arrow.getPaint().descent() / 3f);

        TextView icon = (TextView) findViewById(R.id.mh_delivery_status_icon);
		ViewHelper.setTranslationY(icon, icon.getPaint().descent() / 3f);
	}
	
	@Override
    protected void onPause() 
    {
		super.onPause();
	}

	@Override
    protected void onResume()
    {
		super.onResume();
		
		// Runs only on the return from the date/time picker, and the flag is cleared first so that
		// later resumes do not replay the animation.
		if(pushedDateTimePicker)
		{
			pushedDateTimePicker = false;
			animateContentEnterBottom();
		}

		SideBarMenuBuilder.buildMenu(this, getApplicationContext());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
    protected void onResumeFragments() {
		super.onResumeFragments();
		
		// Runs before refreshVisibleData can reach setGeo, which needs the pin bitmap from the
		// image cache.
		MapPin.fillCache();
		if(GarreRoApplication.needsRefresh())
		{
    		// While the download runs, a loading dialog covers the screen; onComplete dismisses it
    		// whether the download succeeded or failed.
    		final LoadingDialog loading = new LoadingDialog();
    		loading.show(getSupportFragmentManager(), REFRESHING_RESTAURANT_DATA);
    		
    		appData.downloadRestaurants(new OnTaskCompleted()
			{
				@Override
				public void onSuccess() 
				{
					// On success the refresh timer is reset, the cart's time window is checked
					// against the new data, and then the views are rebuilt; on failure the views
					// keep their old data.
					GarreRoApplication.resetRefreshTime();
					
					AppShoppingCartController.getInstance().validateTimeWindow();
				    MobileHubActivity.this.refreshVisibleData();
				}

				@Override
				public void onFail(FailureReason reason) 
				{
					// A network failure gets the connection message and every other reason gets
					// the generic error message.
					if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
						new GenericNetworkFailMessage().showError(MobileHubActivity.this);
					}
					else {
						new GenericOopsMessage().showError(MobileHubActivity.this);
					}
				}

				@Override
				public void onComplete()
				{
					// Allows state loss because the callback may arrive after the activity has
					// saved its state, when a normal dismiss would throw.
					loading.dismissAllowingStateLoss();
				}
			});
		}
		else
		{
			refreshVisibleData();
		}
	}

	/**
	 * Rebuilds the screen in a fixed order: time window, location and map, order type, then the
	 * info bar. It is called after data refresh, on each resume without a refresh, and when the
	 * user switches to the closest restaurant.
	 */
	public void refreshVisibleData()
	{
		config.setTitle(getResources().getString(R.string.mh_title));

		setTimeWindow();
		setLocation();
		setOrderType();
		setLocationInfoText();
	}

	/**
	 * Shows the "currently unavailable" modal at most once per setJustOpened(true): when the flag
	 * is set, the cart's window is LATER and order-ahead is allowed. The flag is cleared in both
	 * branches. It returns true when the modal was shown, so showMenu can stop.
	 */
	@SuppressWarnings("unused")
	private boolean notifyIfCurrentlyUnavailable()
	{
		boolean showedMessage;
		if(AppDataController.isJustOpened() && appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.LATER && isOrderAheadAvailable())
		{
			// show the "Currently Unavailable" modal
			final YesNoDialog dialog = new YesNoDialog();

			String message = getResources().getString(R.string.modal_currently_unavailable_msg);
			String msg1 = getResources().getString(R.string.modal_currently_unavailable_msg_2);
			String msg2 = getResources().getString(R.string.modal_currently_unavailable_msg_3);
			String title = getResources().getString(R.string.modal_currently_unavailable_title);
			
			String p_format = getResources().getString(R.string.time_window_p_format);
			CNTimeWindow timeWindow = appCart.getTimeWindow();
			// The formatted start time is used in the message and also as the label of the NO
			// button, which offers that later time.
			String formattedString = String.format(Locale.US, p_format, timeWindow.getStartDate());
			
			String orderType = appCart.getOrderType() == CNOrderType.PICK_UP ? getResources().getString(R.string.mh_pickup_lowercase) : getResources().getString(R.string.mh_delviery_lowercase);
			String timing = timeWindow.getRelivance().toString();
			// Turns the enum name into title case, for example LATER becomes "L" + "ater" =
			// "Later", before it goes into the message.
			timing = timing.substring(0, 1).toUpperCase(Locale.US) + timing.substring(1).toLowerCase(Locale.US);
			
			msg1 = String.format(Locale.US, msg1, timing, formattedString);
			msg2 = String.format(Locale.US, msg2, orderType);
		
			CNTextView msgview = new CNTextView(this);
			CNTextView msg2view = new CNTextView(this);
			
			msgview.setTextColor(ResourceUtil.getColor(R.color.app_color));
			msgview.setText(msg1);
			msg2view.setText(msg2);
		
			msgview.setCustomTypeface("fonts/BerninaSans-CompressedSemibold.otf");
			msg2view.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
			
			msgview.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			msg2view.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			msg2view.setTextColor(ResourceUtil.getColor(R.color.modal_content_text));
			
			msgview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(0.066f));
			msg2view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(0.033f));
			
		    dialog.addExtraContentView(msgview);
		    dialog.addExtraContentView(msg2view);
		    // The modal's title is scaled down by this factor (0.75) relative to its default size.
		    dialog.setTitleModifier(0.75f);
		     
			// Confirming only closes the modal; choosing the other button (the time label) opens
			// the date/time picker through onOrderLater.
			dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() 
			{	
				@Override
				public void onConfirm() 
				{
				}
			});
			
			dialog.setOnCancelListener(new BaseModal.OnCancelListener() 
			{
				@Override
				public void onCancel() 
				{
					MobileHubActivity.this.onOrderLater(null);
				}
			});
			
			Bundle bundle = new Bundle();
			bundle.putString("YES", getResources().getString(R.string.modal_currently_unavailable_yes));
			bundle.putString("NO", formattedString);
			dialog.setArguments(bundle);
			
			dialog.showMessage(this, message, title);
			
			AppDataController.setJustOpened(false);
			
			showedMessage = true;
		}
		else
		{
			AppDataController.setJustOpened(false);
			showedMessage =  false;
		}

		return showedMessage;
	}
	
	private void setOrderType()
	{
		// Fixes a cart that no longer matches the restaurant: delivery without delivery service
		// falls back to pickup, and pickup at a delivery-only restaurant is forced to delivery.
		// Each switch also resets the time window, because the nearest window depends on the order
		// type.
		if(!appData.hasDelivery() && appCart.getOrderType() == CNOrderType.DELIVERY)
		{
			appCart.setOrderType(CNOrderType.PICK_UP);
			
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
		}
		//check to see if selected restaurant is delivery only and pickup is currently selected.  if so, force delivery
		else if(appData.getSelectedRestaurant().getDeliveryOnly() > 0 && appCart.getOrderType() == CNOrderType.PICK_UP)
		{
			appCart.setOrderType(CNOrderType.DELIVERY);
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
		}
		
		// Sets the starting background, colours and heights for the current type; later taps use
		// swapOrderTypeViews, which depends on the TransitionDrawables set here.
		if(appCart.getOrderType() == CNOrderType.PICK_UP)
		{
			setOrderTypeViews(pickup, delivery);
		}
		else if(appCart.getOrderType() == CNOrderType.DELIVERY)
		{
			setOrderTypeViews(delivery, pickup);
		}
		
		
		final LayoutModule m = getLayoutModule();
		Resources r = getResources();
		// The redirect setting keeps the delivery option visible even when delivery is not
		// offered, because tapping it opens an external link instead of switching the cart to
		// delivery.
		if(appData.hasDelivery() ||
		   GarreRoApplication.checkSetting(ConfigKeys.DELIVERY_REDIRECT))
		{
			// A delivery-only restaurant hides the pickup button and turns the delivery button
			// into a non-clickable "only delivery" banner styled like the time window.
			if(appData.getSelectedRestaurant().getDeliveryOnly() > 0)
			{
				pickupLayout.setVisibility(View.GONE);
				deliveryLayout.setClickable(false);
				
				ViewUtil.setBackground(deliveryLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
				String pt1Span = TrackUtil.packString(r.getString(R.string.mh_this_location_is), false);
				String pt3Span = TrackUtil.packString(" " + r.getString(R.string.mh_delivery) + " ", false);
				String pt2Span = TrackUtil.packString(r.getString(R.string.mh_only), true);
				FontSpanInfo info1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt1Span);
				FontSpanInfo info3 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt3Span);
				FontSpanInfo info2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt2Span);
				
				SpannableString span =
						SpannableFontBuilder.getCustomFontSpannable(info1, info3, info2);

				TrackUtil.trackPrePackedSpannable(0.4f, span);

				delivery.setText(span);
				
				// Sizing is deferred through onReady, because the ratios can only become pixels
				// once the layout module is ready. The map gets MAP_HEIGHT_EXTRA_RATIO added when
				// a single banner replaces the two buttons.
				m.onReady(new SimpleCallback()
				{
					@Override
					public void call()
					{
						m.layoutTextSize(delivery, ONLY_TEXT_RATIO);
						m.layoutHeight(deliveryLayout, TIME_WINDOW_HEIGHT_RATIO);
						m.layoutWidth(deliveryLayout, TIME_WINDOW_WIDTH_RATIO);
						
						m.layoutHeight(map.getView(), MAP_HEIGHT_RATIO+MAP_HEIGHT_EXTRA_RATIO);
						m.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO+MAP_HEIGHT_EXTRA_RATIO);
					}
				});
			}
			else
			{
				m.onReady(new SimpleCallback()
				{
					@Override
					public void call()
					{
						m.layoutTextSize(delivery, ORDER_TYPE_TEXT_RATIO);
						m.layoutTextSize(pickup, ORDER_TYPE_TEXT_RATIO);
						// The button that matches the cart's current type gets the taller selected
						// height ratio and the other gets the unselected one.
						m.layoutHeight(deliveryLayout, appCart.getOrderType() == CNOrderType.DELIVERY ? ORDER_TYPE_HEIGHT_RATIO : ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);
						m.layoutWidth(deliveryLayout, ORDER_TYPE_WIDH_RATIO);
				        m.layoutHeight(pickupLayout, appCart.getOrderType() == CNOrderType.PICK_UP ? ORDER_TYPE_HEIGHT_RATIO : ORDER_TYPE_HEIGHT_UNSELECTED_RATIO);
						m.layoutWidth(pickupLayout, ORDER_TYPE_WIDH_RATIO);
						
						m.layoutHeight(map.getView(), MAP_HEIGHT_RATIO);
						m.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO);
					}
				});

				deliveryLayout.setVisibility(View.VISIBLE);
				pickupLayout.setVisibility(View.VISIBLE);
				
				pickupLayout.setClickable(true);
				deliveryLayout.setClickable(true);
				
				pickup.setText(getResources().getString(R.string.mh_order_type_pickup));
				delivery.setText(getResources().getString(R.string.mh_order_type_delivery));
			}
		}
		else //will never get to this point if general setting redirect delivery is checked
		{			
			deliveryLayout.setVisibility(View.GONE);
			pickupLayout.setClickable(false);
			
			ViewUtil.setBackground(pickupLayout, getResources().getDrawable(R.drawable.mh_order_time_window));
			String pt1 = TrackUtil.packString(r.getString(R.string.mh_this_location_is), false);
			String pt2 = TrackUtil.packString(" " + r.getString(R.string.mh_pickup) + " ", false);
			String pt3 = TrackUtil.packString(r.getString(R.string.mh_only), true);
			FontSpanInfo info1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt1);
			FontSpanInfo info2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt2);
			FontSpanInfo info3 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", pt3);
			SpannableString span = SpannableFontBuilder.getCustomFontSpannable(info1, info2, info3);
			
			TrackUtil.trackPrePackedSpannable(0.4f, span);

			pickup.setText(span);
			
			getLayoutModule().onReady(new SimpleCallback()
			{
				@Override
				public void call()
				{
					m.layoutTextSize(pickup, ONLY_TEXT_RATIO);
					m.layoutHeight(pickupLayout, TIME_WINDOW_HEIGHT_RATIO);
					m.layoutWidth(pickupLayout, TIME_WINDOW_WIDTH_RATIO);
					
					m.layoutHeight(map.getView(), MAP_HEIGHT_RATIO+MAP_HEIGHT_EXTRA_RATIO);
					m.layoutHeight(R.id.mh_map_container, MAP_HEIGHT_RATIO+MAP_HEIGHT_EXTRA_RATIO);
				}
			});
		}
	}

	/**
	 * Returns the point that distances are measured from: the user's selected address if there is
	 * one, otherwise the last known fix from the best enabled provider with no accuracy or power
	 * requirement. It returns null when no provider or no fix is available.
	 */
	private LatLng getRelativeLatLng()
	{
		LatLng relativeLatLng;
		if(appCreds.getUser().getSelectedAddress() != null)
		{
			relativeLatLng = appCreds.getUser().getSelectedAddress().getLatLng();
		}
		else
		{
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			
			String provider = locationManager.getBestProvider(criteria, true);
			Location location = null;
			if(provider != null)
			{
				location = locationManager.getLastKnownLocation(provider);
			}
			
			if(location != null)
			{
				relativeLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			}
			else
			{
				relativeLatLng = null;
			}
		}
		
		return relativeLatLng;
	}

	private void setLocationInfoText()
	{
		// Starts from a neutral state (thumbs-up icon, "nearest" text, bar not clickable, no
		// listener) so that nothing from an earlier call carries over; the branches below then
		// only override what differs.
		CNIcon status = (CNIcon) findViewById(R.id.mh_delivery_status_icon);
		CNTextView text = (CNTextView) findViewById(R.id.mh_delivery_status);
		RelativeLayout infoBar = (RelativeLayout) findViewById(R.id.mh_delivery_status_bar);

		TactileUtil.setupTactileButton(infoBar, infoBar, TactileColors.HIT_LIGHT3, true, true, false, false);

		infoBar.setClickable(false);
		infoBar.setOnClickListener(null);
		status.setTextColor(getResources().getColor(R.color.app_color));
		status.setIcon(Icon.THUMBSUP);
		text.setTextColor(getResources().getColor(R.color.mh_delivery_info));
		String infoString = getResources().getString(R.string.mh_nearest);
		final LatLng mLocation = getRelativeLatLng();
		CNRestaurant restaurant = appData.getSelectedRestaurant();
		
		// Missing Google Play services takes priority over the distance checks, and the bar then
		// opens the store page taken from resources.
		if (!hasGooglePlay())
		{
			status.setTextColor(getResources().getColor(R.color.app_error_color));
			status.setIcon(Icon.ERROR2);
			infoString = getResources().getString(R.string.mh_google_play_missing);
			infoBar.setClickable(true);
			infoBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
						.getString(R.string.mh_google_play_url)));
					startActivity(intent);
				}
			});
		}
		else if(mLocation == null || restaurant == null)
		{
			// nothing to compare the distance against
		}
		else if(!DistanceMeasurer.isClosestRestaurant(mLocation, appData.getCurrentSelectedRestaurantIndex()))
		{
			status.setTextColor(getResources().getColor(R.color.app_error_color));
			status.setIcon(Icon.ERROR2);
			infoString = getResources().getString(R.string.mh_closer_restaurants);
			
			infoBar.setClickable(true);
			infoBar.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					appData.setCurrentSelectedRestaurantIndex(DistanceMeasurer.indexOfClosestRestaurant(mLocation));
					refreshVisibleData();
				}
			});
		}
		else
		{
			double distance = DistanceMeasurer.distFrom(
					mLocation.latitude,
					mLocation.longitude,
					restaurant.getAddress().getLatitude(),
					restaurant.getAddress().getLongitude());
			// A distance under 1.0 uses a fixed string; otherwise the number is formatted into
			// mh_miles_away, for example 2.3456 with a "%.1f"-style pattern would show 2.3.
			if(distance < 1.0)
				infoString += " " + getResources().getString(R.string.mh_miles_away_less1);
			else
				infoString += " " + String.format(Locale.US, ResourceUtil.getString(R.string.mh_miles_away), distance);
		}

		text.setText(infoString);
	}
	
	/**
	 * Fills the location bar from the selected restaurant; with no restaurant selected, the views
	 * keep their previous text.
	 */
	private void setLocation()
	{
		CNRestaurant restaurant = appData.getSelectedRestaurant();

		if(restaurant != null)
		{
			location.setText(restaurant.getName());
			// The street address is only written for restaurants that are not delivery-only.
			if (restaurant.getDeliveryOnly() == 0)
				address.setText(String.format(Locale.US, "%s, %s %s",
						restaurant.getAddress().getStreetAddress1(),
						restaurant.getAddress().getCity(),
						restaurant.getAddress().getState()));
			
			// The map is redrawn only when the restaurant's coordinates differ from the last ones
			// drawn, which avoids clearing the map and moving the camera on every resume.
			if(restaurant.getAddress() != null && (lastLat != restaurant.getAddress().getLatitude() || lastLong != restaurant.getAddress().getLongitude()))
			{
				setGeo(restaurant.getAddress(), restaurant);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	private void setGeo(final CNRestaurantAddress address, CNRestaurant restaurant)
	{		
		// The map needs the fragment, its GoogleMap and Play services all present; otherwise the
		// else branch shows an error graphic that links to the store instead.
		if (map != null && map.getMap() != null && hasGooglePlay())
		{
			map.getView().setVisibility(View.VISIBLE);
			map.getMap().clear();
			CNRestaurant[] list = appData.getRestaurants();
			// Redraws every restaurant: regular ones get a pin marker, and delivery-only ones
			// (deliveryOnly == 1) get their area drawn from getDeliveryOnlyArray.
			for (CNRestaurant rest : list)
			{
				if (rest.getDeliveryOnly() == 0)
				{
					map.getMap().addMarker(
					new MarkerOptions()
						.position(rest.getLatLng())
						.icon(BitmapDescriptorFactory.fromBitmap(GarreRoApplication.getImageCache().get("mapPin.R"))));
				}
				else if (rest.getDeliveryOnly() == 1)
				{
					// Element 0 of the delivery array selects the shape. For 1 (circle), element 1
					// is the radius in miles and elements 2 and 3 are the centre; for 2 (polygon),
					// lat/long pairs follow from index 1.
					double[] deliveryArray = rest.getDeliveryOnlyArray();
					if (deliveryArray[0] == 1) //set to 1 for circle
					{	
						CircleOptions circleOpt = new CircleOptions();
						circleOpt.radius(deliveryArray[1] * 1609.344); //1609.344 meters per mile
						circleOpt.center(new LatLng(deliveryArray[2],deliveryArray[3]));
						// ANDing with 0x8FFFFFFF keeps the RGB bits and limits alpha to 0x8F, so
						// an opaque app colour is drawn at alpha 143 of 255 and the map stays
						// visible underneath.
						circleOpt.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
	                    circleOpt.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);
						map.getMap().addCircle(circleOpt);
					}
					else if (deliveryArray[0] == 2) //set to 2 for polygon
					{
						PolygonOptions polyOpt = new PolygonOptions();
						// Reads pairs (1,2), (3,4) and so on, so the array must have an odd length
						// for the last pair to be complete.
						for (int points = 1; points < deliveryArray.length; points+=2)
							polyOpt.add(new LatLng(deliveryArray[points],deliveryArray[points + 1]));
						
						polyOpt.fillColor(ResourceUtil.getColor(R.color.app_color) & 0x8FFFFFFF);
	                    polyOpt.strokeColor(ResourceUtil.getColor(R.color.app_darkcolor_3) & 0x8FFFFFFF);
						map.getMap().addPolygon(polyOpt);
					}
				}
			}

			map.getMap().getUiSettings().setZoomControlsEnabled(false);

			findViewById(R.id.mh_google_play_error_svg).setVisibility(View.GONE);
			
			// Stored only in this branch, so a map that was unavailable before is redrawn once it
			// becomes available.
			this.lastLat = address.getLatitude();
			this.lastLong = address.getLongitude();
			LatLng pos = new LatLng(address.getLatitude(),address.getLongitude());
			
			// Handles only the first camera change: it removes itself before animating, so the
			// scroll it starts does not fire it again. It shifts the view by minus half the pin
			// bitmap height.
			map.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
			{
				@Override
				public void onCameraChange(CameraPosition cameraPosition)
				{
					if (map != null && map.getMap() != null)
					{
	                    GoogleMap map = MobileHubActivity.this.map.getMap();
                        int dy = -GarreRoApplication.getImageCache().get("mapPin.R").getHeight()/2;
	
	                    map.setOnCameraChangeListener(null);				
	                    
	                    map.animateCamera(CameraUpdateFactory.scrollBy(0, dy));
					}
				}
			});
			
			// Regular restaurants use the fixed zoom. Delivery-only ones get a zoom derived from
			// the area's size, so that the whole circle or polygon fits on the map.
			if (restaurant.getDeliveryOnly() == 0) //if not delivery only
				map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, MAP_ZOOM_LEVEL));
			else
			{	
				double[] deliveryArray = restaurant.getDeliveryOnlyArray();
				float deliveryZoom = MAP_ZOOM_LEVEL;
				
				if (deliveryArray[0] == 1) // set to 1 for circle
				{
					// For a circle, the zoom is 16 minus log2 of the radius in metres times 1.5
					// divided by 500, truncated to an int. For example, 2 miles gives 4828.03 /
					// 500 = 9.66, log2 is about 3.27, and the zoom is 12.
					deliveryZoom = (int) (16 - Math.log(deliveryArray[1] * 1609.344 * 1.5 / 500) / Math.log(2));
				}
				else if (deliveryArray[0] == 2) // set to 2 for polygon
				{
					// Finds the vertices with the largest and smallest latitude and measures the
					// straight-line span between them in degrees.
					int longest = 1;
					int shortest = 1;
					for (int points = 1; points < deliveryArray.length; points+=2)
					{
						if (deliveryArray[points] > deliveryArray[longest])
							longest = points;
						else if (deliveryArray[points] < deliveryArray[shortest])
							shortest = points;
					}
					
					double dLat = Math.abs(deliveryArray[longest] - deliveryArray[shortest]);
					dLat *= dLat;
					double dLong = Math.abs(deliveryArray[longest + 1] - deliveryArray[shortest + 1]);
					dLong *= dLong;
					// For example, a 0.05 degree span gives 0.05 * 110600 / 1000 = 5.53, log2 is
					// about 2.47, and the zoom is (int) 13.53 = 13.
					deliveryZoom = (int) (16 - Math.log(Math.sqrt(dLat + dLong) * 110600 / 1000) / Math.log(2));
				}
				
				// Very small areas would otherwise produce zooms above the default (a 0.1 mile
				// circle gives 17), so the result is capped at MAP_ZOOM_LEVEL.
				if(deliveryZoom > MAP_ZOOM_LEVEL) deliveryZoom = MAP_ZOOM_LEVEL;
				
				map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, deliveryZoom));
			}
			
			// The map is a static preview, so gestures are turned off and taps go to the
			// surrounding layout instead.
			map.getMap().getUiSettings().setAllGesturesEnabled(false);
		}
		else
		{
			final View svg = findViewById(R.id.mh_google_play_error_svg);
			svg.setVisibility(View.VISIBLE);
			// Sizes the error graphic as a square from the map height ratio, once the layout
			// module is ready.
			getLayoutModule().onReady(new SimpleCallback()
			{
				@Override
				public void call()
				{
					getLayoutModule().layoutWidthFromHeightRatio(svg, MAP_HEIGHT_RATIO);
					getLayoutModule().layoutHeight(svg, MAP_HEIGHT_RATIO);
				}
			});

			final View container = findViewById(R.id.mh_map_container);
			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
						.getString(R.string.mh_google_play_url)));
					startActivity(intent);
				}
			});
			map.getView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refreshes the now/later buttons from the cart's time window and then rewrites the time text.
	 * The later button is hidden when the restaurant does not allow ordering ahead, or when a
	 * delivery order goes to a restaurant with managed delivery.
	 */
	private void setTimeWindow()
	{
		CNTimeWindow window = appCart.getTimeWindow();		
		// Updates the window's context before its relevance and text are read below.
		window.updateContext();
		
		if(!isOrderAheadAvailable() ||
		   (appCart.getOrderType() == CNOrderType.DELIVERY && appData.getSelectedRestaurant().hasManagedDelivery()))
		{
			later.setVisibility(View.GONE);
		}
		else
		{
			later.setVisibility(View.VISIBLE);
		}
		
		// A LATER window without order-ahead cannot be used, so the now button becomes a plain
		// "Ordering Unavailable" label with both buttons unstyled.
		if(window.getRelivance() == CNTimeWindow.Relivance.LATER && !isOrderAheadAvailable())
		{
			later.setVisibility(View.GONE);
			now.setVisibility(View.VISIBLE);
			nowText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			laterText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			
			nowText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
			laterText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
			
			nowText.setText("Ordering Unavailable");

			ViewUtil.setBackground(now, null);
			ViewUtil.setBackground(later, null);
			setTimeWindowText();
		}
		else if(window.getRelivance() == CNTimeWindow.Relivance.NOW)
		{
			now.setVisibility(View.VISIBLE);
			nowText.setText("NOW");
			nowText.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
			laterText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			
			nowText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
			laterText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));

			// When later is hidden, now fills the whole row and needs the full-width selected
			// background instead of the half-width one.
			if(later.getVisibility() == View.GONE)
				ViewUtil.setBackground(now, getResources().getDrawable(R.drawable.mh_order_time_now_selected_full));
			else
				ViewUtil.setBackground(now, getResources().getDrawable(R.drawable.mh_order_time_now_selected));
			ViewUtil.setBackground(later, null);
			setTimeWindowText();
		}
		else
		{
			laterText.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
			nowText.setCustomTypeface("fonts/BerninoSans-CompressedLight.otf");
			
			laterText.setTextColor(getResources().getColor(R.color.mh_order_time_selected_text));
			nowText.setTextColor(getResources().getColor(R.color.mh_order_time_unselected_text));
			
			ViewUtil.setBackground(now, null);
			ViewUtil.setBackground(later, getResources().getDrawable(R.drawable.mh_order_time_now_selected_full));
			
			// With LATER selected, the now button is only offered if a window is open right now
			// for the current restaurant and order type.
			CNTimeWindow next = appData.getNearestRelevantTimeWindow(getApplicationContext());
			if(next.getRelivance() == CNTimeWindow.Relivance.NOW)
				now.setVisibility(View.VISIBLE);
			else
				now.setVisibility(View.GONE);
			setTimeWindowText();
		}
	}

	/**
	 * Writes the pickup/delivery time line into the time-window view. NOW reads as type + now word
	 * + ASAP; anything else reads as type plus mh_time formatted with the window's time context
	 * and the window itself.
	 */
	private void setTimeWindowText()
	{
		String typeString;
		Resources r = getResources();
		if(appCart.getOrderType() == CNOrderType.PICK_UP)
			typeString = r.getString(R.string.mh_pickup);
		else
			typeString = r.getString(R.string.mh_deliver);
		
		CNTimeWindow currentWindow = appCart.getTimeWindow();
		// The text size is reset to the ratio on every call so that the shrinking loop below
		// starts fresh, rather than from a size reduced by an earlier, longer text.
		getLayoutModule().layoutTextSize(timeWindow, TIME_WINDOW_TEXT_RATIO);
		
		if(currentWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
		{
			String p1 = typeString + " " + r.getString(R.string.mh_relivance_now) + " ";
			String p1s = TrackUtil.packString(p1, false);
			String p2 = r.getString(R.string.mh_asap);
			String p2s = TrackUtil.packString(p2, true);
			FontSpanInfo first = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", p1s);
			FontSpanInfo second = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", p2s);

			SpannableString spannableString = 
					SpannableFontBuilder.getCustomFontSpannable(first,second);

			TrackUtil.trackPrePackedSpannable(0.4f, spannableString);

			timeWindow.setText(spannableString);
		}
		else
		{
			String timeFormat = getResources().getString(R.string.mh_time);

			String p1 = typeString + " ";
			String p1s = TrackUtil.packString(p1, false);
			String p2 = String.format(Locale.US, timeFormat, currentWindow.getTimeContext(), currentWindow);
			String p2s = TrackUtil.packString(p2, true);
			FontSpanInfo info1 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", p1s);
			FontSpanInfo info2 = new FontSpanInfo("fonts/BerninoSans-CondensedSemibold.otf", p2s);

			SpannableString spannableString =
					SpannableFontBuilder.getCustomFontSpannable(info1,info2);

			TrackUtil.trackPrePackedSpannable(0.4f, spannableString);

			timeWindow.setText(spannableString);
	        
	        // The available width is the time-window width minus a small inset ratio (0.03125).
	        // Only the later branch can produce text long enough to need shrinking.
	        int maxWidth = getLayoutModule().calcWidthPixels(TIME_WINDOW_WIDTH_RATIO) - getLayoutModule().calcWidthPixels(0.03125f);
			int currWidth = Math.round(timeWindow.getPaint().measureText(spannableString, 0, spannableString.length()));
			
			// shrink the text until it fits the available width
			while(currWidth > maxWidth)
			{
				timeWindow.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeWindow.getTextSize() - 1);
				
				currWidth = Math.round(timeWindow.getPaint().measureText(spannableString, 0, spannableString.length()));
			}
		}
	}

	/**
	 * @return whether the selected restaurant accepts orders ahead of time
	 */
	private Boolean isOrderAheadAvailable()
	{
		// True unless the selected restaurant is flagged as not accepting orders ahead; it needs a
		// selected restaurant, because the result of getSelectedRestaurant is used without a null
		// check.
		return !appData.getSelectedRestaurant().getNoOrderAhead();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Code 1 comes back from MapActivity with the chosen restaurant index, defaulting to 0 if
		// the extra is missing. The views are rebuilt later by onResumeFragments.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) 
		{
			int index = intent.getIntExtra(MapActivity.REST_INDEX, 0);
			setSelectedLocation(index);
        }
		else if(requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			// Code 2 comes back from OrderLaterActivity; the chosen window is stored in the cart,
			// and onResume/onResumeFragments redraw it.
			CNTimeWindow window = (CNTimeWindow) intent.getParcelableExtra(OrderLaterActivity.TIME_WINDOW);
			appCart.setOrderTimeWindow(window);	
		}
		else if(requestCode == 3 && resultCode == Activity.RESULT_OK)
		{
			Bundle b = intent.getExtras();
			// Code 3 comes back from AddressAutocompleteActivity with the address as one string.
			// An address that parses as complete goes on to the edit/confirm modal; an incomplete
			// one gets an error message.
			String selectedAddress = b.getString("selectedAddress").trim();
			CNUserAddress address = new CNUserAddress(selectedAddress);

			if(address.isComplete())
			{
				showAddressDialog(address);
			}
			else
			{
				MessageDialog d = new MessageDialog();
				d.showMessage(this, R.string.mh_error_autocomplete, R.string.mh_delivery_error_title);
			}
		}
    }
	
	/**
	 * Switching restaurants invalidates the user's addresses and moves the cart to the nearest
	 * window for the new restaurant, since both depend on which restaurant is selected.
	 */
	private void setSelectedLocation(int index)
	{
		appData.setCurrentSelectedRestaurantIndex(index);
        appCreds.invalidateAddresses();
        appCart.setToNearestTimeWindowRelativeToSelected();
	}
    
	/**
	 * With Play services, the restaurant is chosen on MapActivity and comes back as request code
	 * 1. Without them, a plain single-choice list is shown; picking an entry applies it and
	 * refreshes the location bar, and the lock is released as soon as the list is shown.
	 */
	public void onSelectLocation(View v) 
    {
		if(!isLocked())
		{
			lockUp();
			
			if(hasGooglePlay())
			{
				Intent intent = new Intent(this, MapActivity.class);
				startActivityForResult(intent, 1);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle(R.string.mh_location_dialog_title); 
				CharSequence[] locations = appData.getLocationNames();
				int currentIndex = appData.getCurrentSelectedRestaurantIndex();
				builder.setSingleChoiceItems(locations, currentIndex, new DialogInterface.OnClickListener() 
				{				
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						setSelectedLocation(which);	
	                    setLocation();
			            dialog.cancel();
					}
				});
	
	    		builder.create().show();
	    
	    		unLock();
			}
		}
    }
	
	private boolean hasGooglePlay()
    {
	    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }
	
	/**
	 * The sidebar methods below pass their calls straight to the SideBarModule created in
	 * onCreate.
	 */
	@Override
    public void addSidebarOption(String title, View.OnClickListener onClickListener, boolean showAlert, View icon)
    {
		sideBarModule.addSidebarOption(title, onClickListener, showAlert, icon);
    }

	@Override
    public void clearSidebarOptions() 
    {
		sideBarModule.clearSidebarOptions();	
    }

	@Override
	public void openSidebar()
	{
		sideBarModule.openSideBar();
	}
	
	@Override
	public void closeSidebar()
	{
		sideBarModule.closeSideBar();
	}
	
	/**
	 * Tap handler for the pickup button. It is refused with a message at a delivery-only
	 * restaurant, and it does nothing when pickup is already selected or another flow holds the
	 * lock.
	 */
	public void setOrderTypePickUp(View v)
	{
		if(!isLocked())
		{	
			if(appData.getSelectedRestaurant().getDeliveryOnly() > 0)
			{
				MessageDialog d = new MessageDialog();
				d.showMessage(this, R.string.mh_pickup_unavailable, R.string.mh_order_type_error_title);
			}
			else if(appCart.getOrderType() != CNOrderType.PICK_UP)
			{
				setOrderTypePickUp();
			}
		}
	}

	/**
	 * Tap handler for the delivery button. The redirect setting takes priority and offers to open
	 * an external link; otherwise delivery is selected only if the restaurant offers it.
	 */
	public void setOrderTypeDelivery(View v)
	{
		if(!isLocked())
		{	
			if (GarreRoApplication.checkSetting(ConfigKeys.DELIVERY_REDIRECT)) //checks if delivery redirect is checked in the general settings
			{
				final Bundle bundle = new Bundle();
				bundle.putString("YES", getResources().getString(R.string.modal_proceed));
				bundle.putString("NO", getResources().getString(R.string.modal_cancel));
				bundle.putFloat("MPWR", 0.03f);

				final YesNoDialog yesNoDialog = new YesNoDialog();
				yesNoDialog.setArguments(bundle);
				yesNoDialog.showMessage(this, R.string.delivery_redirect_message, R.string.delivery_redirect_title);

				yesNoDialog.setOnConfirmListener(new BaseModal.OnConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.delivery_redirect_url)));

						startActivity(intent);
					}
				});
			}
			else if(appData.hasDelivery())
			{
				setOrderTypeDelivery();
			}
			else
			{
				MessageDialog d = new MessageDialog();
				d.showMessage(this, R.string.mh_delivery_unavailable, R.string.mh_order_type_error_title);
			}
		}
	}
	
	/**
	 * The order of steps matters: the order type is stored first, because setLocationInfoText and
	 * getNearestRelevantTimeWindow both read it from the cart, and the new window must be in the
	 * cart before setTimeWindow redraws the buttons.
	 */
	private void setOrderTypePickUp()
	{
		if(appCart.getOrderType() != CNOrderType.PICK_UP)
		{
			appCart.setOrderType(CNOrderType.PICK_UP);
			setLocationInfoText();
			swapOrderTypeViews(pickup, delivery);
			
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
			
			setTimeWindow();
			setTimeWindowText();
		}
	}
	
	/**
	 * Mirror of setOrderTypePickUp, with the same order of steps for delivery.
	 */
	private void setOrderTypeDelivery()
	{
		if(appCart.getOrderType() != CNOrderType.DELIVERY)
		{
			appCart.setOrderType(CNOrderType.DELIVERY);

			setLocationInfoText();
			
			swapOrderTypeViews(delivery, pickup);
			
			appCart.setOrderTimeWindow(appData.getNearestRelevantTimeWindow(getApplicationContext()));
			
			setTimeWindow();
			setTimeWindowText();
		}
	}
	
	/**
	 * Checks with the server that the chosen address can be served. On success the menu opens; on
	 * failure an out-of-range message is shown and the lock is released. Nothing happens when no
	 * address is selected.
	 */
	private void validateChosenDeliveryAddress()
	{		
		if(appCreds.getUser().getSelectedAddress() != null)
		{
			final LoadingDialog dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "VALIDATING_DELIVERY_ADDRESS");

			appCreds.validateChosenAddress(new OnTaskCompleted()
			{
				@Override
				public void onSuccess()
				{
					presentMenu();
				}

				@Override
				public void onFail(FailureReason fail)
				{
					failureHandler.handleFailure(fail, R.string.modal_dr_outofrange, R.string.modal_dr_outofrange_title, null);
					unLock();
				}

				@Override
				public void onComplete()
				{
					dialog.dismissAllowingStateLoss();
				}
			});
		}
	}
	
	/**
	 * Shows the delivery confirmation; on confirm it runs the given callback, or
	 * validateChosenDeliveryAddress when the callback is null.
	 */
	private void confirmDeliveryDialog(final SimpleCallback success)
	{
		final ConfirmDeliveryModal cfmDeliveryModal = new ConfirmDeliveryModal();

		cfmDeliveryModal.show(getSupportFragmentManager(), "CONFIRM ADDRESS");
		
		cfmDeliveryModal.setOnConfirmListener(new BaseModal.OnConfirmListener()
		{			
			@Override
			public void onConfirm()
			{
				if(success != null)
				{
					success.call();
				}
				else
				{
					validateChosenDeliveryAddress();
				}
			}
		});
	}
	
	private void showAddressAutocomplete()
	{
		Intent intent = new Intent(getApplicationContext(), AddressAutocompleteActivity.class);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Lets the user review the autocompleted address. Any dismissal releases the lock that
	 * showMenu took.
	 */
	private void showAddressDialog(CNUserAddress address)
	{
		final AddressModal modal = new AddressModal();
		modal.setAddress(address);
		modal.setTitle(getResources().getString(R.string.modal_dr_title));
		modal.show(getSupportFragmentManager(), "ADD ADDRESS");
		
		modal.setOnDismissListener(new BaseModal.OnDismissListener() 
		{	
			@Override
			public void onDismiss() 
			{
				MobileHubActivity.this.unLock();
			}
		});
		
		modal.setOnConfirmListener(new BaseModal.OnConfirmListener() 
		{			
			@Override
			public void onConfirm() 
			{				
				// A logged-in user's address is saved to the server first and only added and
				// selected locally after success; validation errors are reported on the modal. A
				// guest's address is only selected locally.
				final CNUpdateTransport transport = new CNUpdateTransport(appCreds.getUser(), (CNUserAddress) modal.getAddress());
				if(appCreds.isLoggedIn())
				{
					GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(MobileHubActivity.this, transport) 
                    {
						@Override
						public void onSuccess() 
						{
							CNUserAddress newAddress = (CNUserAddress) transport.getData();
                            appCreds.getUser().addAddress(newAddress);
                            appCreds.getUser().setSelectedAddress(newAddress);
                            // Runs the base success handling after the new address is stored and
                            // selected, and before the modal is dismissed and the confirmation is
                            // shown.
                            super.onSuccess();
                            
							modal.dismiss();
    						confirmDeliveryDialog(null);
						}
					}.setOnValidationFailHandler(modal));
				}
				else
				{
					appCreds.getUser().setSelectedAddress((CNUserAddress) modal.getAddress());
					modal.dismiss();
					confirmDeliveryDialog(null);
				}
			}
		});
	}
			
	/**
	 * Tap handler for "now". If the cart is already NOW, it only releases the lock. Otherwise it
	 * switches to the nearest window if that window is open right now; if not, it shows a message
	 * and releases the lock when the message is confirmed.
	 */
	public void onOrderNow(View view)
	{
		if(!isLocked())
		{
			lockUp();
			
			if(appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.NOW)
			{
				unLock();
				return;
			}
			
			CNTimeWindow nextTimeWindow = appData.getNearestRelevantTimeWindow(getApplicationContext());

			if(nextTimeWindow.getRelivance() == CNTimeWindow.Relivance.NOW)
			{
				appCart.setOrderTimeWindow(nextTimeWindow);
					
				// The lock is held until the returned colour animation ends, so a second tap
				// cannot start another swap halfway through this one.
				swapOrderTimeViews(nowText, laterText, now, later, getResources().getDrawable(R.drawable.mh_order_time_now_selected), BUTTON_CHANGE_DURATION).addListener(new AnimatorListenerAdapter() 
				{ 
					@Override
					public void onAnimationEnd(Animator animation) 
					{
						unLock();
					}
				});

				setTimeWindowText();
			}
			else
			{
				MessageDialog messageDialog = new MessageDialog();
				messageDialog.setOnConfirmListener(new BaseModal.OnConfirmListener()
				{			
					@Override
					public void onConfirm()
					{
						MobileHubActivity.this.unLock();
					}		
				});
				messageDialog.showMessage(this, getResources().getString(R.string.mh_order_now_unavailable), getResources().getString(R.string.mh_order_time_error_title));
			}
		}
	}

	/**
	 * Tap handler for "later". It moves the highlight to later if needed and opens the date/time
	 * picker. The lock is not released here.
	 */
	public void onOrderLater(View view)
	{
		if(!isLocked())
		{
			lockUp();
			
			if(appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.NOW)
			{
				swapOrderTimeViews(laterText, nowText, later, now, getResources().getDrawable(R.drawable.mh_order_time_later_selected), BUTTON_CHANGE_DURATION/2);
			}
			
			AppDataController.setJustOpened(false); //don't show the "currently unavailable" notice again
			
			pushDateTimePicker();
		}
	}
	
	/**
	 * Starts OrderLaterActivity for request code 2 and sets the flag that makes onResume play the
	 * enter animation on return.
	 */
	@SuppressLint("NewApi")
	private void pushDateTimePicker()
	{
		pushedDateTimePicker = true;
		Intent intent = new Intent(getApplicationContext(), OrderLaterActivity.class);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Animates the now/later highlight only when the relevance actually changed, then rewrites the
	 * time text in either case.
	 */
	private void animateTimeWindowChange(CNTimeWindow lastWindow, CNTimeWindow currentWindow)
	{
		if(!lastWindow.getRelivance().equals(currentWindow.getRelivance()))
		{
			if(currentWindow.getRelivance().equals(CNTimeWindow.Relivance.NOW))
				swapOrderTimeViews(nowText, laterText, now, later, getResources().getDrawable(R.drawable.mh_order_time_now_selected), BUTTON_CHANGE_DURATION);
			else
				swapOrderTimeViews(laterText, nowText, later, now, getResources().getDrawable(R.drawable.mh_order_time_later_selected), BUTTON_CHANGE_DURATION);
		}
		
		setTimeWindowText();
	}
	
	/**
	 * Sets the order-type buttons to their starting state without animation: colours, fresh
	 * cross-fading TransitionDrawable backgrounds, heights and typefaces.
	 */
	private void setOrderTypeViews(CNTextView selectedText, CNTextView unselectedText)
	{		
		unselectedText.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selectedText.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));
		
		int unselectedTextColor = getResources().getColor(R.color.mh_order_type_text_unselected);
		int selectedTextColor = getResources().getColor(R.color.mh_order_type_text_selected);

		selectedText.setTextColor(selectedTextColor);
		unselectedText.setTextColor(unselectedTextColor);

		// Two different transition resources are used, one for the initially selected button and
		// one for the other, and isPickupSelectedFirst records which one pickup received.
		TransitionDrawable selectedBackground = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition);
		TransitionDrawable unselectedBackground = (TransitionDrawable) getResources().getDrawable(R.drawable.mh_order_type_transition2);
		
		selectedBackground.setCrossFadeEnabled(true);
		unselectedBackground.setCrossFadeEnabled(true);
		
		ViewUtil.setBackground((View) selectedText.getParent(), selectedBackground);
		ViewUtil.setBackground((View) unselectedText.getParent(), unselectedBackground);

		if(selectedText.equals(pickup))
		{
			isPickupSelectedFirst = true;
		}
		else
		{
			isPickupSelectedFirst = false;
		}
		
		((View) unselectedText.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
		((View) unselectedText.getParent()).requestLayout();
		
		((View) selectedText.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
		((View) selectedText.getParent()).requestLayout();
				
		selectedText.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
		unselectedText.setCustomTypeface("fonts/BerninoSans-CompressedRegular.otf");
	}
	
	/**
	 * Switches the selection between the two order-type buttons. It needs setOrderTypeViews to
	 * have run first, because the parent backgrounds are cast to TransitionDrawable.
	 */
	private void swapOrderTypeViews(CNTextView selectedText, CNTextView unselectedText)
	{	
		unselectedText.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_color_text));
		selectedText.getTactileTextModule().setTactileColor(getResources().getColor(R.color.app_darkcolor_2));
		
		int unselectedTextColor = getResources().getColor(R.color.mh_order_type_text_unselected);
		int selectedTextColor = getResources().getColor(R.color.mh_order_type_text_selected);

		TransitionDrawable selectedBackground = (TransitionDrawable) ((View) selectedText.getParent()).getBackground();
		TransitionDrawable unselectedBackground = (TransitionDrawable) ((View) unselectedText.getParent()).getBackground();
		
		// startTransition moves each drawable to its second layer and reverseTransition moves it
		// back. Switching away from the button that was selected first goes forward, and switching
		// back reverses. For example, pickup first, then delivery tapped: start; then pickup
		// tapped again: reverse.
		if(isPickupSelectedFirst)
		{
			if(selectedText.equals(delivery))
			{
				selectedBackground.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				unselectedBackground.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}
			else
			{
				selectedBackground.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				unselectedBackground.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}	
		}
		else
		{
			if(selectedText.equals(pickup))
			{
				selectedBackground.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				unselectedBackground.startTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}
			else
			{
				selectedBackground.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
				unselectedBackground.reverseTransition(DEL_PICK_BUTTON_CHANGE_DURATION);
			}
		}

		((View) unselectedText.getParent()).getLayoutParams().height = Math.round(unselectedOrderTypeHeight);
		((View) unselectedText.getParent()).requestLayout();
		
		((View) selectedText.getParent()).getLayoutParams().height = Math.round(selectedOrderTypeHeight);
		((View) selectedText.getParent()).requestLayout();
				
		//swaps typeface
		Typeface temp = selectedText.getTypeface();
		// Swapping typefaces moves the bold face to the newly selected button and the regular face
		// to the other, without loading the fonts again.
		selectedText.setTypeface(unselectedText.getTypeface());
		unselectedText.setTypeface(temp);
		
		AnimUtil.animateViewColor("textColor", unselectedTextColor, selectedTextColor, selectedText, DEL_PICK_BUTTON_CHANGE_DURATION);
		AnimUtil.animateViewColor("textColor", selectedTextColor, unselectedTextColor, unselectedText, DEL_PICK_BUTTON_CHANGE_DURATION);
	}

	/**
	 * Fades the new background in on the selected layout and the old one out on the other,
	 * animates both text colours and swaps the typefaces. It returns the animator for the
	 * unselected text so that callers can wait for the swap to finish.
	 */
	private ObjectAnimator swapOrderTimeViews(TextView selectedText, TextView unselectedText, RelativeLayout selectedLayout, RelativeLayout unselectedLayout, Drawable selectedBg, long duration)
	{
		int selectedTextColor = getResources().getColor(R.color.mh_order_time_selected_text);
		int unselectedTextColor = getResources().getColor(R.color.mh_order_time_unselected_text);
		
		ViewUtil.setBackground(selectedLayout, selectedBg);
		Drawable selectedBgDrawable = selectedLayout.getBackground();
		Drawable unselectedDrawable = unselectedLayout.getBackground();
		
		AnimUtil.animateAlpha(selectedLayout, selectedBgDrawable, 0, 1, duration);
		AnimUtil.animateAlpha(unselectedLayout, unselectedDrawable, 1, 0, duration);
		
		AnimUtil.animateViewColor("textColor", unselectedTextColor, selectedTextColor, selectedText, duration);

		//swaps typeface
		Typeface temp = selectedText.getTypeface();
		selectedText.setTypeface(unselectedText.getTypeface());
		unselectedText.setTypeface(temp);
		
		return AnimUtil.animateViewColor("textColor", selectedTextColor, unselectedTextColor, unselectedText, duration);
	}

	/**
	 * Entry point for the choose-items button; it forwards to showMenu.
	 */
	public void showMenu(View v)
	{
		showMenu();
	}

	/**
	 * Decides how to reach the menu. It stops if the unavailable notice was shown or a LATER
	 * window cannot be ordered ahead. For delivery, a logged-in user with a selected address goes
	 * through confirm and validation; anyone else goes through address autocomplete. Pickup opens
	 * the menu directly.
	 */
	public void showMenu() 
	{
		if(!isLocked())
		{
			lockUp();

			if(notifyIfCurrentlyUnavailable())
			{
				unLock();
			}
			else if(appCart.getTimeWindow().getRelivance() == CNTimeWindow.Relivance.LATER && !isOrderAheadAvailable())
			{
				unLock();
			}
			else if(appCart.getOrderType() == CNOrderType.DELIVERY)
			{
				// The lock is released before the confirmation dialog opens, so that after a
				// cancel the user can tap again.
				if(appCreds.getUser().getSelectedAddress() != null && appCreds.isLoggedIn())
				{
					unLock();
					confirmDeliveryDialog(new SimpleCallback()
					{
						@Override
						public void call()
						{
							validateChosenDeliveryAddress();
						}
					});
				}
				else
				{
					// The lock stays on here; it is released when the address modal that follows
					// is dismissed.
					showAddressAutocomplete();
				}
			}
			else
			{
				presentMenu();
			}
		}
	}

	public void presentMenu()
	{
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}

	@Override
	public SideBarModule getSideBarModule() {
		return sideBarModule;
	}

	@Override
	public String getScreenName() 
	{
		return "home_screen";
	}
}
