package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.customdraw.SvgView;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

/**
 * This class is a modal that lets the user pick one of their saved cards or add a new one.
 * 
 *
 */
public class ConfirmCardModal extends BaseModal {
    
    /**
     * The sizes below are fractions passed to LayoutModule, not pixels. CARD_WIDTH and CARD_HEIGHT
     * size both the card images and the add icon, so changing either one reshapes both.
     */
    private static final float CARD_WIDTH = 0.1828125f;
    private static final float CARD_HEIGHT = 0.7017544f;
    private static final float CHECK_WIDTH = 0.0703125f;
    
    /**
     * This vertical margin fraction is shared by the add-card row and every card row, so their
     * spacing stays equal.
     */
    private static final float MARGIN_SPACE = 0.027372263f;
    
    /** The max height (as a percentage of the total height) in relation to the cards list. */
    protected static final float MAX_LIST_HEIGHT = 0.23f;
    
    private static final float TEXT_LEFT_PAD = 0.03125f;
    
    /** The onClickListener for the Add Card button. */
    private View.OnClickListener onNewCard;
    
    /** The LinearLayout that contains the CNUserCard items. */
    private LinearLayout cardList;
    
    /**
     * Constructs a ConfirmCardModal.
     * 
     */
    public ConfirmCardModal() {
    }

    
    /**
     * Builds the header and buttons, then the add-card row, then one row per saved card, with the
     * stored selection checked.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // calls the BaseModal mainstay of onCreateDialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // set the title and the button text
        this.title.setText(R.string.modal_ccp_title);
        this.setYesNoButtons(this.getResources().getString(R.string.modal_confirm)
                , this.getResources().getString(R.string.modal_cancel));
        
        // add the view to the content layout
        this.getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_card, this.content);
        
        RelativeLayout newCard = (RelativeLayout) this.content.findViewById(R.id.modal_cp_newcard);
        
        final ScrollView scrollView = (ScrollView) this.content.findViewById(R.id.modal_cp_scroll);
        
        // set the listener for the add card button
        newCard.setOnClickListener(this.onNewCard);
        
        final LayoutModule m = this.getLayoutModule();
        
        // Sizing is queued through onReady rather than applied here, so it runs whenever the
        // module reports ready, possibly after this method returns.
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                // setting the dimensions of the list of cards
                m.layoutHeight(scrollView, ConfirmCardModal.MAX_LIST_HEIGHT);
                
                // setting layout parameters for the add card button
                m.layoutPaddingLeft(R.id.modal_cp_newcard_title, ConfirmCardModal.TEXT_LEFT_PAD);
                m.layoutPaddingLeft(R.id.modal_cp_newcard_msg, ConfirmCardModal.TEXT_LEFT_PAD);
                
                m.layoutTextSize(R.id.modal_cp_newcard_msg, 0.033f);
                m.layoutTextSize(R.id.modal_cp_newcard_title, 0.033f);
                
                m.layoutTextSize(R.id.modal_cp_addicon, 0.05f);
                m.layoutWidth(R.id.modal_cp_addicon, ConfirmCardModal.CARD_WIDTH);
                // The add icon takes the same width and aspect pair as each card image, so it
                // matches the card art size.
                m.layoutHeightFromWidthAspectRatio(R.id.modal_cp_addicon, ConfirmCardModal.CARD_HEIGHT, ConfirmCardModal.CARD_WIDTH);
                
                m.layoutMarginHeight(newCard, ConfirmCardModal.MARGIN_SPACE);
            }
        });
        
        // get the parent linear layout
        this.cardList = (LinearLayout) this.content.findViewById(R.id.modal_cp_cards);
        
        // An empty cards array adds no rows, which leaves only the add-card row.
        CNUser user = AppCredentialsController.getInstance().getUser();
        CNUserCard[] cards = user.getCards();
        // This is read once while building. Taps change the user's selection but not this value.
        final int selectedId = 
                AppCredentialsController.getInstance().getUser().getSelectedCardId();
        
        // loop through the cards, adding items to the modal
        for (final CNUserCard card : cards) {
            
            // The row is inflated with attachToRoot false so the parent's layout params apply. It
            // is added only after its text, image and listener are set.
            final View cardView = this.getActivity().getLayoutInflater().inflate(
                    R.layout.modal_confirm_card_item, this.cardList, false);
            final CNTextView number = (CNTextView) cardView.findViewById(R.id.modal_cp_card_number);
            final CNTextView exp = (CNTextView) cardView.findViewById(R.id.modal_cp_card_exp);
            final SvgView svg = (SvgView) cardView.findViewById(R.id.modal_cp_svg);
            final CNIcon check = (CNIcon) cardView.findViewById(R.id.modal_cp_check);
            
            // Each card gets its own callback, which captures that row's views.
            m.onReady(new SimpleCallback() {
                @Override
                public void call() {
                    m.layoutPaddingLeft(number, TEXT_LEFT_PAD);
                    m.layoutPaddingLeft(exp, TEXT_LEFT_PAD);
                    
                    m.layoutTextSize(number, 0.033f);
                    m.layoutTextSize(exp, 0.03f);
                    
                    m.layoutWidth(svg, CARD_WIDTH);
                    m.layoutHeightFromWidthAspectRatio(svg, CARD_HEIGHT, CARD_WIDTH);
                    
                    m.layoutTextSize(check, 0.033f);
                    m.layoutWidth(check, CHECK_WIDTH);
                    m.layoutHeightFromWidthRatio(check, CHECK_WIDTH);
                    
                    // setting margins
                    m.layoutMarginHeight(((View) number.getParent()), MARGIN_SPACE);
                }
            });
            
            // Only the row whose cnID equals the stored selected ID starts checked.
            if (card.getCnID() == selectedId) {
                check.setVisibility(View.VISIBLE);
            }
            
            number.setText(CNUserCard.maskCard(card.getCardNumber()));
            exp.setText(String.format(Locale.US, "Exp. %s", card.getExpirationDate()));
            
            svg.setSvg(card.getSvg());
            
            // A tap hides every check, shows this row's check and stores the card as selected, so
            // exactly one row is checked after any tap.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loop through the children of the LinearLayout to turn off all check icons
                    turnOffChecks();
                     
                    // turn this one on & set the selected payment
                    check.setVisibility(View.VISIBLE);
                    user.setSelectedCard(card);
                }
            });
            this.cardList.addView(cardView);
        }
     
        return dialog;
    }
    
    
    /**
     * Cycles through each child of the LinearLayout and hides their check icon.
     * 
     */
    private void turnOffChecks() {
        CNIcon check;
        // Every child of cardList must be a card item holding modal_cp_check. Any other child
        // makes the cast or the visibility call fail.
        for (int i = 0; i < this.cardList.getChildCount(); i++) {
            check = (CNIcon) this.cardList.getChildAt(i).findViewById(R.id.modal_cp_check);
            check.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Sets the OnClickListener for new card creation.
     * 
     * @param onNewCard constructed listener for the click event
     */
    public void setOnNewCard(View.OnClickListener onNewCard) {
        // This is read only while the dialog is created, so it must be set before the modal is
        // shown. Setting it later does not reach the existing row.
        this.onNewCard = onNewCard;
    }
}
