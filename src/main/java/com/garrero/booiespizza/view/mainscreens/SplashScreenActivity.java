package com.garrero.booiespizza.view.mainscreens;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ImageKeys;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.gcm.GCMHandler;
import com.garrero.booiespizza.model.BaseAnalyticData;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.util.Blend;
import com.garrero.booiespizza.util.BlurAppBackgroundImageHandler;
import com.garrero.booiespizza.util.ConnectionChecker;
import com.garrero.booiespizza.util.DeviceUtil;
import com.garrero.booiespizza.util.DistanceMeasurer;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.ImageHelper;
import com.garrero.booiespizza.util.ImageResourceDimens;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.view.customdraw.LoadingWheel;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericErrorMessage;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.Plus;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * This is the first activity that the app starts when it opens. It displays the
 * logo and loads the initial data for the app,
 * then moves to the MobileHubActivity once the data load is complete.
 * It can also handle any problems at start up with large error messages
 * that will appear as modals.
 * It also starts blurring the BG image.
 *
 */
public class SplashScreenActivity extends BaseActivity
								  implements
									  GoogleApiClient.ConnectionCallbacks,
									  GoogleApiClient.OnConnectionFailedListener {

	private BlurAppBackgroundImageHandler blurHandler;
	/**
	 * This stays null until a location fix is found. When it is null, the closest-restaurant
	 * selection is skipped.
	 */
	public LatLng currentLocation;
	// Key to check if the app has been opened before finished loading.
	public static final String FIRST_LOAD = "hasBeenLoadedForFirstTime";
	// These constants are for dimension ratios of the Splash Screen. A
	// Float value from 0.0f to 1.0f will ensure the layout can scale to
	// different screen sizes.
	// Logo image width as a fraction of the screen width.
	private static float LOGO_WIDTH_RATIO = 5f / 8f;
	// Top margin of the logo image.
	private static float LOGO_TOP_MARGIN = 0.09f;
	// Loading logo margin top should start just under logo
	private static float LOADING_MARGIN_TOP_RATIO = 0.03f;
	// Branding should be at the bottom.
	private static float BRANDING_MARGIN_BOTTOM_RATIO = 0.045829512f;
	// Branding image ratios
	private static float BRANDING_HEIGHT_RATIO = 0.235f;
	private static float BRANDING_WIDTH_RATIO = 0.8f;

	// Loading wheel view
	private LoadingWheel loading;
	// Whether the app is loading or not
	private boolean isLoading = true;
	/**
	 * Set true once the location attempt ends in any way: fix, no fix, denial, suspension or
	 * connection failure. If some path never set it, the splash would wait forever.
	 */
	private Boolean locationUpdateCompleted=false;
	/**
	 * Set true after any login, whether it succeeded or failed. The splash moves on either way.
	 */
	Boolean userRefreshCompleted=false;
	private Boolean applicationFirstLoad=false;
	// Whether the data download and the blur have been started (at the window's first focus)
	private boolean loadStarted = false;


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * Initial creation of Activity. Load the Logo and loading
		 * wheel and check for location access.
		 *
		 * @param savedInstanceState Bundle
		 * @see android.app.Activity#onCreate(android.os.Bundle)
		 */
		super.onCreate(savedInstanceState);


		GCMHandler.getGCMRegistrationKey(new GCMHandler.ApplyRegId() {
			@Override
			public void onRegIdObtained(String regId) {
				// A null or empty registration id is not posted.
				if (regId != null && !regId.isEmpty()) {
					appCreds.postDeviceToken(regId);
				}
			}

			@Override
			public void cancelRegistration() {
			}
		});

		// Inflate the splash screen layout into the base container
		getLayoutInflater().inflate(R.layout.splash_screen_activity, baseContent);

		AppDataController.setJustOpened(true);

		if (GarreRoApplication.blurBackground()) {
			Bitmap background = BitmapFactoryInstrumentation.decodeResource(getResources(),
					R.drawable.garrero_background);
			Bitmap mask = BitmapFactoryInstrumentation.decodeResource(getResources(),
					R.drawable.garrero_background_mask);
			RelativeLayout splashContainer = (RelativeLayout) findViewById(R.id.splash_container);

			// Load blurred BG immediately before blurHandler sets it up.
			Bitmap preblurBitmap = Blend.overlay(background, mask);
			// The pre-blurred background is cached under PRE_BLUR_BG and shown at once, so the
			// screen is not blank while the blur runs.
			GarreRoApplication.getImageCache().put(ImageKeys.PRE_BLUR_BG, preblurBitmap);
			ViewUtil.setBackground(splashContainer,
					new BitmapDrawable(getResources(), preblurBitmap));
		}

		// Decode and Crop the logo to avoid problem of White Space.
		// The white space messes with layout.

		Bitmap mLogoBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(),
				R.drawable.logo);
		// The cropped logo is cached under CROPED_LOGO for later screens.
		GarreRoApplication.getImageCache().put(ImageKeys.CROPED_LOGO,
				ImageHelper.cropVerticalWhitesapce(mLogoBitmap));

		titleBar.setVisibility(View.GONE);
		titleDivider.setVisibility(View.GONE);

		// Save a reference to a fancy loading wheel and add it
		// to the logo container, so we can control the visibility of it
		// later (fadeout).
		ViewGroup logoContainer = (ViewGroup) findViewById(R.id.logo_container);
		loading = new LoadingWheel(getApplicationContext());
		loading.rotate();
		logoContainer.addView(loading);
		// Ensure loadingWheel width and height adapts to dimensions
		ViewUtil.makeLayoutWrapContent(loading);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Check if this is the application's fist load ever

		if (!settings.getBoolean(FIRST_LOAD, false)) {
			// Editor to set values in the persistent store
			SharedPreferences.Editor editor = settings.edit();
			// commit writes synchronously. Setting the flag first makes the install analytics
			// below fire only once, until app data is cleared.
			editor.putBoolean(FIRST_LOAD, true);
			editor.commit();

			AnalyticHooks.handleAnalyticData(new BaseAnalyticData("version_number_installs",
					DeviceUtil.getVersionNumber(), null, 1L));

			AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_loaded",
					DeviceUtil.getDeviceName(), null, 1L));


			applicationFirstLoad = true;

			// On first launch with API 23 or later, the user is asked for location permission. On
			// older versions, permissions are granted at install, so the location is read right
			// away.
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
					// Request code 0 must match the case handled in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
				} else {
					setUpLocationGoogleAPIClient();
				}
			} else {
				currentLocation = getLatLng();
			}


		}
		else {
			// Distance Grabber
			if(android.os.Build.VERSION.SDK_INT >= 23){
				// Later launches do not ask again. The client's onConnected checks whether
				// permission is held.
				setUpLocationGoogleAPIClient();
			}
			else currentLocation = getLatLng();
		}


		// Logged on every creation of the splash with a value of 0, unlike the install events,
		// which are logged once.
		AnalyticHooks.handleAnalyticData(
				new BaseAnalyticData("app_started",
						DeviceUtil.getDeviceName() + " "
								+ DeviceUtil.getVersionNumber(), null, 0L));

	}

	@Override
	protected void onLayoutReady() {
		/*
		 * On layout ready, configure logo's height, position the loading wheel
		 * and the branding.
		 * @see com.garrero.booiespizza.view.mainscreens.BaseActivity#onLayoutReady()
		 */
		LayoutModule layoutModule = getLayoutModule();

		// Get logo dimensions before layout
		BitmapFactory.Options options = ImageResourceDimens.getDimensions(R.drawable.logo);
		// This is height over width from the decoded bounds. For example, a logo 800 wide and 400
		// tall gives 0.5.
		float logoAspectRatio = (float) options.outHeight / (float) options.outWidth;

		// Layout initial state
		// Top margin of the logo
		layoutModule.layoutMarginTop(R.id.splashscreen_logo, LOGO_TOP_MARGIN);
		// Set up height and width of logo image
		layoutModule.layoutHeightFromWidthAspectRatio(R.id.splashscreen_logo, logoAspectRatio, LOGO_WIDTH_RATIO);
		layoutModule.layoutWidth(R.id.splashscreen_logo, LOGO_WIDTH_RATIO);

		//Set up the Loading Wheel;
		layoutModule.layoutMarginTop(loading, LOADING_MARGIN_TOP_RATIO);

		// Set up branding
		layoutModule.layoutMarginBottom(R.id.splashscreen_branding, BRANDING_MARGIN_BOTTOM_RATIO);
		// Branding uses the constant 0.235 as its aspect ratio instead of measuring the image.
		layoutModule.layoutHeightFromWidthAspectRatio(R.id.ss_vert_logo, BRANDING_HEIGHT_RATIO, BRANDING_WIDTH_RATIO);
		layoutModule.layoutWidth(R.id.ss_vert_logo, BRANDING_WIDTH_RATIO);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		/**
		 * When the window first gains focus, start downloading the data and
		 * blurring the background.
		 * @see android.app.Activity#onWindowFocusChanged(boolean)
		 */
		if(hasFocus && !loadStarted){
			// Set before starting so that later focus gains, such as after a dialog closes, do not
			// download or blur a second time.
			loadStarted = true;
			//Download Restaurant data
			downloadRestaurantData();

			if (GarreRoApplication.blurBackground()) {
				// Start blurring the background image
				blurHandler = new BlurAppBackgroundImageHandler(getApplicationContext(),
						GarreRoApplication.getImageCache());
				blurHandler.blurBgImage();
			}
		}
	}

	/**
	 * Method to get restaurant data. Starts process if the app has internet
	 * connection
	 */
	private void downloadRestaurantData() {
		/**
		 * Method to download restaurant data. This method leads to method calls
		 * that will ultimatly look up the user if they had previous log in
		 * credentials.
		 *
		 */
		// If there is no internet, show no internet modal
		if (!ConnectionChecker.hasInternet()) {
			showError(new GenericNetworkFailMessage());
		}
		// The internet is good, go ahead and grab some data
		else {
			AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {

				@Override
				public void onSuccess() {
					// With zero restaurants the user is never refreshed, so the hub cannot open.
					// onComplete then handles the no-restaurant case.
					if (appData.getRestaurantCount() > 0) {
						refreshUser();
					}
				}

				@Override
				public void onFail(FailureReason reason) {
					// If the failure is due to a lack of internet connection, show
					// them the no connection modal. Otherwise, display an oops message.
					if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
						showError(new GenericNetworkFailMessage());
					} else {
						showError(new GenericOopsMessage());
					}
				}

				@Override
				public void onComplete() {
					/*
					 * If there is no selected restaurant while this is complete,
					 * that means there are no restaurants so we will inform the
					 * user they cannot enter the app and then exit.
					 */
					if (appData.getSelectedRestaurant() == null) {
						MessageDialog messageDialog = new MessageDialog();
						messageDialog.setOnDismissListener(new BaseModal.OnDismissListener() {

							@Override
							public void onDismiss() {
								// Dismissing the no-restaurants dialog ends the whole process, not
								// just this activity.
								System.exit(0);
							}
						});
						messageDialog.showMessage(SplashScreenActivity.this,
								R.string.modal_no_restaurants_message,
								R.string.modal_no_restaurants_title);
					}
				}
			});
		}
	}

	private void showError(GenericErrorMessage view) {
		/**
		 * Displays an error message that can handle Network error or lack thereof.
		 */
		// Get dialog
		BaseModal dialog = view.showError(this);

		// Set up exit modal handler
		// Closing this activity once the user confirms
		dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {

			@Override
			public void onConfirm() {
				// Confirming an error closes the splash without opening the hub.
				finish();
			}
		});
	}

	private void refreshUser() {
		/**
		 * Method to log the stored user back in, through Google if the stored credentials are a Google login.
		 * Falls back to a reset of the user if there is a failure in logging user in.
		 */
		final CNUser user = AppCredentialsController.getInstance().getUser();
		// If loading from disk fails, isLoggedIn is never consulted.
		if (user.loadFromDisk() && user.isLoggedIn()) {
			if(user.getCredentials().getIsGoogleLogin()){
				// Google logins reconnect through Plus. This activity receives the callbacks:
				// onConnected runs the token login, and a failed or suspended connection falls
				// back to userRefreshFailed.
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(SplashScreenActivity.this)
						.addOnConnectionFailedListener(SplashScreenActivity.this)
						.addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_PROFILE)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.build();

				mGoogleApiClient.connect();

			}else{
				AppCredentialsController.getInstance().login(new OnTaskCompleted() {
					@Override
					public void onSuccess() {
						userRefreshCompleted = true;
						showMobileHub();
					}

					@Override
					public void onFail(FailureReason reason) {
						userRefreshFailed();
					}

					@Override
					public void onComplete() {
					}
				});
			}
		} else {
			userRefreshFailed();
		}
	}

	/**
	 * A failed refresh resets the stored credentials and still continues to the hub, signed out.
	 * It also marks the refresh as complete so that showMobileHub is not blocked.
	 */
	final void userRefreshFailed() {
		/**
		 * User credentials failed, we will reset the app credentials.
		 * We will skip any messages.
		 */
		//Force user reset
		AppCredentialsController.getInstance().reset();
		userRefreshCompleted = true;
		showMobileHub();
	}

	protected void startTransitionAnimation() {
		/**
		 *
		 * The Animation sequence of the splash screen. It attempts to scale down the logo,
		 * identically in the x and y axis.
		 */
		ImageView logo = (ImageView) findViewById(R.id.splashscreen_logo);
		ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(logo, "scaleX", 1f, 0.6f);
		ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(logo, "scaleY", 1f, 0.6f);

		scaleXAnimator.setDuration(300);
		scaleYAnimator.setDuration(300);

		scaleXAnimator.start();
		scaleYAnimator.start();

		// The listener is attached after start, which is fine because both scale animations last
		// 300 ms. The end of the X animation stands for both and starts part 2.
		scaleXAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				startTransitionAnimationPart2();
			}
		});
	}

	protected void startTransitionAnimationPart2() {
		/*
		Moves the logo appropriately off the screen at the end of the initial
		animation sequence. It then calls pushMobileHub() to replace the activity
		with the next activity in the stack.
 		*/
		ImageView logo = (ImageView) findViewById(R.id.splashscreen_logo);
		// Animating y to minus the logo height puts the logo's bottom edge at the parent's top,
		// fully off screen.
		ObjectAnimator moveUpwardAnimator = ObjectAnimator.ofFloat(logo, "y", -logo.getHeight());
		moveUpwardAnimator.setDuration(500);

		moveUpwardAnimator.start();

		moveUpwardAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				pushMobileHub();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
	}

	/**
	 * Google Api Connected
	 */

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 507;
	/**
	 * These codes must match the ones used when starting sign-in or authorization activities, or
	 * the results in onActivityResult are ignored.
	 */
	protected static final int REQUEST_AUTHORIZATION = 506;

	private boolean mIntentInProgress;
	GoogleApiClient mGoogleApiClient;
	private GoogleApiClient mLocationGoogleApiClient;

	@TargetApi(23)//prevents M SDK ints and strings from complaining.
	private void setUpLocationGoogleAPIClient() {

		// The location client is built once and reused. Every call reconnects it, and onStart
		// reconnects it as well.
		if (mLocationGoogleApiClient == null) {
			mLocationGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							// Permission is checked again here because this client is also built
							// on later launches without a fresh request. Either fine or coarse
							// location is enough.
							if (SplashScreenActivity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
									SplashScreenActivity.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
								Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
										mLocationGoogleApiClient);
								// getLastLocation returns null when no recent fix exists.
								// currentLocation then keeps its previous value, and the flow
								// continues without one.
								if (mLastLocation != null) {
									currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
								}
								locationUpdateCompleted = true;
								showMobileHub();
							}else{
								locationUpdateCompleted = true;
								showMobileHub();
							}

						}

						@Override
						public void onConnectionSuspended(int i) {
							// Suspension and failure still count as a completed location step, so
							// the hub can open without a location.
							locationUpdateCompleted = true;
							showMobileHub();
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {
							locationUpdateCompleted = true;
							showMobileHub();
						}
					}).addApi(LocationServices.API).build();

		}
		mLocationGoogleApiClient.connect();
	}

	private LatLng getLatLng() {
		LocationManager lm;
		Location location = null;

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		String bestProvider = lm.getBestProvider(criteria, true);

		// The last known location is read only below API 23. On newer versions this returns null
		// but still marks the location step complete. getBestProvider with enabledOnly true
		// returns null when no provider is enabled.
		if (bestProvider != null && android.os.Build.VERSION.SDK_INT < 23) {
			location = lm.getLastKnownLocation(bestProvider);
		}
		locationUpdateCompleted = true;

		return (location != null ? new LatLng(
				location.getLatitude(), location.getLongitude()) : null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v("LOG", "Request Result");

		switch(requestCode){
			case 0:
				// An empty grantResults array means the request was interrupted, and it is treated
				// the same as a denial. Only the first entry is checked because only fine location
				// was requested.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setUpLocationGoogleAPIClient();
				}
				else{
					locationUpdateCompleted = true;
					showMobileHub();
				}
			default:
		}
	}

	private void pushMobileHub(){
		GarreRoApplication.resetRefreshTime();
		// Below API 23 the location is read again just before choosing a restaurant, so the
		// freshest fix is used.
		if (android.os.Build.VERSION.SDK_INT < 23){
			currentLocation = getLatLng();
		}

		// The nearest restaurant is picked only for users who are not logged in and have a known
		// location. An index of -1 leaves the current selection unchanged.
		if (currentLocation != null && !appCreds.isLoggedIn()) {
			final int index = DistanceMeasurer.indexOfClosestRestaurant(currentLocation);
			if (index != -1) {
				appData.setCurrentSelectedRestaurantIndex(index);
			}
		}

		// Not going to the menu if there is no selected restaurant.
		if (appData.getSelectedRestaurant() != null) {
			Intent intent = new Intent(getApplicationContext(), MobileHubActivity.class);
			AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_loaded", DeviceUtil.getDeviceName()+" "+DeviceUtil.getVersionNumber(),
					"time_in_seconds_to_load", getActiveTime()));
			isLoading = false;
			startActivity(intent);
		}
		// The splash always finishes. When no restaurant is selected, the hub is never started and
		// the app leaves this screen.
		finish();
	}

	protected void showMobileHub() {
		/**
		 * Checks if the user data and location have been updated.
		 * Also waits for the blur to happen. The transition runs once.
		 */
		Log.v("LOG", "SHOW HUB");

		// The hub transition waits for three things: the user refresh, the location lookup, and
		// the splash still loading. Any of the callbacks that set those flags may call this
		// method, and only the call that finds all three true proceeds. Clearing isLoading first
		// makes the transition run at most once.
		if(userRefreshCompleted && locationUpdateCompleted && isLoading){
			isLoading = false;

			// Fade out the loading wheel, then push mobile hub once fade is complete
			if (blurHandler != null && !blurHandler.isComplete()) {
				blurHandler.setOnComplete(new SimpleCallback() {
					@Override
					public void call() {
						loading.fadeOut(200, new SimpleCallback() {
							@Override
							public void call() {
								pushMobileHub();
							}
						});
					}
				});
			}
			// If blur is already finished, then we still have to fade out
			// the loading wheel then transition to the mobilehub
			else {
				loading.fadeOut(200, new SimpleCallback() {
					@Override
					public void call() {
						pushMobileHub();
					}
				});
			}
		}
	}

	@Override
	public String getScreenName() {
		return "loading_screen";
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		userRefreshFailed();
	}


	@Override
	protected void onActivityResult(int requestCode,
									int responseCode, Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);
		// The result is forwarded to any active Facebook session before the Google request codes
		// are checked.
		Session session = Session.getActiveSession();
		// forward the result to the active Facebook session
		if (session != null)
			session.onActivityResult(this, requestCode, responseCode, intent);

		// A successful sign-in resolution reconnects the client unless it is already connecting. A
		// successful authorization reruns the token login through onConnected. Any other result
		// for these two codes counts as a failed login.
		if (requestCode == RC_SIGN_IN  && responseCode == RESULT_OK) {
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
		else if ( requestCode == REQUEST_AUTHORIZATION && responseCode == RESULT_OK)  {

			onConnected(null);
		}
		else if ( requestCode == RC_SIGN_IN || requestCode== REQUEST_AUTHORIZATION) {
			// the user failed to sign in.  this could happen if there is no account on the device,
			// or they cancelled the sign in
			userRefreshFailed();
		}

	}

	@Override
	protected void onStart() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		if (mLocationGoogleApiClient != null) {
			mLocationGoogleApiClient.connect();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		if (mLocationGoogleApiClient != null) {
			mLocationGoogleApiClient.disconnect();
		}
		super.onStop();
	}


	/**
	 * Runs when the Google sign-in client connects. It is also called directly with a null hint
	 * after authorization is granted, so the hint is never read.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// We've resolved any connection errors.

		AsyncTask<Void, Void, String> loginTask =
				new GoogleTokenLoginTask(this);
		if(!(loginTask instanceof AsyncTask)) {
			loginTask.execute(new Void[]{});
		} else {
			AsyncTaskInstrumentation.execute(loginTask, new Void[]{});
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		userRefreshFailed();
	}
}
