/*
 * Confirms an order paid through Google Wallet by reusing the parent's confirmation dialog and
 * adding a wallet summary above it. The parent's onCreateDialog must run first, because it builds
 * the delivery and phone sections and gives their headings the ids DELIV_TITLE_ID and
 * PHONE_TITLE_ID, which this subclass looks up to relabel and restyle. The wallet area shows the
 * masked wallet's payment descriptions and email from the shopping cart controller, and tapping it
 * dismisses the dialog and calls BaseMenuActivity to change the wallet. The parent's layout
 * callbacks also check for this subclass and use a smaller heading text size and a top margin for
 * it.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TypeFacesCache;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.BaseMenuActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.google.android.gms.wallet.MaskedWallet;

/**
 * A class for confirming an order paid through Google Wallet.
 * 
 */
public class ConfirmGoogleOrderModal extends ConfirmOrderModal {

    
    public ConfirmGoogleOrderModal() {
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must come first, since it fills this.content and assigns the heading ids looked up
        // below.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // getting the inflater, creating the view
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // The layout is inflated with attachToRoot false so it can be inserted at index 0 instead
        // of being appended after the parent's sections.
        LinearLayout googleArea = (LinearLayout) inflater.inflate(R.layout.modal_confirm_google
                , this.content, false);
        // adding the new view to the content area (before the topmost child)
        this.content.addView(googleArea, 0);
        
        // getting the phone and deliver "titles"
        CNTextView phoneTitle = (CNTextView) this.content.findViewById(PHONE_TITLE_ID);
        CNTextView delivTitle = (CNTextView) this.content.findViewById(DELIV_TITLE_ID);        
        
        // changing the text
        phoneTitle.setText(ResourceUtil.getString(R.string.modal_cog_reach));
        
        // The heading follows the cart's delivery or pickup choice, as the parent does when it
        // shows the restaurant instead of the user's address for pickup.
        if (AppShoppingCartController.getInstance().isDelivery()) {
            delivTitle.setText(ResourceUtil.getString(R.string.modal_cog_delivery));
        } else {
            delivTitle.setText(ResourceUtil.getString(R.string.modal_cog_pickup));
        }
        
        // setting colors
        delivTitle.setTextColor(0xFFB5B9BD);
        phoneTitle.setTextColor(0xFFB5B9BD);
        
        // setting fonts
        delivTitle.setTypeface(TypeFacesCache.get(
                this.getActivity(), "fonts/BerninaSans-CompressedBold.otf"));
        phoneTitle.setTypeface(TypeFacesCache.get(
                this.getActivity(), "fonts/BerninaSans-CompressedBold.otf"));
        
        // getting the googleArea default text areas
        ImageView view = (ImageView) googleArea.findViewById(R.id.modal_cog_logo);
        TextView gCard = (TextView) googleArea.findViewById(R.id.modal_cog_card_text);
        TextView gEmail = (TextView) googleArea.findViewById(R.id.modal_cog_email_text);
        
        // pre-fetching the string descriptions from the GWallet object
        MaskedWallet wallet = AppShoppingCartController.getInstance().getMaskedWallet();

        // looping through the card descriptions
        String desc = "";
        // Each description gets a leading space, so ["Visa", "1234"] yields " Visa 1234", and an
        // empty list leaves the text empty.
        for (String paymentDescription : wallet.getPaymentDescriptions()) {
            desc += " " + paymentDescription;
        }
        
        // updating the googleArea text
        gCard.setText(desc);
        gEmail.setText(wallet.getEmail());
        
        googleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call dismiss
                ConfirmGoogleOrderModal.this.dismissAllowingStateLoss();
                // dismissAllowingStateLoss does not throw if the activity state has already been
                // saved, so the dialog closes before the wallet change request is made.
                BaseMenuActivity.onRequestGoogleWalletChange();
            }
        });
        
        final LayoutModule m = this.getLayoutModule();
        
        // calling layout
        m.onReady(new SimpleCallback() {
            // This runs once the layout module is ready and sizes the wallet fields with the
            // parent's FIELD_MARGIN_HEIGHT. The card text width is 0.4f, in the same fractional
            // units as the other layout values.
            @Override
            public void call() {
                // layout
                m.layoutMarginHeight(gEmail, FIELD_MARGIN_HEIGHT);
                m.layoutMarginHeight(gCard, FIELD_MARGIN_HEIGHT);
                
                // setting width
                m.layoutWidth(gCard, 0.4f);
            }
        });
        
        return dialog;
    }
}
