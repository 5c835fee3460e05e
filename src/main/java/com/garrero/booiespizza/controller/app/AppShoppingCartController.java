/*
 * Keeps one process-wide shopping cart and drives its validation and checkout against the order
 * server. Every change that can affect price (order type, items, time window, coupon, emptying)
 * marks the cart as needing validation. When a percentage tip is set, the same step recomputes the
 * tip from the estimated subtotal. validateCart and completeOrder both serialize the cart with
 * createJsonObject and hand it to GarreroConnectionController. Checkout then polls the order
 * status with growing waits until it leaves an in-progress or payment-due state or gives up.
 * Google Wallet data comes in through setMaskedWallet and setTempCard, which supply the guest
 * customer block and the selected card used at checkout.
 */
package com.garrero.booiespizza.controller.app;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.googlewallet.CNGWException;
import com.garrero.booiespizza.model.CNOrderType;
import com.garrero.booiespizza.model.CNShoppingCart;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartItemOption;
import com.garrero.booiespizza.model.CNShoppingCartTotals;
import com.garrero.booiespizza.model.CNShoppingCartValidation;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.ProxyCard;
import com.stripe.model.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AppShoppingCartController.
 */
public class AppShoppingCartController {
    
    /**
     * Starts empty; the field is public, so it can be read and written without going through the
     * accessors below.
     */
    public String googleTransactionId = "";
    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public void setGoogleTransactionId(String googleTransactionId) {
        this.googleTransactionId = googleTransactionId;
    }
    
    /**
     * Created by getInstance on first call; isNull reports whether that has happened yet.
     */
    private static AppShoppingCartController instance;
    /**
     * Set by setMaskedWallet; createJsonObject reads it when a user without an account ID checks
     * out with Google Wallet.
     */
    private MaskedWallet maskedWallet;
    /**
     * Fifteen minutes in milliseconds: 1000 * 60 * 15 = 900000, the age after which a successful
     * validation no longer counts.
     */
    private final static long CART_INVALIDATION_PERIOD = 1000 * 60 * 15;
    /**
     * Time in milliseconds of the last successful validation. It is 0 until then, so
     * needsValidation returns true on first use because the elapsed time far exceeds the period.
     */
    private long lastValidate = 0;
    /**
     * Set by every invalidating change and by a failed validation; cleared only in the success
     * handler inside validateCart.
     */
    private boolean needsValidate = false;
    /**
     * Multiplied directly by the estimated subtotal in invalidateCart, so 0.15 with a 20.00
     * subtotal gives a 3.00 tip; 0 means no percentage tip and leaves the tip untouched.
     */
    private double percentageTip = 0;
    /**
     * Filled from the validation's order ID once the checkout request succeeds, and used as the
     * order ID for every follow-up status poll.
     */
    private String lastOrderID="";
    
    /**
     * Forces needsValidation to return true without recomputing the tip, unlike invalidateCart.
     */
    public void setNeedsValidation(){
        needsValidate = true;
    }
    public String getLastOrderID(){
        return lastOrderID;
    }
    public void setLastOrderID(String id){
        lastOrderID = id;
    }
    
    /** The shopping cart controller. */
    private CNShoppingCart cart = new CNShoppingCart(AppDataController.getInstance().getMenuID());

    /**
     * Gets the single instance of AppShoppingCartController.
     *
     * @return single instance of AppShoppingCartController
     */
    public static AppShoppingCartController getInstance() {
        // Creating the instance also builds the cart from the current menu ID and attaches the
        // amount listener, so AppDataController must be usable before the first call.
        if (instance == null) {
            instance = new AppShoppingCartController();
        }
        return instance;
    }

    private ArrayList<SimpleCallback> amountChangeListeners = new ArrayList<SimpleCallback>();
    /**
     * Attached to every cart this class creates. A changed amount first marks the cart stale and
     * refreshes any percentage tip, then notifies registered listeners in the order they were
     * added.
     */
    private SimpleCallback amountChanged = new SimpleCallback() {
        @Override
        public void call() {
            invalidateCart();
            
            for(SimpleCallback sc : amountChangeListeners){
                sc.call();
            }
        }
    };

    private AppShoppingCartController() {
        // Hooks the listener to the initial cart; emptyCart repeats this for its replacement
        // because the listener belongs to each cart object.
        cart.setAmountChangedListener(amountChanged);
    }

    /**
     * Gets the validation.
     *
     * @return the validation
     */
    public CNShoppingCartValidation getValidation() {
        return cart.getValidation();
    }

    /**
     * Gets the order type.
     *
     * @return the order type
     */
    public CNOrderType getOrderType() {
        return cart.getOrderType();
    }

    /**
     * Sets the order type.
     *
     * @param type the new order type
     */
    public void setOrderType(CNOrderType type) {
        cart.setOrderType(type);
        
        // Order type changing means validation must occur
        invalidateCart();
    }

    /**
     * Adds the to cart.
     *
     * @param item the item
     */
    public void addToCart(CNShoppingCartItem item) {
        // Adding an item changes the totals, so the cart is marked stale right after.
        cart.addItem(item);
        
        invalidateCart();
    }

    public String getTotalQuantity() {

        // Returns the count as text, or an empty string when the total is 0: a total of 3 gives
        // "3", and 0 gives "".
        if (cart.getTotalQuantity() > 0) {
            return cart.getTotalQuantity() + "";
        }

        return "";
    }

    /**
     * Empty cart.
     */
    public void emptyCart() {
        // A new cart replaces the old one rather than clearing it, so items, coupon, instructions
        // and totals all return to the new cart's defaults in one step.
        CNShoppingCart cart = new CNShoppingCart(AppDataController.getInstance().getMenuID());
        // Reset before invalidateCart runs, so the emptied cart gets no tip recomputed from the
        // old percentage.
        percentageTip = 0;
        cart.setOrderType(CNOrderType.PICK_UP);
        cart.setSelectedTimeWindow(AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getAppContext()));
        // Without reattaching, amount changes on the new cart would neither invalidate it nor
        // reach registered listeners.
        cart.setAmountChangedListener(amountChanged);
        cart.setOrderId("");
        this.cart = cart;
        
        invalidateCart();
    }

    /**
     * Complete order.
     *
     * @param callback the callback
     */
    public void completeOrder(final OnTaskCompleted callback, boolean isGoogleWallet) {
        // Checkout sends the cart with finished set to 1, then polls order status until the server
        // reports a settled state. Each terminal path calls the caller's onSuccess or onFail,
        // followed by its onComplete.
        final GarreroConnectionController connection = GarreroConnectionController.getInstance();
        final AppDataController data = AppDataController.getInstance();
        final AppCredentialsController creds = AppCredentialsController.getInstance();
        
        JSONObject json;
        
        // Counts its own attempts, so one poll callback instance lives for the whole checkout and
        // passes itself as this on each re-poll.
        final OnTaskCompleted pollCallback = new OnTaskCompleted() {
            private int attempt = 0;

            @Override
            public void onSuccess() {
                String status;
                // status falls back to an empty string when there is no validation, which fails
                // the state check below and ends polling with success.
                if(cart.getValidation()!=null){
                    status=cart.getValidation().getStatus();
                }else{
                    status="";
                }
                // Only these four spellings of an in-progress or payment-due status, compared
                // ignoring case, trigger another poll; any other status ends polling and is
                // reported through onSuccess.
                if(cart.getValidation() != null && cart.getValidation().getStatus() != null && (status.equalsIgnoreCase("IN_PROGRESS") || status.equalsIgnoreCase("PAYMENT_DUE") || status.equalsIgnoreCase("INPROGRESS") || status.equalsIgnoreCase("PAYMENTDUE")))
                {
                    // Backoff by attempt: the wait passed to pollOrderStatus is 2000 for attempts
                    // 1 and 2, 3000 for 3 and 4, 5000 for 5 to 7, and 10000 for attempt 8,
                    // totalling 35000 across eight re-polls.
                    switch(++attempt)
                    {
                    case 1:
                    case 2:
                        connection.pollOrderStatus(getLastOrderID(), 2000, cart, this);
                        break;
                    case 3:
                    case 4:
                        connection.pollOrderStatus(getLastOrderID(), 3000, cart, this);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        connection.pollOrderStatus(getLastOrderID(), 5000, cart, this);
                        break;
                    case 8:
                        connection.pollOrderStatus(getLastOrderID(), 10000, cart, this);
                        break;
                    default:
                        // On the ninth pending result the status is overwritten with TIMED_OUT and
                        // still reported through onSuccess, so callers must check the status
                        // rather than treat success as a placed order.
                        cart.getValidation().setStatus("TIMED_OUT");
                        callback.onSuccess();
                        callback.onComplete();
                        break;
                    }
                }
                else
                {
                    callback.onSuccess();
                    callback.onComplete();
                }
            }
            
            @Override
            public void onFail( FailureReason reason ) {
                // A failed poll ends checkout; this callback's own onComplete is empty, so the
                // caller's onComplete is reached only through these explicit calls.
                callback.onFail( reason );
                callback.onComplete();
            }
            
            @Override
            public void onComplete() {
            }
        };
        
        final OnTaskCompleted wrappedCallback = new OnTaskCompleted() {
            
            @Override
            public void onSuccess() {
                // The order ID must be saved before polling, because every re-poll reads it back
                // through getLastOrderID.
                lastOrderID=getValidation().getOrderId();
                // The first status check uses a wait of 0; later ones take their waits from the
                // backoff in pollCallback.
                connection.pollOrderStatus(getValidation().getOrderId(), 0, cart, pollCallback);
            }
            
            @Override
            public void onFail( FailureReason reason ) {
                callback.onFail( reason );
                callback.onComplete();
            }
            
            @Override
            public void onComplete() {
            }
        };

        try {
            // With isCheckOut true the request also carries billing, phone and validated_total.
            // That needs a selected card (unless cash only), a selected phone and non-null totals.
            json = createJsonObject( data.getSelectedRestaurant().getId(), creds.getUser(), true, isGoogleWallet);
            connection.completeOrder( json, cart, wrappedCallback);
        } catch (JSONException e) {
            // Only a JSONException while building the request lands here; it is reported as a
            // runtime failure without contacting the server.
            callback.onFail( FailureReason.RUN_TIME_EXCEPTION );
            callback.onComplete();
        }
    }

    /**
     * Needs validation.
     *
     * @return true, if successful
     */
    public boolean needsValidation() {
        // Any one of three conditions forces validation: the stale flag, no totals yet, or 15
        // minutes since the last success. A success at time T still counts at T+899999 ms but not
        // at T+900000.
        return needsValidate || cart.getTotals() == null || System.currentTimeMillis()-lastValidate>=CART_INVALIDATION_PERIOD;
    }

    /**
     * Invalidate cart.
     */
    public void invalidateCart() {
        // Does not contact the server; it only marks the cart so the next needsValidation check
        // returns true.
        needsValidate = true;
        
        if( percentageTip > 0 ) {
            // Requires totals to exist whenever a percentage tip is set; the tip tracks the
            // estimated subtotal, so 0.2 times 12.50 sets 2.50.
            getTotals().setAdditionalTip( percentageTip * cart.getEstimatedSubTotal() );
        }
    }

    /**
     * Validate cart.
     *
     * @param callback the callback
     */
    public void validateCart( final OnTaskCompleted callback ) {
        // Sends the cart with finished set to 0, asking the server for totals and errors without
        // placing the order.
        JSONObject json;
        
        final AppDataController data = AppDataController.getInstance();
        final AppCredentialsController creds = AppCredentialsController.getInstance();
        final GarreroConnectionController connection = GarreroConnectionController.getInstance();

        try {
            json = createJsonObject( data.getSelectedRestaurant().getId(), creds.getUser(), false, false );
        } catch (JSONException e) {
            // On this path onComplete is called before onFail, the reverse of the order used in
            // completeOrder.
            callback.onComplete();
            callback.onFail( FailureReason.RUN_TIME_EXCEPTION );
            
            return;
        }
        
        connection.validateCart( json, cart, new OnTaskCompleted() {
            
            @Override
            public void onSuccess() {
                // The caller is notified before the flag and timestamp are updated, so
                // needsValidation called inside the caller's onSuccess still returns true.
                callback.onSuccess();
                
                needsValidate = false;
                lastValidate = System.currentTimeMillis();
            }
            
            @Override
            public void onFail( FailureReason reason ) {
                callback.onFail(reason);
                
                // A failed validation always leaves the cart stale, so the next check asks for
                // validation again.
                needsValidate = true;
            }
            
            @Override
            public void onComplete() {
                // The caller's onComplete is forwarded from the server response, after onSuccess
                // or onFail.
                callback.onComplete();
            }
        } );
    }

    /**
     * Creates the json object.
     *
     * @param restaurantId the restaurant id
     * @param cnUser the cn user
     * @param isCheckOut the is check out
     * @return the JSON object
     * @throws JSONException the jSON exception
     */
    public JSONObject createJsonObject( int restaurantId, CNUser cnUser, boolean isCheckOut, boolean isGoogleWallet ) throws JSONException {
        // Builds the request from this singleton's cart and the user held by
        // AppCredentialsController. isCheckOut adds billing data, and isGoogleWallet allows guest
        // customer data from the masked wallet.
        CNUser user = AppCredentialsController.getInstance().getUser();
        JSONObject jsonCart = new JSONObject();
        
        // Put meta data
        JSONObject meta = new JSONObject();
        // The source markers appear here inside meta and again at the top level at the end of the
        // method.
        meta.put( CartJSONTokens.JSON_SOURCE, "android" );
        meta.put( CartJSONTokens.JSON_ORDER_SOURCE, "android" );
        
        if( isGoogleWallet ) {
            meta.put( "google_wallet", true);
        }
        
        // The push-notification block holding the device token is added only when a non-empty key
        // is known.
        String gcmkey = GarreRoApplication.getInstance().getGCMKey();
        if(gcmkey != null && !gcmkey.isEmpty()){
            JSONObject pushNotification = new JSONObject();
            pushNotification.put(CartJSONTokens.JSON_DEVICE_TOKEN, gcmkey);
            meta.put(CartJSONTokens.JSON_PUSH_NOTIFICATION, pushNotification);
        }
        
        if(meta.length()>0){
            jsonCart.put( "meta", meta );
        }
        
        jsonCart.put( CartJSONTokens.JSON_REST_ID, "" + restaurantId );
        // The order type is written in the API token form returned by api2JSONToken.
        jsonCart.put( CartJSONTokens.JSON_FULLFILL, cart.getOrderType().api2JSONToken());
        // finished is 1 for checkout and 0 for validation.
        jsonCart.put( CartJSONTokens.JSON_FINISHED, isCheckOut ? 1 : 0 );
        jsonCart.put( CartJSONTokens.JSON_MENU_ID, cart.getMenuID() );
        
        // Missing or blank instructions are sent as JSON null rather than an empty string; the
        // promo code and item instructions follow the same rule.
        jsonCart.put(CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, (cart.getSpecialInstructions() != null && !cart.getSpecialInstructions().isEmpty()) ?
                cart.getSpecialInstructions() : JSONObject.NULL);
        
        jsonCart.put( CartJSONTokens.JSON_TOKEN, user.getCredentials().getToken() );

        // A NOW window sends when as JSON null, and any other relevance sends the window's
        // formatted time; the selected time window must be non-null here.
        if ( getTimeWindow().getRelivance() != CNTimeWindow.Relivance.NOW ) {
            jsonCart.put( CartJSONTokens.JSON_WHEN, getTimeWindow().getApi20Formatted());
        } else {
            jsonCart.put( CartJSONTokens.JSON_WHEN, JSONObject.NULL);
        }

        jsonCart.put( CartJSONTokens.JSON_PROMO_CODE, (cart.getCouponCode() != null && !cart.getCouponCode().isEmpty()) ? cart.getCouponCode() : JSONObject.NULL );
        // The tip is sent as a string built from the mp_price_clean resource pattern in the US
        // locale, so numeric conversions in it use US separators regardless of the device locale.
        jsonCart.put( CartJSONTokens.JSON_TIP, String.format(Locale.US, ResourceUtil.getString(R.string.mp_price_clean), cart.getAdditionalTip()));
        
        JSONArray jsonItems = new JSONArray();
        // count tracks the item's position in the cart and advances for skipped items too, so
        // client IDs keep their positions: quantities 2, 0, 1 give client IDs id:0 and id:2.
        int count = 0;
        
        // Iterate through each item adding it to full json request object.
        for( CNShoppingCartItem item : this.cart.getItems() ) {
            // Items with zero quantity are left out of the request.
            if( item.getQuantity() == 0 ) {
                count++;
                continue;
            }
            
            JSONObject jsonCartItem = new JSONObject();
            jsonCartItem.put( CartJSONTokens.JSON_QTY, item.getQuantity() );
            
            jsonCartItem.put(CartJSONTokens.JSON_SPECIAL_INSTRUCTIONS, (item.getInstructions() != null && !item.getInstructions().isEmpty()) ?
                            item.getInstructions() : JSONObject.NULL);
            
            jsonCartItem.put( CartJSONTokens.JSON_ITEM_ID, item.getId() );
            // The client ID is the "id:" prefix followed by the position counter, which is
            // incremented after use.
            jsonCartItem.put( CartJSONTokens.JSON_CLIENT_ID, CartJSONTokens.JSON_ID + count++ );
            jsonCartItem.put( CartJSONTokens.JSON_RECIPIENT, JSONObject.NULL );
            
            // Create a map of <OptId, JSONObject of modifier_cat>
            HashMap<String, JSONObject> modifierCategories = new HashMap<String, JSONObject>();
            // Options are grouped by parent option ID into one category object each. The map finds
            // a parent's category, and the array keeps categories in the order each parent is
            // first seen.
            JSONArray jsonOptions = new JSONArray();
            
            // Cycle through each option of our item in our cart.
            for( CNShoppingCartItemOption option : item.getOptions() ) {
                // Only active options are sent.
                if( !option.isActive() ) {
                    continue;
                }
                
                // See if PARENTS modifier category exists in our map.
                JSONObject modCat = modifierCategories.get( option.getParentOptionID() );
                
                // If this is the first instance of this modifier category,
                // create one.
                if( modCat == null ) {
                    // With options P1/v1, P2/v2, P1/v3 (parent/value), the result is [{id:P1,
                    // modifiers:[v1, v3]}, {id:P2, modifiers:[v2]}].
                    modCat = new JSONObject();
                    modCat.put( CartJSONTokens.JSON_OPT_ID, option.getParentOptionID() );
                    modCat.put( CartJSONTokens.JSON_MODIFIERS, new JSONArray() );
                    
                    jsonOptions.put( modCat );
                    modifierCategories.put( option.getParentOptionID(), modCat );
                }
                
                // Add option as a modifier to the category.
                JSONArray jsonModifiers = modCat.getJSONArray( CartJSONTokens.JSON_MODIFIERS );
                // getJSONArray returns the array stored inside modCat, so appending here updates
                // the category object already placed in jsonOptions.
                jsonModifiers.put( option.getOptionValueID());
            }
            
            jsonCartItem.put( CartJSONTokens.JSON_MODIFIERS_CAT, jsonOptions );
            jsonItems.put( jsonCartItem );
        }
        
        jsonCart.put( CartJSONTokens.JSON_ITEMS, jsonItems );

        JSONObject jsonCustomer = new JSONObject();

        // Add address if delivery type.
        if ( this.cart.getOrderType().equals( CNOrderType.DELIVERY ) ) {
            // Delivery orders carry the selected address or JSON null; other order types send
            // delivery itself as null.
            JSONObject jsonDelivery = new JSONObject();

            jsonDelivery.put(CartJSONTokens.JSON_ADDRESS, user.getSelectedAddress() == null ? JSONObject.NULL
                    : user.getSelectedAddress().getJSON());
            jsonCustomer.put( CartJSONTokens.JSON_DELIVERY, jsonDelivery );
        } else {
            jsonCustomer.put(CartJSONTokens.JSON_DELIVERY, JSONObject.NULL);

        }

        // Add credit card if checking out.
        if ( isCheckOut ) {
            // Cash-only restaurants send null for both card and billing; otherwise the selected
            // card's JSON is built with the Google Wallet flag passed through.
            JSONObject jsonBilling = new JSONObject();


            if( AppDataController.getInstance().isCashOnly() ) {
                jsonBilling.put( CartJSONTokens.JSON_CARD, JSONObject.NULL );
            } else {
                jsonBilling.put( CartJSONTokens.JSON_CARD, user.getSelectedCard().getJSON( isGoogleWallet ) );
            }

            if( AppDataController.getInstance().isCashOnly() ) {
                jsonCustomer.put( CartJSONTokens.JSON_BILLING, JSONObject.NULL );
            } else {
                jsonCustomer.put( CartJSONTokens.JSON_BILLING, jsonBilling );
            }

            // Checkout also needs the selected phone and the validated total from the cart's
            // totals, so the cart should have been validated before completeOrder.
            jsonCustomer.put(CartJSONTokens.JSON_PHONE, user.getSelectedPhone().getJSON() );
            jsonCart.put( CartJSONTokens.JSON_VALIDATED_TOTAL, cart.getTotals().getValidatedTotal() );
        }

        // Guests without an account ID who pay with Google Wallet take email and name from the
        // masked wallet; the "null" values here are literal strings, not JSON null.
        if (user.getCnId() == null && isGoogleWallet && AppShoppingCartController.getInstance().getMaskedWallet()!=null) {
            MaskedWallet maskedWallet = AppShoppingCartController.getInstance().getMaskedWallet();
            jsonCustomer.put( CartJSONTokens.JSON_CUSTOMER_ID, "null" );
            jsonCustomer.put( CartJSONTokens.JSON_USER_EMAIL, maskedWallet.getEmail() );
            String walletName = "";
            // Name lookup order: the billing name, then the billing company name, then the wallet
            // email used as the first name.
            if ( maskedWallet.getBuyerBillingAddress() != null ){
                walletName = maskedWallet.getBuyerBillingAddress().getName();
                if (walletName == null || walletName.isEmpty()){
                    walletName = maskedWallet.getBuyerBillingAddress().getCompanyName();
                }
            }

            if ( walletName == null || walletName.isEmpty() ) {
                jsonCustomer.put( CartJSONTokens.JSON_USER_FN, maskedWallet.getEmail() );
                jsonCustomer.put( CartJSONTokens.JSON_USER_LN, "null" );
            } else {
                // Split the wallet name into first and last name.
                String[] nameParts = walletName.split( "\\s+", 2 );
                
                // The name is split only at the first run of whitespace: "Ann Lee Smith" gives
                // first name "Ann" and last name "Lee Smith"; a single word stays whole as the
                // first name.
                if( nameParts.length > 1 ) {
                    jsonCustomer.put( CartJSONTokens.JSON_USER_FN, nameParts[0] );
                    jsonCustomer.put( CartJSONTokens.JSON_USER_LN,  nameParts[1] );
                } else {
                    jsonCustomer.put( CartJSONTokens.JSON_USER_FN, walletName);
                    jsonCustomer.put( CartJSONTokens.JSON_USER_LN, "null");
                }
            }
            
            // set the guest credentials with the masked wallet email
            AppCredentialsController.getInstance().getUser().getCredentials()
            .setUsername(AppShoppingCartController.getInstance().getMaskedWallet().getEmail());
        } else if ( user.getCnId() != null ) {
            // Signed-in users send their stored ID, their username as email, and their first and
            // last names.
            jsonCustomer.put( CartJSONTokens.JSON_CUSTOMER_ID, user.getCnId() );
            jsonCustomer.put( CartJSONTokens.JSON_USER_EMAIL, user.getCredentials().getUsername() );
            jsonCustomer.put( CartJSONTokens.JSON_USER_FN, user.getFirstName() );
            jsonCustomer.put( CartJSONTokens.JSON_USER_LN, user.getLastName() );
        } else {
            // With neither an account ID nor wallet data, every customer field is the literal
            // string "null".
            jsonCustomer.put( CartJSONTokens.JSON_CUSTOMER_ID, "null" );
            jsonCustomer.put( CartJSONTokens.JSON_USER_EMAIL, "null");
            jsonCustomer.put( CartJSONTokens.JSON_USER_FN, "null" );
            jsonCustomer.put( CartJSONTokens.JSON_USER_LN, "null" );
        }

        jsonCart.put( CartJSONTokens.JSON_CUSTOMER, jsonCustomer );
        // These repeat the meta source markers at the top level of the request.
        jsonCart.put( CartJSONTokens.JSON_ORDER_SOURCE, "android" );
        jsonCart.put( CartJSONTokens.JSON_SOURCE, "android" );

        return jsonCart;
    }

    /**
     * Gets the items.
     *
     * @return the items
     */
    public CNShoppingCartItem[] getItems() {
        return cart.getItems();
    }

    /**
     * Checks for items.
     *
     * @return true, if successful
     */
    public boolean hasItems() {
        return cart.hasItems();
    }

    /**
     * Sets the order time window.
     *
     * @param timeWindow the new order time window
     */
    public void setOrderTimeWindow(CNTimeWindow timeWindow) {
        cart.setSelectedTimeWindow(timeWindow);
        
        invalidateCart();
    }

    /**
     * Gets the time window.
     *
     * @return the time window
     */
    public CNTimeWindow getTimeWindow() {
        return cart.getSelectedTimeWindow();
    }

    /**
     * Gets the sub total.
     *
     * @return the sub total
     */
    public double getSubTotal() {
        return cart.getTotals().getSubTotal();
    }
    

    /**
     * Gets the taxes and fees.
     *
     * @return the taxes and fees
     */
    public double getFees() {
        return cart.getTotals().getTaxesAndFees();
    }

    /**
     * Gets the total.
     *
     * @return the total
     */
    public double getTotal() {
        return cart.getTotals().getTotal();
    }

    /**
     * Resolve item validation errors.
     */
    public void resolveItemValidationErrors() {
        cart.resolveItemValidationErrors();
    }

    /**
     * Checks for item errors.
     *
     * @return true, if successful
     */
    public boolean hasItemErrors() {
        return cart.hasItemErrors();
    }

    /**
     * Validate time window.
     */
    public void validateTimeWindow() {
        // Replaces a missing window, or one whose start is already past (a 10:00 start checked at
        // 10:05), with the nearest relevant window, and only then marks the cart stale.
        if(cart.getSelectedTimeWindow()==null || cart.getSelectedTimeWindow().getStartDate().getTime()<new Date().getTime()) {
            cart.setSelectedTimeWindow(AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getAppContext()));
            invalidateCart();
        }
    }

    public void setToNearestTimeWindowRelativeToSelected(){
        // Passes the current window so AppDataController picks the nearest relevant window
        // relative to it, then marks the cart stale.
        cart.setSelectedTimeWindow(AppDataController.getInstance().getNearestRelevantTimeWindow(GarreRoApplication.getAppContext(),getTimeWindow()));
        invalidateCart();
    }

    /**
     * Checks if is delivery.
     *
     * @return true, if is delivery
     */
    public boolean isDelivery() {
        // Requires an order type to be set on the cart.
        return cart.getOrderType().equals( CNOrderType.DELIVERY);
    }

    /**
     * Sets the coupon
     *
     * @param code the coupon code
     */
    public void setCoupon(String code) {
        cart.setCouponCode(code);
        
        invalidateCart();
    }

    /**
     * Checks for coupon.
     *
     * @return true, if successful
     */
    public boolean hasCoupon() {
        // Null and empty codes both count as no coupon.
        return cart.getCouponCode() != null && cart.getCouponCode().length() > 0;
    }

    /**
     * Check for coupon errors that the server returned in the last validation
     */
    public boolean hasCouponError() {
        // Reads errors from the last validation response, so a validation object must be present
        // on the cart.
        return cart.getValidation().hasError(CartJSONTokens.JSON_PROMO_CODE);
    }

    /**
     * Gets the coupon code which may not be valid on server.
     */
    public CharSequence getCoupon() {
        // Returns the code as entered, whether or not the server has accepted it.
        return cart.getCouponCode();
    }

    /**
     * Check if any data is being tracked
     *
     * @return true, if data exists
     */
    public boolean hasData() {
        return cart.hasData();
    }

    /**
     * Register an amount change listener, called when the amounts on the cart change.
     * 
     * @param callback the listener
     */
    public void registerAmountChangeListener(SimpleCallback callback) {
        // Listeners are kept in a list, so registering the same one twice makes it run twice per
        // change; they stay until clearAmountChangeListeners is called.
        amountChangeListeners.add(callback);
    }
    
    public void clearAmountChangeListeners(){
        amountChangeListeners.clear();
    }

    /**
     * Gets the cart Totals object from the CNShoppingCart
     *
     * @return Totals
     */
    public CNShoppingCartTotals getTotals(){
        return cart.getTotals();
    }

    /**
     * Sets an MenuID on the cart.
     *
     * @param menuId the new menuId
     */
    public void setMenuID(String menuId) {
        cart.setMenuID(menuId);
    }

    public void setMaskedWallet( MaskedWallet maskedWallet ) {
        // createJsonObject reads this only for Google Wallet checkouts by users without an account
        // ID.
        this.maskedWallet = maskedWallet;
    }

    /**
     * Returns true if the AppShoppingCartController instance has yet to be initialized.
     * @return true if the instance is not initialized, else false.
     */
    public static boolean isNull() {
        // Lets callers check without triggering creation, which getInstance would do along with
        // building the cart.
        return instance == null;
    }
    
    public boolean isEmpty(){
        // True only when the item array has length 0; zero-quantity items still count as present
        // here, though createJsonObject leaves them out.
        return cart.getItems().length == 0;
    }

    /**
     * Builds a hidden card from the full wallet and selects it for the current user.
     *
     * @param wallet the full wallet
     * @throws CNGWException if the payment token can't be read
     */
    public void setTempCard( FullWallet wallet ) throws CNGWException {
        // Builds a hidden card from the full wallet's billing address, proxy card and payment
        // token, and selects it for the current user only if the token could be read.
        AppCredentialsController creds = AppCredentialsController.getInstance();
        UserAddress billing = wallet.getBuyerBillingAddress();
        CNUserCard newCard = new CNUserCard();
        newCard.setAddressLine1(billing.getAddress1());
        newCard.setAddressLine2((billing.getAddress2() + " " + billing.getAddress3() + " "
                + billing.getAddress4() + " " + billing.getAddress5()).trim());
        newCard.setCardHolderName(billing.getName());
        newCard.setCity(billing.getLocality());
        newCard.setState(billing.getAdministrativeArea());
        newCard.setZip(billing.getPostalCode());
        newCard.setVisible(false);

        ProxyCard card = wallet.getProxyCard();
        if ( card != null ) {
            // Month and year are zero-padded to at least two digits: month 3 and year 27 give
            // "03/27", and a four-digit year is kept whole.
            newCard.setExpirationDate(String.format(Locale.US, "%02d/%02d", card.getExpirationMonth(), card.getExpirationYear()));
            newCard.setSecurityCode(card.getCvn());
            newCard.setCardNumber(card.getPan());
        }

        PaymentMethodToken token = wallet.getPaymentMethodToken();
        // Holds the token text only after it parses as JSON, so the error message shows it empty
        // when parsing itself failed.
        String result = "";
        try {
            JSONObject tokenJSON = new JSONObject(token.getToken());
            result = tokenJSON.toString();

            // The token format depends on the restaurant's payment processor.
            if ( AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id().equals("2") ) {
                // Processor "2": the gateway token is the nonce of the first entry in the
                // androidPayCards array.
                newCard.setPaymentGatewayToken(tokenJSON.getJSONArray("androidPayCards").getJSONObject(0).getString("nonce"));
            } else if ( AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id().equals("3") ) {
                // Processor "3": the raw token is parsed as a Stripe token and only its ID is
                // kept.
                String stripeJson = token.getToken();
                newCard.setPaymentGatewayToken(Token.GSON.fromJson(stripeJson, Token.class).getId());
            } else {
                // Any other processor stores the whole token JSON as a string.
                newCard.setPaymentGatewayToken(tokenJSON.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading or parsing the token is wrapped into CNGWException,
            // which skips the card selection below.
            throw new CNGWException("Error getting payment token: " + e.getLocalizedMessage()
                    + " [Returned Payment Token OBJ: " + result);
        }

        // Reached only when a gateway token was stored, so a card without one is never selected
        // here.
        creds.getUser().setSelectedCard(newCard);
    }

    public MaskedWallet getMaskedWallet() {
        return maskedWallet;
    }

    public void setPercentageTip( float percentage ) {
        // Does not invalidate the cart; the new percentage is applied on the next invalidateCart.
        percentageTip = percentage;
    }

    public boolean hadPercentageLastTime() {
        // True while a positive percentage is stored; emptyCart resets it to 0.
        return percentageTip > 0;
    }

    /**
     * Token keys used for building JSON requests for the cart.
     */
    static public class CartJSONTokens {
        static public final String JSON_ERRORS = "errors";
        static public final String JSON_CODE = "code";
        static public final String JSON_REST_ID = "restaurant_id";
        static public final String JSON_FULLFILL = "fulfill_method";
        static public final String JSON_DELIVERY_FLAG = "delivery_flag";
        static public final String JSON_FINISHED = "finished";
        static public final String JSON_MENU_ID = "menu_id";
        static public final String JSON_SPECIAL_INSTRUCTIONS = "special_instructions";
        static public final String JSON_INSTRUCTIONS = "instructions";
        static public final String JSON_TOKEN = "token";
        static public final String JSON_TIME = "time_scheduled";
        static public final String JSON_WHEN = "when";
        static public final String JSON_ORDER_SOURCE = "order_source";
        static public final String JSON_SOURCE = "source";
        static public final String JSON_PROMO_CODE = "promo_code";
        static public final String JSON_TIP = "tip";
        static public final String JSON_MODIFIERS_CAT = "modifier_categories";
        static public final String JSON_MODIFIERS = "modifiers";
        static public final String JSON_RECIPIENT = "recipient";
        static public final String JSON_QTY = "quantity";
        static public final String JSON_ITEMS = "items";
        static public final String JSON_CLIENT_ID = "client_id";
        /**
         * Item ID, customer ID and option ID all map to "id"; they sit in different objects of the
         * request, so they do not clash.
         */
        static public final String JSON_ITEM_ID = "id";
        /**
         * Prefix for item client IDs; the startsWith check on "id" in toReadable also matches
         * these.
         */
        static public final String JSON_ID = "id:";
        static public final String JSON_DELIVERY = "delivery";
        static public final String JSON_PHONE = "phone";
        static public final String JSON_BILLING = "billing";
        static public final String JSON_ADDRESS = "address";
        static public final String JSON_CARD = "card";
        static public final String JSON_COUNT = "count";
        static public final String JSON_CUSTOMER_ID = "id";
        static public final String JSON_USER_EMAIL = "email";
        static public final String JSON_USER_FN = "first_name";
        static public final String JSON_USER_LN = "last_name";
        static public final String JSON_VALIDATED_TOTAL = "validated_total";
        static public final String JSON_CUSTOMER = "customer";
        static public final String JSON_OPTIONS = "options";
        static public final String JSON_OPT_QUANTITY = "qty";
        static public final String JSON_OPT_ID = "id";
        static public final String JSON_SIZE_ID = "size_id";
        static public final String JSON_SECURITY_CODE = "security_code";
        static public final String JSON_DEVICE_TOKEN = "device_token";
        static public final String JSON_PUSH_NOTIFICATION = "push_notif";

        /**
         * Converts json keys to more readable strings for display to User.
         * 
         * @param code the code string
         * 
         * @return the error string
         */
        static public String toReadable( String code ) {
            // Default text is the code followed by " error: ", used when no case below matches:
            // "tip" gives "tip error: ".
            String readable = String.format( Locale.US, "%s error: ", code );

            if ( code.equals( JSON_CARD ) ) {
                readable = "Selected credit card error: ";
            } else if ( code.equals( JSON_DELIVERY_FLAG ) ) {
                readable = "Selected delivery address error: ";
            } else if ( code.startsWith( JSON_ITEM_ID )) {
                readable = "Cart item error: ";
            } else if ( code.equals( JSON_TIME ) ) {
                readable = "Selected time error: ";
            }

            return readable;
        };
    }
}
