/*
 * Builds the account settings screen: a notifications switch, then rows for order history, address
 * book, phone book, payment methods, about, promotions and terms. The order history and about rows
 * appear only when their config property is the string "true". onCreate adds each row through
 * addItem and defers its sizing to the layout module's onReady callback. onResume refreshes the
 * login bar and fills the count badges kept in amountViews. When a row that needs login is tapped
 * while logged out, it opens LoginActivity and records its target in wentToLogin and wantedToGoto,
 * so onResume can open that target once login succeeds. Facebook users get a round-masked profile
 * photo that is downloaded asynchronously.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.util.ImageHelper;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.customdraw.AmountView;
import com.garrero.booiespizza.view.customdraw.SwitchView;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.YesNoDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.facebook.LoggingBehavior;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.internal.Logger;
import com.nineoldandroids.view.ViewHelper;

import java.net.URISyntaxException;
import java.util.HashMap;

public class AccountSettingsActivity extends BaseSettingsActivity
{
	/**
	 * Used as the log tag when a profile picture URL fails to build.
	 */
	private final static String TAG = "FBS";

	/**
	 * Size ratios passed to LayoutModule; FACEBOOK_DIAM goes to calcWidthPixels to get the photo's
	 * diameter in pixels.
	 */
	private static final float AMOUNT_HEIGHT = 0.05653285f;
	private static final float AMOUNT_WIDTH = 0.1115625f;
	private static final float AMOUNT_TEXT = 0.02681022f;
	private static final float FACEBOOK_DIAM = 150f / 960f;
	private static final float LOGIN_NAME_TEXT = 0.035547446f;
	private static final float LOGIN_TYPE_TEXT = 0.03919708f;
	private static final float LOGOUT_BUTTON = 0.051058393f;
	private static final float SWITCH_WIDTH = 0.15525f;
	private static final float SWITCH_HEIGHT = 0.05656934f;

	/**
	 * Keys into amountViews that link each badge built in onCreate to the count onResume writes
	 * into it.
	 */
	private static final String ADDRESS_BOOK = "AddressBook";
	private static final String PHONE_BOOK = "PhoneBook";
	private static final String PAYMENT_METHODS = "PaymentMethods";
	private static final String ORDER_HISTORY = "OrderHistory";

	/**
	 * Set when a row that needs login sent the user to LoginActivity; onResume reads it, clears
	 * it, and opens wantedToGoto if the user is now logged in.
	 */
	protected boolean wentToLogin = false;
	protected Class<?> wantedToGoto;

	/**
	 * Filled by buildItemWithAmountView; it has an ORDER_HISTORY entry only when the order history
	 * config property was "true" in onCreate.
	 */
	private HashMap<String, AmountView> amountViews;
	private ImageView photo;
	/**
	 * The latest photo request, kept so that the next request cancels it before starting.
	 */
	private ImageRequest lastRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getLayoutInflater().inflate(R.layout.account_settings_activity, optionsContent);

		title.setText(R.string.as_title);
		subTitle.setText(R.string.as_subtitle);

		// Must exist before the buildItemWithAmountView calls below put their badges into it.
		amountViews = new HashMap<String, AmountView>();

		// The switch is shown inverted: buildSwitchView sets it to the negation of
		// getNotificationsOn, and here a selected switch turns notifications off. The two
		// inversions match, and each change is saved to disk at once.
		addItem(buildSwitchView(R.string.as_notifications, Icon.NOTIFICATION, new SwitchView.OnSwitchChangeListener()
		{
			@Override
			public void onSwitchChange(boolean isSelected)
			{
				if (isSelected)
				{
					appCreds.getUser().setNotificationsOn(false);
					appCreds.getUser().saveToDisk();
				}
				else
				{
					appCreds.getUser().setNotificationsOn(true);
					appCreds.getUser().saveToDisk();
				}
			}
		}, appCreds.getUser().getNotificationsOn()), true);

		// The order history row is added only when this property equals "true"; onResume repeats
		// the same check before it reads that badge.
		if (GarreRoApplication.getConfig().getProperty(ConfigKeys.ORDER_HIST).equals("true")) {
			addItem(buildItemWithAmountView(R.string.as_order_history, Icon.CLOCK, ORDER_HISTORY, getClickListenerRequiresLogin(OrderHistoryActivity.class)), true);
		}
		addItem(buildItemWithAmountView(R.string.as_address_book, Icon.ADDRESS, ADDRESS_BOOK, getClickListenerRequiresLogin(AddressBookActivity.class)), true);
		addItem(buildItemWithAmountView(R.string.as_phone_book, Icon.SMARTPHONE, PHONE_BOOK, getClickListenerRequiresLogin(PhoneBookActivity.class)), true);
		addItem(buildItemWithAmountView(R.string.as_payment_methods, Icon.CREDITCARD, PAYMENT_METHODS, getClickListenerRequiresLogin(PaymentMethodActivity.class)), true);

		if (GarreRoApplication.getConfig().getProperty(ConfigKeys.ABOUT_REST).equals("true")) {
			addItem(buildItemView(R.string.as_about, Icon.INFO, getClickListenerWebUrl(getResources().getString(R.string.url_restaurant_website))), true);
		}

		addItem(buildItemView(R.string.as_promotions, Icon.TAG, getClickListenerRequiresLogin(PromotionsActivity.class)), true);

		addItem(buildItemView(R.string.as_terms, Icon.DOCUMENT, getClickListenerWebUrl(getResources().getString(R.string.url_terms))), true);
	}

	/**
	 * Applies the login bar's text ratios and the subtitle tracking once the base class reports
	 * the layout is ready.
	 */
	@Override
	protected void onLayoutReady()
	{
		super.onLayoutReady();

		LayoutModule m = getLayoutModule();

		m.layoutTextSize(R.id.as_login_name, LOGIN_NAME_TEXT);
		m.layoutTextSize(R.id.as_login_type, LOGIN_TYPE_TEXT);
		m.layoutTextSize(R.id.as_logout_icon, LOGOUT_BUTTON);
		m.layoutTracking(R.id.ac_subtitle_text, .0078125f);
	}

	/**
	 * The fade transition is set after super.goBack(), so it applies to the screen change that
	 * goBack starts.
	 */
	@Override
	public void goBack()
	{
		super.goBack();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * Shows the login info bar and the options when the user is logged in,
	 * hides them otherwise.
	 */
	private void setupLoginInfo()
	{
		// WE ARE NOT LOGGED IN
		if (appCreds.isLoggedIn() == false)
		{
			// When logged out, the subtitle and options are hidden and the list's top margin is
			// turned on in their place.
			subTitleContent.setVisibility(View.GONE);
			optionsContent.setVisibility(View.GONE);

			turnListTopMarginOn();
		}
		// WE ARE LOGGED IN
		else
		{
			// Stored in a field because processResponse later writes the downloaded bitmap into
			// it.
			photo = (ImageView) findViewById(R.id.as_facebook_image);

			TextView name = (TextView) findViewById(R.id.as_login_name);
			name.setText(appCreds.getUser().getCredentials().getName());

			TextView type = (TextView) findViewById(R.id.as_login_type);
			// The Facebook branch needs both the flag and a non-null Facebook id. Otherwise the
			// photo is hidden and the account info's left margin drops to zero, since no image
			// sits beside it.
			if (appCreds.getUser().getCredentials().isFacebookLogin() == true && appCreds.getUser().getCredentials().getFacebookId() != null)
			{
				setupFacebookPhoto();
				type.setText(getResources().getString(R.string.as_facebook));
				getLayoutModule().layoutMarginLeft(R.id.as_account_info, 0.03125f);
			}
			else
			{
				getLayoutModule().setMarginLeft(R.id.as_account_info, 0);
				photo.setVisibility(View.GONE);
				// Non-Facebook logins are labelled Google or, failing that, with the app's own
				// login type string.
				if (appCreds.getUser().getCredentials().getIsGoogleLogin())
				{
					type.setText(getResources().getString(R.string.as_google));
				}
				else
				{
					type.setText(getResources().getString(R.string.as_garrero));
				}
			}

			CNIcon icon = (CNIcon) findViewById(R.id.as_logout_icon);
			// Logout asks for confirmation first. On confirm it logs out and calls setupLoginInfo
			// again, so the screen switches to the logged-out layout without leaving it.
			icon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					YesNoDialog yesNoDialog = new YesNoDialog();
					yesNoDialog.showMessage(AccountSettingsActivity.this, R.string.as_logout, R.string.as_logout_title);
					yesNoDialog.setOnConfirmListener(new BaseModal.OnConfirmListener()
					{
						@Override
						public void onConfirm()
						{
							AppCredentialsController.getInstance().logout();
							setupLoginInfo();
						}
					});
				}
			});

			// The logged-in branch shows the subtitle and options and removes the list's top
			// margin, reversing the logged-out branch.
			subTitleContent.setVisibility(View.VISIBLE);
			optionsContent.setVisibility(View.VISIBLE);

			turnListTopMarginOff();
		}
	}

	private void setupFacebookPhoto()
	{
		// The same pixel value is used for width and height, so a square picture is requested for
		// the round mask.
		int diam = getLayoutModule().calcWidthPixels(FACEBOOK_DIAM);
		sendImageRequest(appCreds.getFacebookId(), diam, diam);
	}

	private void sendImageRequest(String profileId, int queryWidth, int queryHeight)
	{
		try
		{
			// The callback sends the finished response to processResponse; the activity is set as
			// the caller tag.
			ImageRequest request = new ImageRequest.Builder(getApplicationContext(), ImageRequest.getProfilePictureUrl(profileId, queryWidth,
					queryHeight)).setAllowCachedRedirects(true).setCallerTag(this).setCallback(new ImageRequest.Callback()
			{
				@Override
				public void onCompleted(ImageResponse response)
				{
					processResponse(response);
				}
			}).build();

			// Any earlier request is cancelled so that only the newest download stays pending.
			if (lastRequest != null)
			{
				ImageDownloader.cancelRequest(lastRequest);
			}
			lastRequest = request;

			ImageDownloader.downloadAsync(request);
		}
		catch (URISyntaxException e)
		{
			// If the profile picture URL cannot be built, the error is logged and the photo is
			// left unchanged.
			Logger.log(LoggingBehavior.REQUESTS, Log.ERROR, TAG, e.toString());
		}
	}

	protected void processResponse(ImageResponse response)
	{
		// The response bitmap is masked to a circle before it is shown in the photo view.
		Bitmap bitmap = ImageHelper.maskOutRound(response.getBitmap());
		photo.setImageBitmap(bitmap);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume so that coming back from login or from another screen shows the
		// current login state.
		setupLoginInfo();

		// Completes the deferred navigation: for example, tapping Address Book while logged out
		// opens login, and on return with a successful login AddressBookActivity starts. The flag
		// is cleared first so this happens once.
		if (wentToLogin == true)
		{
			wentToLogin = false;

			if (appCreds.isLoggedIn() == true)
			{
				Intent intent = new Intent(getApplicationContext(), wantedToGoto);
				startActivity(intent);
			}
		}

		CNUser user = AppCredentialsController.getInstance().getUser();
		// Each badge shows an array length from the current user, such as "3" for three saved
		// addresses.
		amountViews.get(ADDRESS_BOOK).setText("" + user.getAddresses().length);
		amountViews.get(PHONE_BOOK).setText("" + user.getPhoneNumbers().length);
		amountViews.get(PAYMENT_METHODS).setText("" + user.getCards().length);
		if (GarreRoApplication.getConfig().getProperty(ConfigKeys.ORDER_HIST).equals("true")) {
			AppDataController data = AppDataController.getInstance();
			// A null order list hides the badge instead of showing a count.
			if (data.getOrders() != null)
			{
				amountViews.get(ORDER_HISTORY).setVisibility(View.VISIBLE);
				amountViews.get(ORDER_HISTORY).setText("" + data.getOrders().length);
			}
			else
			{
				amountViews.get(ORDER_HISTORY).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflated against items with attachToRoot false, so the parent's layout params apply but
	 * addItem does the adding. The badge is registered under amountKey so onResume can fill it.
	 */
	private View buildItemWithAmountView(int text, Icon icon, String amountKey, View.OnClickListener listener)
	{
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.account_settings_item_with_amount, items, false);

		view.setOnClickListener(listener);

		final AmountView amountView = (AmountView) view.findViewById(R.id.as_item_amount);
		amountViews.put(amountKey, amountView);

		final CNTextView textView = (CNTextView) view.findViewById(R.id.as_item_text);
		textView.setText(text);

		final CNIcon iconView = (CNIcon) view.findViewById(R.id.as_icon);
		iconView.setIcon(icon);

		final CNTextView rightView = (CNTextView) view.findViewById(R.id.as_forward_icon);

		// Set everything up for the tactile button
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);

		// Sizing waits for the layout module's onReady. The badge gets its own text, height, width
		// and right-margin ratios, and sits left of the forward arrow.
		getLayoutModule().onReady(new SimpleCallback()
		{
			@Override
			public void call()
			{
				LayoutModule module = getLayoutModule();

				module.layoutTextSize(textView, ITEM_TEXT_RATIO);
				module.layoutTextSize(iconView, ITEM_TEXT_RATIO);
				module.layoutTextSize(rightView, ITEM_TEXT_RATIO);

				module.layoutMarginLeft(iconView, 0.0625f);

				module.layoutTextSize(amountView, AMOUNT_TEXT);
				module.layoutHeight(amountView, AMOUNT_HEIGHT);
				module.layoutWidth(amountView, AMOUNT_WIDTH);
				module.layoutMarginRight(amountView, 0.03125f);

				module.layoutMarginRight(rightView, 0.0625f);

				// Small vertical nudge to help center the forward arrow
				ViewHelper.setTranslationY(rightView, rightView.getPaint().descent() / 3.0f);
			}
		});

		return view;
	}

	/**
	 * Same row as buildItemWithAmountView without the count badge: it has text, an icon, a forward
	 * arrow and a tactile click.
	 */
	private View buildItemView(int text, Icon icon, View.OnClickListener listener)
	{
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.account_settings_item, items, false);

		view.setOnClickListener(listener);

		final CNTextView textView = (CNTextView) view.findViewById(R.id.as_item_text);
		textView.setText(text);

		final CNIcon iconView = (CNIcon) view.findViewById(R.id.as_icon);
		iconView.setIcon(icon);

		final CNTextView rightView = (CNTextView) view.findViewById(R.id.as_forward_icon);

		// Set everything up for the tactile button
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);

		getLayoutModule().onReady(new SimpleCallback()
		{
			@Override
			public void call()
			{
				LayoutModule module = getLayoutModule();

				module.layoutTextSize(rightView, ITEM_TEXT_RATIO);
				module.layoutTextSize(textView, ITEM_TEXT_RATIO);
				module.layoutTextSize(iconView, ITEM_TEXT_RATIO);

				module.layoutMarginLeft(iconView, 0.0625f);
				module.layoutMarginRight(rightView, 0.0625f);

				// Small vertical nudge to help center the forward arrow
				ViewHelper.setTranslationY(rightView, rightView.getPaint().descent() / 3.0f);
			}
		});

		return view;
	}

	/**
	 * The switch starts at the negation of isSeleceted, which matches the inverted handling in the
	 * notifications listener. The row has no click listener of its own.
	 */
	private View buildSwitchView(int text, Icon icon, SwitchView.OnSwitchChangeListener listener, final boolean isSeleceted)
	{
		View view = getLayoutInflater().inflate(R.layout.account_settings_item_switch, items, false);

		final SwitchView switchView = (SwitchView) view.findViewById(R.id.as_switch);
		switchView.setOnSwitchChangeListener(listener);
		switchView.setSwitchState(!isSeleceted);

		final CNTextView textView = (CNTextView) view.findViewById(R.id.as_item_text);
		textView.setText(text);

		final CNIcon iconView = (CNIcon) view.findViewById(R.id.as_icon);
		iconView.setIcon(icon);

		getLayoutModule().onReady(new SimpleCallback()
		{
			@Override
			public void call()
			{
				LayoutModule module = getLayoutModule();

				module.layoutTextSize(textView, ITEM_TEXT_RATIO);
				module.layoutTextSize(iconView, ITEM_TEXT_RATIO);
				module.layoutMarginLeft(iconView, 0.0625f);
				module.layoutMarginRight(switchView, 0.0625f);
				module.layoutWidth(switchView, SWITCH_WIDTH);
				module.layoutHeight(switchView, SWITCH_HEIGHT);
			}
		});

		return view;
	}

	/**
	 * lockUp runs before the browser intent, so further taps are ignored while isLocked returns
	 * true.
	 */
	private View.OnClickListener getClickListenerWebUrl(final String url)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isLocked() == false)
				{
					lockUp();
					Intent theIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(theIntent);
				}
			}
		};
	}

	/**
	 * Logged-in users go straight to the target activity. Otherwise login opens and the target is
	 * saved for onResume.
	 */
	private View.OnClickListener getClickListenerRequiresLogin(final Class<?> activity)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isLocked() == false)
				{
					lockUp();
					if (appCreds.isLoggedIn() == true)
					{
						Intent intent = new Intent(getApplicationContext(), activity);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intent);

						// Set after LoginActivity is started; this activity reads them in onResume
						// when the user returns.
						wentToLogin = true;
						wantedToGoto = activity;
					}
				}
			}
		};
	}

	@Override
	public String getScreenName() {
		return "account_settings_screen";
	}
}
