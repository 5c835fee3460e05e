/*
 * Runs the sign-in screen: it sizes the logo, fields and login buttons from screen-relative
 * fractions, then signs the user in with email and password, a Facebook session or a Google Plus
 * OAuth token, each passed to AppCredentialsController.login through loginTask. The email and
 * password fields stay hidden until the GarreRo button is first tapped, and the back key hides
 * them again before leaving. The attemptingLogin and showingProgress flags and the base class lock
 * keep one attempt and one loading dialog at a time, and the onComplete callback of loginTask
 * releases them. Google sign-in runs as connect, an optional resolution through onActivityResult,
 * then a background token fetch in onConnected.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.config.ImageKeys;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNLoginCredentials;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.ImageHelper;
import com.garrero.booiespizza.util.ImageResourceDimens;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.component.DisableableScrollView;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.TextSizeable;
import com.garrero.booiespizza.view.extension.TrackingExtension;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Fragment tag under which the loading dialog is shown during a login.
	 */
	private final static String LOGIN_ATTEMPT = "LOGIN_ATTEMPT";

	/**
	 * Read permissions requested when a Facebook session is opened for read in faceBookLogin.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("email");

	/**
	 * Fractions passed to the LayoutModule calls in onLayoutReady, which turn them into pixel
	 * sizes, margins and text sizes for this screen.
	 */
	private static final float TOP_LOGO_MARGIN_TOP_RATIO = 0.1669708f;
	private static final float TOP_LOGO_HEIGHT_RATIO = 0.17974453f;
	private static final float TOP_LOGO_WIDTH_RATIO = 0.7203125f;
	private static final float BUTTON_HEIGHT_RATIO = 0.10310219f;
	private static final float FIELD_HEIGHT_RATIO = 0.0939781f;
	private static final float FIELD_TEXT_RATIO = 0.034215327f;
	private static final float LOGO_SPACE_RATIO = 0.021875f;
	private static final float BOTTOM_MARG = 0.0234375f;
	private static final float BOTTOM_TEXT = 0.027f;
	private static final float BOTTOM_BUTTON_MARGIN_TOP = 0.415f;
	private static final float INNER_HEIGHT_RATIO = 0.054744527f;
	private static final float INNER_WIDTH_RATIO = 0.21f;
	private static final float INNER_TEXT_RATIO = 0.026231753f;
	private static final float INNER_PAD_RATIO = 0.035f;
	private static final float FACEBOOK_TEXT_RATIO = 0.0360219f;
	private static final float SVG_WIDTH = 0.11f;
	private static final float SVG_MARGIN_WIDTH = 0.022810219f;
	private static final float PASS_WIDTH_RATIO = 0.496875f;
	private static final float LOGIN_WIDTH_RATIO = 0.7234375f;
	private static final float BOTTOM_MESSAGE_MARGIN = 0.045620438f;
	private static final float EMAIL_MARGIN_TOP = 0.175f;
	private static final float FIELD_SPACE_RATIO = 0.01584507f;
	private static final float ELEMENT_TOP_MARGIN = 0.027372263f;

	/**
	 * Request code for the Google consent screen started from onConnected; a matching OK result in
	 * onActivityResult runs onConnected again to retry the token fetch.
	 */
	protected static final int REQUEST_AUTHORIZATION = 506;

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 507;
	/* Client used to interact with Google APIs. */
	GoogleApiClient mGoogleApiClient;
	/* A flag indicating that a PendingIntent is in progress and prevents
	 * us from starting further intents.
	 */
	boolean mIntentInProgress;

	// Values for email and password at the time of the login attempt.
	private String mEmail;
	/**
	 * Kept in fields so loginTask can hand them to the credentials controller after attemptLogin
	 * reads them.
	 */
	private String mPassword;

	// UI references.
	private CNEditText mEmailView;
	private CNEditText mPasswordView;

	/**
	 * Company logo; its drawable also supplies the aspect ratio used in onLayoutReady.
	 */
	private ImageView logo;

	/**
	 * Set when sign-up or password reset is opened, so onResume can close this screen if the user
	 * came back logged in.
	 */
	private boolean wentToSignUp;
	private boolean wentToForgot;
	/**
	 * True from attemptLogin until loginTask's onComplete, so repeated taps or editor actions
	 * start no second request.
	 */
	private boolean attemptingLogin = false;
	/**
	 * Tracks whether the loading dialog is up, so showProgress neither stacks dialogs nor
	 * dismisses one that was never shown.
	 */
	private boolean showingProgress;
	private LoadingDialog dialog;
	
	/**
	 * Scrolling is turned off for the user and driven only by the keyboard listener set up in
	 * onCreate.
	 */
	private DisableableScrollView inputScrollView;
	/**
	 * Scroll offsets computed in onLayoutReady and used when the keyboard opens, picked by which
	 * field has focus.
	 */
	private int favourableScrollYPassword;
	private int favourableScrollYEmail;

	/**
	 * Vertical step in pixels that separates the stacked login buttons; the reveal and hide
	 * animations reuse it.
	 */
	private int translateDistance;
	/**
	 * True once the email and password fields have been shown by garreRoLogin; it decides what the
	 * GarreRo button and the back key do.
	 */
	private boolean isGarreRoLoginVisible;
	/**
	 * Read from the launching intent; it picks the analytics hooks and the transition animations.
	 */
	private boolean cameFromCart = false;
	/**
	 * Also read from the intent; when set, Google sign-in starts at the end of onCreate without a
	 * tap.
	 */
	private boolean doGoogleLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base title bar and divider are hidden, so this screen shows only its own layout.
		titleBar.setVisibility(View.GONE);
		titleDivider.setVisibility(View.GONE);
		wentToSignUp = false;
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			cameFromCart = extras.getBoolean(BaseMenuActivity.BEFORE_CART_LOGIN);
			doGoogleLogin = extras.getBoolean(BaseMenuActivity.FORCE_GOOGLE_LOGIN);
		}

		getLayoutInflater().inflate(R.layout.login_activity, baseContent);

		logo = (ImageView) findViewById(R.id.login_company_logo_actual);
		if(logo != null)
		{
			// The cropped logo is cached, so the whitespace crop runs only on the first creation
			// that finds a bitmap drawable and later screens reuse the result.
			if(GarreRoApplication.getImageCache().get(ImageKeys.CROPED_LOGO) != null)
			{
				logo.setImageBitmap(GarreRoApplication.getImageCache().get(ImageKeys.CROPED_LOGO));
			}
			else if(logo.getDrawable() instanceof BitmapDrawable)
			{
				Bitmap newBitmap = ImageHelper.cropVerticalWhitesapce(((BitmapDrawable)logo.getDrawable()).getBitmap());
				logo.setImageBitmap(newBitmap);
				GarreRoApplication.getImageCache().put(ImageKeys.CROPED_LOGO, newBitmap);
			}
		}

		// When background blur is configured, the pre-blurred background bitmap from the image
		// cache fills the login form.
		if(GarreRoApplication.blurBackground())
		{
			RelativeLayout loginForm = (RelativeLayout) findViewById(R.id.login_form);
			Bitmap pretBlur = GarreRoApplication.getImageCache().get(ImageKeys.PRE_BLUR_BG);
			ViewUtil.setBackground(loginForm, new BitmapDrawable(getResources(), pretBlur));
		}

		// Prefills the email field with the stored username, if any.
		mEmail = AppCredentialsController.getInstance().getUsername();
		mEmailView = (CNEditText) findViewById(R.id.email);
		if (mEmail != null)
		{
			mEmailView.setText(mEmail);
		}
		mPasswordView = (CNEditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// Matches the custom login action or IME_NULL, which a hardware Enter key sends;
				// returning true consumes the event so the editor does nothing else with it.
				if (id == R.id.login || id == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		CNIcon emailIcon = (CNIcon) findViewById(R.id.login_email_icon);
		CNIcon passwordIcon = (CNIcon) findViewById(R.id.login_password_icon);
		emailIcon.linkToEditText(mEmailView);
		passwordIcon.linkToEditText(mPasswordView);

		// One watcher serves both fields because it reads both each time, so whichever field
		// changes, the button state reflects both.
		PassEmailWatcher watcher = new PassEmailWatcher();
		mEmailView.addTextChangedListener(watcher);
		mPasswordView.addTextChangedListener(watcher);

		// Starts inactive; the watcher turns it on only once both fields have text.
		buttonIsActive = false;
		// Coming from the cart keeps the launch animation; otherwise a fade is used.
		if (!cameFromCart)
		{
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		
		RelativeLayout facebookWrapperLayout = (RelativeLayout) this.findViewById(R.id.login_facebook_wrapper);
		TactileUtil.setupTactileButton(facebookWrapperLayout, facebookWrapperLayout, TactileColors.HIT_LIGHT, true, true, true, true);
		
		RelativeLayout garreroWrapperLayout = (RelativeLayout) this.findViewById(R.id.login_garrero_wrapper);
		TactileUtil.setupTactileButton(garreroWrapperLayout, garreroWrapperLayout, TactileColors.HIT_LIGHT, true, true, true, true);
		
		
		// The Google button exists only when configured; its wrapper is inflated into the content
		// here, which is why later code checks the Google views for null.
		if (hasGooglePlus())
		{
			ViewGroup content = (ViewGroup) findViewById(R.id.login_content);
			RelativeLayout googePlusWrapper = (RelativeLayout)
					getLayoutInflater().inflate(R.layout.login_google_plus, content).findViewById(R.id.login_google_wrapper);
			TactileUtil.setupTactileButton(googePlusWrapper, googePlusWrapper, TactileColors.HIT_LIGHT3, true, true, true, true);
		}
		
		inputScrollView = (DisableableScrollView)findViewById(R.id.login_scroll);
		// Keyboard handling below is the only thing that scrolls this view.
		inputScrollView.setScrollingEnabled(false);
		
		//Setup master content keyboard listener
		//This properly scrolls the screen when the keyboard event is fired.
		this.setupKeyboardListener(new KeyboardListener() 
        {
			@Override
			public void onKeyboardShow(int keyboardHeight, int screenDisplayableSpaceHeight)
			{
				// Posted so the scroll runs after the layout pass the keyboard triggers; the
				// target depends on which field has focus when it runs.
				inputScrollView.post(new Runnable()
				{
					@Override
					public void run()
					{
						inputScrollView.smoothScrollTo(0, mEmailView.hasFocus() ? favourableScrollYEmail : favourableScrollYPassword);
					}
				});
			}

			@Override
			public void onKeyboardHide()
			{
				inputScrollView.post(new Runnable()
				{
					@Override
					public void run()
					{
						inputScrollView.smoothScrollTo(0, 0);
					}
				});
			}    
        });
		
		// A null view is enough because googleLogin never reads its argument.
		if (doGoogleLogin)
		{
			googleLogin(null);
		}
	}
	
	private Boolean hasGooglePlus()
	{
		// Only the exact string true enables Google sign-in; a missing key falls back to false.
		return GarreRoApplication.getConfigString(ConfigKeys.GOOGLE_PLUS, "false").equals("true");
	}

	@Override
	protected void onLayoutReady()
	{
		LayoutModule layoutModule = this.getLayoutModule();

		float logo_ratio = 0;
		// The cropped bitmap set in onCreate gives the real aspect ratio; without a bitmap
		// drawable the ratio comes from the logo resource's stored dimensions.
		if (logo.getDrawable() instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)logo.getDrawable()).getBitmap();
			logo_ratio = ((float)bitmap.getHeight())/((float)bitmap.getWidth());
		}
		else
		{
			BitmapFactory.Options dimens = ImageResourceDimens.getDimensions(R.drawable.logo);
			logo_ratio = ((float)dimens.outHeight)/((float)dimens.outWidth);
		}
		layoutModule.layoutHeightFromWidthAspectRatio(
				R.id.login_company_logo_actual,
				logo_ratio,
				TOP_LOGO_WIDTH_RATIO);

		layoutModule.layoutWidth(R.id.login_company_logo_actual, TOP_LOGO_WIDTH_RATIO);
		layoutModule.layoutHeight(R.id.login_company_logo, TOP_LOGO_HEIGHT_RATIO);
		layoutModule.layoutWidth(R.id.login_company_logo, TOP_LOGO_WIDTH_RATIO);
		layoutModule.layoutMarginTop(R.id.login_company_logo, TOP_LOGO_MARGIN_TOP_RATIO);

		// Places the logo centred between the bottom of the logo box and the top of the email
		// field. For example, a box height of 180 px and a margin of 167 px give 347; with
		// emailTop 175 the midpoint is (175 + 347) / 2 = 261; a logo 461 px wide at ratio 0.5
		// rounds to 231 px tall, half of which is 115, so its top margin becomes 146.
		int logosMiddle = layoutModule.calcHeightPixels(TOP_LOGO_HEIGHT_RATIO);
		logosMiddle += layoutModule.calcHeightPixels(TOP_LOGO_MARGIN_TOP_RATIO);

		int emailTop = layoutModule.calcHeightPixels(EMAIL_MARGIN_TOP);
		logosMiddle = ((emailTop + logosMiddle)/2);

		int logoHeight = Math.round(layoutModule.calcWidthPixels(TOP_LOGO_WIDTH_RATIO) * logo_ratio);
		logoHeight = logoHeight/2;
		logosMiddle -= logoHeight;

		layoutModule.setMarginTop(R.id.login_company_logo_actual, logosMiddle);

		View fbsvg = findViewById(R.id.login_facebook_svg);
		View fb = findViewById(R.id.login_facebook);

		View fbLineView  = findViewById(R.id.login_facebook_line);
		// Removing the line and adding it back at index 0 makes it the first child, so it is drawn
		// beneath the button's other children.
		ViewGroup fbLineViewParent = (ViewGroup)fbLineView.getParent();
		fbLineViewParent.removeView(fbLineView);
		fbLineViewParent.addView(fbLineView, 0);

		layoutModule.layoutHeight(fbLineViewParent, BUTTON_HEIGHT_RATIO);
		layoutModule.layoutMarginWidth(fbLineViewParent, 0.0625f);
		layoutModule.layoutHeight(fbLineView, BUTTON_HEIGHT_RATIO);
		layoutModule.layoutTextSize((TextSizeable) fb, FACEBOOK_TEXT_RATIO);
		layoutModule.layoutWidth(fb, LOGIN_WIDTH_RATIO);
		layoutModule.layoutTracking((TrackingExtension) fb, 0.0078125f);
		layoutModule.layoutMarginWidth(fbsvg, SVG_MARGIN_WIDTH);
		layoutModule.layoutWidth(fbsvg, SVG_WIDTH);
		layoutModule.layoutHeightFromWidthRatio(fbsvg, SVG_WIDTH);

		layoutModule.layoutMarginTop(fbLineViewParent, BOTTOM_BUTTON_MARGIN_TOP);

		View chownowsvg = findViewById(R.id.login_garrero_svg);
		View garrero = findViewById(R.id.login_garrero);
		View garreroLine = findViewById(R.id.login_garrero_line);
		ViewGroup garreroLineParent = (ViewGroup)garreroLine.getParent();
		garreroLineParent.removeView(garreroLine);
		garreroLineParent.addView(garreroLine, 0);

		layoutModule.layoutHeight(garreroLineParent, BUTTON_HEIGHT_RATIO);
		layoutModule.layoutMarginWidth(garreroLineParent, 0.0625f);
		layoutModule.layoutHeight(garreroLine, BUTTON_HEIGHT_RATIO);
		layoutModule.layoutTextSize((TextSizeable) garrero, FACEBOOK_TEXT_RATIO);
		layoutModule.layoutWidth(garrero, LOGIN_WIDTH_RATIO);
		layoutModule.layoutTracking((TrackingExtension) garrero, 0.0078125f);
		layoutModule.layoutMarginWidth(chownowsvg, SVG_MARGIN_WIDTH);
		layoutModule.layoutWidth(chownowsvg, SVG_WIDTH);
		layoutModule.layoutHeightFromWidthRatio(chownowsvg, SVG_WIDTH);

		layoutModule.layoutMarginTop(garreroLineParent, BOTTOM_BUTTON_MARGIN_TOP);


		// Every button row gets the same top margin, so these translations pull them apart by one
		// row height plus spacing. For example, 27 + 103 = 130 px: the Google row moves up 130 and
		// the GarreRo row 260; without Google the GarreRo row moves up 130.
		translateDistance = layoutModule.calcHeightPixels(ELEMENT_TOP_MARGIN);
		translateDistance += layoutModule.calcHeightPixels(BUTTON_HEIGHT_RATIO);

		if(this.hasGooglePlus())
		{
			final View googlesvg = findViewById(R.id.login_google_svg);
			final View google = findViewById(R.id.login_google);
			View googleLine = findViewById(R.id.login_google_line);
			final ViewGroup googleLineParent = (ViewGroup)googleLine.getParent();
			googleLineParent.removeView(googleLine);
			googleLineParent.addView(googleLine, 0);
	
			layoutModule.layoutHeight(googleLineParent, BUTTON_HEIGHT_RATIO);
			layoutModule.layoutMarginWidth(googleLineParent, 0.0625f);
			layoutModule.layoutHeight(googleLine, BUTTON_HEIGHT_RATIO);
			layoutModule.layoutTextSize((TextSizeable) google, FACEBOOK_TEXT_RATIO);
			layoutModule.layoutWidth(google,LOGIN_WIDTH_RATIO);
			layoutModule.layoutTracking((TrackingExtension) google, 0.0078125f);
			layoutModule.layoutMarginWidth(googlesvg, SVG_MARGIN_WIDTH);
			layoutModule.layoutWidth(googlesvg, SVG_WIDTH);
			layoutModule.layoutHeightFromWidthRatio(googlesvg, SVG_WIDTH);
			layoutModule.layoutMarginTop(googleLineParent, BOTTOM_BUTTON_MARGIN_TOP);
			ViewHelper.setTranslationY(googleLineParent, -translateDistance);
			// Doubling happens only after the Google row is placed, so the GarreRo row below lands
			// two steps up and the reveal animation uses the doubled value.
			translateDistance *= 2;
		}

		ViewHelper.setTranslationY(garreroLineParent, -translateDistance);

		layoutModule.layoutMarginTop(R.id.login_email_wrapper, EMAIL_MARGIN_TOP);
		layoutModule.layoutHeight(R.id.login_email_wrapper, FIELD_HEIGHT_RATIO);
		layoutModule.layoutMarginBottom(R.id.login_email_wrapper, FIELD_SPACE_RATIO);
		layoutModule.layoutMarginWidth(R.id.login_email_wrapper, 0.0625f);
		layoutModule.layoutWidth(R.id.login_email_icon, SVG_WIDTH);
		layoutModule.layoutWidth(R.id.login_password_icon, SVG_WIDTH);
		layoutModule.layoutMarginWidth(R.id.login_email_icon, SVG_MARGIN_WIDTH);
		layoutModule.layoutMarginWidth(R.id.login_password_icon, SVG_MARGIN_WIDTH);
		layoutModule.layoutMarginWidth(R.id.login_password_wrapper, 0.0625f);
		layoutModule.layoutHeight(R.id.login_password_wrapper, FIELD_HEIGHT_RATIO);
		layoutModule.layoutHeight(R.id.login_forgot_password, INNER_HEIGHT_RATIO);
		layoutModule.layoutWidth(R.id.login_forgot_password, INNER_WIDTH_RATIO);
		layoutModule.layoutMarginLeft(R.id.login_company_logo, LOGO_SPACE_RATIO);

		layoutModule.layoutTextSize(R.id.login_email_icon, 0.05f);
		layoutModule.layoutTextSize(R.id.email, FIELD_TEXT_RATIO);
		layoutModule.layoutTextSize(R.id.password, FIELD_TEXT_RATIO);
		layoutModule.layoutTextSize(R.id.login_password_icon, 0.05f);
		layoutModule.layoutTextSize(R.id.login_forgot_password, INNER_TEXT_RATIO);
		layoutModule.layoutPaddingLeft(R.id.login_forgot_password, INNER_PAD_RATIO);
		layoutModule.layoutWidth(R.id.password, PASS_WIDTH_RATIO);
		layoutModule.layoutMarginHeight(R.id.login_bottom_message, BOTTOM_MESSAGE_MARGIN);
		layoutModule.layoutMarginRight(R.id.login_noaccount, BOTTOM_MARG);
		layoutModule.layoutTextSize(R.id.login_noaccount, BOTTOM_TEXT);
		layoutModule.layoutTextSize(R.id.login_signup, BOTTOM_TEXT);

		final View content = findViewById(R.id.login_content);	
		// The content is made 1.5 times the screen height so the keyboard scroll targets below
		// fall inside the scroll range.
		final int height = Math.round(DisplayUtil.getScreenSize().y *1.5f);
		content.getLayoutParams().height = height;
		content.requestLayout();
		
		// Email target: logo margin plus logo box height plus half the email margin, for example
		// 167 + 180 + 87 = 434 px; password then subtracts one field height and the field spacing,
		// for example 434 - 94 - 16 = 324 px.
		favourableScrollYEmail = layoutModule.calcHeightPixels(TOP_LOGO_MARGIN_TOP_RATIO) +
								 layoutModule.calcHeightPixels(TOP_LOGO_HEIGHT_RATIO) +
								 (layoutModule.calcHeightPixels(EMAIL_MARGIN_TOP)/2);
		
		favourableScrollYPassword = favourableScrollYEmail -
									layoutModule.calcHeightPixels(FIELD_HEIGHT_RATIO)-
									layoutModule.calcHeightPixels(FIELD_SPACE_RATIO);
	}

	/**
	 * Set by PassEmailWatcher; garreRoLogin submits only while it is true.
	 */
	private boolean buttonIsActive;

	/**
	 * Only flips the flag; no view is changed.
	 */
	public void deactivateButton()
	{
		if (buttonIsActive)
		{
			buttonIsActive = false;
		}
	}

	public void activateButton()
	{
		if (!buttonIsActive)
		{
			buttonIsActive = true;
		}
	}

	/**
	 * Both social-login flags are cleared first, so the controller and the success analytics treat
	 * this as an email and password login.
	 */
	public void attemptLogin()
	{
		if (!attemptingLogin && mEmailView.getText() != null && mPasswordView.getText() != null)
		{
			attemptingLogin = true;
			// Store values at the time of the login attempt.
			mEmail = mEmailView.getText().toString();
			mPassword = mPasswordView.getText().toString();

			AppCredentialsController.getInstance().getUser().getCredentials().setFacebookLogin(false);
			AppCredentialsController.getInstance().getUser().getCredentials().setIsGoogleLogin(false);

			showProgress(true);
			this.loginTask();
		}
	}

	/**
	 * Idempotent in both directions: showing while already shown, or hiding while hidden, does
	 * nothing.
	 */
	final void showProgress(final boolean show)
	{
		if (show && !showingProgress)
		{
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), LOGIN_ATTEMPT);
			showingProgress = true;
		}
		else if (!show && showingProgress)
		{
			dialog.dismiss();
			showingProgress = false;
		}
	}

	/**
	 * Copies the saved email and password into the controller before login; Facebook and Google
	 * callers reach here after setting their token and flag on the same credentials.
	 */
	final void loginTask()
	{
		final AppCredentialsController creds = AppCredentialsController.getInstance();
		creds.setEmail(mEmail);
		creds.setPassword(mPassword);

		creds.login(new OnTaskCompleted() 
		{
			@Override
			public void onSuccess()
			{
				// Only the Facebook flag is checked, so every other login, Google included, is
				// reported through the GarreRo hooks.
				if(!creds.getUser().getCredentials().isFacebookLogin())
				{
					if (cameFromCart)
					{
						AnalyticHooks.onBeforeCartLoginGarreRo(getActiveTime());
					}
					
					else
					{
						AnalyticHooks.onNotBeforeCartLoginGarreRo(getActiveTime());
					}
				}
				else
				{
					if (cameFromCart)
					{
						AnalyticHooks.onBeforeCartLoginFaceBook(getActiveTime());
					}
					else
					{
						AnalyticHooks.onNotBeforeCartLoginFaceBook(getActiveTime());
					}
				}
				
				// The cart is invalidated after a successful login, then the screen closes.
				appCart.invalidateCart();
				finished();
			}

			@Override
			public void onFail(FailureReason failReason)
			{
				// A validation failure can flag several inputs at once, so each check runs
				// independently and can mark both fields and open error dialogs.
				if (failReason == FailureReason.SERVER_SIDE_VALIDATION_ERROR)
				{
					if (creds.hasPasswordError())
					{
						mPasswordView.showError();
					}

					if (creds.hasEmailError())
					{
						mEmailView.showError();
					}

					if (creds.hasFacebookError())
					{
						MessageDialog message = new MessageDialog();
						message.showMessage(LoginActivity.this, creds.getFacebookError(), getResources().getString(R.string.login_error));
					}

					if (creds.hasGoogleError())
					{
						MessageDialog message = new MessageDialog();
						message.showMessage(LoginActivity.this, creds.getGoogleError(), getResources().getString(R.string.login_error));
					}
				}
				else if (failReason.equals(FailureReason.NETWORK_CONNECTION_FAILED))
				{
					GenericNetworkFailMessage message = new GenericNetworkFailMessage();
					message.showError(LoginActivity.this);
				}
				else
				{
					GenericOopsMessage message = new GenericOopsMessage();
					message.showError(LoginActivity.this);
				}
			}

			@Override
			public void onComplete()
			{
				// Clears the loading dialog, the re-entry flag and the lock together so the next
				// attempt, by any method, can start.
				showProgress(false);
				attemptingLogin = false;
				unLock();
			}
		});
	}

	public void onForgot(View view)
	{
		// The lock stops a double tap from opening the screen twice; the flag lets onResume react
		// when the user returns.
		if (!isLocked())
		{
			lockUp();
			wentToForgot = true;
			Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
			startActivity(intent);
		}
	}

	public void onSignUp(View view)
	{
		if (!isLocked())
		{
			lockUp();
			wentToSignUp = true;
			Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
			// Forwards the cart origin so sign-up can pick the same analytics path.
			intent.putExtra(BaseMenuActivity.BEFORE_CART_LOGIN, cameFromCart);
			startActivity(intent);
		}
	}

	public void garreRoLogin(View view)
	{
		// The same button has three roles: submit when the fields are shown and both have text,
		// reveal the fields the first time, or mark empty fields as errors.
		if (isGarreRoLoginVisible && buttonIsActive)
		{
			appCreds.getUser().getCredentials().setIsGarreRoLogin(true);
			attemptLogin();
		}
		else if (!isGarreRoLoginVisible)
		{
			final View emailView = findViewById(R.id.login_email_wrapper);
			final View passView = findViewById(R.id.login_password_wrapper);
			View loginView = findViewById(R.id.login_garrero_wrapper);
			TextView textView = (TextView) findViewById(R.id.login_garrero);
			textView.setText(getResources().getString(R.string.login_garrero));

			final View fbView = findViewById(R.id.login_facebook_wrapper);
			final View googView = findViewById(R.id.login_google_wrapper);

			// The GarreRo row and both fields slide from one step up down to their laid-out
			// positions while the fields fade in from zero.
			AnimUtil.translateY(-translateDistance, 0, loginView, 200L);
			AnimUtil.translateY(-translateDistance, 0, emailView, 200L);
			AnimUtil.translateY(-translateDistance, 0, passView, 200L);

			ViewHelper.setAlpha(emailView, 0f);
			ViewHelper.setAlpha(passView, 0f);

			emailView.setVisibility(View.VISIBLE);
			passView.setVisibility(View.VISIBLE);

			AnimUtil.animateAlpha(fbView, 0f, 200L);
			if (googView != null)
			{
				AnimUtil.animateAlpha(googView, 0f, 200L);
			}
			AnimUtil.animateAlpha(passView, 1f, 200L);

			AnimUtil.animateAlpha(emailView, 1f, 200L).addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// The visible flag is set only when the fade ends; the Google wrapper is then
					// removed from layout with GONE.
					isGarreRoLoginVisible = true;
					fbView.setVisibility(View.VISIBLE);
					if (googView != null)
					{
						googView.setVisibility(View.GONE);
					}
				}
			});
		}
		else
		{
			if (mEmailView.getText() == null || mEmailView.getText().length() == 0)
			{
				mEmailView.showError();
			}
			if (mPasswordView.getText() == null || mPasswordView.getText().length() == 0)
			{
				mPasswordView.showError();
			}
		}
	}

	public void googleLogin(View view)
	{
		if (!isLocked())
		{
			lockUp();
			// The client is built and connected once; later taps reconnect it. Either path ends in
			// onConnected or onConnectionFailed, which manage the progress dialog and the lock.
			if(this.mGoogleApiClient == null)
			{
				this.mGoogleApiClient  = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
				
				this.mGoogleApiClient.connect();
			}
			else
			{
				this.mGoogleApiClient.reconnect();
			}
			
			showProgress(true);
		}
	}

	public void faceBookLogin(View view)
	{
		if (!isLocked())
		{
			lockUp();
			// A new session is built and made active on each tap; onActivityResult forwards
			// results to the active session so it can finish opening.
			Session session = new Session.Builder(this).setApplicationId(getResources().getString(R.string.facebook_app_id)).build();
			Session.OpenRequest request = new Session.OpenRequest(this);
			request.setPermissions(READ_PERMISSIONS);
			Session.setActiveSession(session);

			session.addCallback(new Session.StatusCallback()
			{
				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					if (session.isOpened())
					{
						// The callback removes itself once the session opens, so a later state
						// change of the same session starts no second login.
						session.removeCallback(this);
						CNLoginCredentials creds = AppCredentialsController.getInstance().getUser().getCredentials();
						creds.setFacebookToken(session.getAccessToken());
						creds.setFacebookLogin(true);
						showProgress(true);
						loginTask();
						creds.setFacebookId(session);

					}
					else if (session.isClosed() && state.equals(SessionState.CLOSED_LOGIN_FAILED))
					{
						// The failure dialog is skipped once instance state has been saved, since
						// a dialog shown then could not be committed.
						if (!calledOnSaveInstanceState())
						{
							MessageDialog messageDialog = new MessageDialog();
							messageDialog.showMessage(LoginActivity.this, R.string.modal_fb_fail_msg, R.string.modal_fb_fail_title);
						}
					}
				}
			});

			session.openForRead(request);
		}
	}

	public void finished()
	{
		// The transition override follows finish so it applies to this closing; the cart path
		// slides vertically, others fade.
		finish();
		if (cameFromCart)
		{
			overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
		}
		else
		{
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}

	@Override
	protected void onCloseApp()
	{
		super.onCloseApp();
		if (cameFromCart)
		{
			AnalyticHooks.onBeforeCartCloseAppAtLogin(getActiveTime());
		}
		else
		{
			AnalyticHooks.onNotBeforeCartCloseAppAtLogin(getActiveTime());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning from sign-up or reset clears both flags; if the user logged in there, this
		// screen closes too.
		if (wentToSignUp || wentToForgot)
		{
			wentToSignUp = false;
			wentToForgot = false;
			if (appCreds.isLoggedIn())
			{
				finished();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first reverses the GarreRo reveal and only leaves the screen when the fields are
		// already hidden.
		if (isGarreRoLoginVisible)
		{
			isGarreRoLoginVisible = false;
			final View loginView = findViewById(R.id.login_garrero_wrapper);
			final View emailView = findViewById(R.id.login_email_wrapper);
			final View passView = findViewById(R.id.login_password_wrapper);
			final View fbView = findViewById(R.id.login_facebook_wrapper);
			final View googView = findViewById(R.id.login_google_wrapper);

			TextView textView = (TextView) findViewById(R.id.login_garrero);
			textView.setText(getResources().getString(R.string.order_garrero));

			// Same distance as the reveal, run the other way, so the views return to their stacked
			// offsets.
			AnimUtil.translateY(0, -translateDistance, loginView, 200L);
			AnimUtil.translateY(0, -translateDistance, emailView, 200L);
			AnimUtil.translateY(0, -translateDistance, passView, 200L);

			fbView.setVisibility(View.VISIBLE);

			AnimUtil.animateAlpha(fbView, 1f, 200L);
			if(googView != null)
			{
				AnimUtil.animateAlpha(googView, 1f, 200L);
				googView.setVisibility(View.VISIBLE);
			}
			
			AnimUtil.animateAlpha(passView, 0f, 200L);

			AnimUtil.animateAlpha(emailView, 0f, 200L).addListener(new AnimatorListenerAdapter()
			{
				public void onAnimationEnd(Animator animation) 
				{
					// The fields are made GONE only after fading out, so they stay visible during
					// the animation and take no space afterwards.
					emailView.setVisibility(View.GONE);
					passView.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			backedOut();
		}
	}

	private void backedOut()
	{
		// Reports leaving the login screen on the cart or non-cart path, then closes.
		if (cameFromCart)
		{
			AnalyticHooks.onBeforeCartLeaveLogin(getActiveTime());
		}
		else
		{
			AnalyticHooks.onNotBeforeCartLeaveLogin(getActiveTime());
		}
		finished();
	}

	// EMAIL WATCHER //////////////////////////////////////////////////////

	private class PassEmailWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			// Reads both fields rather than the changed text, because the watcher is shared.
			String email = mEmailView.getText().toString();
			String pass = mPasswordView.getText().toString();

			if (email.length() > 0 && pass.length() > 0)
			{
				activateButton();
			}
			else
			{
				deactivateButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	@Override
	public String getScreenName()
	{
		// Fixed screen name reported to the base activity.
		return "login_screen";
	}

	//GOOGLE+ CONNECTION STUFF/////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{		
		// Any loading dialog from googleLogin is hidden before a resolution screen or the unlock.
		if (this.showingProgress)
		{
			this.showProgress(false);
		}
		
		// At most one resolution runs at a time; without a resolution, the lock is released so
		// another method can be tried.
		if (!mIntentInProgress && result.hasResolution())
		{
			try
			{
				mIntentInProgress = true;
				result.startResolutionForResult(this, RC_SIGN_IN);
			}
			catch (IntentSender.SendIntentException e)
			{
				// If the resolution intent cannot be sent, the flag is reset and a plain connect
				// is tried again.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
		else
		{
			unLock();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		// Facebook results go to the active session first; Google request codes are handled below.
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.onActivityResult(this, requestCode, responseCode, intent);
		}

		if (requestCode == RC_SIGN_IN && responseCode == RESULT_OK)
		{
			mIntentInProgress = false;
			// After a successful sign-in resolution, connects unless a connect is already under
			// way.
			if (!mGoogleApiClient.isConnecting())
			{
				mGoogleApiClient.connect();
			}
		}
		else if (requestCode == REQUEST_AUTHORIZATION && responseCode == RESULT_OK)
		{
			mIntentInProgress = false;
			// After consent is granted the token fetch is repeated; the argument is not used.
			onConnected(null);
		}
		else if (requestCode == RC_SIGN_IN || requestCode == REQUEST_AUTHORIZATION)
		{
			unLock();
			mIntentInProgress = false;
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
		if (!this.showingProgress)
		{
			this.showProgress(true);
		}
		
		// Fetch the Google OAuth token off the main thread, then log in with it
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params)
			{
				// getToken blocks, so it runs in doInBackground; the scope string joins the Plus
				// login, Plus me and email scopes after the oauth2 prefix.
				String scope = "oauth2:"+Scopes.PLUS_LOGIN+" "+Scopes.PLUS_ME +" https://www.googleapis.com/auth/userinfo.email";
				String token = "";
				try
				{
					token = GoogleAuthUtil.getToken(getApplicationContext(), Plus.AccountApi.getAccountName(mGoogleApiClient), scope);
				}
				catch (UserRecoverableAuthException userRecoverableException)
				{
					// Opens the consent screen; the token stays empty, so onPostExecute takes the
					// failure branch now and onActivityResult retries after consent.
					startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
				}
				catch (IOException transientEx)
				{
					
				}
				catch (GoogleAuthException authEx)
				{
				}
				return token;
			}
			
			@Override
			protected void onPostExecute(String token)
			{
				// An empty token, left when any exception is caught, hides the progress, resets
				// the attempt flag and unlocks; a real token is stored with the Google flag and
				// sent through loginTask.
				if(token != null && token.length() > 0)
				{
					AppCredentialsController controller = AppCredentialsController.getInstance();
					controller.getUser().getCredentials().setGoogleToken(token);
					controller.getUser().getCredentials().setIsGoogleLogin(true);
					loginTask();
				}
				else
				{
					showProgress(false);
					attemptingLogin = false;
					unLock();
				}
			};
		}.execute();
	
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspended connection releases the lock and hides any loading dialog.
		this.unLock();
		showProgress(false);
	}

}
