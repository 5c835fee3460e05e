/*
 * Runs the shared menu-screen behaviour: a cart drawer that slides down over the content from the
 * title bar, server validation of the cart with coupon feedback, and checkout either through the
 * regular flow or through Google Wallet, optionally set up through Braintree. onCreate builds the
 * title-bar buttons and a GoogleApiClient that only checks whether Wallet is ready to pay.
 * toggleCart gates opening on an empty cart and on the delivery address, then onShowCart adds a
 * MenuCartFragment whose finished slide-in animation starts validateCart. Overlapping validations
 * are merged through the isValidating and postReValidate flags, and the checkout buttons are
 * enabled only once totals are shown. A Google checkout rebuilds the API client with this activity
 * as its callbacks, so onConnected loads a masked wallet and onActivityResult hands the returned
 * wallets to MenuCartCheckoutFlow.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.googlewallet.WalletUtil;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.model.ICNItem;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.DrawerState;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.OnTaskCompletedData;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.customdraw.LoadingWheel;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.fragment.MenuCartCheckoutFlow;
import com.garrero.booiespizza.view.fragment.MenuCartFragment;
import com.garrero.booiespizza.view.modal.AddressModal;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.CartValidationErrorDialog;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.GenericSessionTimeoutMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.modal.YesNoDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Subclasses supply the left and right title-button actions used while the cart is closed, and may
 * react to the cart opening or closing through onShowingCart and onHidingCart. The drawer state,
 * the lock from lockUp and unLock, and the validation flags are shared by the animation listeners
 * and the network callbacks below.
 */
public abstract class BaseMenuActivity extends BaseActivity
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    
    /* Extra parameters for login context */
    public static final String BEFORE_CART_LOGIN = "BEFORE-CART-LOGIN-REQUIRED";
    public static final String BEFORE_CART_DELIVERY = "BEFORE-CART-DELIVERY-REQUIRED";
    
    /**
     * Request code passed to changeMaskedWallet; onActivityResult handles its result exactly like
     * MASKED_WALLET.
     */
    protected static final int CHANGE_WALLET = 5673489;
    
    /**
     * Request code for a connection-failure resolution started in onConnectionFailed; a RESULT_OK
     * for it triggers a reconnect.
     */
    private static final int RC_SIGN_IN = 507;
    
    public static final String FORCE_GOOGLE_LOGIN = "LOGIN-TO-GOOGLE-ON-START";
    
    
    /**
     * Moves CLOSED, OPENING, OPEN, CLOSING, CLOSED. Only OPEN counts as open and only CLOSED
     * counts as closed, so both isCartOpen and isCartClosed are false during an animation.
     */
    private DrawerState cartState = DrawerState.CLOSED;
    private LinearLayout cartLayout;
    /**
     * Set when checkout sends the user to the login screen; onResume and onResumeFragments read it
     * on return and both reset it.
     */
    private boolean cameFromLogin = false;
    /**
     * True while a cart validation request is in flight. A validateCart call arriving in that time
     * only sets postReValidate instead of starting a second request.
     */
    private boolean isValidating = false;
    /**
     * Marks that the cart changed during an in-flight validation. onComplete then starts one
     * follow-up run, and the spinner and totals are left alone until that run ends.
     */
    private boolean postReValidate = false;
    private boolean cameFromAddressBook;
    
    /**
     * When true, a completed validation with nothing pending triggers backgroundRefresh, which
     * clears the flag again.
     */
    protected boolean refreshAfterValidate = false;
    
    /**
     * Set either when the fragment attaches or from the coupon-change callback. Validation results
     * write their coupon error state and check icon here.
     */
    protected CNEditText couponField;
    protected CNIcon couponCheck;
    
    // For Theming the Cart
    private int menuTitleColorDark;
    private int menuTitleColorLight;
    /**
     * Open-state colours are the closed ones swapped, so the title bar goes from dark text on a
     * light bar to light text on a dark bar while the cart is shown.
     */
    protected int titleTextColorOpen;
    protected int titleBgColorOpen;
    protected int titleTextColorClosed;
    protected int titleBgColorClosed;
    
    protected CNTextView viewTitle;
    protected CNIcon cartUpButton;
    protected CNTextView cartButton;
    protected CNTextView cartAmount;
    private ScrollView cartView;
    private MenuCartFragment cartFragment;
    /**
     * 200 * 2 = 400 ms. Used for fading the validation overlay and the Google button. The regular
     * checkout button fades over CART_TRANSITION_TIME + BOTTOM_BUTTON_DELAY = 500 ms, so it
     * settles after the Google button.
     */
    private static final long BOTTOM_AMOUNT_DELAY = 200 * 2;
    private static final long BOTTOM_BUTTON_DELAY = 200;
    private static final long CART_TRANSITION_TIME = 300;

    // Google Wallet support.
    private GoogleApiClient mGoogleApiClient;
    /**
     * Keeps onConnectionFailed from starting a second resolution while one is showing; cleared
     * when the RC_SIGN_IN result returns OK or when sending the resolution intent fails.
     */
    private boolean mIntentInProgress;
    /**
     * Request code for loadMaskedWallet; its result carries the masked wallet that starts the
     * Google checkout flow.
     */
    private static final int MASKED_WALLET = 9807;
    public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 567346;
    /**
     * Set when the user declines the add-tip prompt, so later checkouts in this activity skip the
     * prompt even with a zero tip.
     */
    private boolean confirmedNoTip = false;
    
    private DialogFragment dialog;
    /**
     * Tracks whether the LoadingDialog is up, so showProgress dismisses only a dialog it actually
     * showed and never stacks two of them.
     */
    private boolean showingProgress;
    
    /**
     * Hidden while the cart is open and restored when it closes, because the cart's close icon
     * takes the left slot.
     */
    protected View leftButtonView;

    /**
     * Optional items handed to each new MenuCartFragment in onShowCart; when left null, the
     * fragment is created without a datasource.
     */
    private ICNItem[] datasource = null;

    protected final boolean isValidating() {
        return isValidating;
    }

    protected final void setDatasource(ICNItem[] datasource) {
        this.datasource = datasource;
    }

    /**
     * Once set by a subclass, the cart opens even when empty, skips the delivery-address checks,
     * installs no edit listeners and never validates.
     */
    private boolean isReadOnly = false;

    protected final void setIsReadOnly() {
        isReadOnly = true;
    }

    /**
     * Set only when the isReadyToPay check succeeds and reports false; showCheckoutButton then
     * hides the Google button.
     */
    private boolean shouldHideGoogleWallet = false;

    /**
     * Order matters here. The cart button views come from the inflated layout before they are
     * styled, and the cart title is set but made fully transparent so onShowCart can cross-fade it
     * with viewTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup Cart styling
        menuTitleColorDark = getResources().getColor(R.color.menu_title_dark);
        menuTitleColorLight = getResources().getColor(R.color.menu_title_light);
        // Coloring Title Bar. For a different scheme switch these values
        titleTextColorClosed = menuTitleColorDark;
        titleBgColorClosed = menuTitleColorLight;
        titleTextColorOpen = menuTitleColorLight;
        titleBgColorOpen = menuTitleColorDark;
        
        // Add the Cart Button
        cartLayout = (LinearLayout) config.rightButtonInflateView(R.layout.menu_cart_button);
        cartButton = (CNTextView) cartLayout.findViewById(R.id.menu_cart_button);
        cartAmount = (CNTextView) cartLayout.findViewById(R.id.menu_cart_amount);
        
        // Centre the cart button
        RelativeLayout.LayoutParams cartBtnParams = (RelativeLayout.LayoutParams) cartLayout.getLayoutParams();
        // The right-button slot is a RelativeLayout, so the cast holds and the rule centres the
        // cart button and count inside it.
        cartBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // Add the Close Cart button
        cartUpButton = new CNIcon(getApplicationContext());
        // The close icon starts hidden and appears only while the cart is open, taking the place
        // of leftButtonView.
        cartUpButton.setTextColor(menuTitleColorLight);
        cartUpButton.getTactileTextModule().setIdleColor(menuTitleColorLight);
        cartUpButton.setIcon(Icon.DELETE);
        cartUpButton.setTextSize(getResources().getDimension(R.dimen.menu_title_cart_icon));
        cartUpButton.setCustomTypeface("fonts/ss-gizmo.otf");
        cartUpButton.setVisibility(View.GONE);
        config.addLeftButtonView(cartUpButton);
        
        titleDivider.setVisibility(View.VISIBLE);
        titleDivider.setColor(menuTitleColorLight);
        titleBar.setBackgroundColor(menuTitleColorLight);
        title.setTextColor(menuTitleColorLight);
        title.setText(R.string.menu_cart_title);
        // Alpha 0 keeps the cart title invisible until onShowCart fades it to 1, while viewTitle
        // fades out over the same 300 ms.
        ViewHelper.setAlpha(title, 0);
        
        // Create and Configure the View's Restaurant title
        viewTitle = new CNTextView(getApplicationContext());
        viewTitle.setTextColor(menuTitleColorDark);
        viewTitle.setCustomTypeface("fonts/BerninoSans-CondensedRegular.otf");
        titleBar.addView(viewTitle);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewTitle.requestLayout();
        
        // Setup the button listeners to listen for open/close cart.

        config.setRightButtonClickListener(new View.OnClickListener() {
            // While the cart is open, either title button closes it. Otherwise the click goes to
            // the subclass handler, which is where opening the cart is expected to be wired.
            @Override public void onClick(View v) {
                
                if (cartState == DrawerState.OPEN) {
                    onHideCart(v);
                } else {
                    onRightButtonClick(v);
                }
            }
        });

        config.setLeftButtonClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (cartState == DrawerState.OPEN) {
                    onHideCart(v);
                } else {
                    onLeftButtonClick(v);
                }
            }
        });

        baseContent.setBackgroundColor(getResources().getColor(R.color.menu_group_unselected));

        cartAmount.setText(appCart.getTotalQuantity());

        // This first client registers only an anonymous connection callback that runs the
        // ready-to-pay check, so the activity's own onConnected is not reached through it.
        // checkoutGoogle later disconnects it and builds one that uses this activity.
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks( new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        checkIsReadyToPay( mGoogleApiClient );
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        
                    }
                })
                .addApi( Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment( WalletConstants.ENVIRONMENT_PRODUCTION )
                        .setTheme( WalletConstants.THEME_LIGHT )
                        .build() )
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Asynchronous. Until the result arrives, shouldHideGoogleWallet stays false and the Google
     * button may be shown. A failed status is only logged and leaves the button visible.
     */
    private void checkIsReadyToPay(GoogleApiClient apiClient) {
        Wallet.Payments.isReadyToPay(apiClient).setResultCallback(
                new ResultCallback<BooleanResult>() {

                    @Override
                    public void onResult(@NonNull BooleanResult booleanResult) {
                        if (booleanResult.getStatus().isSuccess()) {
                            if (!booleanResult.getValue()) {
                                shouldHideGoogleWallet = true; //can pass along to show hidden
                            }
                        } else {
                            // Error making request
                            Log.e( "Check APAY", "isReadyToPay:" + booleanResult.getStatus() );
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects whichever client is current: the ready-to-pay client, or the checkout client
        // that checkoutGoogle put in its place.
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onLayoutReady() {
        LayoutModule layout = getLayoutModule();
        layout.layoutTextSize(viewTitle, .045f);
        layout.layoutTextSize(cartAmount, .045f);
        layout.layoutTextSize(cartButton, .050f);
        layout.layoutTextSize(cartUpButton, .045f);

        // Cart Button..
        float verticalPayload = cartButton.getPaint().descent();
        // Shifts the cart button down by a third of its font descent for vertical alignment. For
        // example, a descent of 9 px moves it 3 px down.
        ViewHelper.setTranslationY(cartButton, verticalPayload / 3);
    }
    
    /**
     * Subclasses should use this rather than adding a left view directly, so the view is tracked
     * and hidden while the cart is open.
     */
    protected void setLeftButtonView(View view) {
        this.leftButtonView = view;
        config.addLeftButtonView(view);
    }

    @Override
    protected void onResume() {
        // Marks the cart stale on every resume, so an open cart revalidates in onResumeFragments
        // instead of trusting earlier totals.
        appCart.setNeedsValidation();

        if (appCreds.isLoggedIn() && cameFromLogin) {
            // After a login started by checkout, the tip gate is repeated before checkout
            // continues. If the tip prompt is shown, cameFromLogin stays set, and
            // onResumeFragments, which runs after onResume, then opens the cart.
            if (appData.getSelectedRestaurant().isDeliveryHasTip() &&
                    appCart.getTotals().getAdditionalTip() == 0.0 && !confirmedNoTip &&
                    appCart.getOrderType() == CNOrderType.DELIVERY) {
                displayAddTipModal();
            } else {
                cameFromLogin = false;
                MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
                checkoutFlow.checkOut();
            }
        }

        super.onResume();
    }
    
    /**
     * Handles return from login or the address book, reopens Google checkout after a Google login,
     * and then either revalidates the open cart or empties and closes it when the application
     * reports a refresh is due. All three return flags are cleared at the end, whatever branch
     * ran.
     */
    @Override
    protected void onResumeFragments() {
    	super.onResumeFragments();
    	
    	// Coming back logged in reopens the cart through toggleCart, so the empty-cart and
    	// delivery-address gates apply again.
    	if (cameFromLogin) {
    		cameFromLogin = false;
    		if (appCreds.isLoggedIn() && !isCartOpen()) {
    			toggleCart(null);
    		}
    	} else if (cameFromAddressBook) {
    	    cameFromAddressBook = false;
    	    if (appCreds.hasDeliveryAddress() && !isCartOpen()) {
    	        onShowCart(null);
    	    }
    	}

        // Continues the Google checkout only when the stored user's credentials are a Google
        // login; the flag is cleared either way at the end of this method.
        if(didGoogleLogin && appCreds.getUser().getCredentials().getIsGoogleLogin()) {
            didGoogleLogin = false; //no longer needed, do normally
            checkoutGoogle(null);
        }

    	/*
    	 * If cart is open and cart has not been invalidated, revalidate.  
    	 * If the cart is open and the cart has been invalidated, close it.  
    	 */
    	if (isCartOpen() && !GarreRoApplication.needsRefresh()) {
    		// needsRefresh true means stale restaurant data. In that case the cart is emptied and
    		// toggleCart, seeing OPEN, closes it instead of validating.
    		validateCart();
    	} else if (isCartOpen() && GarreRoApplication.needsRefresh()) {
    		appCart.emptyCart();
    		toggleCart(null);
    	}

        didGoogleLogin = false;
    	cameFromLogin = false;
    	cameFromAddressBook = false;
    }
    

    
	/**
	 * Read and cleared in onResumeFragments, where it continues a Google checkout after a Google
	 * login.
	 */
	private boolean didGoogleLogin;
    
    protected abstract void onLeftButtonClick(View v);
    protected abstract void onRightButtonClick(View v);
    
    /**
     * Releases the lock toggleCart took, so nothing stays locked while the modal is up or if it is
     * dismissed. isUpdate is true for an address that already has a server id, which decides
     * between updateAddress and addAddress. lastUpdateTransport, when given, replays its
     * validation errors once the modal reports ready.
     */
    private void showAddAddress(final CNUserAddress address, final CNUpdateTransport lastUpdateTransport, final SimpleCallback onSuccess) {
        unLock();
        final boolean isUpdate = address.getCnID() != CNUser.NEW_DATA;
        
        final AddressModal modal = new AddressModal();
        
        modal.setTitle(getResources().getString(R.string.modal_dr_title));
        modal.setAddress(address);
        modal.show(getSupportFragmentManager(), "ADD ADDRESS");
        modal.setOnReadyCallback(new SimpleCallback(){
            @Override
            public void call() {
                if (lastUpdateTransport != null) {
                    modal.onValidationError(lastUpdateTransport);
                }
            }});
        // On confirm the address is sent to the server. The modal is the validation-fail handler,
        // so server field errors are shown in it and it stays open. On success the returned
        // address is stored, selected, the modal dismissed and onSuccess run.
        modal.setOnConfirmListener(new BaseModal.OnConfirmListener(){
            @Override
            public void onConfirm() {
                final CNUpdateTransport transport = new CNUpdateTransport(appCreds.getUser(), address);
                GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(BaseMenuActivity.this, transport){
                    @Override
                    public void onSuccess() {
                        CNUserAddress newAddress = (CNUserAddress)transport.getData();
                        if (isUpdate) {
                            appCreds.getUser().updateAddress(newAddress);
                        } else {
                            appCreds.getUser().addAddress(newAddress);
                        }
                        appCreds.getUser().setSelectedAddress(newAddress);
                        super.onSuccess();
                        modal.dismiss();
                        if (onSuccess != null) onSuccess.call();
                    }
                }.setOnValidationFailHandler(modal));
            }});
        
    }
    
    /**
     * Does nothing while locked; otherwise locks and hides an open cart or tries to show a closed
     * one. An empty, editable cart shows a message and unlocks when it is dismissed.
     */
    public void toggleCart(final View v) {
        if (!isLocked()) {
            lockUp();
            if (cartState == DrawerState.OPEN) {
                onHideCart(v);
            }
            else if (cartState == DrawerState.CLOSED ) {
                // Read-only carts skip both the empty check and the delivery-address gate and open
                // directly.
                if (appCart.isEmpty() && !isReadOnly)
                {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showMessage(this, R.string.modal_mc_empty, R.string.modal_mc_empty_title);
                    dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            unLock();
                        }
                    });
                }
                else if (!isReadOnly && appCart.isDelivery() && (!appCreds.hasDeliveryAddress() || appCreds.getUser().getSelectedAddress() != null) )
                {
                    final SimpleCallback success = new SimpleCallback(){
                        @Override
                        public void call() {
                            unLock();
                            toggleCart(v);
                        }};

                    // A selected address that is still NEW_DATA, for a user who has a server id,
                    // is first saved through the modal. The success callback unlocks and calls
                    // toggleCart again, which now reaches onShowCart. With no selected address, a
                    // blank address is offered instead.
                    if (appCreds.getUser().getSelectedAddress() != null) {
                        if (appCreds.getUser().getSelectedAddress().getCnID() == CNUser.NEW_DATA && appCreds.getUser().getCnId() != null) {
                            showAddAddress(appCreds.getUser().getSelectedAddress(), null, success);
                        } else {
                            onShowCart(v);
                        }
                    } else  {
                        showAddAddress(new CNUserAddress(), null, success);
                    }
                }
                else {
                    onShowCart(v);
                }
            }
        }
    }

    /**
     * Hook run once a close begins and before any animation, while cartState is already CLOSING.
     */
    protected void onHidingCart() {}

    /**
     * Runs only from OPEN. Clearing both validation flags stops a late onComplete from chaining
     * another validation, since that callback also returns early once the cart is no longer open.
     */
    private void onHideCart(View v) {
        if (cartState == DrawerState.OPEN) {
            
            isValidating = false;
            postReValidate = false;
            cartState = DrawerState.CLOSING;
            onHidingCart();
            couponField.getErrorTextModule().removeError();
            
            // Animate Title
            AnimUtil.animateAlpha(viewTitle, 1, CART_TRANSITION_TIME);
            AnimUtil.animateAlpha(title, 0, CART_TRANSITION_TIME);
            
            // Turn off Cart Item//
            cartUpButton.setVisibility(View.GONE);
            if (leftButtonView != null) leftButtonView.setVisibility(View.VISIBLE);
            
            AnimUtil.animateViewColor("color", 
                    titleBgColorOpen, titleBgColorClosed, titleDivider, CART_TRANSITION_TIME);
            AnimUtil.animateViewColor("backgroundColor", 
                    titleBgColorOpen, titleBgColorClosed, titleBar, CART_TRANSITION_TIME);
            
            // Animate Icons
            if (cartButton.getVisibility() == View.VISIBLE) {
                AnimUtil.animateViewColor("textColor", 
                        titleTextColorOpen, titleTextColorClosed, cartButton, CART_TRANSITION_TIME);                        
            }
            
            if (cartAmount.getVisibility() == View.VISIBLE) {
                AnimUtil.animateViewColor("textColor", 
                        titleTextColorOpen, titleTextColorClosed, cartAmount, CART_TRANSITION_TIME);                        
            }
            
            // get the screen size
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = DisplayUtil.getScreenSize(display);
            
            // Moves the cart scroll view up by the full screen height, for example to -1920 px on
            // a 1920 px tall screen, which takes it off the top. The same offset is where
            // onShowCart starts its slide-in.
            ObjectAnimator scrollUPAnimator = ObjectAnimator.ofFloat(cartView, "translationY", -size.y);
            scrollUPAnimator.setDuration(CART_TRANSITION_TIME);
            scrollUPAnimator.start();
            scrollUPAnimator.setStartDelay(BOTTOM_AMOUNT_DELAY);
            
            hideTotals();            
            
            // Only when the slide-out ends does the state become CLOSED, the lock release and the
            // fragment get removed; a new fragment is built on the next open.
            scrollUPAnimator.addListener(new Animator.AnimatorListener(){

                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    cartState = DrawerState.CLOSED;
                    unLock();
                    
                    FragmentManager fManager = getSupportFragmentManager();
                    FragmentTransaction ft = fManager.beginTransaction();
                    ft.remove(cartFragment);
                    ft.commit();                    
                }
                @Override public void onAnimationCancel(Animator animation) {}
                   
            });
        }
    }

    /**
     * Hook run once an open begins, while cartState is OPENING and before the fragment is added.
     */
    protected void onShowingCart() {};

    /**
     * Runs only from CLOSED. It starts the title colour and alpha animations at once, but the
     * slide-in waits for the fragment's onAttached callback because the scroll view and coupon
     * views exist only after that.
     */
    private void onShowCart(View v) {
        if (cartState == DrawerState.CLOSED) {
            cartState = DrawerState.OPENING;
            onShowingCart();

            AnimUtil.animateAlpha(viewTitle, 0, CART_TRANSITION_TIME);
            AnimUtil.animateAlpha(title, 1, CART_TRANSITION_TIME);

            cartUpButton.setVisibility(View.VISIBLE);
            if (leftButtonView != null) leftButtonView.setVisibility(View.GONE);

            AnimUtil.animateViewColor("color",
                    titleBgColorClosed, titleBgColorOpen, titleDivider, CART_TRANSITION_TIME);
            AnimUtil.animateViewColor("backgroundColor",
                    titleBgColorClosed, titleBgColorOpen, titleBar, CART_TRANSITION_TIME);

            if (cartButton.getVisibility() == View.VISIBLE)
                AnimUtil.animateViewColor("textColor",
                        titleTextColorClosed, titleTextColorOpen, cartButton, CART_TRANSITION_TIME);
            if (cartAmount.getVisibility() == View.VISIBLE)
                AnimUtil.animateViewColor("textColor",
                        titleTextColorClosed, titleTextColorOpen, cartAmount, CART_TRANSITION_TIME);

            // A fresh fragment is made on each open, so the datasource and read-only mode must be
            // set again here before it is added.
            cartFragment = new MenuCartFragment();
            if (datasource != null) {
                cartFragment.setDatasource(datasource);
            }
            if (isReadOnly) cartFragment.setReadOnlyMode(true);

            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            ft.add(R.id.base_content, cartFragment);
            ft.commit();

            // Editable carts get three callbacks: total changes refresh the count badge, quantity
            // changes mark the cart invalid and revalidate, and coupon edits store the coupon and
            // the field references before revalidating.
            if (!isReadOnly) {
                cartFragment.setOnCartTotalChange(new MenuCartFragment.OnCartTotalChange() {
                    @Override
                    public void onCartTotalChange() {
                        cartAmount.setText(appCart.getTotalQuantity());
                    }
                });

                cartFragment.setOnQuantityChange(new MenuCartFragment.OnQuantityChange() {
                    @Override
                    public void onQuantityChange() {
                        appCart.invalidateCart();
                        validateCart();
                    }
                });

                cartFragment.setOnCouponChange(new MenuCartFragment.OnCouponChange() {

                    @Override
                    public void onCouponChange(CNEditText couponField, CNIcon couponCheckIcon) {
                        Log.v("set coupon",couponField.getText().toString());
                        appCart.setCoupon(couponField.getText().toString());
                        couponCheck = couponCheckIcon;
                        BaseMenuActivity.this.couponField = couponField;
                        validateCart();
                    }
                });
            }

            // The view lookups happen here because the fragment view exists only after it
            // attaches. The touch listener hides the coupon error on any touch and returns false,
            // so the scroll view still handles the gesture.
            cartFragment.setOnAttached(new SimpleCallback() {
                @Override
                public void call() {
                    // get the screen size
                    WindowManager wm = getWindowManager();
                    Display display = wm.getDefaultDisplay();
                    Point size = DisplayUtil.getScreenSize(display);

                    View view = cartFragment.getView();

                    // Grab references
                    cartView = (ScrollView)view.findViewById(R.id.menu_cart_scroll);
                    cartView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        couponField.getErrorTextModule().hideErrorMessage();

                        return false;
                    }
                });

                couponCheck = (CNIcon)view.findViewById(R.id.menu_cart_coupon_check);
                couponField = (CNEditText)view.findViewById(R.id.menu_cart_coupon);

                // Slides from -screen height to 0 over 300 ms. Its end sets OPEN, releases the
                // lock and starts the first validation, because validateCart's callbacks act only
                // while isCartOpen is true.
                ObjectAnimator scrollDownAnimator = ObjectAnimator.ofFloat(cartView, "translationY", -size.y, 0);
                scrollDownAnimator.setDuration(CART_TRANSITION_TIME);
                scrollDownAnimator.start();

                scrollDownAnimator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                    @Override public void onAnimationEnd(Animator animation) {
                        cartState = DrawerState.OPEN;
                        unLock();
                        validateCart();
                    }
                    @Override public void onAnimationCancel(Animator animation) {}
                });
                }});
        }
    }

    /**
     * Read-only carts are never validated. An already-valid cart only clears the spinner and makes
     * sure totals and checkout are out. A call arriving during a request is folded into one
     * follow-up run through postReValidate.
     */
    private void validateCart() {
        if(!isReadOnly) {
            if (!appCart.needsValidation()) {
                ensureValidatingGone();
                ensureTotalsOut();
            } else if (isValidating) {
                postReValidate = true;
            } else {
                isValidating = true;
                // A follow-up run, with postReValidate still true, keeps the spinner that is
                // already up instead of hiding the totals again.
                if (!postReValidate) {
                    hideTotals();
                    showValidating();
                }

                appCart.validateCart(new OnTaskCompleted() {
                    @Override
                    public void onSuccess() {
                        // The spinner is swapped for totals only when no follow-up run is pending;
                        // otherwise the next run's result does it.
                        if (isCartOpen() && !postReValidate) {
                            hideValidating();
                            showTotals();
                        }
                        // A coupon counts as accepted only when the server's validated totals
                        // include it, which gives a green check. A coupon the cart holds but the
                        // totals lack gets a red delete icon and a field error. With no coupon,
                        // the icon and error are cleared.
                        if (appCart.hasCoupon()) {
                            if (appCart.getValidation().getTotals().hasCoupon()) {
                                couponCheck.setVisibility(View.VISIBLE);
                                couponField.getErrorTextModule().removeError();
                                baseContent.setOnClickListener(null);

                                    couponCheck.setIcon(Icon.CHECK);
                                    couponCheck.setTextColor(getResources().getColor(R.color.app_green));

                            } else {
                                    couponCheck.setIcon(Icon.DELETE);
                                    couponCheck.setTextColor(getResources().getColor(R.color.app_error_color));
                                    couponCheck.setVisibility(View.VISIBLE);
                                    couponField.showError();
                            }
                        } else {
                            couponCheck.setVisibility(View.GONE);
                            baseContent.setOnClickListener(null);
                            couponCheck.setVisibility(View.GONE);
                            couponField.getErrorTextModule().removeError();
                        }

                    }
                    @Override
                    public void onFail(FailureReason reason) {

                        // Failures arriving after the cart closed are ignored, since the fragment
                        // views they would touch may be gone.
                        if (!isCartOpen()) {
                            return;
                        }
                        if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
                            new GenericNetworkFailMessage().showError(BaseMenuActivity.this);
                        } else if (FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR.equals(reason)) {
                            // A passable server error still shows totals and the checkout buttons
                            // and returns early, skipping the final hide below, with the details
                            // shown in a dialog.
                            hideValidating();
                            showTotals();

                            if(appCart.hasCoupon() && appCart.hasCouponError()) {
                                    couponCheck.setVisibility(View.GONE);
                                    couponField.showError();
                            }

                            CartValidationErrorDialog errorDialog = new CartValidationErrorDialog();
                            errorDialog.showError(BaseMenuActivity.this, appCart.getValidation());
                            return;
                        } else if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
                            // A "token" error closes the cart behind a session-timeout message.
                            // Item errors are resolved in the cart, the badge updated and the cart
                            // closed, and dismissing the dialog that follows finishes the
                            // activity.
                            if (appCart.getValidation().hasError("token")) {
                                new GenericSessionTimeoutMessage().showError(BaseMenuActivity.this);
                                onHideCart(null);
                            } else {
                                if(appCart.hasCoupon()) {
                                    if(appCart.hasCouponError()) {
                                            couponCheck.setVisibility(View.GONE);
                                            couponField.showError();
                                    }

                                    CartValidationErrorDialog errorDialog = new CartValidationErrorDialog();
                                    errorDialog.showError(BaseMenuActivity.this, appCart.getValidation());
                                }

                                if (appCart.hasItemErrors()) {
                                    appCart.resolveItemValidationErrors();

                                    cartAmount.setText(appCart.getTotalQuantity());
                                    onHideCart(null);
                                    new CartValidationErrorDialog().showError(BaseMenuActivity.this, appCart.getValidation()).setOnDismissListener(new BaseModal.OnDismissListener(){
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    });

                                }
                            }

                        } else {
                            new GenericOopsMessage().showError(BaseMenuActivity.this);
                        }
                        // Reached by network, non-passable and unknown failures: totals, checkout
                        // buttons and the spinner are withdrawn, so the user cannot check out on
                        // unvalidated totals.
                        hideTotals();
                        hideValidating();
                    }

                    @Override
                    public void onComplete() {
                        // Clears both flags when the cart has closed, so a later open starts with
                        // no pending follow-up.
                        if (!isCartOpen()) {
                            postReValidate = false;
                            isValidating = false;
                            return;
                        }

                        isValidating = false;
                        // postReValidate is still true during this nested call, so the follow-up
                        // run keeps the spinner. The flag is cleared only after the call returns,
                        // which lets the follow-up run's own callbacks see it as false.
                        if (postReValidate) {
                            appCart.setNeedsValidation();
                            validateCart();
                        } else if (refreshAfterValidate) {
                            backgroundRefresh();
                        }
                        postReValidate = false;
                    }
                });
            }
        }
    }

    /**
     * Clears refreshAfterValidate before the download, so a refresh runs once per request. On
     * success the cart is invalidated and its time window rechecked, menus reload, and the refresh
     * timer resets.
     */
    protected void backgroundRefresh() {
        refreshAfterValidate = false;
        appData.downloadRestaurants(new OnTaskCompleted(){
            @Override public void onSuccess() {
                appCart.invalidateCart();
                appCart.validateTimeWindow();
                appData.downloadCurrentRestaurantMenus();
                // Only a MenuActivity gets its items rebuilt after the menus load, and only a
                // MenuActivity receives the failure.
                if (BaseMenuActivity.this instanceof MenuActivity){
                    final MenuActivity activity = (MenuActivity) BaseMenuActivity.this;
                    appData.attachMenuLoadedCallback(new SimpleCallback(){
                        @Override public void call() {
                            if (activity != null) {
                                activity.initMenuItems();
                            }
                        }});
                }
                GarreRoApplication.resetRefreshTime();
            }
            @Override
            public void onFail(FailureReason reason) {
                if (BaseMenuActivity.this instanceof MenuActivity) {
                    ((MenuActivity)BaseMenuActivity.this).onFail(reason);
                }
            }
            @Override public void onComplete() {}
        });
    }

    /**
     * Starts the wheel and fades the overlay in over 400 ms; visibility is set first so the fade
     * can be seen.
     */
    private void showValidating() {
        View cartView = cartFragment.getView();
        final RelativeLayout validating = (RelativeLayout)cartView.findViewById(R.id.cart_validating);

        LoadingWheel wheel = (LoadingWheel) validating.findViewById(R.id.menu_cart_validation_wheel);
        wheel.rotate();
        validating.setVisibility(View.VISIBLE);
        AnimUtil.animateAlpha(validating, 1, BOTTOM_AMOUNT_DELAY);

    }

    /**
     * An overlay that is already transparent or gone is snapped to gone at alpha 0. Otherwise it
     * fades over 400 ms and is set to GONE only when the fade ends, so it stays visible during the
     * fade.
     */
    private void hideValidating() {
        View cartView = cartFragment.getView();
        final RelativeLayout validating = (RelativeLayout)cartView.findViewById(R.id.cart_validating);
        
        LoadingWheel wheel = (LoadingWheel) validating.findViewById(R.id.menu_cart_validation_wheel);
        wheel.fadeOut(CART_TRANSITION_TIME, null);

        if (validating.getAlpha() == 0 || validating.getVisibility() == View.GONE) {
            validating.setVisibility(View.GONE);
            validating.setAlpha(0);
        } else {
            Animator anim = AnimUtil.animateAlpha(validating, 0, BOTTOM_AMOUNT_DELAY);
            anim.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    validating.setVisibility(View.GONE);
                }
                @Override public void onAnimationCancel(Animator animation) {}
            });
        }
    }
    
    /**
     * Hides the overlay at once without fading, for the path where no validation is needed.
     */
    private void ensureValidatingGone() {
        View cartView = cartFragment.getView();
        RelativeLayout validating = (RelativeLayout)cartView.findViewById(R.id.cart_validating);
        validating.setVisibility(View.GONE);
    }
    
    /**
     * If the regular checkout layout is missing, the fields are filled in through showTotals; if
     * it exists, only the buttons are re-enabled.
     */
    private void ensureTotalsOut() {
        if (!hasTotals()) {
            showTotals();
        } else {
            showCheckoutButton();
        }
    }
    
    /**
     * Fills the subtotal fields from the cart's current totals, then enables checkout. hideTotals
     * passes null to clear them.
     */
    private void showTotals() {
        cartFragment.setupSubtotalFields(appCart.getTotals());
        showCheckoutButton();
    }
    
    private void hideTotals() {
        cartFragment.setupSubtotalFields(null);
        hideCheckOutButton();
    }
    
    /**
     * Uses the presence of the regular checkout layout in the fragment view as the test.
     */
    private boolean hasTotals() {
        View cartView = cartFragment.getView();
        RelativeLayout checkOutButtonLayout = (RelativeLayout) cartView.findViewById(R.id.mc_buy_with_regular_flow);
        
        return checkOutButtonLayout != null;
    }
    
    /**
     * Removing the listeners and clickability first blocks checkout during validation even while
     * the buttons are still fading out.
     */
    private void hideCheckOutButton() {
        View cartView = cartFragment.getView();
        
        RelativeLayout googleButtonLayout = (RelativeLayout) cartView.findViewById(R.id.mc_buy_with_google);
        RelativeLayout checkOutButtonLayout = (RelativeLayout) cartView.findViewById(R.id.mc_buy_with_regular_flow);
        
        if (googleButtonLayout != null) {
            googleButtonLayout.setOnClickListener(null);
            googleButtonLayout.setClickable(false);
            AnimUtil.animateAlpha(googleButtonLayout, 0, BOTTOM_AMOUNT_DELAY);
        }
        
        if (checkOutButtonLayout != null) {
            checkOutButtonLayout.setOnClickListener(null);
            checkOutButtonLayout.setClickable(false);
            AnimUtil.animateAlpha(checkOutButtonLayout, 0, CART_TRANSITION_TIME + BOTTOM_BUTTON_DELAY);
        }
    }
    
    /**
     * Three cases decide the Google button. When it is allowed it becomes clickable and fades in.
     * For cash-only restaurants it is hidden and the regular button is relabelled with the confirm
     * string. When Wallet reported not ready, it is hidden. The regular button is re-enabled in
     * every case.
     */
    private void showCheckoutButton() {
        View cartView = cartFragment.getView();
        
        RelativeLayout checkOutButtonLayout = (RelativeLayout) cartView.findViewById(R.id.mc_buy_with_regular_flow);
        RelativeLayout googleButtonLayout = (RelativeLayout) cartView.findViewById(R.id.mc_buy_with_google);

        if(!appData.isCashOnly() && !shouldHideGoogleWallet) { //Google Wallet allowed
            googleButtonLayout.setClickable(true);
            googleButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkoutGoogle(v);
                }
            });

            if (googleButtonLayout.getAlpha() != 1)
                AnimUtil.animateAlpha(googleButtonLayout, 1, BOTTOM_AMOUNT_DELAY);
        } else if (appData.isCashOnly() && !shouldHideGoogleWallet) {
            googleButtonLayout.setVisibility(View.GONE);

            TextView text = (TextView) checkOutButtonLayout.findViewById(R.id.mc_buy_regular_text);
            text.setText(getResources().getString(R.string.mc_confirm));
        } else if(shouldHideGoogleWallet) {
            googleButtonLayout.setVisibility(View.GONE);
        }

        checkOutButtonLayout.setClickable(true);
        checkOutButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout(v);
            }
        });

        if (checkOutButtonLayout.getAlpha() != 1)
            AnimUtil.animateAlpha(checkOutButtonLayout, 1, CART_TRANSITION_TIME + BOTTOM_BUTTON_DELAY);
    }

    /**
     * Back closes an open cart instead of leaving; during an animation it falls through to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (cartState == DrawerState.OPEN) {
            onHideCart(null);
        } else super.onBackPressed();
    }

    public final boolean isCartOpen() {
        return cartState == DrawerState.OPEN;
    }

    public final boolean isCartClosed() { return cartState == DrawerState.CLOSED; }

    
    /**
     * Checkout order is login, then the tip gate, then MenuCartCheckoutFlow. The tip gate applies
     * only to restaurants that take delivery tips, for delivery orders with a 0.0 tip that the
     * user has not declined.
     */
    public void checkout(View v) {
    	
    	/*
    	 * If the user is not yet logged in, open the login screen first
    	 */
    	if(!appCreds.isLoggedIn()) {
    		// Marks the return from login so onResume continues checkout; the BEFORE_CART_LOGIN
    		// extra tells LoginActivity it was opened from the cart.
    		cameFromLogin = true;

            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            Bundle extras = new Bundle();
            extras.putBoolean(BEFORE_CART_LOGIN, true);
            intent.putExtras(extras);

            startActivity(intent);
         // Checking if store requires a tip
        } else if(appData.getSelectedRestaurant().isDeliveryHasTip()) {
            if(appCart.getTotals().getAdditionalTip() == 0.0 && !confirmedNoTip &&
                    appCart.getOrderType() == CNOrderType.DELIVERY) {
                displayAddTipModal();
            } else {
                    MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
                    checkoutFlow.checkOut();
            }
        }
    	else {
            MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
            checkoutFlow.checkOut();

        }
    }

    /**
     * Uses the same tip gate as checkout, then requires validated totals with a validated charge.
     * Without them it shows an error and forces a revalidation instead of starting Wallet.
     */
    public void checkoutGoogle(View v) {
        // Checking if store requires a tip
        if(appData.getSelectedRestaurant().isDeliveryHasTip()) {
            if(appCart.getTotals().getAdditionalTip() == 0.0 && !confirmedNoTip &&
                    appCart.getOrderType() == CNOrderType.DELIVERY) {
                displayAddTipModal();
            } else {
                if (appCart.getTotals() == null || appCart.getTotals().getValidatedTotalActualCharge() == null) {
                    new MessageDialog().showMessage( this, getString( R.string.oopsie ), getString( R.string.cart_validation_fail ) );
                    appCart.setNeedsValidation();
                    validateCart();
                } else {
                    // The progress dialog and lock stay until a wallet result, a failed connection
                    // or a suspension clears them.
                    showProgress(true);
                    mGoogleApiClient.disconnect();
                    // The ready-to-pay client is replaced by one that reports to this activity, so
                    // its onConnected starts the masked-wallet request.
                    mGoogleApiClient = new GoogleApiClient.Builder( this )
                            .addConnectionCallbacks( this )
                            .addOnConnectionFailedListener( this )
                            .addApi( Wallet.API, new Wallet.WalletOptions.Builder()
                                    .setEnvironment( WalletConstants.ENVIRONMENT_PRODUCTION )
                                    .setTheme( WalletConstants.THEME_LIGHT )
                                    .build() )
                            .build();

                    mGoogleApiClient.connect();
                    lockUp();
                }
            }
        } else {
            if (appCart.getTotals() == null || appCart.getTotals().getValidatedTotalActualCharge() == null) {
                new MessageDialog().showMessage( this, getString( R.string.oopsie ), getString( R.string.cart_validation_fail ) );
                appCart.setNeedsValidation();
                validateCart();
            } else {
                showProgress(true);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = new GoogleApiClient.Builder( this )
                        .addConnectionCallbacks( this )
                        .addOnConnectionFailedListener( this )
                        .addApi( Wallet.API, new Wallet.WalletOptions.Builder()
                                .setEnvironment( WalletConstants.ENVIRONMENT_PRODUCTION )
                                .setTheme( WalletConstants.THEME_LIGHT )
                                .build() )
                        .build();

                mGoogleApiClient.connect();
                lockUp();
            }
        }
    }

    /**
     * Confirming opens the tip calculator without changing confirmedNoTip; cancelling records the
     * decline, so the prompt is skipped afterwards.
     */
    public void displayAddTipModal() {
        YesNoDialog dialog = new YesNoDialog();
        dialog.showMessage( this, R.string.add_tip_message, R.string.add_tip_title );
        dialog.setOnConfirmListener( new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent( getApplicationContext(), TipCalculatorActivity.class );
                startActivity( intent );
            }
        } );
        dialog.setOnCancelListener( new BaseModal.OnCancelListener() {
            @Override
            public void onCancel() {
                confirmedNoTip = true;
            }
        } );
    }

    /**
     * Code 406 gets the spending-limit message. Any other code, including the -1 used when the
     * result carried no error extra, gets the generic Wallet-unavailable toast with the code
     * appended.
     */
    protected void handleError(int errorCode) {
        switch (errorCode) {
            case 406:
                Toast.makeText( this,
                        getString( R.string.spending_limit_exceeded, errorCode ), Toast.LENGTH_LONG )
                        .show();
                break;
            default:
                // unrecoverable error
                displayGoogleWalletErrorToast( errorCode );
        }
    }

    /**
     * Joins the unavailable message and the formatted error-code line with a newline into one long
     * toast.
     */
    private void displayGoogleWalletErrorToast(int errorCode) {
        String errorMessage = getString( R.string.google_wallet_unavailable) + "\n" +
                getString(R.string.error_code, errorCode);
        Toast.makeText( this, errorMessage, Toast.LENGTH_LONG ).show();
    }

    /**
     * Reached only by the client built in checkoutGoogle. For any processor id other than "2", the
     * masked wallet is requested at once with no Braintree instance. For "2", a Braintree client
     * token is fetched first, and setupBraintree builds the request once setup finishes.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // Setup Braintree when needed
        if (!appData.getSelectedRestaurant().getPayment_processor_id().equals("2")) {
            MaskedWalletRequest maskedWalletRequest = WalletUtil.createMaskedWalletRequest(appCart.getItems(), appCart.getTotals(), appData.getSelectedRestaurant().getPayment_processor_id(), null, GarreRoApplication.getRestaurantCurrency());
            loadMaskedWallet(maskedWalletRequest);
        } else {
            // The token is handed on in postProcessResult. On failure only the progress dialog is
            // closed; the lock from checkoutGoogle is not released here.
            GarreroConnectionController.getInstance().getBrainTreeToken(new OnTaskCompletedData<String>() {
                @Override
                public String preProcessResult(final String token) {
                    return null;
                }

                @Override
                public void postProcessResult(final String token) {
                    setupBraintree(token);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(FailureReason reason) {
                    if (showingProgress) showProgress(false);
                }
            });
        }
    }

    /**
     * A failed setup or a null Braintree instance only closes the progress dialog, and no wallet
     * request is made.
     */
    private void setupBraintree(String clientToken) {
        Braintree.setup(this, clientToken, new Braintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {
                if (setupSuccessful && braintree != null) {
                    MaskedWalletRequest maskedWalletRequest = WalletUtil.createMaskedWalletRequest(appCart.getItems(), appCart.getTotals(), appData.getSelectedRestaurant().getPayment_processor_id(), braintree, GarreRoApplication.getRestaurantCurrency());
                    loadMaskedWallet(maskedWalletRequest);
                } else {
                    if (showingProgress) showProgress(false);
                }
            }
        });
    }

    /**
     * The result returns to onActivityResult with MASKED_WALLET. The static callback stored
     * afterwards lets onRequestGoogleWalletChange ask Wallet to change the cart's stored masked
     * wallet, with its result returning under CHANGE_WALLET.
     */
    private void loadMaskedWallet(MaskedWalletRequest request) {
        Wallet.Payments.loadMaskedWallet(mGoogleApiClient, request, MASKED_WALLET);
        BaseMenuActivity.onRequestGoogleWalletChange = new SimpleCallback() {
            @Override
            public void call() {
                MaskedWallet wallet = appCart.getMaskedWallet();
                if(wallet != null) {
                    Wallet.Payments.changeMaskedWallet(mGoogleApiClient, wallet.getGoogleTransactionId(), wallet.getMerchantTransactionId(), CHANGE_WALLET);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 stands for no reported code when there is no result intent or it lacks the Wallet
        // error extra.
        int errorCode = -1;
        if (data != null) {
            errorCode = data.getIntExtra( WalletConstants.EXTRA_ERROR_CODE, -1 );
        }

        switch (requestCode) {
            // A successful resolution clears mIntentInProgress and reconnects unless a connection
            // is already under way.
            case RC_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mIntentInProgress = false;
                    if (!mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            // Each Wallet result closes the progress dialog first. On cancel or an error the lock
            // from checkoutGoogle is released; on success it stays held while MenuCartCheckoutFlow
            // continues.
            case MASKED_WALLET:
                if(showingProgress) showProgress(false);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // data contains content to determine the appropriate
                        // chargeable amount for the buyer (based on shipping)
                        // Retrieve the MaskedWallet object for follow on load full wallet.
                        MaskedWallet maskedWallet = data.getParcelableExtra( WalletConstants.EXTRA_MASKED_WALLET );
                        CNUserPhone phone = new CNUserPhone();
                        // Strips a leading "+1" and every non-digit from the billing phone. For
                        // example, "+1 (555) 010-2345" becomes " (555) 010-2345" and then
                        // "5550102345".
                        phone.setPhoneNumber( maskedWallet.getBuyerBillingAddress().getPhoneNumber().replace( "+1", "" ).replaceAll("[^0-9]", "").trim() );
                        appCreds.getUser().setSelectedPhone( phone );
                        MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
                        checkoutFlow.checkOutGoogle( mGoogleApiClient, maskedWallet );
                        break;
                    case Activity.RESULT_CANCELED:
                        // Buyer canceled the flow.
                        unLock();
                        break;
                    default:
                        unLock();
                        handleError(errorCode);
                }
                break;
            // A changed masked wallet goes through the same steps as a first one: the phone is
            // stored and the Google checkout restarts with the new wallet.
            case CHANGE_WALLET:
                if(showingProgress) showProgress(false);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // data contains content to determine the appropriate
                        // chargeable amount for the buyer (based on shipping)
                        // Retrieve the MaskedWallet object for follow on load full wallet.
                        MaskedWallet maskedWallet = data.getParcelableExtra( WalletConstants.EXTRA_MASKED_WALLET );
                        CNUserPhone phone = new CNUserPhone();
                        phone.setPhoneNumber( maskedWallet.getBuyerBillingAddress().getPhoneNumber().replace( "+1", "" ).replaceAll("[^0-9]", "").trim() );
                        appCreds.getUser().setSelectedPhone( phone );
                        MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
                        checkoutFlow.checkOutGoogle( mGoogleApiClient, maskedWallet );
                        break;
                    case Activity.RESULT_CANCELED:
                        // Buyer canceled the flow.
                        unLock();
                        break;
                    default:
                        unLock();
                        handleError(errorCode);
                }
                break;
            case REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET:
                // unlike other Activity results, the data intent here can't be null as long as
                // the result code is RESULT_OK
                if(showingProgress) showProgress(false);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only a result holding a full wallet reaches checkOutGoogleFinish; an OK
                        // result without it does nothing further.
                        if (data.hasExtra( WalletConstants.EXTRA_FULL_WALLET )) {
                            FullWallet fullWallet = data.<FullWallet>getParcelableExtra( WalletConstants.EXTRA_FULL_WALLET );
                            MenuCartCheckoutFlow checkoutFlow = new MenuCartCheckoutFlow( this );
                            checkoutFlow.checkOutGoogleFinish( mGoogleApiClient, fullWallet );
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Buyer canceled the flow.
                        unLock();
                        break;
                    default:
                        unLock();
                        handleError(errorCode);
                }

                break;
        }
    }

    /**
     * A suspended connection releases the lock and closes the progress dialog.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        unLock();
        if(showingProgress) showProgress(false);
    }

    /**
     * The progress dialog closes first. A failure with a resolution starts it for RC_SIGN_IN; a
     * failure with none is left without any further step here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(showingProgress) showProgress(false);
        if (!mIntentInProgress) {
            if (result.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    result.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Repeated calls with the same value do nothing, because showingProgress guards both
     * directions.
     */
    public void showProgress(boolean show) {
        if(show && !showingProgress) {
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "BUSY");
            showingProgress = true;
        } else if(!show && showingProgress) {
            dialog.dismiss();
            showingProgress = false;
        }
    }
    /**
     * Static, so it can be reached through the static method below; it holds the callback from the
     * latest loadMaskedWallet call.
     */
    private static SimpleCallback onRequestGoogleWalletChange;

    /**
     * Does nothing until a masked wallet has been requested and the callback stored. After that it
     * asks for a change only when the cart holds a masked wallet.
     */
    public static void onRequestGoogleWalletChange() {
        if(onRequestGoogleWalletChange != null) {
            onRequestGoogleWalletChange.call();
        }
    }
}
