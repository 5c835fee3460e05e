package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.AddressBookActivity;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

/**
 * This class is a modal for the potential delivery address confirmation event.
 * 
 *  
 */
public class ConfirmDeliveryModal extends BaseModal {
    
    /**
     * These are fractions passed to LayoutModule, for the address text padding and the gap under
     * the message.
     */
    private static final float ADDY_LEFT_PAD = 0.0234375f;
    private static final float MESSAGE_BOT_MARGIN = 0.04379562f;
    
    /** The first part of the address. */
    private CNTextView address1;
    
    /** The second part of the address. */
    private CNTextView address2;
    
    /** If this was true, we got here through the address book route. Therefore we want to see
     * if the address was changed. */
    private boolean wentToAddressBook = false;
    
    /**
     * Constructs a ConfirmDeliveryModal.
     * 
     */
    public ConfirmDeliveryModal() {
    }
    
    
    /**
     * Fills the address row from the user's selected address. For logged-in users it also makes
     * the row open the address book.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // calls the BaseModal mainstay of onCreateDialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // set the title and the button text
        this.title.setText(R.string.modal_cd_title);
        this.setYesNoButtons(this.getResources().getString(R.string.modal_confirm)
                , this.getResources().getString(R.string.modal_cancel));
        
        // add the view to the content layout
        this.getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, this.content);
        
        // get the addressbook RelativeLayout object and its components
        RelativeLayout addressBook = (RelativeLayout) this.content.findViewById(R.id.modal_cd_addressbook);
        this.address1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
        this.address2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
        
        // initialize address
        CNUserAddress u = null;
        // Outside a BaseActivity, u stays null and the address labels keep the text from the
        // layout.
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
            // The second line reads "city, state zip", e.g. "Austin, TX 78701". Locale.US keeps
            // the formatting fixed on any device locale.
            this.address2.setText(String.format(Locale.US, "%s, %s %s"
                , u.getCity(), u.getState(), u.getZip()));
        }
        
        // adding a click listener if logged-in
        if (AppCredentialsController.getInstance().isLoggedIn()) {
            addressBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is set before leaving so onResume knows to reload an address that may
                    // have changed in the address book.
                    wentToAddressBook = true;
                    
                    // create the AddressBookActivity
                    Intent intent = new Intent(ConfirmDeliveryModal.this.getActivity().getApplicationContext(),
                            AddressBookActivity.class);
                    ConfirmDeliveryModal.this.getActivity().startActivity(intent);
                }
            });
        } else {
            // not logged in -> hiding icon
            this.findViewById(R.id.modal_cd_icon).setVisibility(View.GONE);
        }
        
        // accessing the layout module
        final LayoutModule m = this.getLayoutModule();
        m.onReady(new SimpleCallback() {
            
            @Override
            public void call() {
                m.layoutMarginBottom(R.id.modal_cd_message, MESSAGE_BOT_MARGIN);
                m.layoutTextSize(R.id.modal_cd_message, 0.033f);
                m.layoutTextSize(address1, 0.033f);
                m.layoutTextSize(address2, 0.03f);
                
                m.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                m.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                
                m.layoutTextSize(R.id.modal_cd_icon, 0.05f);
            }
        });
        
        return dialog;
    }
    
    
    @Override
    public void onResume() {
        // The flag is never cleared here, so after one trip to the address book every later resume
        // re-reads the selection, using the same fallbacks as onCreateDialog.
        if (this.wentToAddressBook) {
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
        }
        
        // super-calling the Android-defined resume
        super.onResume();
    }
}
