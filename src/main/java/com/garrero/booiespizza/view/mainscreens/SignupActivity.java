/*
 * Runs the account sign-up screen. Four text fields share one watcher that enables the register
 * button only when all of them are non-empty. Submitting checks the email, loads the entries into
 * the shared AppCredentialsController and asks it to create the user. A lock from the base
 * activity, set by lockUp and cleared by unLock, stops the submit, terms and privacy actions from
 * overlapping. When the soft keyboard appears, the logo and messages fade out and collapse, and
 * they fade back when it hides. Analytics events for sign-up, leaving and app close are split by
 * whether the screen was opened before the cart, a flag read once from the launching intent.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.component.DisableableScrollView;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SignupActivity extends BaseActivity {

    /**
     * Fragment tag under which the loading dialog is shown while the account is being created.
     */
    private static final String SIGNING_UP = "SIGING_UP";

    /**
     * Layout sizes given as screen fractions to LayoutModule in onLayoutReady, except
     * BUTTON_DEACTIVED, which is the register button's alpha while it is disabled.
     */
    private static final float
    SIGNUP_TEXT_WIDTH_RATIO = 0.7078125f,
    SIGNUP_TEXT_RATIO = 0.032f,
    SIGNUP_BUT_TEXT_RATIO = 0.039917883f,
    BOTTOM_TEXT_RATIO = 0.027f,
    FIELD_TEXT_RATIO = 0.034215327f,
    LOGO_HEIGHT_ASPECT_RATIO = 0.48678052f,
    LOGO_WIDTH_RATIO = 0.540625f,
    LOGO_HEIGHT_MARGIN_RATIO = 0.025284672f,
    LINE_BOTTOM_MARGIN_RATIO = 0.032846715f,
    SIGNUP_TEXT_BOTTOM_RATIO = 0.031021899f,
    FIELD_LEFT_MARGIN_RATIO = 0.034215327f,
    FIELD_HEIGHT_RATIO = 0.082f,	
    FIELD_SPACE_RATIO = 0.01084507f,
    FIELD_BOTTOM_RATIO = 0.03649635f,
    BUTTON_HEIGHT_RATIO = 0.104927f,
    BUTTON_BOTTOM_RATIO = 0.014372263f,
    BUTTON_DEACTIVED = 0.35f,
    BOT_MESG_LINE_SPACING = 0.013686131f;

    /**
     * Input fields; each is bound to the shared FieldWatcher and owns an error text module that
     * onSubmit clears and fills.
     */
    private CNEditText
    firstName,
    lastName,
    email,
    password;
    private DisableableScrollView inputScrollView;

    /**
     * buttonIsActive mirrors the button's clickable state, so the activate and deactivate fades
     * run only on a real change; cameFromCart chooses which analytics event is sent.
     */
    private boolean
    buttonIsActive,
    cameFromCart;
    private RelativeLayout button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get our base params
        Bundle bundle = getIntent().getExtras();
        // With no extras, cameFromCart keeps its default false, so the not-before-cart events are
        // reported.
        if (bundle != null) {
            cameFromCart = bundle.getBoolean(BaseMenuActivity.BEFORE_CART_LOGIN);
        }

        // Set the fade out and fade in animations
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        
        // Init the main layout
        getLayoutInflater().inflate(R.layout.signup_activity, baseContent);
        titleBar.setVisibility(View.GONE);
        
        firstName = (CNEditText) findViewById(R.id.signup_first_name);
        lastName = (CNEditText) findViewById(R.id.signup_last_name);
        email = (CNEditText) findViewById(R.id.signup_email);
        password = (CNEditText) findViewById(R.id.signup_password);
        // The keyboard's action on the password field submits the form; returning false for any
        // other action leaves it to default handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    onSubmit(null);
                    handled = true;
                }
                return handled;
            }
        });

        // Listen for text changes in the input fields
        FieldWatcher watcher = new FieldWatcher();
        // A single watcher can serve all four fields because it rereads every field on each change
        // and ignores the edited text it is given.
        email.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        lastName.addTextChangedListener(watcher);
        firstName.addTextChangedListener(watcher);

        // Start with the button disabled
        button = (RelativeLayout) findViewById(R.id.login_signup_wrapper);
        // Empty fields mean an inactive button, so this matches what FieldWatcher expects: the
        // first time all four fields hold text, activateButton makes its transition.
        buttonIsActive = false;
        ViewHelper.setAlpha(button, BUTTON_DEACTIVED);
        button.setClickable(false);
        
        final View topLogo = findViewById(R.id.signup_logo);
        final View topMesg = findViewById(R.id.signup_text);
        final View botMesg = findViewById(R.id.signup_terms_msg);
        final View botMesg2 = findViewById(R.id.signup_bot_buttons);
        inputScrollView = (DisableableScrollView) findViewById(R.id.signup_scroll);
        
        // User scrolling stays off; the keyboard callbacks only move the view back to the top in
        // code.
        inputScrollView.setScrollingEnabled(false);
        
        setupKeyboardListener(new KeyboardListener() {
			@Override
			public void onKeyboardHide() {
				// Posting to the scroll view runs this on the UI thread after the pending layout.
				// The logo animator's end listener then moves the focused field's error popup,
				// because views fading back in shift the fields down.
				inputScrollView.post(new Runnable() {
					@Override
					public void run() {
						inputScrollView.smoothScrollTo(0, 0);
						alphaInView(topMesg);
						alphaInView(botMesg);
						alphaInView(botMesg2);
						alphaInView(topLogo).addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								refreshErrorPopupLocation();
							}
						});
					}
				});
			}
			@Override
			public void onKeyboardShow(final int keyboardHeight, final int screenDisplayableSpaceHeight) {
				// Mirrors the hide case: the views fade out and become GONE, the fields move up,
				// and the error popup is repositioned once the logo's fade ends.
				inputScrollView.post(new Runnable() {
					@Override
					public void run() {
						inputScrollView.smoothScrollTo(0, 0);
						alphaOutView(topMesg);
						alphaOutView(botMesg);
						alphaOutView(botMesg2);
						alphaOutView(topLogo).addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								refreshErrorPopupLocation();
							}
						});
					}
				});
			}
		});
    }
    
    /**
     * Moves only the popup of the focused field, checking the fields in form order; with no field
     * focused, nothing happens.
     */
    private void refreshErrorPopupLocation() {
    	if (firstName.isFocused()) {
    		firstName.getErrorTextModule().refreshPopupLocation();
    	} else if (lastName.isFocused()) {
    		lastName.getErrorTextModule().refreshPopupLocation();
    	} else if (email.isFocused()) {
    		email.getErrorTextModule().refreshPopupLocation();
    	} else if (password.isFocused()) {
    		password.getErrorTextModule().refreshPopupLocation();
    	}
    }
    
    /**
     * Fades the view to alpha 0 over 200 ms, then sets it GONE so it no longer takes up space. The
     * animator is returned so callers can add their own end listener.
     */
    private ObjectAnimator alphaOutView(final View view) {
    	ObjectAnimator objectAnimator = AnimUtil.animateAlpha(view, 0, 200);
    	objectAnimator.addListener(new AnimatorListenerAdapter() {
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			view.setVisibility(View.GONE);
    		}
    	});
    	return objectAnimator;
    }
    
    /**
     * The view is made VISIBLE first, because a GONE view would not appear while it fades; it then
     * fades to full alpha over 200 ms.
     */
    private ObjectAnimator alphaInView(View view) {
		view.setVisibility(View.VISIBLE);
		return AnimUtil.animateAlpha(view, 1, 200);
    }
    
    @Override
    protected void onLayoutReady() {
    	LayoutModule layoutModule = getLayoutModule();
    	// Every size is a screen fraction passed to LayoutModule; the logo's height is derived
    	// from its width ratio and aspect ratio, so the two change together.
    	layoutModule.layoutPaddingWidth(baseContent, 0.0625f);
    	layoutModule.layoutHeightFromWidthAspectRatio(R.id.signup_logo, LOGO_HEIGHT_ASPECT_RATIO, LOGO_WIDTH_RATIO);
        layoutModule.layoutWidth(R.id.signup_logo, LOGO_WIDTH_RATIO);
        layoutModule.layoutMarginHeight(R.id.signup_logo, LOGO_HEIGHT_MARGIN_RATIO);
        layoutModule.layoutMarginTop(R.id.signup_text, LINE_BOTTOM_MARGIN_RATIO);
        layoutModule.layoutWidth(R.id.signup_text, SIGNUP_TEXT_WIDTH_RATIO);
        layoutModule.layoutTextSize(R.id.signup_text, SIGNUP_TEXT_RATIO);
        layoutModule.layoutMarginTop(R.id.signup_first_name_field, SIGNUP_TEXT_BOTTOM_RATIO);
        layoutModule.layoutHeight(R.id.signup_first_name_field, FIELD_HEIGHT_RATIO);
        layoutModule.layoutHeight(R.id.signup_last_name_field, FIELD_HEIGHT_RATIO);
        layoutModule.layoutHeight(R.id.signup_email_field, FIELD_HEIGHT_RATIO);
        layoutModule.layoutHeight(R.id.signup_password_field, FIELD_HEIGHT_RATIO);
        layoutModule.layoutMarginBottom(R.id.signup_first_name_field, FIELD_SPACE_RATIO);
        layoutModule.layoutMarginBottom(R.id.signup_last_name_field, FIELD_SPACE_RATIO);
        layoutModule.layoutMarginBottom(R.id.signup_email_field, FIELD_SPACE_RATIO);
        layoutModule.layoutMarginBottom(R.id.signup_password_field, FIELD_SPACE_RATIO);
        layoutModule.layoutMarginWidth(R.id.signup_first_name, FIELD_LEFT_MARGIN_RATIO);
        layoutModule.layoutMarginWidth(R.id.signup_last_name, FIELD_LEFT_MARGIN_RATIO);
        layoutModule.layoutMarginWidth(R.id.signup_email, FIELD_LEFT_MARGIN_RATIO);
        layoutModule.layoutMarginWidth(password, FIELD_LEFT_MARGIN_RATIO);
        layoutModule.layoutTextSize(firstName, FIELD_TEXT_RATIO);
        layoutModule.layoutTextSize(lastName, FIELD_TEXT_RATIO);
        layoutModule.layoutTextSize(email, FIELD_TEXT_RATIO);
        layoutModule.layoutTextSize(password, FIELD_TEXT_RATIO);
        layoutModule.layoutMarginBottom(R.id.signup_password_field, FIELD_BOTTOM_RATIO);
        layoutModule.layoutHeight(R.id.login_signup_wrapper, BUTTON_HEIGHT_RATIO);
        layoutModule.layoutMarginBottom(R.id.login_signup_wrapper,BUTTON_BOTTOM_RATIO);
        layoutModule.layoutTextSize(R.id.signup_register_button, SIGNUP_BUT_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.signup_terms_and, BOTTOM_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.signup_terms_msg, BOTTOM_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.signup_terms_link1, BOTTOM_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.signup_terms_link2, BOTTOM_TEXT_RATIO);
        layoutModule.layoutTracking(R.id.signup_register_button, 0.0078125f);
        layoutModule.layoutMarginHeight(R.id.signup_terms_msg, BOT_MESG_LINE_SPACING);
        View content = findViewById(R.id.signup_content);
        // Sets the scroll content's height to 1.5 times the screen height, e.g. a 1280-pixel-high
        // display gives Math.round(1280 * 1.5) = 1920.
        content.getLayoutParams().height = Math.round(DisplayUtil.getScreenSize().y * 1.5f);
    }

    /**
     * Does nothing when the button is already inactive, so repeated keystrokes on an incomplete
     * form do not restart the fade to BUTTON_DEACTIVED.
     */
    public void deactivateButton() {
        if (buttonIsActive) {
            buttonIsActive = false;
            button.setClickable(false);
            AnimUtil.animateAlpha(button, BUTTON_DEACTIVED, 200);
        }
    }

    /**
     * Same guard as deactivateButton: clickability and the fade to full alpha change only on the
     * transition from inactive.
     */
    public void activateButton() {
        if (!buttonIsActive) {
            buttonIsActive = true;
            button.setClickable(true);
            AnimUtil.animateAlpha(button, 1f, 200);
        }
    }

    @Override
    protected void onCloseApp() {
        // The superclass handling runs first; the event then records the active time, split by how
        // the screen was entered.
        super.onCloseApp();
        // Issue the signup screen analytic event
        if (cameFromCart) {
            AnalyticHooks.onBeforeCartCloseAppAtSignup(getActiveTime());
        } else {
            AnalyticHooks.onNotBeforeCartCloseAppAtSignup(getActiveTime());
        }
    }

    /**
     * Exit path for back navigation: it logs the leave-screen event, then finishes with the same
     * fade used on entry.
     */
    private void finished() {
        // Issue the signup screen analytic event
        if (cameFromCart) {
            AnalyticHooks.onBeforeCartLeaveSignupScreen(getActiveTime());
        } else {
            AnalyticHooks.onNotBeforeCartLeaveSignupScreen(getActiveTime());
        }
        // Close and fade out
        SignupActivity.this.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Routing back through finished ensures the leave-screen analytic event is sent.
        finished();
    }

    public void onSubmit(View v) {
        // The lock keeps a second tap or editor action from starting another request while one is
        // running. It is released right after a failed local check, or in the request's onComplete
        // callback.
        if (isLocked()) {
            return;
        }

        lockUp();

        // Clear any errors on the fields
        password.getErrorTextModule().removeError();
        firstName.getErrorTextModule().removeError();
        lastName.getErrorTextModule().removeError();
        email.getErrorTextModule().removeError();
        password.setError(null);
        firstName.setError(null);
        lastName.setError(null);
        email.setError(null);

        // Validate the fields
        int errorCount = 0;
        // The only client-side check is for an @ in the email. For example, 'bob.example.com'
        // fails, unlocks and skips the request; the other fields get errors only from server
        // validation failures in onFail.
        if (!email.getText().toString().contains("@")) {
            String error = getResources().getString(R.string.error_invalid_email);
            email.showErrorMessage(error);
            errorCount++;
        }

        // Create user on server
        if (errorCount > 0) {
            unLock();
        } else {

            final AppCredentialsController creds = AppCredentialsController.getInstance();
            // The controller is a shared singleton, so it is reset before the new values are
            // stored, which drops data left from an earlier attempt.
            creds.reset();

            // Store the data in the user object
            creds.getUser().getCredentials().setFacebookLogin(false);
            // Values are trimmed here, although the button's enablement counted the untrimmed
            // text.
            creds.setEmail(email.getText().toString().trim());
            creds.setPassword(password.getText().toString().trim());
            creds.setFirstName(firstName.getText().toString().trim());
            creds.setLastName(lastName.getText().toString().trim());
            creds.setIsOptOut(false);
            // Canadian restaurants opt the user out
            if (GarreRoApplication.getRestaurantCountry() == ConfigKeys.Country.CAN) {
            	creds.setIsOptOut(true);
            }

            // Create the account on the server, showing a loading dialog until
            // the server responds.
            final LoadingDialog loadingDialog = new LoadingDialog();
            // The dialog stays up until onComplete dismisses it.
            loadingDialog.show(getSupportFragmentManager(), SIGNING_UP);
            creds.createUser(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    // Issue the signup event
                    if (cameFromCart) {
                        AnalyticHooks.onBeforeCartSignup(getActiveTime());
                    } else {
                        AnalyticHooks.onNotBeforeCartSignup(getActiveTime());
                    }
                    // Success closes with a plain finish, so unlike finished it issues no
                    // leave-screen event and no fade override; the sign-up event is sent instead.
                    finish();
                }
                @Override
                public void onFail(FailureReason reason) {
                    // For server validation errors, each non-empty message goes to its field. The
                    // name error is shown on the first name field only, and a dialog repeats the
                    // full message.
                    if (reason.equals(FailureReason.SERVER_SIDE_VALIDATION_ERROR)) {
                        if (creds.getUsernameError().length() > 0) {
                            email.showErrorMessage(creds.getUsernameError());
                        }
                        if (creds.getNameError().length() > 0) {
                            firstName.showErrorMessage(creds.getNameError());
                        }
                        if (creds.getPasswordError().length() > 0) {
                            password.showErrorMessage(creds.getPasswordError());
                        }
                        new MessageDialog().showMessage(SignupActivity.this, creds.getFullErrorMessage(),
                                getResources().getString(R.string.signup_error));
                    } else if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
                        // Network failures get a connection message; any other reason gets the
                        // generic error.
                        new GenericNetworkFailMessage().showError(SignupActivity.this);
                    } else {
                        new GenericOopsMessage().showError(SignupActivity.this);
                    }
                }
                @Override
                public void onComplete() {
                    // Dismissing the dialog and calling unLock here, rather than in onSuccess or
                    // onFail, lets either outcome release the screen.
                    loadingDialog.dismiss();
                    unLock();
                }
            });
        }
    }

    public void showTerms(View v) {
        // Takes the same lock and clears the same errors as onSubmit, then opens the terms URL
        // through an ACTION_VIEW intent.
        if (isLocked()) {
            return;
        }
        lockUp();

        // Clear any errors on the fields
        password.getErrorTextModule().removeError();
        firstName.getErrorTextModule().removeError();
        lastName.getErrorTextModule().removeError();
        email.getErrorTextModule().removeError();
        password.setError(null);
        firstName.setError(null);
        lastName.setError(null);
        email.setError(null);
        
        // Goto the website page
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_terms)));
        startActivity(intent);

    }

    /**
     * Same steps as showTerms, but it opens the privacy URL.
     */
    public void showPrivacy(View v) {
        if (isLocked()) {
            return;
        }
        lockUp();

        // Clear any errors on the fields
        password.getErrorTextModule().removeError();
        firstName.getErrorTextModule().removeError();
        lastName.getErrorTextModule().removeError();
        email.getErrorTextModule().removeError();
        password.setError(null);
        firstName.setError(null);
        lastName.setError(null);
        email.setError(null);

        // Goto the website page
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
        startActivity(intent);
    }

    /**
     * Rereads all four fields on every change. For example, filling in first name, last name and
     * email leaves the button off until the password gets a character. Lengths are not trimmed, so
     * a single space counts as filled.
     */
    private class FieldWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String emailStr = email.getText().toString();
            String passwordStr = password.getText().toString();
            String firstNameStr = firstName.getText().toString();
            String lastNameStr = lastName.getText().toString();

            if (emailStr.length() > 0 && passwordStr.length() > 0 && firstNameStr.length() > 0
            		&& lastNameStr.length() > 0) {
                activateButton();
            } else {
                deactivateButton();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
    
    @Override
    public String getScreenName() {
        return "sign_up_screen";
    }
}
