package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.StringFormats;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNRestaurantAddress;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.AddressBookActivity;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.mainscreens.PhoneBookActivity;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

/**
 * This class serves as a "you're sure you want to do this?" modal for confirming an order.
 * 
 */
public class ConfirmOrderModal extends BaseModal {
    
    /**
     * These are fractions passed to LayoutModule, for the address and phone text padding and the
     * title spacing.
     */
    private static final float ADDY_LEFT_PAD = 0.0234375f;
    private static final float MESSAGE_BOT_MARGIN = 0.04379562f;
    
    /**
     * The delivery and phone sections both inflate modal_confirm_delivery, so their message views
     * start with the same id. Each one is renumbered to one of these values so that findViewById,
     * also in ConfirmGoogleOrderModal, can tell them apart. The values must not clash with other
     * ids inside content.
     */
    protected final int PHONE_TITLE_ID = 90909;
    protected final int DELIV_TITLE_ID = 90908;
    
    /** The first part of the address. */
    private CNTextView address1;
    
    /** The second part of the address. */
    private CNTextView address2;
    
    /** If this was true, we got here through the address book route. Therefore we want to see
     * if the address was changed. */
    private boolean wentToAddressBook = false;
   
    // ========================================================================
    // phone number area
    // ========================================================================

    /** The prospective phone number. */
    private CNTextView paddress1;
    
    /** The second line of the phone area, hidden. */
    private CNTextView paddress2;
    
    /** If this was true, we got here through the phone book route. Therefore we want to see
     * if the phone number was changed. */
    protected boolean wentToPhoneBook;
    
    /**
     * Constructs a ConfirmOrderModal.
     * 
     */
    public ConfirmOrderModal() {
    }
    
    
    /**
     * Builds the delivery or pickup section first, then appends the phone section below it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // calls the BaseModal mainstay of onCreateDialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // set the title and the button text
        this.title.setText(R.string.modal_co_title);
        this.setYesNoButtons(this.getResources().getString(R.string.modal_confirm)
                , this.getResources().getString(R.string.modal_cancel));
        
        // add the view to the content layout
        this.getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, this.content);
        
        // assign data & UI to the object properties
        final CNTextView message = (CNTextView) this.findViewById(R.id.modal_cd_message);
        
        // overriding hard-coded ID with this object's desired ID
        message.setId(DELIV_TITLE_ID);
        
        // get the addressbook RelativeLayout object and its components
        RelativeLayout addressBook = (RelativeLayout) this.content.findViewById(R.id.modal_cd_addressbook);
        // The address views are looked up inside addressBook before the phone section is added,
        // because that second copy of the layout has views with the same ids.
        this.address1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
        this.address2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
        CNIcon editIcon = (CNIcon) addressBook.findViewById(R.id.modal_cd_icon);
        
        // initialize address
        CNUserAddress u = null;
        // Without a BaseActivity, u stays null. The fallback to the first saved address, which is
        // then stored as selected, or to a blank address matches ConfirmDeliveryModal.
        if (this.getActivity() instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) this.getActivity();
            u = base.getAppCreds().getUser().getSelectedAddress();
            
            // if the user's selected address is empty, default to first or blank address
            if (u == null && base.getAppCreds().getUser().getAddresses().length > 0) {
                u = base.getAppCreds().getUser().getAddresses()[0];
                base.getAppCreds().getUser().setSelectedAddress(u);
            } else if (u == null) {
                u = new CNUserAddress();
            }
        }
        
        // update text labels for KO or PU information based on user delivery selection
        if (!AppShoppingCartController.getInstance().isDelivery()) {
            // text set to pickup message
            message.setText(R.string.modal_co_pu_message);
            
            // append associated restaurant data
            AppDataController appData = AppDataController.getInstance();
            // For pickup, the first line shows the selected restaurant's name instead of a street,
            // the edit icon is hidden and no click listener is added, so the location cannot be
            // changed here.
            CNRestaurantAddress rest = appData.getSelectedRestaurant().getAddress();
            this.address1.setText(appData.getSelectedRestaurant().getName());
            this.address2.setText(String.format(Locale.US, "%s, %s %s"
                    , rest.getCity(), rest.getState(), rest.getZip()));
            
            // hide the edit icon for PU
            editIcon.setVisibility(View.GONE);
        } else if (u != null){
            // A delivery with an address shows it and makes the row open the address book. Outside
            // a BaseActivity nothing is filled and the row stays inert.
            this.address1.setText(u.getStreetAddress1());
            this.address2.setText(String.format(Locale.US, "%s, %s %s"
                , u.getCity(), u.getState(), u.getZip()));
            
            addressBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wentToAddressBook = true;
                    
                    // create the AddressBookActivity
                    Intent intent = new Intent(ConfirmOrderModal.this.getActivity().getApplicationContext(),
                            AddressBookActivity.class);
                    ConfirmOrderModal.this.getActivity().startActivity(intent);
                }
            });
        }
        
        // accessing the layout module
        final LayoutModule m = this.getLayoutModule();
        m.onReady(new SimpleCallback() {
            
            @Override
            public void call() {
                // The Google variant spaces the title above rather than below, using half the
                // margin (0.04379562 / 2 ≈ 0.0219) and smaller text.
                if (!(ConfirmOrderModal.this instanceof ConfirmGoogleOrderModal)) {
                    m.layoutMarginBottom(message, MESSAGE_BOT_MARGIN);
                    m.layoutTextSize(message, 0.033f);
                } else {
                    m.layoutMarginTop(message, MESSAGE_BOT_MARGIN / 2);
                    m.layoutTextSize(message, 0.027f);
                }
                m.layoutTextSize(address1, 0.033f);
                m.layoutTextSize(address2, 0.03f);
                
                m.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                m.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                
                m.layoutTextSize(R.id.modal_cd_icon, 0.05f);
            }
        });
        
        
        // ========================================================================
        // adding phone number region
        // ========================================================================
        
        addPhoneNumberToLayout();
        
        
        return dialog;
    }
    
    
    /**
     * Adds a second copy of the delivery layout as the phone row. Its title is renumbered, its
     * second text line is hidden and the row opens the phone book. It is appended last, so it
     * appears below the address section.
     */
    protected void addPhoneNumberToLayout() {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // The phone row is inflated with attachToRoot false and added explicitly once its views
        // are set up.
        LinearLayout phoneNumberArea = (LinearLayout) inflater.inflate(R.layout.modal_confirm_delivery
                , this.content, false);
        
        RelativeLayout addressBook = (RelativeLayout) 
                phoneNumberArea.findViewById(R.id.modal_cd_addressbook);
        CNTextView message = (CNTextView) phoneNumberArea.findViewById(R.id.modal_cd_message);
        
        message.setText(R.string.modal_co_phone_message);
        
        // overriding hard-coded ID with this object's desired ID
        message.setId(PHONE_TITLE_ID);

        // assigning the dual TextViews
        this.paddress1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
        this.paddress2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
        
        // hiding the second TextView; it isn't needed for the phone area
        this.paddress2.setVisibility(View.GONE);
        
        // creating and setting null default for phone number object
        CNUserPhone p = null;
        CNIcon icon = (CNIcon) phoneNumberArea.findViewById(R.id.modal_cd_icon);
        
        // initializing selected phone object
        if (this.getActivity() instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) this.getActivity();
            // Without a BaseActivity or a selected phone, p stays null and the number line keeps
            // the layout's text.
            p = base.getAppCreds().getUser().getSelectedPhone();
        }
        
        // if a proper phone number is available, fill in the address area
        if (p != null) {
            this.paddress1.setText(StringFormats.
                getFormattedPhoneNumber(p.getPhoneNumber()));
        }
        
        // adding click-listener to the phone book
        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before leaving so onResume reloads a phone number that may have
                // changed in the phone book.
                wentToPhoneBook = true;
                
                // create the PhoneBookActivity
                Intent intent = new Intent(ConfirmOrderModal.this.getActivity().getApplicationContext(),
                        PhoneBookActivity.class);
                ConfirmOrderModal.this.getActivity().startActivity(intent);
            }
        });
        
        // adding the phone number to the content
        this.content.addView(phoneNumberArea);
        
     // accessing the layout module
        final LayoutModule m = this.getLayoutModule();
        m.onReady(new SimpleCallback() {
            
            @Override
            public void call() {
                if (!(ConfirmOrderModal.this instanceof ConfirmGoogleOrderModal)) {
                    m.layoutMarginBottom(message, MESSAGE_BOT_MARGIN);
                    m.layoutTextSize(message, 0.033f);
                } else {
                    m.layoutMarginTop(message, MESSAGE_BOT_MARGIN / 2);
                    m.layoutTextSize(message, 0.027f);
                }
                
                m.layoutTextSize(paddress1, 0.033f);
                m.layoutPaddingLeft(paddress1, ADDY_LEFT_PAD);
                
                m.layoutTextSize(icon, 0.05f);
            }
        });
    }
    
    @Override
    public void onResume() {
        // Only one section is refreshed per resume. Each flag is cleared as it is handled, and the
        // address flag wins if both are set.
        super.onResume();
                
        if (this.wentToAddressBook) {
            this.wentToAddressBook = false;
            // initialize address
            CNUserAddress u = null;
            if (this.getActivity() instanceof BaseActivity) {
                BaseActivity base = (BaseActivity) this.getActivity();
                u = base.getAppCreds().getUser().getSelectedAddress();
                
                // if the user's selected address is empty, default to first or blank address
                if (u == null && base.getAppCreds().getUser().getAddresses().length > 0) {
                    u = base.getAppCreds().getUser().getAddresses()[0];
                    base.getAppCreds().getUser().setSelectedAddress(u);
                } else if (u == null) {
                    u = new CNUserAddress();
                }
            }
            
            if (u != null) {
                this.address1.setText(u.getStreetAddress1());
                this.address2.setText(String.format(Locale.US, "%s, %s %s"
                    , u.getCity(), u.getState(), u.getZip()));
            }
            
        } else if (this.wentToPhoneBook) {
            this.wentToPhoneBook = false;
            // creating and setting null default for phone number object
            CNUserPhone p = null;
            
            // initializing selected phone object
            if (this.getActivity() instanceof BaseActivity) {
                BaseActivity base = (BaseActivity) this.getActivity();
                p = base.getAppCreds().getUser().getSelectedPhone();
            }
            
            // if a proper phone number is available, fill in the address area
            if (p != null) {
                this.paddress1.setText(StringFormats.
                    getFormattedPhoneNumber(p.getPhoneNumber()));
            }
        }
    }
}
